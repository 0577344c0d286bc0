/*
 * Upper-case type codes for the store, publish and archive queue types.
 */
package brisaren.jade.publish.common;

public final class JadePublishQueueTypes {
    public static final String QUEUE_TYPE_STORE = "STORE";
    public static final String QUEUE_TYPE_PUBLISH = "PUBLISH";
    public static final String QUEUE_TYPE_ARCHIVE = "ARCHIVE";

    private JadePublishQueueTypes() {
        super();
    }
}

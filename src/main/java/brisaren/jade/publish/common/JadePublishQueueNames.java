/*
 * Default names of the publish, store and archive queues as plain lower-case strings.
 */
package brisaren.jade.publish.common;

public final class JadePublishQueueNames {
    public static final String DEFAULT_PUBLISH_QUEUE = "publish";
    public static final String DEFAULT_STORE_QUEUE = "store";
    public static final String DEFAULT_ARCHIVE_QUEUE = "archive";

    private JadePublishQueueNames() {
        super();
    }
}

/*
 * Integer publish priority levels from MIN_PRIORITY 1 to MAX_PRIORITY 9, with 3 and 7 between and
 * the default 5 also named NORM_PRIORITY.
 */
package brisaren.jade.publish.common;

public final class JadePublishPriorities {
    public static final int BELOW_NORMAL_PRIORITY = 3;

    public static final int PRIORITY_DEFAULT = 5;

    public static final int MAX_PRIORITY = 9;

    public static final int MIN_PRIORITY = 1;

    public static final int NORM_PRIORITY = JadePublishPriorities.PRIORITY_DEFAULT;

    public static final int ABOVE_NORMAL_PRIORITY = 7;

    private JadePublishPriorities() {
        super();
    }
}

/*
 * Names the four remote API operations as string constants: open, call, close and session info.
 */
package brisaren.jade.api.common;

public final class JadeApiTargetActions {
    public static final String ACTION_CALL = "JadeApi.action.call";
    public static final String ACTION_CLOSE = "JadeApi.action.close";
    public static final String ACTION_OPEN = "JadeApi.action.open";
    public static final String ACTION_SESSION_INFO = "JadeApi.action.info";

    private JadeApiTargetActions() {
    }
}

/*
 * Carries the details of one action as a serializable bean: who, when, where in the call flow,
 * which class and interface, which object id, and optionally the value object involved. Every
 * field starts null and changes only through the final setters, so subclasses cannot change how
 * the fields are read or written. toString lays all fields out one per line for logs and
 * diagnostics.
 */
package brisaren.globall.shared;

import java.io.Serializable;

public class BrisarenActionInfo implements Serializable {

    private static final long serialVersionUID = 1L;
    private String action = null;
    private String className = null;
    private String date = null;
    private String interfaceName = null;
    private String location = null;
    private String objectId = null;
    private String source = null;
    private String thread = null;
    private String time = null;
    private String user = null;
    /**
     * Optional value object the action concerns; it stays null unless setVO is called.
     */
    private BrisarenValueObject vo = null;

    public final String getAction() {
        return action;
    }

    public final String getClassName() {
        return className;
    }

    public final String getDate() {
        return date;
    }

    public final String getInterfaceName() {
        return interfaceName;
    }

    public final String getLocation() {
        return location;
    }

    public final String getObjectId() {
        return objectId;
    }

    public final String getSource() {
        return source;
    }

    public final String getThread() {
        return thread;
    }

    public final String getTime() {
        return time;
    }

    public final String getUser() {
        return user;
    }

    public final BrisarenValueObject getVO() {
        return vo;
    }

    public final void setAction(String action) {
        this.action = action;
    }

    public final void setClassName(String className) {
        this.className = className;
    }

    public final void setDate(String date) {
        this.date = date;
    }

    public final void setInterfaceName(String interfaceName) {
        this.interfaceName = interfaceName;
    }

    public final void setLocation(String location) {
        this.location = location;
    }

    public final void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public final void setSource(String source) {
        this.source = source;
    }

    public final void setThread(String thread) {
        this.thread = thread;
    }

    public final void setTime(String time) {
        this.time = time;
    }

    public final void setUser(String user) {
        this.user = user;
    }

    public final void setVO(BrisarenValueObject vo) {
        this.vo = vo;
    }

    /**
     * Builds a multi-line text with one "- name=value" line per field in a fixed order; unset
     * fields print as null.
     */
    @Override
    public final String toString() {
        String string = this.getClass().getName() + "(\n" + "- date=" + getDate() + "\n" + "- time=" + getTime() + "\n"
                + "- user=" + getUser() + "\n" + "- source=" + getSource() + "\n" + "- thread=" + getThread() + "\n"
                + "- action=" + getAction() + "\n" + "- location=" + getLocation() + "\n" + "- className="
                + getClassName() + "\n" + "- interfaceName=" + getInterfaceName() + "\n" + "- objectId=" + getObjectId();

        // The value object is appended through its own toString, which for BrisarenValueObject
        // yields its id, or prints null when none was set.
        string += "\n- VO: " + getVO();

        // Closes the parenthesis opened after the class name.
        string += ")";

        return string;
    }
}

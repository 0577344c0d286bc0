/*
 * Defines a fixed set of four queue constants, each holding a label that toString returns; the
 * private constructor stops any others being made, and since labels repeat across pairs, only
 * identity tells the paired constants apart.
 */
package brisaren.globall.db;

public final class BrisarenJobQueue {

    public final static BrisarenJobQueue READ_LONG = new BrisarenJobQueue("inter");
    public final static BrisarenJobQueue READ_SHORT = new BrisarenJobQueue("inter");
    public final static BrisarenJobQueue UPDATE_LONG = new BrisarenJobQueue("batch");
    public final static BrisarenJobQueue UPDATE_SHORT = new BrisarenJobQueue("batch");

    private String name = null;

    private BrisarenJobQueue(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

}

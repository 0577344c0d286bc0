/*
 * Offers static shortcuts for the four basic operations on a value object: each passes the
 * operation name and an empty argument array to the given session's invoke and returns whatever
 * value object the session hands back.
 */
package brisaren.globall.shared;

import brisaren.globall.api.BISession;

import java.io.Serializable;

public final class BrisarenConnector implements Serializable {

    private static final String ID_SEPARATOR = new String(new char[] { 172 });
    private static final long serialVersionUID = 1L;

    public static BrisarenValueObject add(BISession session, BrisarenValueObject vo) throws Exception {
        return session.invoke(vo, "add", new Object[0]);
    }

    public static BrisarenValueObject delete(BISession session, BrisarenValueObject vo) throws Exception {
        return session.invoke(vo, "delete", new Object[0]);
    }

    public static BrisarenValueObject retrieve(BISession session, BrisarenValueObject vo, String id) throws Exception {
        // Sets the id on the caller's own value object before the call, so that object is changed
        // even if invoke then fails.
        vo.setId(id);
        return session.invoke(vo, "retrieve", new Object[0]);
    }

    public static BrisarenValueObject update(BISession session, BrisarenValueObject vo) throws Exception {
        return session.invoke(vo, "update", new Object[0]);
    }

    private BrisarenConnector() {
        super();
    }
}

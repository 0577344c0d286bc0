/*
 * Wraps a cause in a Jade exception whose message is "!!! ", then JadeStringUtil.word applied to
 * the user with index 0, then the JadeI18n text looked up by a fixed message id.
 */
package brisaren.jade.error;

import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.common.JadeException;
import brisaren.jade.i18n.JadeI18n;

public final class ImpatientUserError extends JadeException {
    private static final String MESSAGE_ID = "brisaren.jade.error.ImpatientUserError";

    private static final long serialVersionUID = 1L;

    public ImpatientUserError(String user, Throwable exception) {
        super("!!! " + JadeStringUtil.word(user, 0)
                + JadeI18n.getInstance().getMessage(null, ImpatientUserError.MESSAGE_ID), exception);
    }

}

/*
 * Shared lookup behind the toLabel methods of the process enums; it resolves an i18n key in the
 * current thread's language.
 */
package ch.brisaren.jade.process.business.enumProcess;

import brisaren.jade.context.JadeThread;
import brisaren.jade.i18n.JadeI18n;

public final class JadeProcessUtilsEnumProcess {

    public static final String getLabel(String idLabel) {
        return JadeI18n.getInstance().getMessage(JadeThread.currentLanguage(), idLabel);
    }

}

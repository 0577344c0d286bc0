package ch.brisaren.jade.process.utils;

import ch.brisaren.jade.process.business.models.logInfo.SimpleLogInfos;

import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.context.JadeThread;
import brisaren.jade.i18n.JadeI18n;

import com.google.gson.Gson;

/**
 * Fonctions communes du moteur de process: erreurs sur le thread, traductions.
 */
public final class JadeProcessCommonUtils {

    /**
     * Enregistre l'exception comme erreur (niveau 3) dans le log du thread courant; l'entité en cours finit alors en
     * erreur et son travail est annulé.
     */
    public static void addError(Throwable e) {
        JadeThread.logError(e.getClass().getName(), e.toString());
    }

    /**
     * Traduit un booléen (oui/non) dans la langue du thread courant.
     */
    public static String translateBoolean(Boolean value) {
        return JadeI18n.getInstance().getMessage(JadeThread.currentLanguage(),
                Boolean.TRUE.equals(value) ? "brisaren.jade.process.boolean.true"
                        : "brisaren.jade.process.boolean.false");
    }

    /**
     * Renseigne le message traduit du log depuis son id et ses paramètres (tableau JSON).
     */
    public static SimpleLogInfos translateLog(SimpleLogInfos log) {
        if (!JadeStringUtil.isEmpty(log.getMessageId())) {
            String[] params = JadeStringUtil.isEmpty(log.getParametresMessage()) ? null : new Gson().fromJson(
                    log.getParametresMessage(), String[].class);
            log.setTranslateMessage(JadeThread.getMessage(log.getMessageId(), params));
        }
        return log;
    }

    private JadeProcessCommonUtils() {
    }
}

package brisaren.jade.templates;

import brisaren.jade.client.util.JadeFieldDefinition;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.client.util.JadeUtil;
import brisaren.jade.job.client.JadeJobServerFacade;
import brisaren.jade.job.message.JadeJobDefinition;
import brisaren.jade.log.JadeLogger;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * Job pour la préparation d'un job et soumission au serveur de job.
 */
public class JadeRunnableSubmitJob implements Runnable {
    private static final String SUBMITCLASSNAME = "submitclassname";

    private Properties properties = null;

    private Object session = null;

    /**
     * Constructeur par défaut
     */
    public JadeRunnableSubmitJob() {
        super();
    }

    /**
     * @return Properties propriétés à envoyer au job
     */
    public final Properties getProperties() {
        return properties;
    }

    /**
     * @return Object session converti en instance de la classe BSession
     */
    public final Object getSession() {
        return session;
    }

    /**
     * Préparation du job et soumission.
     */
    @Override
    public void run() {
        // Récuperation de la classe à executer
        String submitClassName = properties.getProperty(JadeRunnableSubmitJob.SUBMITCLASSNAME);
        // setProperties must be called before run(), since the properties are read outside the
        // try. A blank class name submits nothing and only logs a warning.
        if (!JadeStringUtil.isBlank(submitClassName)) {
            try {
                // Récuperation de l'instance
                Class submitClass = Class.forName(submitClassName);
                // Creating and filling an instance here makes a wrong class name, a missing public
                // no-arg constructor or a bad property fail before anything is submitted. The job
                // itself is described only by class name and fields.
                Runnable runnable = (Runnable) submitClass.newInstance();

                // Assignation des propriétés
                JadeUtil.setObjectProperties(runnable, getProperties());

                // Préparation du job
                JadeJobDefinition jobDefinition = new JadeJobDefinition();
                jobDefinition.setRunnableClassName(submitClassName);

                // Ajout de toutes les propriétés
                Iterator iter = getProperties().entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    // Keys are cast to String, and every field is declared as String.class
                    // whatever the actual value type.
                    jobDefinition.setRunnableField(new JadeFieldDefinition((String) entry.getKey(), String.class, entry.getValue()));
                }

                // Without a session, the job gets no application, owner or session info.
                if (getSession() != null) {
                    // Ajout des informations de la session
                    // ATTENTION, utilisation des Méthodes plutot que l'interface BSession
                    // Ceci permet d'enlever les dépendances
                    Class sessionClass = getSession().getClass();
                    // The methods are looked up by name, so any session class with these no-arg
                    // getters fits. A missing one throws NoSuchMethodException, the catch below
                    // handles it, and no job is added.
                    Method sessionGetApplicationId = sessionClass.getMethod("getApplicationId");
                    Method sessionGetUserId = sessionClass.getMethod("getUserId");
                    Method sessionGetIdLangue = sessionClass.getMethod("getIdLangue");
                    Method sessionGetIdLangueISO = sessionClass.getMethod("getIdLangueISO");

                    jobDefinition.setApplication((String) sessionGetApplicationId.invoke(getSession()));
                    jobDefinition.setOwnerID((String) sessionGetUserId.invoke(getSession()));

                    // La session qui est envoyée au client est toujours de la classe 'brisaren.globall.db.BSessionInfo'
                    Class sessionInfoClass = Class.forName("brisaren.globall.db.BSessionInfo");
                    // This class is loaded by name, so it must be on the classpath at run time.
                    Object sessionInfo = sessionInfoClass.newInstance();

                    // Les methodes BSessionInfo
                    Method sessionInfoSetApplication = sessionInfoClass.getMethod("setApplication", new Class[] { String.class });
                    Method sessionInfoSetUserId = sessionInfoClass.getMethod("setUserId", new Class[] { String.class });
                    Method sessionInfoSetLanguageId = sessionInfoClass.getMethod("setLanguageId", new Class[] { String.class });
                    Method sessionInfoSetLanguageISO = sessionInfoClass.getMethod("setLanguageISO", new Class[] { String.class });

                    // Assignation
                    sessionInfoSetApplication.invoke(sessionInfo, new Object[] { (String) sessionGetApplicationId.invoke(getSession()) });
                    sessionInfoSetUserId.invoke(sessionInfo, new Object[] { (String) sessionGetUserId.invoke(getSession()) });
                    sessionInfoSetLanguageId.invoke(sessionInfo, new Object[] { (String) sessionGetIdLangue.invoke(getSession()) });
                    sessionInfoSetLanguageISO.invoke(sessionInfo, new Object[] { (String) sessionGetIdLangueISO.invoke(getSession()) });

                    // Et enfin le nom pour la classe session, default name pour les session à distance
                    jobDefinition.setRunnableProperty("BSessionInfo", sessionInfo);
                }

                // Et pour terminer, ajout du job
                JadeJobServerFacade.addJob(jobDefinition);

            } catch (Exception e) {
                // Every failure is only logged; run() does not rethrow, so the caller cannot tell
                // that nothing was submitted.
                JadeLogger.warn(this, e);
            }
        } else {
            JadeLogger.warn(this, "missing <submitclassname> property");
        }
    }

    /**
     * Pour spécifier les propriétés à envoyer au job (hérité)
     * 
     * @param properties
     *            The properties to set.
     */
    public final void setProperties(Properties properties) {
        this.properties = properties;
    }

    /**
     * Pour spécifier la session au job (quelconque <b>BSession</b>)
     * 
     * @param session
     *            The session to set.
     */
    public final void setSession(Object session) {
        this.session = session;
    }
}

package brisaren.fx.common.integration.adapter;

import brisaren.globall.api.BrisarenSystem;
import brisaren.globall.db.BApplication;
import brisaren.globall.db.BSession;
import brisaren.globall.db.BrisarenServer;
import brisaren.jade.client.util.JadeClassUtil;
import brisaren.jade.common.JadeCodingUtil;
import brisaren.jade.crypto.JadeDefaultEncrypters;

/**
 * Cet adapter offre les services suivants:
 * 
 * <ul>
 * <li>accès configuré sur une application brisaren donnée via :
 * 
 * <pre>
 * 
 * fx.integration.runtimeconfig.global.&lt;propriété du bean&gt;=&lt;valeur&gt;
 * 
 * </pre>
 * 
 * </li>
 * <li>accès configuré sur un idUser de service via :
 * 
 * <pre>
 * 
 * fx.integration.runtimeconfig.global.&lt;propriété du bean&gt;=&lt;valeur&gt;
 * 
 * </pre>
 * 
 * </li>
 * </ul>
 * <p>
 * Cet interface permet l'obtention d'une {@link brisaren.globall.db.BSession}.
 * </p>
 * 
 * 
 */
public abstract class FXAbstractSessionAwareAdapter implements FXISessionAwareAdapter {

    /**
     * nom de l'application brisaren (images.properties) pour les connexions
     */
    private String application = null;

    /**
     * ID utilisateur du compte de service (cf images.properties) pour les connexions
     */
    private String techIdUser = null;

    /**
     * mot de passe du compte de service (cf images.properties) pour les connexions
     */
    private String techPassword = null;

    /**
     * <p>
     * Returns the application.
     * </p>
     * 
     * @return Returns the application.
     * 
     */
    public final String getApplication() {
        return application;
    }

    /**
     * <p>
     * Returns the techIdUser.
     * </p>
     * 
     * @return Returns the techIdUser.
     * 
     */
    public final String getTechIdUser() {
        return techIdUser;
    }

    /**
     * <p>
     * Returns the techPassword.
     * </p>
     * 
     * @return Returns the techPassword.
     * 
     */
    public final String getTechPassword() {
        return techPassword;
    }

    /**
     * permet d'obtenir une {@link brisaren.globall.db.BSession} anonyme sur une application brisaren
     * 
     * @throws Exception
     */
    public final BSession newSession() throws Exception {

        // construction d'une session (anonyme) sur l'application Brisaren
        return ((BApplication) BrisarenServer.getCurrentSystem()
                .getApplication(
                        application)).getAnonymousSession();
    }

    /**
     * permet d'obtenir une {@link brisaren.globall.db.BSession} technique (cf config)
     * 
     * @throws Exception
     */
    @Override
    public final BSession newSession(String idUserActing) throws Exception {

        // construction d'une session sur l'application Brisaren
        String techId = techIdUser;
        // The stored id is expected in encrypted form. If decryption throws, the error goes to
        // JadeCodingUtil and the value is passed on as stored, so the session is still attempted.
        try {
            techId = JadeDefaultEncrypters.getJadeDefaultEncrypter().decrypt(techIdUser);
        } catch (Exception ex) {
            JadeCodingUtil.catchException(this, "newSession", ex);
        }

        String techPass = techPassword;
        // The password gets the same fallback: a decryption failure is reported and the stored
        // value is used.
        try {
            techPass = JadeDefaultEncrypters.getJadeDefaultEncrypter().decrypt(techPassword);
        } catch (Exception ex) {
            JadeCodingUtil.catchException(this, "newSession", ex);
        }

        // The application is looked up by name at call time. idUserActing is passed along with the
        // technical credentials. Callers must disconnect the returned session after use, as
        // FXISessionAwareAdapter states.
        return (BSession) BrisarenSystem.getApplication(application).newSession(
                techId,
                techPass,
                idUserActing);
    }

    /**
     * <p>
     * Sets the application.
     * </p>
     * 
     * @param applicationName le nom de l'application Brisaren (images.properties).
     */
    public final void setApplication(String applicationName) {
        // No check is made here; both newSession methods look this name up when they run.
        this.application = applicationName;
    }

    /**
     * <p>
     * Sets the techIdUser.
     * </p>
     * 
     * @param idUser l'UserId technique (cryptée).
     * 
     */
    public final void setTechIdUser(final String idUser) {
        // Expects the encrypted form; newSession decrypts it again on every call.
        this.techIdUser = idUser;
    }

    /**
     * <p>
     * Sets the techPassword.
     * </p>
     * 
     * @param password le mot de passe technique (cryté).
     */
    public final void setTechPassword(final String password) {
        // Expects the encrypted form; newSession decrypts it again on every call.
        this.techPassword = password;
    }

    /**
     * Returns a string representation of the object.
     * 
     * @return a string representation of the object.
     * 
     */
    @Override
    public final String toString() {
        // Uses the runtime class name, so each concrete adapter prints as its own quoted name.
        return "\"" + JadeClassUtil.getBaseClassName(getClass()) + "\"";
    }

}

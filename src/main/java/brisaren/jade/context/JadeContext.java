/*
 * Declares the state a user's thread runs under: identity, language, application, roles, two
 * persistent maps, a JDBC flag and a UUID. Implementations expose each value through a getter and
 * setter pair.
 */
package brisaren.jade.context;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Contexte d'ex&eacute;cution d'un utilisateur: identit&eacute;, langue, application, r&ocirc;les et
 * donn&eacute;es persistantes. Il est li&eacute; &agrave; un thread par {@link JadeThreadActivator}.
 */
public interface JadeContext extends Serializable {

    String getApplicationId();

    /**
     * @return une copie du contexte, avec un nouveau UUID
     */
    JadeContext getClone();

    String getLanguage();

    Map getPersistentAttributes();

    Map getPersistentObjects();

    String getUserEmail();

    String getUserId();

    String getUserName();

    List getUserRoles();

    /**
     * JadeContextStore uses this value as the map key when a context is saved and taken back.
     */
    String getUUID();

    /**
     * @return vrai si le contexte utilise une connexion JDBC
     */
    boolean isJdbc();

    void setApplicationId(String applicationId);

    void setJdbc(boolean jdbc);

    void setLanguage(String language);

    void setPersistentAttributes(Map attributes);

    void setPersistentObjects(Map objects);

    void setUserEmail(String userEmail);

    void setUserId(String userId);

    void setUserName(String userName);

    void setUserRoles(List roles);

    void setUUID(String uuid);
}

/*
 * Exposes each loaded user row to a view by its position. Every getter fetches the entity at that
 * index from the inherited search manager, casts it to FWSecureUser and returns one of its
 * properties, or "" when no entity is found there. Filtering, ordering and entity creation all
 * come from FWSecureUsers. The action property is separate state that a caller sets and reads
 * back.
 */
package brisaren.framework.secure.user;

/**
 * Implémentation des viewBean pour la classe de gestion des utilisateurs de l'application.
 */
public final class FWSecureUsersViewBean extends FWSecureUsers {

    private static final long serialVersionUID = 1L;

    /**
     * Not initialised, so getAction returns null until setAction is called.
     */
    private String action;

    /**
     * Retourne le nom de l'action.
     * 
     * @return la valeur courante de l'attribut action
     */
    public String getAction() {
        return action;
    }

    /**
     * Retourne la valeur de la propriété <code>changePwd</code>.
     * 
     * @param index
     *            Identifiant de l'entité.
     * @return String booléen si la mise à jour de mot de passe est requise
     */
    public String getChangePwd(int index) {
        // The cast holds because FWSecureUsers._newEntity creates an FWSecureUser for each row. A
        // null entity yields "" instead of a NullPointerException, and every getter below follows
        // this same pattern.
        FWSecureUser user = (FWSecureUser) getEntity(index);
        if (user == null) {
            return "";
        }
        return user.getChangePwd();
    }

    /**
     * Retourne la valeur de la propriété <code>comment</code>.
     * 
     * @param index
     *            Identifiant de l'entité.
     * @return String commentaire de l'utilisateur
     */
    public String getComment(int index) {
        FWSecureUser user = (FWSecureUser) getEntity(index);
        if (user == null) {
            return "";
        }
        return user.getComment();
    }

    /**
     * Retourne la valeur de la propriété <code>crypt</code>.
     * 
     * @param index
     *            Identifiant de l'entité.
     * @return String mode de cryptage du mot de passe
     */
    public String getCrypt(int index) {
        FWSecureUser user = (FWSecureUser) getEntity(index);
        if (user == null) {
            return "";
        }
        // Returns the name of the encryption method exactly as stored on the entity.
        return user.getCrypt();
    }

    /**
     * Retourne la valeur de la propriété <code>enabled</code>.
     * 
     * @param index
     *            Identifiant de l'entité.
     * @return String booléen si entrée est active
     */
    public String getEnabled(int index) {
        FWSecureUser user = (FWSecureUser) getEntity(index);
        if (user == null) {
            return "";
        }
        // Returns the stored flag unchanged; FWSecureUsers filters the same data with "Y" or "N".
        return user.getEnabled();
    }

    /**
     * Retourne la valeur de la propriété <code>firstname</code>.
     * 
     * @param index
     *            Identifiant de l'entité.
     * @return String prénom de l'utilisateur
     */
    public String getFirstname(int index) {
        FWSecureUser user = (FWSecureUser) getEntity(index);
        if (user == null) {
            return "";
        }
        return user.getFirstname();
    }

    /**
     * Retourne la valeur de la propriété <code>language</code>.
     * 
     * @param index
     *            Identifiant de l'entité.
     * @return String langue par défaut de l'utilisateur
     */
    public String getLanguage(int index) {
        FWSecureUser user = (FWSecureUser) getEntity(index);
        if (user == null) {
            return "";
        }
        return user.getLanguage();
    }

    /**
     * Retourne la valeur de la propriété <code>lastname</code>.
     * 
     * @param index
     *            Identifiant de l'entité.
     * @return String nom de l'utilisateur
     */
    public String getLastname(int index) {
        FWSecureUser user = (FWSecureUser) getEntity(index);
        if (user == null) {
            return "";
        }
        return user.getLastname();
    }

    /**
     * Retourne la valeur de la propriété <code>password</code>.
     * 
     * @param index
     *            Identifiant de l'entité.
     * @return String mot de passe de l'utilisateur
     */
    public String getPassword(int index) {
        FWSecureUser user = (FWSecureUser) getEntity(index);
        if (user == null) {
            return "";
        }
        // Returns the password value held by the entity without any transformation.
        return user.getPassword();
    }

    /**
     * Retourne la valeur de la propriété <code>right</code>.
     * 
     * @param index
     *            Identifiant de l'entité.
     * @return String droit de l'utilisateur sur l'application
     */
    public String getRight(int index) {
        FWSecureUser user = (FWSecureUser) getEntity(index);
        if (user == null) {
            return "";
        }
        return user.getRight();
    }

    /**
     * Retourne la valeur de la propriété <code>user</code>.
     * 
     * @param index
     *            Identifiant de l'entité.
     * @return String identifiant de l'utilisateur
     */
    public String getUser(int index) {
        FWSecureUser user = (FWSecureUser) getEntity(index);
        if (user == null) {
            return "";
        }
        // Returns the user identifier of the row, or "" when the index has no entity.
        return user.getUser();
    }

    /**
     * Définit le nom de l'action.
     * 
     * @param newAction
     *            une nouvelle valeur pour l'attribut action
     */
    public void setAction(String newAction) {
        action = newAction;
    }
}

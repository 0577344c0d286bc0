package brisaren.framework.controller;

import brisaren.framework.bean.FWViewBean;
import brisaren.framework.bean.FWViewBeanInterface;
import brisaren.framework.security.FWSecurityLoginException;
import brisaren.framework.util.FWList;
import brisaren.globall.api.BISession;
import brisaren.globall.db.BSession;
import brisaren.jade.client.util.JadeStringUtil;

import java.io.Serializable;

/**
 * Classe qui gère un (sous-)ensemble d'actions supportées par l'application. <br>
 * Chaque controller a comme access point la composante "session". Un controller donné est identifié par l'action
 * support (la gamme d'actions traitées). Un controller peut commander des "controllers fils", auxquels il transmet
 * l'action selon son contexte. Une action donnée par le client est traitée seulement par UN controller : celui qui
 * n'a plus de controllers fils exécute l'action. La session et les attributs sont partagés avec tous les controllers
 * fils.
 *
 * @see FWActionFactory
 */
public abstract class FWController implements Serializable {
    /**
     * Description du contexte du controller.
     */
    private String action = null;

    /**
     * Les attributs de classe, tout controller confondu.
     */
    private FWList attributes = new FWList();

    /**
     * Collection des controlleurs.
     */
    private FWList controllers = new FWList();

    /**
     * Session utilisée.
     */
    private BISession session = null;

    /**
     * Creates a new FWController object.
     *
     * @param session
     *            session à partager.
     * @param action
     *            description du contexte du controller.
     */
    public FWController(BISession session, String action) {
        this.session = session;
        this.action = action;
    }

    /**
     * Ajoute un controller à la liste des controller commandés par ce controller. <br>
     * Au moment où le controller est ajouté, celui-ci lui donne ses attributs (liste) et nouveau contexte d'action
     *
     * @param controller
     *            le controller fils.
     */
    protected final void addController(FWController controller) {
        // A null child is ignored silently.
        if (controller == null) {
            return;
        }
        // The key is built from the child's old action before setAction prefixes it, and
        // afterwards the child's action equals the key. Example: parent "musca", child "siecr"
        // gives key "musca.siecr" and child action "musca.siecr".
        controllers.addValue(action + "." + controller.getAction(), controller);
        controller.setAction(getAction());
        // The child and all its descendants then share this controller's attribute list instance.
        // An attribute set anywhere in the tree is seen everywhere.
        controller.setAttributes(attributes);
    }

    /**
     * Tentative de connexion dans le cas où le mot de passe n'a pas à être changé.
     *
     * @param user
     *            username
     * @param password
     *            password
     *
     * @return un entier caractérisant la connexion (voir connect(String, String, String))
     *
     * @exception Exception
     *                si une erreur survient
     */
    public final int connect(String user, String password) throws Exception {
        return connect(user, password, null);
    }

    /**
     * Connecte un utilisateur.
     *
     * @param user
     *            username
     * @param oldPassword
     *            password
     * @param newPassword
     *            password
     *
     * @return un entier caractérisant la connexion (1 si la connexion a réussi, 0 si déjà connecté, -1 si la session
     *         est null, -3 à -6 selon l'erreur de login)
     *
     * @exception Exception
     *                si une erreur survient
     */
    public final int connect(String user, String oldPassword, String newPassword) throws Exception {
        if (session == null) {
            return -1;
        }
        // When already connected and no password change is asked, this returns 0 without checking
        // user or password.
        if (session.isConnected() && (newPassword == null)) {
            return 0;
        }
        try {
            if (newPassword == null) {
                session.connect(user, oldPassword);
            } else {
                ((BSession) session).connect(user, oldPassword, newPassword);
            }
            // Propagates the connected session to every descendant controller.
            setSession(session);

            return 1;
        } catch (FWSecurityLoginException e) {
            // -- save user's default language
            if (!JadeStringUtil.isBlank(e.getLanguage())) {
                ((BSession) getSession()).setIdLangueISO(e.getLanguage());
            }
            // --- check error type
            if (e.isAccountDisabled()) {
                // The language is stored before these checks, whatever code is returned. The
                // checks run in this order, and a login error matching none of them is rethrown.
                return -3;
            } else if (e.isChangePassword()) {
                return -4;
            } else if (e.isInvalidIdentifier()) {
                return -5;
            } else if (e.isInvalidPassword()) {
                return -6;
            } else {
                throw e;
            }
        }
    }

    /**
     * Parcourt récursivement l'arborescence du controller.
     */
    public final void displayTree() {
        displayTree(0);
    }

    /**
     * Parcourt récursivement l'arborescence du controller.
     *
     * @param level
     *            niveau de l'arborescence.
     */
    public final void displayTree(int level) {
        String offset = "";
        for (int i = 0; i < level; i++) {
            offset = offset.concat("|");
        }
        for (int i = 0; i < controllers.getSize(); i++) {
            FWController controller = (FWController) controllers.getValue(i);
            controller.displayTree(level + 1);
        }
    }

    /**
     * Exécute l'action commandée sans utilisation des "controllers fils" (suivants).
     *
     * @param dataBean
     *            L'objet à utiliser.
     * @param action
     *            L'action à traiter.
     *
     * @return L'objet renvoyé à la vue.
     *
     * @exception Exception
     *                si une erreur survient
     */
    public abstract FWViewBeanInterface execute(FWViewBeanInterface dataBean, String action) throws Exception;

    /**
     * Retourne le contexte du controller.
     *
     * @return le contexte du controller.
     */
    public String getAction() {
        return action;
    }

    /**
     * Retourne un attribut (selon son index) associé au controller.
     *
     * @param index
     *            index de l'attribut.
     *
     * @return l'attribut.
     */
    public Object getAttribute(int index) {
        return attributes.getValue(index);
    }

    /**
     * Retourne un attribut (selon son nom) associé au controller.
     *
     * @param key
     *            nom de l'attribut.
     *
     * @return l'attribut.
     */
    public Object getAttribute(String key) {
        return attributes.getValue(key);
    }

    /**
     * Retourne la session associée au controller.
     *
     * @return la session de ce controller.
     */
    public final BISession getSession() {
        return session;
    }

    /**
     * Interface de travail avec le controller. Si <code>viewBean</code> est null ou si la session n'est pas connectée,
     * un bean d'erreur est retourné.
     *
     * @param viewBean
     *            L'objet à utiliser.
     * @param action
     *            L'action à traiter.
     *
     * @return L'objet renvoyé à la vue.
     *
     * @exception Exception
     *                si une erreur survient
     */
    public final FWViewBeanInterface manager(FWViewBeanInterface viewBean, String action) throws Exception {
        FWViewBean errBean = new FWViewBean();

        if (viewBean == null) {
            errBean.setMessage("ERROR input view bean is null");
            errBean.setMsgType("ERROR");

            return errBean;
        }
        // Errors here are returned as beans with message type "ERROR", never thrown.
        if ((session == null) || !session.isConnected()) {
            errBean.setMessage("ERROR session is " + ((session == null) ? "null" : "not connected"));
            errBean.setMsgType("ERROR");

            return errBean;
        }
        // The session is attached before dispatch so the executing controller and the bean use the
        // same session.
        viewBean.setISession(getSession());
        // Dispatch starts at level 1, which matches children keyed by the first two segments.
        viewBean = manager(viewBean, action, 1);
        if (viewBean == null) {
            errBean.setMessage("ERROR output view bean is null");
            errBean.setMsgType("ERROR");

            return errBean;
        }
        return viewBean;
    }

    /**
     * Interface principale du controller <br>
     * Si le controller n'a pas de controllers fils, il exécute l'action lui-même (méthode execute()). Sinon il cherche
     * le controller fils correspondant à l'action selon le niveau donné et lui transmet l'action.
     * 
     * @param dataBean
     *            bean passé
     * @param action
     *            l'action
     * @param level
     *            le niveau dans la hiéarchie des controllers
     *
     * @return la vue beans
     *
     * @exception Exception
     *                si une erreur survient
     */
    private FWViewBeanInterface manager(FWViewBeanInterface dataBean, String action, int level) throws Exception {
        // A controller with no children is a leaf and executes the action itself. Only leaves ever
        // run execute().
        if (controllers.getSize() == 0) {
            // Fin de la propagation d'appels
            return privateExecute(dataBean, action);
        }
        FWController controller = searchController(action, level);
        // An unmatched action is reported on the caller's bean rather than thrown. The public
        // manager returns that bean as it is.
        if (controller == null) {
            dataBean.setMessage("ERROR controller is null and invalid for action '" + action + "'");
            dataBean.setMsgType("ERROR");

            return dataBean;
        }

        // Each step down the tree compares one more segment of the action.
        return controller.manager(dataBean, action, level + 1);
    }

    /**
     * Tronque l'action donnée juste avant son (level + 1)-ième séparateur ".".
     * 
     * @param controller
     *            un controller
     * @param level
     *            le niveau dans la hiéarchie des controllers
     * 
     * @return String le controller tronqué
     */
    private String parseController(String controller, int level) {
        int lvl = 0;
        int pos = 0;
        String ctrlr = null;
        do {
            // For example "musca.siecr.avec.rechercher" gives "musca.siecr" at level 1 and
            // "musca.siecr.avec" at level 2. Children found at level n must be keyed by the first
            // n + 1 segments.
            pos = controller.indexOf('.', pos + 1);
        } while (++lvl <= level);
        // With no further separator the whole action is used as the key.
        if (pos == -1) {
            ctrlr = controller.substring(0, controller.length());
        } else {
            ctrlr = controller.substring(0, pos);
        }
        return ctrlr;
    }

    /**
     * Interface privée du contrôle par le controller.
     *
     * @param dataBean
     *            L'objet à utiliser.
     * @param action
     *            L'action à traiter.
     *
     * @return L'objet renvoyé à la vue.
     *
     * @exception Exception
     *                si une erreur survient
     */
    private FWViewBeanInterface privateExecute(FWViewBeanInterface dataBean, String action) throws Exception {
        dataBean = execute(dataBean, action);
        return dataBean;
    }

    /**
     * Supprime un controller.
     *
     * @param action
     *            le controller à supprimer (pas de sous controllers).
     */
    public final void removeController(String action) {
        if ((action == null) || action.equals("")) {
            return;
        }
        // Only direct children are searched. The key is the child's full action, e.g.
        // "musca.siecr".
        controllers.removeValue(action);
    }

    /**
     * Recherche d'un controller précis.
     *
     * @param controller
     *            chercher le controller selon le contexte de l'action.
     * @param level
     *            le niveau dans la hiéarchie des controllers
     *
     * @return le controller
     */
    private FWController searchController(String controller, int level) {
        if ((controller == null) || controller.equals("")) {
            // A null or empty action finds no controller, which manager reports as an error bean.
            return null;
        }
        String ctrlr = parseController(controller, level);
        return (FWController) controllers.getValue(ctrlr);
    }

    /**
     * Change le contexte du controller. Tous les éléments de la collection de contrôleurs sera remis à jour. Si action =
     * null : on ne prend pas en compte le nouveau paramètre.
     *
     * @param action
     *            le contexte du controller.
     */
    private void setAction(String action) {
        if (action == null) {
            return;
        }
        // The same prefix is prepended to every descendant. For example "siecr.avec" under prefix
        // "musca" becomes "musca.siecr.avec".
        this.action = action + "." + this.action;
        for (int i = 0; i < controllers.getSize(); i++) {
            FWController controller = (FWController) controllers.getValue(i);
            // Must run before modifyKey so that each child's key stays equal to its updated full
            // action.
            controller.setAction(action);
            controllers.modifyKey(i, controller.getAction());
        }
    }

    /**
     * Définit un attribut pour ce controller et tous ses potentiels controllers fils.
     *
     * @param key
     *            définit le nom de l'attribut.
     * @param value
     *            définit la valeur de l'attribut.
     */
    public void setAttribute(String key, Object value) {
        // The list is shared with the whole tree, so the attribute is visible to parent and
        // children alike.
        attributes.addValue(key, value);
    }

    /**
     * Définit la liste des attributs de ce controller et tous ses potentiels controllers fils.
     *
     * @param attributes
     *            attributs de classe.
     */
    protected final void setAttributes(FWList attributes) {
        // This replaces the reference rather than merging. Attributes set on a controller before
        // it was added are no longer visible through it.
        this.attributes = attributes;
        for (int i = 0; i < controllers.getSize(); i++) {
            FWController controller = (FWController) controllers.getValue(i);
            controller.setAttributes(attributes);
        }
    }

    /**
     * Définit la session à utiliser.
     *
     * @param session
     *            la session à tout controller.
     */
    protected final void setSession(BISession session) {
        // Applied to the whole subtree so every controller uses the same session.
        this.session = session;
        for (int i = 0; i < controllers.getSize(); i++) {
            FWController controller = (FWController) controllers.getValue(i);
            controller.setSession(session);
        }
    }
}

package brisaren.framework.controller;

import brisaren.jade.client.util.JadeStringUtil;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * Classe encapsulant le concept d'une action. <br>
 * Une action est considérée comme bien formée si elle suit le schéma suivant : """project.package.class.action""" où "."
 * est le séparateur. Une action donnée non bien formée signifie par défaut qu'elle ne peut prendre aucun droit
 * (getRight() retourne null).
 *
 * @see FWActionFactory
 */
public final class FWAction implements Serializable {
    /**
     * The action constants are the last segment of an action string. Only the ones listed in the
     * static block below get a default right.
     */
    public static final String ACTION_ADD = "add";
    public static final String ACTION_AFFICHER = "afficher";
    public static final String ACTION_AFFICHER_AJAX = "afficherAJAX";
    public static final String ACTION_AJOUTER = "ajouter";
    public static final String ACTION_AJOUTER_AJAX = "ajouterAJAX";
    public static final String ACTION_CHERCHER = "chercher";
    public static final String ACTION_CHOISIR = "choisir";
    public static final String ACTION_CHOOSE = "choose";
    public static final String ACTION_DISPLAY = "display";
    public static final String ACTION_EXECUTE = "execute";
    public static final String ACTION_EXECUTER = "executer";
    public static final String ACTION_EXECUTER_AJAX = "executerAJAX";
    public static final String ACTION_EXPORT = "export";
    public static final String ACTION_EXPORTER = "exporter";
    public static final String ACTION_LIST = "list";
    public static final String ACTION_LISTER = "lister";
    public static final String ACTION_LISTER_AJAX = "listerAJAX";
    public static final String ACTION_MODIFIER = "modifier";
    public static final String ACTION_MODIFIER_AJAX = "modifierAJAX";
    public static final String ACTION_MODIFY = "modify";
    public static final String ACTION_NEW = "new";
    public static final String ACTION_NEXT = "next";
    public static final String ACTION_NOUVEAU = "nouveau";
    public static final String ACTION_PRECEDANT = "precedant";
    public static final String ACTION_PREVIOUS = "previous";
    public static final String ACTION_REAFFICHER = "reAfficher";
    public static final String ACTION_REMOVE = "remove";
    public static final String ACTION_SEARCH = "search";
    public static final String ACTION_SELECT = "select";
    public static final String ACTION_SELECTIONNER = "selectionner";
    public static final String ACTION_SUIVANT = "suivant";
    public static final String ACTION_SUPPRIMER = "supprimer";
    public static final String ACTION_SUPPRIMER_AJAX = "supprimerAJAX";

    private static Hashtable actionsCustoms = new Hashtable();

    private static HashSet defaultActions = new HashSet();

    private static Hashtable defaultRights = new Hashtable();

    private static final String PART_SEPARATOR = ".";

    private static final long serialVersionUID = 1L;

    /**
     * Crée une nouvelle instance de la classe <code>FWAction</code>.<br>
     * Si une action custom a été enregistré pour (voir registerActionCustom()) la nouvelle instance contiendra les
     * mêmes valeurs que l'action custom, sinon il s'agit d'une copie exacte.<br>
     * Les actions custom ont une portée globale. ATTENTION : ne jamais utiliser des valeurs ayant le même nom que les
     * constantes de la classe <code>FWAction</code> !
     *
     * @param action
     *            l'action en cours de traitement
     * @return une instance de la classe <code>FWAction</code>
     * @see #registerActionCustom()
     */
    public static FWAction newInstance(String action) {
        FWAction _action = null;
        // Hashtable rejects null keys, so a null action throws NullPointerException here rather
        // than giving an empty action. Custom entries are matched on the exact raw string.
        if (FWAction.actionsCustoms.containsKey(action)) {
            FWAction rootAction = (FWAction) FWAction.actionsCustoms.get(action);
            // The copy is rebuilt from the stored string and right, so parsing and right checking
            // run again. The registered entry itself is never handed out.
            _action = new FWAction(rootAction.privateAction, rootAction.right);
            // Set after construction because no constructor takes a linked action.
            _action.linkedAction = rootAction.linkedAction;
        } else {
            _action = new FWAction(action);
        }
        return _action;
    }

    /**
     * Crée une nouvelle instance de la classe <code>FWAction</code>
     *
     * @param action
     *            l'action en cours de traitement
     * @param newRight
     *            le droit de l'action
     * @return une nouvelle instance de la classe FWAction.
     */
    public static FWAction newInstance(String action, String newRight) {
        FWAction newAction = new FWAction(action);
        // An empty right keeps the one derived in the constructor: the default right for a default
        // action, otherwise null.
        if (!JadeStringUtil.isEmpty(newRight)) {
            newAction.setRight(newRight);
        }
        return newAction;
    }

    /**
     * Enregistre une action non standard avec le droit qui lui est nécessaire. <br>
     * Les instances créées ensuite par newInstance() pour cette action reprendront ce droit.
     *
     * @param action
     *            l'élément d'une nouvelle action
     * @param neededRight
     *            le droit de cette action
     */
    public static void registerActionCustom(String action, String neededRight) {
        // The right passes through checkRight. Anything other than READ, ADD, UPDATE or REMOVE, or
        // an action that is not well formed, leaves only the default right or null. Registering
        // the same action again replaces the earlier entry, including one made by
        // registerLinkedAction.
        FWAction.actionsCustoms.put(action, new FWAction(action, neededRight));
    }

    /**
     * Enregistre une action non standard avec une l'action liée normalement associée. <br>
     *
     * @param action
     *            l'élément d'une nouvelle action
     * @param linkedAction
     *            l'action liée
     */
    public static void registerLinkedAction(String action, String linkedAction) {
        // This shares the table with custom rights, so it replaces any right registered for the
        // action. getRight() then follows the linked action instead of this entry's own right.
        FWAction myAction = new FWAction(action);
        myAction.setLinkedAction(linkedAction);
        FWAction.actionsCustoms.put(action, myAction);
    }

    /**
     * Indique si cette action est une action AJAX (suffixe "ajax").
     */
    private boolean isAjax = false;

    /**
     * Indique si cette action est bien formée.
     */
    private boolean isWellFormed = false;

    /**
     * L'action qui lie cette action
     */
    private String linkedAction = null;

    /**
     * Number of "." characters in the full action string. It tells the three-part form from the
     * four-part form.
     */
    private int nbPart = 0;

    /**
     * L'action représentée comme une chaîne complète.
     */
    private String privateAction = null;

    /**
     * L'action représentée seulement par son action (ie : "musca.siecr.avec.rechercher" => "rechercher")
     */
    private String privateActionPart = "";

    /**
     * L'action représentée seulement par l'application (ie : "musca.siecr.avec.rechercher" => "musca")
     */
    private String privateApplicationPart = "";

    /**
     * L'action représentée seulement par la classe (ie : "musca.siecr.avec.rechercher" => "avec")
     */
    private String privateClassPart = "";

    /**
     * L'action représentée seulement par le package à laquelle elle appartient (ie :
     * "musca.siecr.avec.rechercher" => "siecr")
     */
    private String privatePackagePart = "";

    /**
     * Le droit pour cette action.
     */
    private String right = null;

    // Actions par défaut et droits associés
    static {
        // Every entry here needs a matching key in defaultRights below. checkRight copies the
        // default right whenever isDefaultAction() is true, and a missing key would leave the
        // right null.
        FWAction.defaultActions.add("ajouter");
        FWAction.defaultActions.add("add");
        FWAction.defaultActions.add("modifier");
        FWAction.defaultActions.add("modify");
        FWAction.defaultActions.add("lister");
        FWAction.defaultActions.add("list");
        FWAction.defaultActions.add("supprimer");
        FWAction.defaultActions.add("remove");
        FWAction.defaultActions.add("nouveau");
        FWAction.defaultActions.add("new");
        FWAction.defaultActions.add("chercher");
        FWAction.defaultActions.add("search");
        FWAction.defaultActions.add("afficher");
        FWAction.defaultActions.add("display");
        FWAction.defaultActions.add("executer");
        FWAction.defaultActions.add("execute");
        FWAction.defaultActions.add("exporter");
        FWAction.defaultActions.add("export");
        FWAction.defaultActions.add("listerAJAX");
        FWAction.defaultActions.add("ajouterAJAX");
        FWAction.defaultActions.add("modifierAJAX");
        FWAction.defaultActions.add("afficherAJAX");
        FWAction.defaultActions.add("supprimerAJAX");
        FWAction.defaultActions.add("executerAJAX");
        FWAction.defaultRights.put("ajouter", "ADD");
        FWAction.defaultRights.put("add", "ADD");
        FWAction.defaultRights.put("modifier", "UPDATE");
        FWAction.defaultRights.put("modify", "UPDATE");
        FWAction.defaultRights.put("lister", "READ");
        FWAction.defaultRights.put("list", "READ");
        FWAction.defaultRights.put("supprimer", "REMOVE");
        FWAction.defaultRights.put("remove", "REMOVE");
        FWAction.defaultRights.put("nouveau", "ADD");
        FWAction.defaultRights.put("new", "ADD");
        FWAction.defaultRights.put("chercher", "READ");
        FWAction.defaultRights.put("search", "READ");
        FWAction.defaultRights.put("afficher", "READ");
        FWAction.defaultRights.put("display", "READ");
        FWAction.defaultRights.put("executer", "READ");
        FWAction.defaultRights.put("execute", "READ");
        FWAction.defaultRights.put("exporter", "READ");
        FWAction.defaultRights.put("export", "READ");
        FWAction.defaultRights.put("ajouterAJAX", "ADD");
        FWAction.defaultRights.put("afficherAJAX", "READ");
        FWAction.defaultRights.put("supprimerAJAX", "REMOVE");
        FWAction.defaultRights.put("modifierAJAX", "UPDATE");
        FWAction.defaultRights.put("listerAJAX", "READ");
        FWAction.defaultRights.put("executerAJAX", "READ");
    }

    /**
     * Creates a new FWAction object.
     *
     * @param newaction
     *            action à traiter.
     */
    private FWAction(String newaction) {
        this(newaction, null);
    }

    /**
     * Creates a new FWAction object.
     *
     * @param newaction
     *            action à traiter.
     * @param newRight
     *            droit associé à l'action.
     */
    private FWAction(String newaction, String newRight) {
        // A blank action leaves every field at its default: not well formed, right null, and
        // toString() returning null.
        if (!JadeStringUtil.isBlank(newaction)) {
            privateAction = newaction;
            parse();
            // Must follow parse(), because checkRight depends on isWellFormed and on the action
            // part that parse() sets.
            checkRight(newRight);
        }
    }

    /**
     * Change la part action de l'action.
     *
     * @param newActionPart
     *            le nouveau paramètre pour la part action
     *
     * @exception Exception
     *                si une erreur survient
     */
    public void changeActionPart(String newActionPart) throws Exception {
        if (JadeStringUtil.isBlank(newActionPart)) {
            throw new Exception("invalid action");
        }
        if (newActionPart.indexOf(FWAction.PART_SEPARATOR) != -1) {
            throw new Exception("invalid action");
        }
        privateActionPart = newActionPart;
        // The action is rebuilt from the stored parts without parse() or checkRight(), so the
        // right derived from the previous action part stays. For example "a.b.c.lister" changed to
        // "supprimer" keeps READ. A stripped ".ajax" suffix is not added back, and a three-part
        // action stays three parts.
        if (nbPart == 2) {
            // Cas où l'action est composée sans partie classe.
            privateAction = getApplicationPart() + FWAction.PART_SEPARATOR + getPackagePart()
                    + FWAction.PART_SEPARATOR + getActionPart();
        } else {
            privateAction = getApplicationPart() + FWAction.PART_SEPARATOR + getPackagePart()
                    + FWAction.PART_SEPARATOR + getClassPart() + FWAction.PART_SEPARATOR + getActionPart();
        }
    }

    /**
     * Vérifie la validité du droit.<br>
     * Si l'action est bien formée : <ul> <li>le droit doit être "READ","ADD","UPDATE", ou"REMOVE" sinon le droit sera
     * null</li> <li>si le droit est null, le droit s'il existe dans le tableau des actions par défaut sera celui de
     * l'action</li> </ul> Si l'action n'est pas bien formée, la propriété right aura pour valeur null.
     *
     * @param newRight
     *            le nouveau droit à vérifier
     */
    private void checkRight(String newRight) {
        // An action that is not well formed never holds a right, even one given explicitly.
        if (!isWellFormed) {
            right = null;
            return;
        }
        // Only these exact upper-case values are accepted, and an unknown value clears the right.
        // A null or empty value leaves the current right untouched.
        if (newRight != null && !newRight.equals("")) {
            if (newRight.equals("READ")) {
                right = "READ";
            } else if (newRight.equals("ADD")) {
                right = "ADD";
            } else if (newRight.equals("UPDATE")) {
                right = "UPDATE";
            } else if (newRight.equals("REMOVE")) {
                right = "REMOVE";
            } else {
                right = null;
            }
        }
        // The fallback applies only while right is null, so an explicit valid right always wins
        // over the default one.
        if ((right == null) && isDefaultAction()) {
            right = (String) FWAction.defaultRights.get(privateActionPart);
        }
    }

    public String getActionPart() {
        return privateActionPart;
    }

    public String getApplicationPart() {
        return privateApplicationPart;
    }

    public String getClassPart() {
        return privateClassPart;
    }

    /**
     * Retourne la chaîne brute d'une action. Si l'action a une action liaisonnée (ie. une autre action à appeler), cette
     * autre action est passée en paramètre.
     *
     * @return l'action brute.
     */
    public String getElement() {
        // A linked action replaces this one as the element to run.
        return (linkedAction != null) ? linkedAction : privateAction;
    }

    public String getLinkedAction() {
        return linkedAction;
    }

    public String getPackagePart() {
        return privatePackagePart;
    }

    public String getRight() {
        // When linked, this instance's own right is ignored. The linked action is resolved through
        // newInstance, so chains of links are followed, and a cycle of links recurses until the
        // stack overflows.
        if (linkedAction != null) {
            return newInstance(linkedAction).getRight();
        }
        return right;
    }

    /**
     * Indique si cette action est une action AJAX, c'est-à-dire si elle se termine par la partie "ajax".
     */
    public boolean isAjax() {
        return isAjax;
    }

    /**
     * Indique s'il s'agit d'une action par défaut, c'est-à-dire si l'action est bien formée et qu'elle est présente
     * dans le tableau des actions.
     *
     */
    public boolean isDefaultAction() {
        // Case-sensitive lookup of the action part only: "musca.siecr.avec.lister" is a default
        // action, "musca.siecr.avec.Lister" is not.
        return isWellFormed() && FWAction.defaultActions.contains(privateActionPart);
    }

    /**
     * Indique si cette action est bien formée, c'est-à-dire si ses parties application, package, classe et action ne
     * sont pas vides.
     *
     */
    public boolean isWellFormed() {
        return isWellFormed;
    }

    /**
     * Décomposition de l'action. Une action est considérée comme WELL FORMED si elle est composée des parties
     * (application package class action) séparées par "." (la partie classe pouvant être omise) ET si aucune de ces
     * parties n'est vide.
     */
    private void parse() {
        if (!JadeStringUtil.isBlank(privateAction)) {
            try {
                nbPart = 0;
                // nbPart counts "." characters, not tokens: "musca.siecr.rechercher" gives 2 and
                // "musca.siecr.avec.rechercher" gives 3.
                for (int i = 0; i < privateAction.length(); i++) {
                    if (privateAction.charAt(i) == PART_SEPARATOR.charAt(0)) {
                        nbPart++;
                    }
                }
                // StringTokenizer skips empty tokens, so "a..b.c" yields only a, b and c. A
                // missing token throws NoSuchElementException, which the outer catch turns into a
                // not well formed action.
                StringTokenizer actionParts = new StringTokenizer(privateAction, PART_SEPARATOR);
                privateApplicationPart = actionParts.nextToken();
                privatePackagePart = actionParts.nextToken();
                // With exactly two separators the class part copies the package part. For example
                // "musca.siecr.rechercher" gives class "siecr" and action "rechercher".
                if (nbPart == 2) {
                    // Cas où l'action est composée sans partie classe.
                    privateClassPart = privatePackagePart;
                } else {
                    privateClassPart = actionParts.nextToken();
                }
                privateActionPart = actionParts.nextToken();
                // Only a fifth token is examined. It marks the action as AJAX only when it is
                // exactly "ajax" in lower case, and any further tokens are ignored.
                try {
                    String ajaxStr = actionParts.nextToken();
                    isAjax = "ajax".equals(ajaxStr);
                    // After stripping, privateAction and toString() no longer carry the suffix:
                    // "a.b.c.lister.ajax" becomes "a.b.c.lister".
                    if (isAjax()) {
                        // Strip ajax part
                        privateAction = privateAction.substring(0, privateAction.lastIndexOf("."));
                    }
                } catch (NoSuchElementException nsee) {
                    // not an ajax action
                }
                // si une des parties est vide, l'action n'est pas bien formée.
                if (JadeStringUtil.isBlank(privateApplicationPart) || JadeStringUtil.isBlank(privatePackagePart)
                        || JadeStringUtil.isBlank(privateClassPart) || JadeStringUtil.isBlank(privateActionPart)) {
                    isWellFormed = false;
                } else {
                    isWellFormed = true;
                }

            } catch (Exception e) {
                // Fewer than three tokens end here. Parts read before the failure keep their
                // values.
                isWellFormed = false;
            }
        } else {
            isWellFormed = false;
        }
    }

    private void setLinkedAction(String newLinkedAction) {
        linkedAction = newLinkedAction;
    }

    /**
     * Modifie le droit de cette action.
     *
     * @param newRight
     *            définit le droit sur cette action.
     * @see #checkRight()
     */
    public void setRight(String newRight) {
        checkRight(newRight);
    }

    /**
     * Retourne la chaîne brute de l'action (action)
     *
     * @return l'action brute.
     */
    @Override
    public String toString() {
        return privateAction;
    }
}

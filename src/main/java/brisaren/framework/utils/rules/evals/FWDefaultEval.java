package brisaren.framework.utils.rules.evals;

import brisaren.framework.controller.FWAction;
import brisaren.framework.utils.rules.FWEvaluable;
import brisaren.framework.utils.urls.FWUrlsStack;
import brisaren.jade.client.util.JadeConversionUtil;

import java.util.ArrayList;

/**
 * Rule on the top URL of the stack, decided by its userAction: "back" always passes, another
 * application always fails, and otherwise the action passes when it is application-specific,
 * outside the valid list, or repeats the URL below it.
 */
public class FWDefaultEval extends FWEvaluable {
    private static final long serialVersionUID = 1L;
    private String applicationID = "unknow";
    private FWUrlsStack m_stack;
    // variable permettant de savoir si un afficher devra
    // être invalidé
    private boolean popAfficher = false;
    private ArrayList validActions = new ArrayList();

    public FWDefaultEval(FWUrlsStack stack, String id) {
        super();
        m_stack = stack;
        applicationID = id;
        // Default valid actions. isValid matches them as substrings, so "afficherData" counts as
        // "afficher".
        validActions.add("afficher");
        validActions.add("chercher");
    }

    /**
     * Ajoute la liste des actions passés en paramètre à la liste actuelle
     */
    public final void addValidActions(String[] newValidActions) {
        for (int i = 0; i < newValidActions.length; i++) {
            validActions.add(newValidActions[i]);
        }
    }

    /**
     * Evaluation de l'évenement
     */
    @Override
    protected boolean eval() {
        // Locking on this also guards popAfficher, which isValid reads and changes. Any exception,
        // such as a missing userAction parameter, makes the rule fail.
        synchronized (this) {
            try {
                // Stack exists ?
                if ((m_stack == null) || (m_stack.size() == 0)) {
                    return false;
                }

                // On cherche l'action du peek...
                String action = (String) m_stack.peek().getParam("userAction").getValue();
                if ("back".equals(action)) {
                    return true;
                }
                FWAction fwAction = FWAction.newInstance(action);
                // L'application est-elle celle définie ?
                if (!applicationID.equalsIgnoreCase(fwAction.getApplicationPart())) {
                    return false;
                } else {
                    // Action sur l'application, on l'évalue si besoin est
                    if (evalAction(fwAction)) {
                        return true;
                    }

                    if (!evalLast(fwAction)) {
                        return false;
                    }
                    return true;
                }
            } catch (Exception ex) {
                return false;
            }
        }
    }

    /**
     * Returns true for actions the application handles itself and for actions outside the valid
     * list. Only valid actions go on to evalLast.
     */
    private boolean evalAction(FWAction fwAction) {
        // Si l'action est propre à l'application, on renvoie toujours vrai
        if (evalApplicationAction(fwAction)) {
            return true;
        }
        // Dans le cas général, on ne calcule que certaines actions
        // du package
        if (!isValid(fwAction.getActionPart())) {
            return true;
        }
        return false;
    }

    /**
     * Evaluation d'une action propre à l'application, à redéfinir par les sous-classes.
     * 
     * @return false par défaut
     */
    public boolean evalApplicationAction(FWAction action) {
        return false;
    }

    /**
     * Evaluation du dernier URL avec celui du peek...
     * 
     * @return true si la dernière action est identique à la précédente
     */
    private boolean evalLast(FWAction fwAction) {
        if (m_stack.size() > 1) {
            // The entry just below the top is the previous URL. Only the class and action parts
            // must match.
            FWAction fwLastAction = FWAction.newInstance(m_stack.peekAt(m_stack.size() - 2).getParam("userAction")
                    .toString());
            if (fwAction.getClassPart().equals(fwLastAction.getClassPart())
                    && fwAction.getActionPart().equals(fwLastAction.getActionPart())) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return La liste des actions valides
     */
    public final String[] getValidActions() {
        return JadeConversionUtil.toStringArray(validActions);
    }

    /**
     * Action valide ou pas ? Dans le cas d'un "supprimer", on invalide un afficher...
     */
    private boolean isValid(String action) {
        // The first valid entry found inside the action decides. A pending popAfficher rejects
        // that one match and is then cleared.
        for (int i = 0; i < validActions.size(); i++) {
            if (action.indexOf((String) validActions.get(i)) != -1) {
                // Si on a un afficher après un supprimer, on l'invalide !
                if (popAfficher) {
                    popAfficher = false;
                    return false;
                } else {
                    return true;
                }
            }
        }
        // Si l'action est "supprimer", on invalidera la
        // prochaine action valide...
        if (action.equals("supprimer")) {
            popAfficher = true;
        }
        return false;
    }
}

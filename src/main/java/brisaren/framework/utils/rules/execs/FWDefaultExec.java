package brisaren.framework.utils.rules.execs;

import brisaren.framework.controller.FWAction;
import brisaren.framework.utils.params.FWParamString;
import brisaren.framework.utils.rules.FWExecutable;
import brisaren.framework.utils.urls.FWUrl;
import brisaren.framework.utils.urls.FWUrlsStack;

/**
 * Pops the top URL and copies its parameters onto the URL that becomes the new top.
 */
public final class FWDefaultExec extends FWExecutable {
    private static final long serialVersionUID = 1L;
    private FWAction last;
    private FWUrlsStack m_stack;
    // URL retiré du sommet de la pile dont les paramètres sont
    // copiés dans l'URL suivant...
    private FWUrl urlParams;

    public FWDefaultExec(FWUrlsStack stack) {
        m_stack = stack;
    }

    /**
     * Execution de l'action
     */
    @Override
    protected void exec() {
        // Quotquot chose à faire ?
        if (m_stack.size() == 0) {
            return;
        }

        FWUrl url = m_stack.peek();
        FWAction fwAction = FWAction.newInstance((String) url.getParam("userAction").getValue());
        // Garde en mémoire le premier URL déclencheur d'une série...
        // Du style vf.modele.afficherData
        if ((urlParams == null) && ((last == null) || !last.getActionPart().equals(fwAction.getActionPart()))) {
            urlParams = url;
            last = fwAction;
        }

        // Popping first makes the later peek return the URL that receives the parameters.
        m_stack.pop();
        if (urlParams != null) {
            // Derniers paramètres sont propagés...
            url = m_stack.peek();
            // The stack may hold nothing after the pop.
            if (url != null) {
                FWParamString ps;
                for (int i = 0; i < urlParams.getParamsCount(); i++) {
                    ps = urlParams.getParamAt(i);
                    // Une série d'actions sur un modèle commence par un afficherData,
                    // tous les paramètres de cette interrogation sont transmis aux URL
                    // suivants, celui de l'incrément de notre lot actuellement...
                    if (!"userAction".equals(ps.getKey())) {
                        if (!"selectedId".equals(ps.getKey())) {
                            if (url.existsParam(ps.getKey())) {
                                url.replaceParam(ps.getKey(), (String) ps.getValue());
                            } else {
                                url.addParam(ps);
                            }
                        }
                    }
                }
            }
            // Both are reset together so the next call starts a new series.
            urlParams = null;
            last = null;
        }
    }
}

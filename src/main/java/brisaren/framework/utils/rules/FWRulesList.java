package brisaren.framework.utils.rules;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Liste des rules definies
 * 
 * @see FWRule
 */
public final class FWRulesList implements Serializable {
    private static final long serialVersionUID = 1L;

    private List m_rules = new ArrayList();

    /**
     * Constructor for FWRulesList.
     */
    public FWRulesList() {
        super();
        // The list is created again here, so a new instance always starts empty.
        m_rules = new ArrayList();
    }

    /**
     * Methode qui permet d'ajouter une rule a ce gestionnaire
     * 
     * @param newRule
     */
    public void addRule(FWRule newRule) {
        // Order is kept and the same rule may be added twice.
        m_rules.add(newRule);
    }

    /**
     * Accesseur de la rule a la position specifiee
     * 
     * @param index
     * 
     * @return FWRule
     */
    public FWRule getRuleAt(int index) {
        // An index out of range throws IndexOutOfBoundsException.
        return (FWRule) m_rules.get(index);
    }

    /**
     * Retire la regle a la position specifiee
     * 
     * @param index
     *            position de la rule a retirer
     * 
     * @return la regle retiree
     */
    public FWRule removeRuleAt(int index) {
        return (FWRule) m_rules.remove(index);
    }

    /**
     * Return the size.
     * 
     * @return int
     */
    public int size() {
        return m_rules.size();
    }
}

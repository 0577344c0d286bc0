/*
 * Holds parameters in insertion order with no duplicate-key check. Key lookups scan from the
 * start, so getParam and removeParam act on the first parameter that matches. The copy constructor
 * adds the same FWParam objects, so both lists share them.
 */
package brisaren.framework.utils.params;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class FWParamsList implements Serializable {
    private static final long serialVersionUID = 1L;

    private List m_params = null;

    public FWParamsList() {
        super();
        m_params = new ArrayList();
    }

    public FWParamsList(FWParamsList paramsList) {
        this();

        if (paramsList != null) {
            int count = paramsList.size();

            for (int i = 0; i < count; i++) {
                // References are added, not copies, so changing a parameter's value shows in both
                // lists.
                addParam(paramsList.getParamAt(i));
            }
        }
    }

    public void addParam(FWParam newParam) {
        m_params.add(newParam);
    }

    public FWParam getParam(String paramKey) {
        int index = indexOfParam(paramKey);

        return index > -1 ? getParamAt(index) : null;
    }

    public FWParam getParamAt(int index) {
        return (FWParam) m_params.get(index);
    }

    /**
     * @return la position du premier parametre ayant la cle donnee, ou -1 s'il n'existe pas
     */
    public int indexOfParam(String paramKey) {
        int size = size();

        for (int i = 0; i < size; i++) {
            // Uses equals on each stored key; a null paramKey never matches, so the result is -1.
            if (getParamAt(i).getKey().equals(paramKey)) {
                return i;
            }
        }

        return -1;
    }

    public FWParam removeParam(String paramKey) {
        int index = indexOfParam(paramKey);

        return index > -1 ? removeParamAt(index) : null;
    }

    public FWParam removeParamAt(int index) {
        // An index outside 0..size()-1 throws IndexOutOfBoundsException, as does getParamAt.
        return (FWParam) m_params.remove(index);
    }

    public int size() {
        return m_params.size();
    }
}

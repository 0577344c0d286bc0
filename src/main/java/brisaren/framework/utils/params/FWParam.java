package brisaren.framework.utils.params;

import java.io.Serializable;

/**
 * Classe de parametre. Un parametre possede une cle et une valeur.
 */
@SuppressWarnings("serial")
public abstract class FWParam implements Serializable {

    /**
     * The key starts as an empty string.
     */
    private String m_key = "";

    /**
     * Accesseur de la cle de ce parametre
     * 
     * @return la cle de ce parametre
     */
    public String getKey() {
        return m_key;
    }

    /**
     * Accesseur de la valeur de ce parametre. La valeur dependra du type de parametre utilise
     */
    abstract public Object getValue();

    /**
     * Mutateur de la cle de ce parametre
     * 
     * @param string
     */
    public void setKey(String string) {
        m_key = string;
    }

    /**
     * Mutateur de la valeur de ce parametre. La valeur dependra du type de parametre utilise
     */
    abstract public void setValue(Object object);

    @Override
    public String toString() {
        // Rendered as "key=value": key "id" with value "5" gives "id=5".
        return getKey() + "=" + String.valueOf(getValue());
    }
}

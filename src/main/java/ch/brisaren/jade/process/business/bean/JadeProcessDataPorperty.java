package ch.brisaren.jade.process.business.bean;

import ch.brisaren.jade.process.business.enumProcess.JadeProcessPropertieTypeEnum;

import java.io.Serializable;

/**
 * Serializable bean for one property: a key from any enum type, a type, a label and a string
 * value. Every field starts null, and no setter checks its argument.
 */
public class JadeProcessDataPorperty implements Serializable {

    private JadeProcessPropertieTypeEnum csType = null;
    /**
     * The key is typed Enum<?>, so constants from any enum can be stored. Callers must cast to
     * their own enum type to use it.
     */
    private Enum<?> key = null;
    private String libelle = null;
    private String value = null;

    /**
     * 
     * @return the csType
     */
    public JadeProcessPropertieTypeEnum getCsType() {
        return csType;
    }

    /**
     * 
     * @return the key
     */
    public Enum<?> getKey() {
        return key;
    }

    /**
     * 
     * @return the libelle
     */
    public String getLibelle() {
        return libelle;
    }

    /**
     * 
     * @return the value
     */
    public String getValue() {
        return value;
    }

    /**
     * @param csType
     *            the csType to set
     */
    public void setCsType(JadeProcessPropertieTypeEnum csType) {
        this.csType = csType;
    }

    /**
     * @param key
     *            the key to set
     */
    public void setKey(Enum<?> key) {
        this.key = key;
    }

    /**
     * @param libelle
     *            the libelle to set
     */
    public void setLibelle(String libelle) {
        this.libelle = libelle;
    }

    /**
     * @param value
     *            the value to set
     */
    public void setValue(String value) {
        this.value = value;
    }

}

package brisaren.framework.printing.itext.types;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

public final class FWITemplateType implements Serializable {

    public static final int FILETYPE_JASPER = 1;
    public static final int FILETYPE_JRPRINT = 2;
    public static final int FILETYPE_XML = 0;
    /** Un dictionnaire contenant les instances possibles de cette classe */
    private static Hashtable memberTable = null;
    private static final long serialVersionUID = 1L;

    public static final FWITemplateType TEMPLATE_JASPER = new FWITemplateType(FWITemplateType.FILETYPE_JASPER,
            ".jasper");
    public static final FWITemplateType TEMPLATE_JRPRINT = new FWITemplateType(FWITemplateType.FILETYPE_JRPRINT,
            ".jrprint");
    public static final FWITemplateType TEMPLATE_XML = new FWITemplateType(FWITemplateType.FILETYPE_XML, ".jrxml");

    public static Enumeration enumerate() {
        return getMemberTable().elements();
    }

    /**
     * The table is built on first use, when the three constants already exist. An instance added
     * above must also be put here, or valueOf and enumerate will ignore it.
     */
    private static Hashtable getMemberTable() {
        if (memberTable == null) {
            // cr?er la table contenant les instances possibles (d'objets FWITemplateType ici)
            memberTable = new Hashtable();
            memberTable.put(".jrxml", FWITemplateType.TEMPLATE_XML);
            memberTable.put(".jasper", FWITemplateType.TEMPLATE_JASPER);
            memberTable.put(".jrprint", FWITemplateType.TEMPLATE_JRPRINT);
        }
        return memberTable;
    }

    /**
     * Lookup is by extension with its leading dot and is case-sensitive, e.g. ".jrxml" gives
     * TEMPLATE_XML. A null or unknown string raises IllegalArgumentException.
     */
    public static FWITemplateType valueOf(String string) {
        Object obj = null;

        if (string != null) {
            obj = getMemberTable().get(string);
        }

        if (obj == null) {
            String err = "'" + string + "' is not a valid FileType";
            throw new IllegalArgumentException(err);
        } else {
            return (FWITemplateType) obj;
        }
    }

    private String stringValue = null;
    private int type = -1;

    /**
     * Constructeur priv?, seules les constantes de la classe sont disponibles cot? client
     * 
     * @param codeType
     *            le code num?rique du type de template
     * @param type
     *            l'extension du type (pr?fix?e d'un point)
     */
    private FWITemplateType(int codeType, String type) {
        super();

        // type holds the numeric code and stringValue the extension.
        this.type = codeType;
        stringValue = type;
    }

    public int getType() {
        return type;
    }

    @Override
    public String toString() {
        return stringValue;
    }

}

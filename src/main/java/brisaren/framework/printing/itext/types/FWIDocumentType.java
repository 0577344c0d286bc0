package brisaren.framework.printing.itext.types;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Objet de Type énuméré pour définir un type de document (format).
 */
public final class FWIDocumentType implements Serializable {

    /**
     * The TYPE_* values are compile-time constants, so they can be used here before their
     * declaration and already hold their final values. The constructor does not touch memberTable,
     * so where that table sits among these constants does not matter.
     */
    public static final FWIDocumentType CSV = new FWIDocumentType(FWIDocumentType.TYPE_CSV, ".csv");

    public static final FWIDocumentType HTML = new FWIDocumentType(FWIDocumentType.TYPE_HTML, ".html");

    /** Un dictionnaire contenant les instances possibles de cette classe */
    private static Hashtable memberTable = new java.util.Hashtable();

    public static final FWIDocumentType PDF = new FWIDocumentType(FWIDocumentType.TYPE_PDF, ".pdf");

    private static final long serialVersionUID = 1L;

    public static final FWIDocumentType TXT = new FWIDocumentType(FWIDocumentType.TYPE_TXT, ".txt");

    /** type de document CSV */
    public static final int TYPE_CSV = 2;
    /** type de document HTML */
    public static final int TYPE_HTML = 1;
    /** type de document PDF */
    public static final int TYPE_PDF = 0;
    /** type de document TXT */
    public static final int TYPE_TXT = 4;
    /** type de document XLS */
    public static final int TYPE_XLS = 3;
    /** type de document XML */
    public static final int TYPE_XML = 5;

    public static final FWIDocumentType XLS = new FWIDocumentType(FWIDocumentType.TYPE_XLS, ".xls");
    public static final FWIDocumentType XML = new FWIDocumentType(FWIDocumentType.TYPE_XML, ".xml");

    /**
     * The enumeration follows the Hashtable's order, not the declaration order.
     */
    public static Enumeration enumerate() {
        return getMemberTable().elements();
    }

    /**
     * Retourne le dictionnaire contenant les instances possibles de cette classe.
     */
    private static Hashtable getMemberTable() {
        return FWIDocumentType.memberTable;
    }

    /**
     * Obtenir une instance de type DocumentType correspondant à la valeur (String) passée en paramètres. Exemple:
     * valueOf(".pdf") -> FWIDocumentType.PDF
     * 
     * @param string
     * 
     * @return la valeur de l'élément qui correspond au type demandée
     */
    public static FWIDocumentType valueOf(String string) {
        Object obj = null;

        // A null argument is never looked up, because Hashtable refuses null keys. It is rejected
        // like an unknown key.
        if (string != null) {
            // Keys are extensions with their leading dot and are case-sensitive, so "pdf" and
            // ".PDF" both raise IllegalArgumentException.
            obj = FWIDocumentType.getMemberTable().get(string);
        }

        if (obj == null) {
            String err = "'" + string + "' is not a valid DocumentType";
            throw new IllegalArgumentException(err);
        } else {
            return (FWIDocumentType) obj;
        }
    }

    /** ex: ".pdf" */
    private String stringValue = null;

    /** TYPE_PDF (0) ou TYPE_HTML (1) ... */
    private int type = -1;

    // Ajouter les instances à la table statique des instances de cette classe.
    static {
        // This block must stay after all the instance constants. Hashtable rejects null values, so
        // registering a constant not yet created would fail class initialisation. Every new
        // constant needs its own entry here, or valueOf and enumerate will not see it.
        memberTable.put(".pdf", PDF);
        memberTable.put(".csv", CSV);
        memberTable.put(".html", HTML);
        memberTable.put(".xls", XLS);
        memberTable.put(".txt", TXT);
        memberTable.put(".xml", XML);
    }

    /**
     * Constructeur paramétré
     * 
     * @param type
     *            le code numérique du type de document
     * @param sType
     *            la représentation adulterée du type (préfixé d'un point)
     */
    private FWIDocumentType(int type, String sType) {
        super();

        this.type = type;
        stringValue = sType;
    }

    /**
     * Obtenir le code numérique de cet objet.
     * 
     * @return la valeur de la propriété de l'objet
     */
    public int getType() {
        return type;
    }

    /**
     * Obtenir la valeur String de cet objet. Par exemple, pour le type de fichier PDF, sa valeur sera ".pdf" (un point
     * + l'extension standard).
     * 
     * @return la valeur de la propriété de l'objet
     */
    @Override
    public String toString() {
        return stringValue;
    }
}

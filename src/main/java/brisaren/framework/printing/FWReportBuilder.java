/*
 * Creates the report wrapper for a document. It takes the parent's simple class name, records it
 * on the parent as its model name, then instantiates the wrapper chosen by a fully qualified class
 * name string. The parent must be an FWDocument, and only two type strings are accepted; any other
 * type throws.
 */
package brisaren.framework.printing;

/**
 * Construction du rapport.
 *  
 * <p>
 * Cette classe cr?e l'objet permettant d'appeler les m?thodes d?finissant le
 * rapport. En fonction de la valeur du param?tre type, on cr?e un objet du type
 * identifi?.
 * </p>
 * 
 * <h1>Attention</h1>
 * Attention, cette classe est ``final`` et son constructeur est ``private``.
 * 
 * <p>
 * Seul la m?thode ``getReport()`` est publique.
 * </p>
 *  
 */
public final class FWReportBuilder {
    /**
     * Retourne un objet du type report ayant pour parent le parent pass?en
     * param?tre.
     * 
     * @param type
     *            le type de rapport.
     * @param parent
     *            Le parent faisant appel ?la m?thode.
     * @throws Exception
     *             si type est d?onnu.
     * @return .
     */
    public static FWReportWrapper getReport(String type, Object parent) throws Exception {
        FWReportWrapper report = null;
        String templateName = null;

        // Recuperation du nom du template
        if (parent.getClass().getName().indexOf(".") != -1) {
            // Keeps the text after the last dot, so "a.b.MyDoc" gives "MyDoc"; a class in the
            // default package keeps its whole name.
            templateName = parent.getClass().getName().substring(
                    (parent.getClass().getName().lastIndexOf(".") + 1));
        } else {
            templateName = parent.getClass().getName();
        }

        // pour s'en souvenir plus tard
        ((FWDocument) parent).setModelName(templateName);

        // The type is compared with exact fully qualified names, case included; any other string
        // throws below.
        if (type.equals("brisaren.framework.printing.FWXmlReport")) {
            report = new FWXmlReport(parent);
        } else if (type.equals("brisaren.framework.printing.FWStyleReport")) {
            report = new FWStyleReport(parent);
        } else {
            throw new Exception("FWReportBuilder.getReport : type de rapport inconnu : [" + type + "]");
        }

        return report;
    }

    /**
     * private et final, Ne doit pas ?re cr? ou h?it?
     *  
     */
    private FWReportBuilder() {
        // Impossible de construire un FWReportBuilder
    }
}

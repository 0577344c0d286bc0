package brisaren.framework.printing.itext;

import brisaren.framework.printing.itext.exception.FWIException;
import brisaren.framework.printing.itext.export.FWIExportManager;
import brisaren.globall.api.BIDocument;
import brisaren.globall.api.BISession;
import brisaren.globall.db.BProcess;
import brisaren.globall.db.BSession;

/**
 * Document manager that can also serve as a BIDocument, with script-based preview in a browser.
 */
public abstract class FWIScriptDocument extends FWIDocumentManager implements BIDocument {
    private final static int PDF = 0;
    private final static int TEXT = 1;
    private String temporarlyPath = "";

    /**
     * Constructeur pour FWIScriptDocument.
     */
    public FWIScriptDocument() {
        super();
    }

    public FWIScriptDocument(BProcess parent, String rootApplication, String fileName) throws FWIException {
        super(parent, rootApplication, fileName);
    }

    public FWIScriptDocument(BSession session, String rootApplication, String fileName) throws FWIException {
        super(session, rootApplication, fileName);
    }

    /**
     * bind
     * 
     * @param data
     * @exception java.lang.Exception The exception description.
     */
    @Override
    public abstract void bindData(String data) throws Exception;

    /**
     * bind
     * 
     * @param data
     */
    @Override
    public void bindObject(Object data) throws Exception {

    }

    @Override
    public final String getModelClass() {
        // Gives the runtime subclass name, not this abstract class.
        return getClass().getName();
    }

    /**
     * getScriptFunction : retourne la fonction VBSCRIPT pour le preview.
     * 
     * @return une chaine contenant toutes les fonctions VBSCRIPT
     */
    @Override
    public final String getScriptFunction() {
        // The VBScript startAcro sub sits inside an HTML comment within the script element. Its
        // name must match the call built by getStartAcroString for PDF.
        StringBuffer cmd = new StringBuffer();

        cmd.append("  <SCRIPT LANGUAGE=\"VBScript\">\n");
        cmd.append("    <!--\n");
        cmd.append(getScriptFunctionPDF());
        cmd.append("  \n");
        cmd.append("    //-->\n");
        cmd.append("  </SCRIPT>\n");
        return cmd.toString();
    }

    /**
     * getScriptFunction : retourne la fonction VBSCRIPT pour le preview PDF.
     * 
     * @return une chaine contenant toutes les fonctions VBSCRIPT
     */
    private String getScriptFunctionPDF() {
        StringBuffer cmd = new StringBuffer();
        cmd.append("    sub startAcro (file)\n");
        cmd.append("    \tDim AcroApp\n");
        cmd.append("  \t\tDim AVDoc\n");
        cmd.append("  \t\tDim PDDoc\n");
        cmd.append("  \t\tSet AcroApp = CreateObject(\"AcroExch.App\")\n");
        cmd.append("  \t\tSet AVDoc = CreateObject(\"AcroExch.AVDoc\")\n");
        cmd.append("  \t\tCall AVDoc.Open(file, \"\")\n");
        cmd.append("  \t\tSet AVDoc = AcroApp.GetActiveDoc\n");
        cmd.append("  \t\tAcroApp.show\n");
        cmd.append("  \tend sub\n");
        return cmd.toString();
    }

    /**
     * getStartAcroString : retourne la commande javascript pour le preview. Le type de preview s'effectue en fonction
     * du type donné.
     * 
     * @param type le type de document
     * @return une chaine contenant la commande Acrobat.
     */
    private String getStartAcroString(int type) {
        String tmp = null;
        switch (type) {
            case PDF:
                tmp = "<script language='javascript'>startAcro('";
                break;
            case TEXT:
                tmp = "<script language='javascript'>location.replace('";
                break;
        }
        // Type PDF calls startAcro on the exported file's URL. Type TEXT navigates the page to
        // that URL instead.
        return tmp + getUrlFileName() + "')</script>";
    }

    /**
     * getStartPreview : retourne la commande javascript pour le preview.
     * 
     * @return une chaine contenant la commande Acrobat.
     */
    @Override
    public String getStartPreview() throws Exception {
        return getStartPreviewPdf();
    }

    /**
     * getStartPreviewPdf : retourne la commande javascript pour le preview.
     * 
     * @return une chaine contenant la commande Acrobat.
     */
    private String getStartPreviewPdf() throws Exception {
        // Uses TEXT, so the preview redirects the browser to the exported file rather than calling
        // startAcro.
        return getStartAcroString(TEXT);
    }

    /**
     * Cette méthode permet de connaître l'adresse du répertoire temporaire du programme.
     */
    @Deprecated
    public final String getTempPath() {
        return temporarlyPath;
    }

    @Override
    public final void setSession(BISession newSession) {
        // A BSession is used as is. Any other BISession is wrapped in a new BSession, and if
        // wrapping throws, the session is set to null.
        if (BSession.class.isAssignableFrom(newSession.getClass())) {
            super.setSession((BSession) newSession);
        } else {
            try {
                super.setSession(new BSession(newSession));
            } catch (Exception e) {
                super.setSession(null);
            }
        }
    }

    /**
     * Cette méthode permet de changer l'adresse du répertoire temporaire du programme.
     */
    @Deprecated
    public final void setTempPath(String newTempPath) {
        temporarlyPath = newTempPath;
        FWIExportManager export = super.getExporter();
        // For example "tmp" gives "/work//tmp/". The exporter is changed in place and then set
        // back.
        String tempPath = "/work//" + newTempPath + "/";
        export.setExportDirectory(tempPath);
        super.setExporter(export);
    }
}

/*
 * Defines the contract a report engine fulfils so FWDocument can drive it without knowing the
 * engine. Content is added at the current position (text, newlines, tables), keywords are replaced
 * by values or tables, and a fusion table and a GED descriptor can be attached. The output file is
 * set before generation, and the preview script is then requested. In FWStyleReport, addFusion and
 * addGed only store their arguments and output is produced when getStartPreview runs, so the file,
 * fusion table and GED must be in place before that call.
 */
package brisaren.framework.printing;

import java.io.File;
import java.util.Vector;

/**
 * 
 * <p> 
 * Interface repr?entant un objet rapport. L'objet FWDocument cr? en fonction
 * du contenu du cache un objet repr?entaint un rapport. Cet objet contient
 * aussi un objet repr?entaint une table de fusion.
 * </p>
 * 
 * <p>
 * M?thodes obligatoires. <br>
 * <li> getReportType(): retourne le type de moteur de rapport (iText, inetSoft, ...) </li>
 * <li> getStartPreview(): retourne le code HTML de javascript contenant le d?lancheur (start) de preview </li>
 * <li> setElement(): remplace une occurence ?l'int? du texte fournit par une table HTML </li>
 * <li> addNewline(): ajoute une ligne ?a position courante </li>
 * <li> addText(): ajoute un texte ?a position courante </li>
 * <li> setFile(): (iText) permet de d?inir le nom du fichier PDF cr?. </li>
 * <li> getScriptFunction(): fonctionS Javascript permettant de lancer la visualisation du fichier. </li>
 * <li> addFusion(): ajout une table de fusion. </li>
 * <li> addGed(): pour pouvoir scanner le document. </li>
 * </p>
 *  
 */
public interface FWReportWrapper {
    /**
     * M?hode d?inissant une notion de table de fusion. L'objet doit ?re
     * clon? si une logique devait changer ses ?l?ents.
     * 
     * @param table
     *            La table de fusionner au document. Une table de fusion se
     *            pr?nte de la mani? suivante: <table>
     *            <tr>
     *            <td><b>titre 1</b></td>
     *            <td><b>titre 2</b></td>
     *            </tr>
     *            <tr>
     *            <td>valeur 1.1</td>
     *            <td>valeur 1.2</td>
     *            </tr>
     *            <tr>
     *            <td>valeur 2.1</td>
     *            <td>valeur 2.2</td>
     *            </tr>
     *            </table> les <td></td> seront remplac? par <th></th> pour le
     *            titre. Le mod?le doit contenir le code suivant: Pour chaque
     *            colonne y son l?t? title1, title2, ..., titleX.
     * @exception Exception
     *                si la table de fusion ne peut ?tre s?ifi?.
     */
    abstract public void addFusion(Vector table) throws Exception;

    /**
     * Attaches the FWGed that describes how the finished document is registered. FWStyleReport
     * only keeps the reference, and its writeGED later reads the application, the type and the
     * first data row. Passing null means no GED command is built.
     */
    public void addGed(FWGed ged);

    /**
     * ajoute une nouvelle ligne la position ourante. </p>
     * 
     * <p>
     * Si on a un texte se trouvant avant cette ligne, il sera ?alement consid?
     * comme ayant une nouvelle ligne. M?ode supplantant le langage [newline]. Par ailleur, cette balise n'est pas disponible. <br>
     * Cette m?hode existe surtout pour iText qui g? bien l'alignement
     * vertical. <br> D'autre part, la m?hode n'a pas de param? puisque s'agissant d'une ligne VECTORielle. Pour ce qui est de l'alignement
     * horizontal, utiliser les feuilles de style.
     * </p>
     */
    abstract public void addNewline();

    /**
     * ajoute une table ?'endroir courant.
     * 
     * @param table
     *            la table 
     * @exception Exception
     *                si la table ne peut ?tre s?ifi?.
     */
    abstract public void addTable(Vector table) throws Exception;

    /**
     * ajout un texte ?a location courant.
     * 
     * @param text
     *            Le texte ?jouter.
     * @return .
     * @exception Exception
     *                si le texte ne peut ?tre s?ifi?.
     */
    abstract public String addText(String text) throws Exception;

    /**
     * retourne la version du moteur de rapport.
     * 
     * @return .
     */
    abstract public int getReportType();

    /**
     * Pour appeler un script Javascript, il fort clairemet d?nir des fonctions. Cette m?hode retourne ces fonctions. Nul n'est besoin de les
     * mettre ?une balise quelquonque. StringBuffer est conseill?
     * 
     * @return .
     */
    abstract public String getScriptFunction();

    /**
     * Objet contenant le rapport complet. Ce rapport sera jout?ans une table
     * illimit?s lignes et deux colonnes. Dans la premi?e colonne se trouve A4
     * ou A5 et dans la suivante se trouvera le rapport.
     * 
     * @return .
     */
    abstract public String getStartPreview();

    /**
     * Remplace le mot-cl? par la valeur.
     * 
     * @param name
     *            le mot-cl? ?remplacer.
     * @param value
     *            Le texte qui remplacera le mot-cl?
     * @exception Exception
     *                si le mot-cl? ne peut ?tre remplac?.
     */
    abstract public void setElement(String name, String value) throws Exception;

    /**
     * Remplace un mot-cl?par la table. Dans le cas ?(table == null), l'occurence n'est pas remplac?
     * 
     * @param name
     *            le mot-cl? ?remplacer.
     * @exception Exception
     *                si le mot-cl? n'a pas ?trouv?
     */
    abstract public void setElement(String name, Vector table) throws Exception;

    /**
     * D?finit le fichier PDF dans lequel le rapport est ?crit.
     * 
     * @param file
     *            Le fichier du rapport.
     */
    abstract public void setFile(File file);

}

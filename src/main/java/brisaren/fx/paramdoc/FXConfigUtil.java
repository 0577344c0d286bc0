/*
 * Converts the parameters of a document configuration group between database records and text, in
 * two text forms: fixed values, and computed parameters with their ranges. Each group is found by
 * its label through findConfigForLabel, then read or rewritten through the parameter and range
 * managers. The save methods first parse the whole text, then delete the stored parameters of the
 * kind being saved and add them again from the parsed map, stopping once the session records an
 * error. load instead builds an in-memory FXConfigStructure for one configuration id. Malformed
 * text or an unknown group is answered with a KO- message.
 */
package brisaren.fx.paramdoc;

import brisaren.framework.db.paramdoc.FWDConfiguration;
import brisaren.framework.db.paramdoc.FWDConfigurationManager;
import brisaren.framework.db.paramdoc.FWDDocument;
import brisaren.framework.db.paramdoc.FWDParameter;
import brisaren.framework.db.paramdoc.FWDParameterManager;
import brisaren.framework.db.paramdoc.FWDRange;
import brisaren.framework.db.paramdoc.FWDRangeManager;
import brisaren.fx.paramdoc.structure.FXConfigStructure;
import brisaren.fx.paramdoc.structure.FXParamStructure;
import brisaren.fx.paramdoc.structure.FXPropertyStructure;
import brisaren.fx.paramdoc.structure.FXRangeStructure;
import brisaren.globall.db.BSession;
import brisaren.jade.client.util.JadeStringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Lecture et écriture de la configuration d'un groupe de documents (FWDCON, FWDPAR, FWDRAN) sous forme de texte.
 * <p>
 * Configuration (paramètres à valeur fixe), la première ligne porte le groupe:
 *
 * <pre>
 * [MASTER]
 * archive1=true
 * </pre>
 *
 * Structure (paramètres calculés d'une propriété du document, sous-chaîne facultative de..à, puis une plage
 * <tt>de-à=valeur</tt> par ligne commençant par un espace):
 *
 * <pre>
 * printer=@documentTypeNumber(1,4)
 *  1000-4999=P1
 *  5000-9999=P2
 * </pre>
 *
 * Les méthodes rendent un message commençant par "OK-" ou "KO-".
 */
public final class FXConfigUtil {

    private FXConfigUtil() {
    }

    private static String check(BSession session, String ok) {
        // Errors recorded in the session by any earlier add, update or delete make the result KO-
        // followed by the error text; otherwise the result is OK- followed by the given message.
        return session.hasErrors() ? "KO-" + session.getErrors().toString() : "OK-" + ok;
    }

    /**
     * Retourne la configuration du label donné, ou null s'il n'existe pas.
     */
    public static FWDConfiguration findConfigForLabel(BSession session, String label) throws Exception {
        FWDConfigurationManager mgr = new FWDConfigurationManager();
        mgr.setSession(session);
        mgr.setForLabel(label);
        mgr.find();
        // If several configurations match the label, the first entity found is returned.
        return mgr.size() > 0 ? (FWDConfiguration) mgr.getEntity(0) : null;
    }

    private static List findParameters(BSession session, String idConfig) throws Exception {
        FWDParameterManager mgr = new FWDParameterManager();
        mgr.setSession(session);
        mgr.setForIdConfig(idConfig);
        mgr.find(0);
        List list = new ArrayList();
        for (Iterator it = mgr.iterator(); it.hasNext();) {
            list.add(it.next());
        }
        return list;
    }

    private static List findRanges(BSession session, String idParam) throws Exception {
        FWDRangeManager mgr = new FWDRangeManager();
        mgr.setSession(session);
        mgr.setForIdParameter(idParam);
        mgr.find(0);
        List list = new ArrayList();
        for (Iterator it = mgr.iterator(); it.hasNext();) {
            list.add(it.next());
        }
        return list;
    }

    /**
     * Charge la configuration d'identifiant donné: paramKey -> FXParamStructure.
     */
    public static FXConfigStructure load(BSession session, String idConfig) throws Exception {
        FXConfigStructure cs = new FXConfigStructure();
        for (Iterator it = findParameters(session, idConfig).iterator(); it.hasNext();) {
            FWDParameter p = (FWDParameter) it.next();
            FXParamStructure ps;
            // A blank property marks a fixed parameter, which keeps only its default value.
            // Otherwise the parameter is computed from a document property, and its substring
            // bounds and ranges are loaded as well.
            if (JadeStringUtil.isBlank(p.getProperty())) {
                ps = new FXParamStructure(p.getIdParameter(), p.getParameter(), p.getDefaultValue());
            } else {
                FXPropertyStructure prop = new FXPropertyStructure();
                prop.setDocumentProperty(p.getProperty());
                // toInt turns blank bounds into 0; a bound that is not numeric throws
                // NumberFormatException out of load.
                prop.setSubstrFrom(toInt(p.getSubstrFrom()));
                prop.setSubstrTo(toInt(p.getSubstrTo()));
                ps = new FXParamStructure(p.getIdParameter(), p.getParameter(), prop);
                for (Iterator r = findRanges(session, p.getIdParameter()).iterator(); r.hasNext();) {
                    FWDRange range = (FWDRange) r.next();
                    ps.getRanges().add(
                            new FXRangeStructure(range.getRangeFrom(), range.getRangeTo(), range.getRangeValue()));
                }
            }
            cs.getParams().put(p.getParameter(), ps);
        }
        return cs;
    }

    /**
     * Texte de la configuration (paramètres à valeur fixe) du groupe.
     */
    public static String loadConfig(BSession session, String label) throws Exception {
        FWDConfiguration config = findConfigForLabel(session, label);
        if (config == null) {
            return "KO-Le groupe " + label + " n'existe pas.";
        }
        // The group line comes first so the text can go straight back into saveConfig. For
        // example, label MASTER gives "[MASTER]\n" followed by one key=value line per fixed
        // parameter.
        StringBuffer text = new StringBuffer("[" + label + "]\n");
        for (Iterator it = findParameters(session, config.getIdConfiguration()).iterator(); it.hasNext();) {
            FWDParameter p = (FWDParameter) it.next();
            // Computed parameters are left out here; only loadConfigStructure writes them.
            if (JadeStringUtil.isBlank(p.getProperty())) {
                text.append(p.getParameter()).append('=').append(p.getDefaultValue()).append('\n');
            }
        }
        return "OK-" + text;
    }

    /**
     * Texte de la structure (paramètres calculés et leurs plages) du groupe.
     */
    public static String loadConfigStructure(BSession session, String label) throws Exception {
        FWDConfiguration config = findConfigForLabel(session, label);
        if (config == null) {
            return "KO-Le groupe " + label + " n'existe pas.";
        }
        StringBuffer text = new StringBuffer();
        for (Iterator it = findParameters(session, config.getIdConfiguration()).iterator(); it.hasNext();) {
            FWDParameter p = (FWDParameter) it.next();
            if (!JadeStringUtil.isBlank(p.getProperty())) {
                text.append(p.getParameter()).append("=@").append(p.getProperty());
                // Bounds are written only when at least one of them is non-zero. From 1 and to 4
                // give "printer=@documentTypeNumber(1,4)"; 0 and 0 give just
                // "printer=@documentTypeNumber".
                if (toInt(p.getSubstrFrom()) != 0 || toInt(p.getSubstrTo()) != 0) {
                    text.append('(').append(toInt(p.getSubstrFrom())).append(',').append(toInt(p.getSubstrTo()))
                            .append(')');
                }
                text.append('\n');
                for (Iterator r = findRanges(session, p.getIdParameter()).iterator(); r.hasNext();) {
                    FWDRange range = (FWDRange) r.next();
                    // Each range line starts with one space, and saveConfigStructure relies on
                    // that space to attach the range to the parameter line before it.
                    text.append(' ').append(range.getRangeFrom()).append('-').append(range.getRangeTo()).append('=')
                            .append(range.getRangeValue()).append('\n');
                }
            }
        }
        return "OK-" + text;
    }

    /**
     * Remplace les paramètres à valeur fixe du groupe nommé en première ligne (<tt>[label]</tt>) par ceux du texte.
     */
    public static String saveConfig(BSession session, String text) throws Exception {
        // Carriage returns are removed so that CRLF text splits the same way as LF text. An empty
        // text gives a single empty line, which then fails the header check.
        String[] lines = text.replace("\r", "").split("\n");
        String head = lines[0].trim();
        if (!head.startsWith("[") || !head.endsWith("]")) {
            return "KO-La première ligne doit porter le groupe: [label]";
        }
        // "[MASTER]" gives the label MASTER. The label is not trimmed inside the brackets, so "[
        // MASTER ]" looks up " MASTER ".
        String label = head.substring(1, head.length() - 1);
        FWDConfiguration config = findConfigForLabel(session, label);
        if (config == null) {
            return "KO-Le groupe " + label + " n'existe pas.";
        }
        Map values = new LinkedHashMap();
        for (int i = 1; i < lines.length; i++) {
            if (JadeStringUtil.isBlank(lines[i])) {
                continue;
            }
            int eq = lines[i].indexOf('=');
            // The test eq <= 0 rejects lines with no '=' and lines that start with '='; blank
            // lines were already skipped above.
            if (eq <= 0) {
                return "KO-Ligne " + (i + 1) + " invalide: " + lines[i];
            }
            // The key is trimmed but the value keeps its spaces. A repeated key keeps its first
            // position and takes the last value, as LinkedHashMap does.
            values.put(lines[i].substring(0, eq).trim(), lines[i].substring(eq + 1));
        }
        // Nothing is deleted until the whole text has parsed, so a KO for a bad line leaves the
        // stored configuration as it was.
        replace(session, config.getIdConfiguration(), false, values);
        // Adding stops as soon as the session holds an error; deletions already made by replace
        // are not undone.
        for (Iterator it = values.entrySet().iterator(); it.hasNext() && !session.hasErrors();) {
            Map.Entry e = (Map.Entry) it.next();
            FWDParameter p = newParameter(session, config.getIdConfiguration(), (String) e.getKey());
            p.setDefaultValue((String) e.getValue());
            p.add();
        }
        return check(session, "La configuration du groupe " + label + " a été sauvée.");
    }

    /**
     * Remplace les paramètres calculés du groupe par ceux du texte.
     */
    public static String saveConfigStructure(BSession session, String label, String text) throws Exception {
        FWDConfiguration config = findConfigForLabel(session, label);
        if (config == null) {
            return "KO-Le groupe " + label + " n'existe pas.";
        }
        // paramKey -> {property, from, to} puis une plage {from, to, value} par ligne
        Map params = new LinkedHashMap();
        // Holds the list of the last parameter line read, and range lines are appended to it. It
        // stays null until the first parameter line.
        List current = null;
        String[] lines = text.replace("\r", "").split("\n");
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            if (JadeStringUtil.isBlank(line)) {
                continue;
            }
            int eq = line.indexOf('=');
            // A line that starts with a space before any parameter line is not treated as a range;
            // it is parsed below as a parameter line instead.
            if (line.startsWith(" ") && (current != null)) {
                int dash = line.indexOf('-');
                // The dash must come before '='. " 1000-4999=P1" splits into "1000", "4999" and
                // "P1", and the value keeps any spaces after '='.
                if ((eq < 0) || (dash < 0) || (dash > eq)) {
                    return "KO-Ligne " + (i + 1) + " invalide: " + line;
                }
                current.add(new String[] { line.substring(0, dash).trim(), line.substring(dash + 1, eq).trim(),
                        line.substring(eq + 1) });
                continue;
            }
            // A parameter line needs "=@" after its key. "printer=@documentTypeNumber(1,4)" gives
            // prop "documentTypeNumber(1,4)" once the '@' is removed. A line without '=' gets an
            // empty prop and is rejected.
            String prop = (eq > 0) ? line.substring(eq + 1).trim() : "";
            if (!prop.startsWith("@")) {
                return "KO-Ligne " + (i + 1) + " invalide: " + line;
            }
            prop = prop.substring(1);
            String from = "0";
            String to = "0";
            int par = prop.indexOf('(');
            if (par >= 0) {
                // For "documentTypeNumber(1,4)", par is 18 and the text between the parentheses is
                // "1,4". So from becomes "1", to becomes "4" and the property becomes
                // "documentTypeNumber".
                String[] bounds = prop.substring(par + 1, prop.length() - 1).split(",");
                if (!prop.endsWith(")") || (bounds.length != 2)) {
                    return "KO-Ligne " + (i + 1) + " invalide: " + line;
                }
                from = bounds[0].trim();
                to = bounds[1].trim();
                prop = prop.substring(0, par).trim();
            }
            current = new ArrayList();
            current.add(new String[] { prop, from, to });
            // A repeated key replaces the earlier parameter together with its ranges, but keeps
            // the earlier key's position.
            params.put(line.substring(0, eq).trim(), current);
        }
        // As in saveConfig, the stored parameters change only after the whole text has parsed.
        replace(session, config.getIdConfiguration(), true, params);
        for (Iterator it = params.entrySet().iterator(); it.hasNext() && !session.hasErrors();) {
            Map.Entry e = (Map.Entry) it.next();
            List items = (List) e.getValue();
            String[] def = (String[]) items.get(0);
            FWDParameter p = newParameter(session, config.getIdConfiguration(), (String) e.getKey());
            p.setProperty(def[0]);
            // The bounds are stored as written, with no numeric check here; load and
            // loadConfigStructure pass them through toInt later.
            p.setSubstrFrom(def[1]);
            p.setSubstrTo(def[2]);
            p.add();
            for (int i = 1; i < items.size() && !session.hasErrors(); i++) {
                String[] r = (String[]) items.get(i);
                FWDRange range = new FWDRange();
                range.setSession(session);
                // Each range points to the id of the parameter added just above, so this step
                // relies on add having set that id on p.
                range.setIdParameter(p.getIdParameter());
                range.setRangeFrom(r[0]);
                range.setRangeTo(r[1]);
                range.setRangeValue(r[2]);
                range.add();
            }
        }
        return check(session, "La structure du groupe " + label + " a été sauvée.");
    }

    /**
     * Sauve les informations de format (sortie xml, sortie formatée) d'un document.
     */
    public static String saveFormatInfo(BSession session, String idDoc, Boolean isXml, Boolean isFormated)
            throws Exception {
        FWDDocument doc = new FWDDocument();
        doc.setSession(session);
        doc.setIdDocument(idDoc);
        doc.retrieve();
        // A document that retrieve cannot find stays new; that case is reported as KO and no
        // update is made.
        if (doc.isNew()) {
            return "KO-Le document " + idDoc + " n'existe pas.";
        }
        doc.setIsXmlOutput(isXml);
        doc.setIsFormatedOutput(isFormated);
        doc.update();
        return check(session, "Le format du document " + doc.getDocTypeNumber() + " a été sauvé.");
    }

    private static FWDParameter newParameter(BSession session, String idConfig, String key) {
        FWDParameter p = new FWDParameter();
        p.setSession(session);
        p.setIdConfiguration(idConfig);
        p.setParameter(key);
        return p;
    }

    /**
     * Supprime les paramètres du genre donné (calculés ou à valeur fixe) et ceux dont la clé est redéfinie.
     */
    private static void replace(BSession session, String idConfig, boolean computed, Map keys) throws Exception {
        for (Iterator it = findParameters(session, idConfig).iterator(); it.hasNext();) {
            FWDParameter p = (FWDParameter) it.next();
            // A stored parameter is deleted when it is of the kind being saved or when its key
            // appears in the text. Saving fixed values with key "printer" therefore also removes a
            // computed "printer", so keys stay unique within the configuration.
            if ((JadeStringUtil.isBlank(p.getProperty()) != computed) || keys.containsKey(p.getParameter())) {
                p.delete();
            }
        }
    }

    private static int toInt(String value) {
        // A blank value gives 0 and " 12 " gives 12; text that is not an integer throws
        // NumberFormatException.
        return JadeStringUtil.isBlank(value) ? 0 : Integer.parseInt(value.trim());
    }
}

/*
 * Serves the document-parameter screen: invoke checks that it got an FXParamDocViewBean and a
 * BSession, then picks a private handler by the action part of the FWAction. Handlers read their
 * inputs from the view bean and either fill its lists for page display or append a text reply to
 * its response buffer, often prefixed OK- or KO-. Group and document writes go through
 * FWDConfiguration and FWDDocument, with errors read from the session after each write, while
 * config text work is passed to FXConfigUtil. Any exception from a handler becomes an ERROR
 * message carrying an HTML-escaped stack trace.
 */
package brisaren.fx.helpers.paramdoc;

import brisaren.framework.bean.FWViewBeanInterface;
import brisaren.framework.controller.FWAction;
import brisaren.framework.controller.IFWHelper;
import brisaren.framework.db.paramdoc.FWDConfiguration;
import brisaren.framework.db.paramdoc.FWDConfigurationManager;
import brisaren.framework.db.paramdoc.FWDDocument;
import brisaren.framework.db.paramdoc.FWDJoinDocConf;
import brisaren.framework.db.paramdoc.FWDJoinDocConfManager;
import brisaren.fx.paramdoc.FXConfigUtil;
import brisaren.fx.vb.paramdoc.FXParamDocViewBean;
import brisaren.globall.api.BISession;
import brisaren.globall.db.BSession;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.editing.JadeEditing;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class FXMainHelper implements IFWHelper {
    /** Cette méthode permet la création d'un nouveau groupe (label). **/
    private FWViewBeanInterface addConfig(BSession session, FXParamDocViewBean viewBean) throws Exception {
        // The reply echoes the label, e.g. label "G1" gives "OK-le groupe G1 a été créé avec
        // succès." when the session has no errors after add().
        String label = viewBean.getLabel();

        FWDConfiguration conf = new FWDConfiguration();
        conf.setSession(session);
        conf.setLabel(label);
        conf.add();

        String message = session.hasErrors() ? "KO-" + session.getErrors().toString() : "OK-le groupe " + label
                + " a été créé avec succès.";
        viewBean.getResponse().append(message);

        return viewBean;
    }

    /**
     * Both framework hooks are empty, so all work for an action happens inside invoke.
     */
    @Override
    public void afterExecute(FWViewBeanInterface viewBean, FWAction action, BISession session) throws Exception {
    }

    @Override
    public void beforeExecute(FWViewBeanInterface viewBean, FWAction action, BISession session) throws Exception {
    }

    /** Cette méthode permet la suppression d'un groupe (label). **/
    private FWViewBeanInterface deleteConfig(BSession session, FXParamDocViewBean viewBean) throws Exception {
        String label = viewBean.getLabel();

        // The group is looked up by label through FXConfigUtil and deleted; success or failure is
        // judged from the session's error state afterwards, not from an exception.
        FWDConfiguration config = FXConfigUtil.findConfigForLabel(session, label);
        config.delete();

        String message = session.hasErrors() ? "KO-" + session.getErrors().toString() : "OK-le groupe " + label
                + " a été suprimé avec succès.";
        viewBean.getResponse().append(message);

        return viewBean;
    }

    /** Cette méthode permet l'affichage de la page. **/
    private FXParamDocViewBean display(BSession session, FXParamDocViewBean viewBean) throws Exception {
        // Builds the full page model: document descriptions, the label of every group returned by
        // the configuration manager, and the MASTER group's configuration text.
        List descList = getDescriptionList(session);
        viewBean.setDocDescriptionList(descList);

        List configList = new ArrayList();
        FWDConfigurationManager mgr = new FWDConfigurationManager();
        mgr.setSession(session);
        mgr.find(0);
        Iterator it = mgr.iterator();
        while (it.hasNext()) {
            // Only the label of each row is kept, so configList holds plain strings in the
            // manager's iteration order.
            FWDConfiguration config = (FWDConfiguration) it.next();
            configList.add(config.getLabel());
        }
        viewBean.setConfigList(configList);

        // The first three characters of the loaded MASTER text are dropped; a result shorter than
        // three characters makes substring throw, which invoke turns into an error message.
        viewBean.setConfigText(FXConfigUtil.loadConfig(session, "MASTER").substring(3));

        return viewBean;
    }

    /** Cette méthode permet le chargement de la liste des description de doc. **/
    private List getDescriptionList(BSession session) throws Exception {
        // Each entry is a String[6]: id, display text, XML flag, formatted flag, reference,
        // localized description; refreshDocList reads only the first two.
        List descList = new ArrayList();

        // The session's ISO language chooses which description column is shown.
        String lang = session.getIdLangueISO().toUpperCase();
        // Chargement
        FWDJoinDocConfManager docConfMgr = new FWDJoinDocConfManager();
        docConfMgr.setSession(session);
        docConfMgr.find(0);

        Iterator it = docConfMgr.iterator();
        while (it.hasNext()) {
            FWDJoinDocConf entity = (FWDJoinDocConf) it.next();
            String idDoc = entity.getIdDocument();
            String label = entity.getConfigLabel();
            String ref = entity.getDocTypeNumber();

            // Gestion de la visibilité du format
            String isXml = null;
            String isFormated = null;
            // Format flags are computed only for references known to JadeEditing; for any other
            // reference both stay null, which differs from "", the value for a cleared flag, while
            // "checked" marks a set one.
            if (JadeEditing.getInstance().getInfoByReference().containsKey(ref)) {
                isXml = entity.getIsXmlOutput().booleanValue() ? "checked" : "";
                isFormated = entity.getIsFormatedOutput().booleanValue() ? "checked" : "";
            }

            // Calcul de la description de la langue de l'utilisateur
            String descr = "";
            // German and Italian pick their own columns; any other language, French included,
            // falls back to the French description.
            if ("DE".equalsIgnoreCase(lang)) {
                descr = entity.getDescriptionDe();
            } else if ("IT".equalsIgnoreCase(lang)) {
                descr = entity.getDescriptionIt();
            } else {
                descr = entity.getDescriptionFr();
            }

            // For example ref "100", label "MASTER" and description "Lettre" give "100 - MASTER -
            // Lettre".
            String desc = ref + " - " + label + " - " + descr;
            descList.add(new String[] { idDoc, desc, isXml, isFormated, ref, descr });
        }
        return descList;
    }

    /**
     * Checks run in order: null bean, null session, bean type, session type; each failure throws
     * before any handler runs, and these exceptions are not caught here.
     */
    @Override
    public FWViewBeanInterface invoke(FWViewBeanInterface viewBean, FWAction action, BISession session) {
        if (viewBean == null) {
            throw new NullPointerException("FXMailHelper: ViewBean is NULL, cannot execute action: "
                    + action.toString());
        } else if (session == null) {
            throw new NullPointerException("FXMailHelper: Session is NULL, cannot execute action: "
                    + action.toString());
        } else if (!FXParamDocViewBean.class.isAssignableFrom(viewBean.getClass())) {
            throw new ClassCastException("FXMainHelper: ViewBean (" + viewBean.getClass()
                    + ") is not of type FXParamDocViewBean, cannot execute action: " + action.toString());
        } else {
            FXParamDocViewBean paramDocViewBean = (FXParamDocViewBean) viewBean;
            if (!BSession.class.isAssignableFrom(session.getClass())) {
                throw new ClassCastException("FXMainHelper: Session (" + session.getClass()
                        + ") is not of type BSession, cannot execute action: " + action.toString());
            } else {
                BSession bSession = (BSession) session;
                // Dispatch is an exact, case-sensitive match on the action part; each handler
                // returns the same bean it was given.
                String actionPart = action.getActionPart();

                try {
                    if ("afficher".equals(actionPart)) {
                        viewBean = display(bSession, paramDocViewBean);
                    } else if ("addConfig".equals(actionPart)) {
                        viewBean = addConfig(bSession, paramDocViewBean);
                    } else if ("renameConfig".equals(actionPart)) {
                        viewBean = renameConfig(bSession, paramDocViewBean);
                    } else if ("deleteConfig".equals(actionPart)) {
                        viewBean = deleteConfig(bSession, paramDocViewBean);
                    } else if ("loadConfig".equals(actionPart)) {
                        viewBean = loadConfig(bSession, paramDocViewBean);
                    } else if ("loadConfigStructure".equals(actionPart)) {
                        viewBean = loadConfigStructure(bSession, paramDocViewBean);
                    } else if ("saveConfig".equals(actionPart)) {
                        viewBean = saveConfig(bSession, paramDocViewBean);
                    } else if ("saveConfigStructure".equals(actionPart)) {
                        viewBean = saveConfigStructure(bSession, paramDocViewBean);
                    } else if ("moveDoc".equals(actionPart)) {
                        viewBean = moveDoc(bSession, paramDocViewBean);
                    } else if ("refreshDocList".equals(actionPart)) {
                        viewBean = refreshDocList(bSession, paramDocViewBean);
                    } else if ("saveFormatInfo".equals(actionPart)) {
                        viewBean = saveFormatInfo(bSession, paramDocViewBean);
                    } else {
                        // An unknown action part is thrown inside the try so it gets the same
                        // error reporting as a handler failure.
                        throw new Exception("FXMainHelper: Unknown action [" + action.toString() + "]");
                    }
                } catch (Exception e) {
                    // The stack trace is captured as text and HTML-escaped before being wrapped in
                    // a pre block, so characters such as < in exception messages show literally.
                    StringWriter sw = new StringWriter();
                    e.printStackTrace(new PrintWriter(sw));
                    String stacktrace = sw.toString();

                    // If the handler threw, viewBean was never reassigned and is still the bean
                    // passed in, so the error is set on it.
                    viewBean.setMsgType("ERROR");
                    viewBean.setMessage("Une erreur est survenue. Merci de transmettre les informations suivantes à Brisaren."
                            + "<pre>" + escapeHtml(stacktrace) + "</pre>");
                }
            }
        }

        return viewBean;
    }

    /** Cette méthode permet le chargement de la configuration d'un groupe **/
    private FWViewBeanInterface loadConfig(BSession session, FXParamDocViewBean viewBean) throws Exception {
        String label = viewBean.getLabel();
        // The text from FXConfigUtil is appended unchanged, so any OK/KO prefix it carries reaches
        // the client as is.
        String message = FXConfigUtil.loadConfig(session, label);

        viewBean.getResponse().append(message);

        return viewBean;
    }

    /** Cette méthode permet le chargement de la structure d'un groupe **/
    private FWViewBeanInterface loadConfigStructure(BSession session, FXParamDocViewBean viewBean) throws Exception {
        String label = viewBean.getLabel();
        // Same pattern as loadConfig, applied to the group's structure text.
        String message = FXConfigUtil.loadConfigStructure(session, label);

        viewBean.getResponse().append(message);

        return viewBean;
    }

    /** Cette méthode permet de déplacer des documents vers un groupe (label). **/
    private FWViewBeanInterface moveDoc(BSession session, FXParamDocViewBean viewBean) throws Exception {
        String label = viewBean.getLabel();
        FWDConfiguration conf = FXConfigUtil.findConfigForLabel(session, label);

        String idConfig = conf.getIdConfiguration();

        // When the group id is null nothing is appended to the response, so the client gets an
        // empty reply.
        if (idConfig != null) {
            // The document ids arrive as one comma-separated string, e.g. "12,15" yields two ids
            // processed in that order.
            List idDocList = JadeStringUtil.tokenize(viewBean.getMovedocs(), ",");

            int nbOk = 0;
            int nbKo = 0;
            Set errSet = new HashSet();

            Iterator it = idDocList.iterator();
            while (it.hasNext()) {
                String idDoc = (String) it.next();

                FWDDocument doc = new FWDDocument();
                doc.setSession(session);
                doc.setIdDocument(idDoc);
                // Each document is retrieved first so update() works on its stored values with the
                // new configuration id set.
                doc.retrieve();
                doc.setIdConfiguration(idConfig);
                doc.update();
                // Failures are counted per document, while errSet keeps only distinct
                // "docType:errors" strings, so nbKo can exceed the number of messages listed.
                if (session.hasErrors()) {
                    nbKo++;
                    String err = doc.getDocTypeNumber() + ":" + session.getErrors().toString();
                    errSet.add(err);
                } else {
                    nbOk++;
                }
            }

            // A single failure turns the whole reply into KO, listing the distinct errors joined
            // by ", "; the count of documents that succeeded is not reported then.
            if (nbKo > 0) {
                StringBuffer erreurs = new StringBuffer();
                Iterator it1 = errSet.iterator();
                while (it1.hasNext()) {
                    erreurs.append(it1.next());
                    if (it1.hasNext()) {
                        erreurs.append(", ");
                    }
                }

                viewBean.getResponse().append(
                        "KO-Le changement de groupe a rencontré " + nbKo + " erreurs : " + erreurs.toString());
            } else {
                viewBean.getResponse().append(
                        "OK-Le changement de groupe a été effectué avec succès pour " + nbOk + " documents");
            }
        }

        return viewBean;
    }

    /** Cette méthode permet de recharger la liste des documents **/
    private FWViewBeanInterface refreshDocList(BSession session, FXParamDocViewBean viewBean) throws Exception {
        StringBuffer buffer = new StringBuffer();

        // Rebuilds the document select options from the same data as display, using only the id
        // and display text of each entry.
        List list = getDescriptionList(session);
        Iterator it = list.iterator();
        while (it.hasNext()) {
            String[] tmp = (String[]) it.next();

            String idDoc = tmp[0];
            String desc = tmp[1];

            // Both values are escaped. The attribute is delimited by single quotes, which
            // escapeHtml turns into &#39;.
            buffer.append("<option value='" + escapeHtml(idDoc) + "'>" + escapeHtml(desc) + "</option>");
        }

        viewBean.getResponse().append(buffer);

        return viewBean;
    }

    /** Encode les caractères spéciaux HTML d'un texte. **/
    private static String escapeHtml(String text) {
        // Null becomes the empty string; otherwise each of & < > " ' is replaced, e.g. "a<b & 'c'"
        // gives "a&lt;b &amp; &#39;c&#39;".
        if (text == null) {
            return "";
        }
        StringBuffer out = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&':
                    out.append("&amp;");
                    break;
                case '<':
                    out.append("&lt;");
                    break;
                case '>':
                    out.append("&gt;");
                    break;
                case '"':
                    out.append("&quot;");
                    break;
                case '\'':
                    out.append("&#39;");
                    break;
                default:
                    out.append(c);
            }
        }
        return out.toString();
    }

    /** Cette méthode permet le renommage d'un groupe (label). **/
    private FWViewBeanInterface renameConfig(BSession session, FXParamDocViewBean viewBean) throws Exception {
        String label = viewBean.getLabel();
        String newLabel = viewBean.getNewLabel();

        String message = "";
        // The comparison is exact and case-sensitive; display loads the MASTER text by that exact
        // name, so this label must stay as is.
        if ("MASTER".equals(label)) {
            message = "KO-Le groupe MASTER ne peut pas être renommé";
        } else {
            FWDConfiguration config = FXConfigUtil.findConfigForLabel(session, label);
            config.setLabel(newLabel);
            config.update();

            // The success text quotes the old label, not newLabel.
            message = session.hasErrors() ? "KO-" + session.getErrors().toString() : "OK-le groupe " + label
                    + " a été renommé avec succès.";

        }

        viewBean.getResponse().append(message);

        return viewBean;
    }

    /** Cette méthode permet de sauver la configuration d'un groupe. **/
    private FWViewBeanInterface saveConfig(BSession session, FXParamDocViewBean viewBean) throws Exception {
        String configText = viewBean.getConfigText();
        // Unlike saveConfigStructure, no label is passed, only the edited config text.
        String message = FXConfigUtil.saveConfig(session, configText);

        viewBean.getResponse().append(message);

        return viewBean;
    }

    /** Cette méthode permet de sauver la structure d'un groupe **/
    private FWViewBeanInterface saveConfigStructure(BSession session, FXParamDocViewBean viewBean) throws Exception {
        String label = viewBean.getLabel();
        String configText = viewBean.getConfigText();
        String message = FXConfigUtil.saveConfigStructure(session, label, configText);

        viewBean.getResponse().append(message);

        return viewBean;
    }

    /** Cette méthode permet de sauver les information de formattage d'un document. **/
    private FWViewBeanInterface saveFormatInfo(BSession session, FXParamDocViewBean viewBean) throws Exception {
        // The document id and both format flags are passed as the bean holds them, and
        // FXConfigUtil's reply is appended unchanged.
        String message = FXConfigUtil.saveFormatInfo(session, viewBean.getIdDocument(), viewBean.getIsXml(),
                viewBean.getIsFormated());

        viewBean.getResponse().append(message);

        return viewBean;
    }
}

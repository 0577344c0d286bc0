/*
 * Holds the widget's answer. search() calls the inherited invokMethodForLister and keeps any plain
 * return value as it is. When the call returns a search model or a manager, search() turns each
 * model found into an ordered map of the properties named in modelReturnVariables. message and
 * msgType are set by whoever reports errors on this bean, and the session accessors pass through
 * to the inherited session.
 */
package brisaren.framework.servlets.widget;

import brisaren.framework.bean.FWViewBeanInterface;
import brisaren.globall.api.BISession;
import brisaren.globall.db.BManager;
import brisaren.jade.persistence.model.JadeAbstractSearchModel;
import brisaren.jsp.util.BrisarenJSPBeanUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * View bean of the widgets (autocomplete over a service or a manager). On error its message is the JSON rendering of
 * the exception instead of HTML.
 */
public class FWJadeWidget extends JadeApplicationServiceReflection implements FWViewBeanInterface, Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Both start empty rather than null. The action handler compares msgType with "ERROR" to
     * decide whether search() runs at all.
     */
    private String message = "";
    private String msgType = "";
    /** Answer rendered in JSON: the value of a call with parameters, else one line per model found. */
    private Object result = null;

    @Override
    public BISession getISession() {
        return getSession();
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public String getMsgType() {
        return msgType;
    }

    public Object getResult() {
        return result;
    }

    /**
     * Runs the service call (or the manager search) and keeps its answer: for a search, the values of the
     * modelReturnVariables of each model found.
     */
    public void search() throws Exception {
        // Anything other than a search model or a manager, null included, is stored unchanged as
        // the result.
        Object found = invokMethodForLister();
        if (!(found instanceof JadeAbstractSearchModel) && !(found instanceof BManager)) {
            result = found;
            return;
        }
        List<Map<String, Object>> lines = new ArrayList<Map<String, Object>>();
        // Walks the models found, using the inherited size() and getObject(i); each model gives
        // one line.
        for (int i = 0; i < size(); i++) {
            Map<String, Object> line = new LinkedHashMap<String, Object>();
            // The variables are comma-separated and empty tokens are skipped. A null list makes an
            // empty tokenizer, so each line becomes an empty map. For example, "id, libelle" gives
            // the keys "id" and "libelle" after trimming, in that order because the map is a
            // LinkedHashMap.
            StringTokenizer variables = new StringTokenizer(getModelReturnVariables() == null ? ""
                    : getModelReturnVariables(), ",");
            while (variables.hasMoreTokens()) {
                String variable = variables.nextToken().trim();
                // A name listed twice keeps only the last value read, since the map key is the
                // same.
                line.put(variable, BrisarenJSPBeanUtil.getProperty(variable, getObject(i)));
            }
            lines.add(line);
        }
        result = lines;
    }

    @Override
    public void setISession(BISession session) {
        setSession(session);
    }

    @Override
    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }
}

package ch.brisaren.topaz.datajuicer;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the print engine (ch.brisaren.topaz, not obtainable): the data of one document, the id of its template
 * and the values that replace the template's ${name} fields.
 */
public class DocumentData implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String templateId;
    private final Map<String, String> values = new LinkedHashMap<String, String>();

    public DocumentData(String templateId) {
        this.templateId = templateId;
    }

    public void addData(String name, String value) {
        values.put(name, value);
    }

    public Map<String, String> getData() {
        return values;
    }

    public String getTemplateId() {
        return templateId;
    }
}

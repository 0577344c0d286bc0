/*
 * Builds a URL command for an external document viewer from adapter configuration and per-call
 * properties. call reads a base URL, two query-parameter names and two property keys from the
 * adapter's own properties, then looks up each key in the caller's properties. It appends a
 * "name=value" pair for each value that is present and non-empty, and returns the result as a
 * URL-type call definition. The other adapter operations return null or do nothing.
 */
package brisaren.jade.ged.adapter.ccvs;

import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.common.JadeBusinessError;
import brisaren.jade.common.JadeException;
import brisaren.jade.ged.message.JadeGedCallDefinition;
import brisaren.jade.ged.message.JadeGedCallType;
import brisaren.jade.ged.target.JadeGedAdapterTarget;

import java.util.List;
import java.util.Properties;

public class JadeGedAdapter extends JadeGedAdapterTarget {

    /**
     * The link fields hold query-parameter names. The value fields hold the names of caller
     * properties whose values fill those parameters. All of them are read from getProperties(),
     * not from the call's argument.
     */
    private static final String RSD_LINK_FIELD1 = "rsd.parameter.field1";
    private static final String RSD_LINK_FIELD2 = "rsd.parameter.field2";
    private static final String RSD_URL = "rsd.url";
    private static final String RSD_VALUE_FIELD1 = "rsd.value.field1";;
    private static final String RSD_VALUE_FIELD2 = "rsd.value.field2";;

    /*
     * (non-Javadoc)
     * @see
     * brisaren.jade.ged.target.JadeGedAdapterTarget#call(java.util.Properties)
     */
    @Override
    public JadeGedCallDefinition call(Properties properties) throws JadeException, JadeBusinessError {

        // initialize
        String url_base = getProperties().getProperty(JadeGedAdapter.RSD_URL);
        String url_numeroAffilie = getProperties().getProperty(JadeGedAdapter.RSD_LINK_FIELD1);
        String url_numeroNss = getProperties().getProperty(JadeGedAdapter.RSD_LINK_FIELD2);
        // get|set field1
        String field1 = getProperties().getProperty(JadeGedAdapter.RSD_VALUE_FIELD1);
        String valueField1 = null;
        // A missing value-field setting leaves the value null, so that parameter is dropped
        // instead of causing an error.
        if (field1 != null) {
            valueField1 = properties.getProperty(field1);
        }
        // get|set field2
        String field2 = getProperties().getProperty(JadeGedAdapter.RSD_VALUE_FIELD2);
        String valueField2 = null;
        if (field2 != null) {
            valueField2 = properties.getProperty(field2);
        }
        // set url
        String urlField1 = null;
        // A pair is built only when both the parameter name and a non-empty value exist; a name
        // without a value, or a value without a name, is silently left out.
        if (valueField1 != null && url_numeroAffilie != null && !JadeStringUtil.isEmpty(valueField1)) {
            urlField1 = url_numeroAffilie + "=" + valueField1;
        }
        String urlField2 = null;
        if (valueField2 != null && url_numeroNss != null && !JadeStringUtil.isEmpty(valueField2)) {
            urlField2 = url_numeroNss + "=" + valueField2;
        }

        // rsd.url must be configured: a null base makes the StringBuilder constructor throw
        // NullPointerException.
        StringBuilder commandUrl = new StringBuilder(url_base);
        // if at least one field not null
        if (urlField1 != null || urlField2 != null) {
            // Example: base B with pairs "a=5" and "b=7" gives "B?a=5&b=7"; only the second pair
            // gives "B?b=7"; no pairs gives plain "B".
            commandUrl.append("?");
        }

        if (urlField1 != null) {
            commandUrl.append(urlField1);
        }
        // if two fields not null
        if (urlField1 != null && urlField2 != null) {
            // The separator goes only between two pairs, so a single pair never gets a stray "&".
            commandUrl.append("&");
        }
        if (urlField2 != null) {
            commandUrl.append(urlField2);
        }

        JadeGedCallDefinition callDefinition = new JadeGedCallDefinition();
        callDefinition.setType(JadeGedCallType.URL);
        callDefinition.setCommand(commandUrl.toString());

        return callDefinition;
    }

    /*
     * (non-Javadoc)
     * @see
     * brisaren.jade.ged.target.JadeGedAdapterTarget#createIndexFiles(java.util
     * .Properties)
     */
    @Override
    public List<String> createIndexFiles(Properties properties) throws JadeException, JadeBusinessError {
        // Produces no index files; callers receive null, not an empty list.
        return null;
    }

    /*
     * (non-Javadoc)
     * @see
     * brisaren.jade.ged.target.JadeGedAdapterTarget#importDocument(java.util
     * .Properties)
     */
    @Override
    public void importDocument(Properties properties) throws JadeException, JadeBusinessError {

    }

    /*
     * (non-Javadoc)
     * @see
     * brisaren.jade.ged.target.JadeGedAdapterTarget#propagate(java.util.Properties
     * )
     */
    @Override
    public JadeGedCallDefinition propagate(Properties properties) throws JadeException, JadeBusinessError {
        // Propagation is not performed here, and null is always returned.
        return null;
    }

}

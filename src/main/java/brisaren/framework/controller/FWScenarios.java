/*
 * Maps a named scenario and an action to a destination string read from an XML file. The
 * constructor parses the file once into the list of all scenario elements. getDestination finds
 * the scenario by name, then its action child whose name equals action.toString(), then that
 * action's destinationServlet and parameter children, which become a servlet name followed by a
 * query string. A parameter value is either literal or the result of calling a named method on a
 * caller-supplied object. getInstance returns a shared instance built from scenarios.xml when the
 * class is initialized.
 */
package brisaren.framework.controller;

import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.client.util.JadeUtil;
import brisaren.jade.common.JadeCodingUtil;
import brisaren.jade.log.JadeLogger;

import java.io.InputStream;
import java.lang.reflect.Method;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class FWScenarios {

    public static final String SCENARIO_ATTRIBUT = "SCENARIO_ATTRIBUT";
    private static final String SCENARIOS_FILE = "scenarios.xml";

    /**
     * Returns the <tt>FWScenarios</tt> singleton.
     */
    public static final FWScenarios getInstance() {
        return singleton;
    }

    /**
     * Static initializers run in source order, so this null assignment happens before the block
     * below; moving the block above this declaration would leave the singleton null.
     */
    static FWScenarios singleton = null;
    static {
        // A load failure does not throw here; it leaves this instance without scenarios.
        singleton = new FWScenarios(SCENARIOS_FILE);
    }
    /**
     * Stays null when the file cannot be read or parsed, and getDestination then returns "".
     */
    protected NodeList scenarios = null;

    /**
     * Constructor for FWScenarios.
     */
    public FWScenarios(String fileName) {
        super();
        // A blank name falls back to scenarios.xml.
        if (JadeStringUtil.isBlank(fileName)) {
            fileName = SCENARIOS_FILE;
        }

        InputStream input = null;

        try {
            // The stream opened here is closed in the finally block whatever happens during
            // parsing.
            input = JadeUtil.getBrisarenInputStream(fileName);
            InputSource is = new InputSource(input);
            try {
                DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
                // no external entities in the scenarios file
                documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                documentBuilderFactory.setExpandEntityReferences(false);
                DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
                Document document = documentBuilder.parse(is);
                // Collects every element named scenario anywhere in the document, nested ones
                // included, in document order.
                scenarios = document.getElementsByTagName("scenario");
            } catch (ParserConfigurationException e) {
                // setFeature throws ParserConfigurationException when the parser lacks a feature,
                // so an unsupported feature also leaves scenarios null.
                JadeLogger.debug(FWScenarios.class, "Unable to load scenarios (" + e.toString() + ") from '" + fileName
                        + "'");
            }
        } catch (Exception e) {
            // Read and parse errors land here and are logged only at debug level.
            JadeLogger.debug(FWScenarios.class, "Unable to load scenarios (" + e.toString() + ") from '" + fileName
                    + "'");
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (Exception e) {
                    JadeCodingUtil.catchException(this, "FWScenarios", e);
                }
            }
        }
    }

    /**
     * Returns the destination for the given scenario.
     * 
     * @param scenario
     *            the scenario
     * @param action
     *            the initial action
     * @param obj
     *            the object to inspect
     * @return the destination
     */
    public String getDestination(String scenario, FWAction action, Object obj) {
        Node scenarioNode = null;
        Node actionNode = null;
        String servletName = "";
        StringBuffer parameters = new StringBuffer();
        // A missing action, a file that did not load, or a blank scenario name all give the empty
        // string.
        if ((action == null) || (getScenarios() == null) || JadeStringUtil.isBlank(scenario)) {
            return "";
        }
        for (int i = 0; i < getScenarios().getLength(); i++) {
            NamedNodeMap attrs = getScenarios().item(i).getAttributes();
            String scenarioName = attrs.getNamedItem("name").getNodeValue();
            // The first scenario with a matching name wins; later duplicates are ignored.
            if ((scenarioName != null) && scenarioName.equals(scenario)) {
                scenarioNode = getScenarios().item(i);
                break;
            }
        }

        if (scenarioNode != null) {
            NodeList childs = scenarioNode.getChildNodes();
            for (int i = 0; i < childs.getLength(); i++) {
                if (childs.item(i).getNodeType() == Node.ELEMENT_NODE) {
                    // Element names are compared ignoring case, while scenario and action names
                    // must match exactly.
                    if ("action".equalsIgnoreCase(childs.item(i).getNodeName())) {
                        NamedNodeMap attrs = childs.item(i).getAttributes();
                        if (attrs.getNamedItem("name").getNodeValue().equals(action.toString())) {
                            actionNode = childs.item(i);
                            break;
                        }
                    }
                }
            }
        }

        if (actionNode != null) {
            NodeList childs = actionNode.getChildNodes();
            for (int i = 0; i < childs.getLength(); i++) {
                if (childs.item(i).getNodeType() == Node.ELEMENT_NODE) {
                    NamedNodeMap attrs = childs.item(i).getAttributes();
                    // When several destinationServlet elements exist, the last name is kept;
                    // without any, the result starts directly with the query string.
                    if ("destinationServlet".equalsIgnoreCase(childs.item(i).getNodeName())) {
                        servletName = attrs.getNamedItem("name").getNodeValue();
                    } else if ("parameter".equalsIgnoreCase(childs.item(i).getNodeName())) {
                        String name = attrs.getNamedItem("name").getNodeValue();
                        String value = "";
                        // With a class attribute, value names a public no-argument method of that
                        // class, invoked on obj and cast to String. Any failure, a non-String
                        // result included, is logged and gives an empty value.
                        if (attrs.getNamedItem("class") != null) {
                            try {
                                Method m = Class.forName(attrs.getNamedItem("class").getNodeValue()).getMethod(
                                        attrs.getNamedItem("value").getNodeValue());
                                value = (String) m.invoke(obj);
                            } catch (Exception e) {
                                JadeLogger.warn(this, e);
                                value = "";
                            }
                        } else {
                            value = attrs.getNamedItem("value").getNodeValue();
                        }
                        // Example: destinationServlet "svc" with parameters a=1 and b=2 gives
                        // "svc?a=1&b=2"; the first parameter gets '?', each later one '&'.
                        if (parameters.length() == 0) {
                            parameters.append('?');
                        } else {
                            parameters.append('&');
                        }

                        parameters.append(name);
                        parameters.append('=');
                        parameters.append(value);
                    }
                }
            }
        }

        // When no scenario or action matches, both parts stay empty and the result is "".
        return servletName + parameters.toString();
    }

    /**
     * Returns the list of scenario nodes.
     * 
     * @return NodeList
     */
    public final NodeList getScenarios() {
        return scenarios;
    }

}

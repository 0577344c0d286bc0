/*
 * Loads one application's settings from its DOM element into three lookup maps. initialize walks
 * the element's children and sends each properties, validation or initclasses section to its parse
 * method. Those methods fill the property, validation-rule and initialized-service maps.
 * JadeProduct.parseApplications builds the concrete subclass by reflection, calls initialize with
 * the application element, and then registers the result under getName(). Callers read the maps
 * through the getters and snapshot iterators, and shutdown empties them.
 */
package brisaren.jade.product;

import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.common.Jade;
import brisaren.jade.common.JadeCodingUtil;
import brisaren.jade.common.JadeInitializationException;
import brisaren.jade.crypto.JadeDefaultEncrypters;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.patterns.JadeAbstractService;
import brisaren.jade.patterns.JadeService;
import brisaren.jade.url.JadeUrlUtil;
import brisaren.jade.validation.JadeValidatorField;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Abstract Class allowing to initialise a Brisaren Product Application.
 * It reads the properties, validation and initclasses sections
 * of the application node.
 */

public abstract class JadeApplication extends JadeAbstractService {

    /**
     * Element names below are compared ignoring case, but attribute names go to getAttribute,
     * which DOM matches exactly as written.
     */
    private final static String CLASSNAME = "classname";
    private final static String DEFAULTVALUE = "defaultValue";
    private final static String FIELD = "field";
    private final static String INITCLASSES = "initclasses";
    private final static String INITCLASSES_CLASS = "class";
    private final static String INTEGERONLY = "integerOnly";
    private final static String MAXLENGTH = "maxLength";
    private final static String MAXVALUE = "maxValue";
    private final static String MINLENGTH = "minLength";
    private final static String MINVALUE = "minValue";
    private final static String NAME = "name";
    private final static String NUMERICONLY = "numericOnly";
    private final static String OBJECT = "object";
    private final static String PROPERTIES = "properties";
    private final static String PROPERTY = "property";
    private final static String TRUE = "true";
    private final static String VALIDATION = "validation";
    private final static String VALUE = "value";

    /**
     * Maps a class name to the JadeService built from it, filled only by parseInitClasses.
     */
    private Map initClasses = new HashMap();
    /**
     * Maps a property name to its String value; password-like values are held after decryption.
     */
    private Map properties = new HashMap();
    /**
     * Maps a validated class name to its own Map of field name to JadeValidatorField, built by
     * parseValidation.
     */
    private Map validation = new HashMap();

    protected final Map getInitClasses() {
        return initClasses;
    }

    /**
     * Gets the initialized class whose class name has been provided.
     * Returns NULL if not found.
     * Shortcut to <code>(JadeService)getInitClasses().get(className);</code>
     */
    public final JadeService getInitializedClass(String className) {
        // Only JadeService instances are ever put in this map, so the cast holds; an unknown name
        // yields null.
        return (JadeService) getInitClasses().get(className);
    }

    /**
     * JadeProduct.parseApplications stores the application under this value, so it should be known
     * once initialize has run.
     */
    public abstract String getName();

    protected final Map getProperties() {
        return properties;
    }

    /**
     * Gets the property whose name has been provided.
     * Return null if not found.
     * Shortcut to <code>(String)getProperties.get(name)</code>
     */
    public final String getProperty(String name) {
        return (String) getProperties().get(name);
    }

    protected final Map getValidation() {
        return validation;
    }

    /**
     * Gets the validation fields configured for the given class name.
     * Returns null if not found.
     */
    public final Map getValidationRules(String className) {
        return (Map) getValidation().get(className);
    }

    /**
     * Returns an iterator on the initialized class names for the current application.
     * Each element returned by the iterator is a String.
     */
    public final Iterator initClassesIterator() {
        // Copying the keys into a new ArrayList gives the caller a snapshot. Later puts or a
        // shutdown do not disturb an ongoing iteration, and removing through the iterator leaves
        // the map untouched.
        return new ArrayList(getInitClasses().keySet()).iterator();
    }

    /**
     * A null node returns before super.initialize, leaving all maps as they were. The maps are
     * never cleared here, so a second call adds to or overwrites the earlier entries.
     */
    public final synchronized void initialize(Node node) throws JadeInitializationException {
        if (node == null) {
            return;
        }
        super.initialize(node);

        NodeList childs = node.getChildNodes();
        for (int i = 0; i < childs.getLength(); i++) {
            Node childNode = childs.item(i);
            // Text, comment and other non-element children, such as the whitespace between tags,
            // are skipped.
            if (childNode == null || childNode.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            if (childNode.getNodeName().charAt(0) == '#') {
                // we ignore node with one # as property like #text or #comment...
                continue;
            }

            // Any other child element is ignored without a warning. Repeated sections are each
            // parsed, and later entries with the same key replace earlier ones.
            if (childNode.getNodeName().equalsIgnoreCase(PROPERTIES)) {
                parseProperties(childNode.getChildNodes());
            } else if (childNode.getNodeName().equalsIgnoreCase(VALIDATION)) {
                parseValidation(childNode.getChildNodes());
            } else if (childNode.getNodeName().equalsIgnoreCase(INITCLASSES)) {
                parseInitClasses(childNode.getChildNodes());
            }
        }
    }

    /**
     * Adds entries to the map the caller passes in rather than to a field, so parseValidation can
     * give each object its own map.
     */
    protected final void parseFields(NodeList nodeList, Map fields) {
        if (nodeList == null){
            return;
        }
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (node == null){
                continue;
            }
            
            switch (node.getNodeType()) {
            
                // Only element nodes are handled; every other node type falls through the switch
                // and does nothing.
                case Node.ELEMENT_NODE:
                    Element element = (Element) node;
                    if (element.getNodeName().equalsIgnoreCase(FIELD)) {
                        // DOM returns an empty string for a missing attribute, so a field without
                        // a name is stored under "" and its setters below receive "" rather than
                        // null.
                        String fieldName = element.getAttribute(NAME);
                        
                        JadeValidatorField field = new JadeValidatorField();
                        field.setDefaultValue(element.getAttribute(DEFAULTVALUE));
                        field.setMinLength(element.getAttribute(MINLENGTH));
                        field.setMaxLength(element.getAttribute(MAXLENGTH));
                        field.setMinValue(element.getAttribute(MINVALUE));
                        field.setMaxValue(element.getAttribute(MAXVALUE));
                        
                        String strNumericOnly = element.getAttribute(NUMERICONLY);
                        // Only the value true, in any letter case, turns the flag on; any other
                        // text leaves the field's default in place.
                        if (strNumericOnly != null && strNumericOnly.equalsIgnoreCase(TRUE)) {
                            field.setNumericOnly(true);
                        }
                        
                        String strIntegerOnly = element.getAttribute(INTEGERONLY);
                        if (strIntegerOnly != null && strIntegerOnly.equalsIgnoreCase(TRUE)) {
                            field.setIntegerOnly(true);
                        }
                        
                        // A second field with the same name in one object replaces the first.
                        fields.put(fieldName, field);
                        if (!Jade.isSilent()) {
                            JadeLogger.info(this, "      - validation field added: " + fieldName + "(" + field.toString() + ")");
                        }
                    }
                    break;
            }
 
        }
    }
    
    /**
     * Creates each listed class through its no-argument constructor and hands it its own class
     * element, so that element's children configure it.
     */
    protected final void parseInitClasses(NodeList nodeList) {
        if (nodeList == null){
            return;
        }

        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (node == null){
                continue;
            }
            
            switch (node.getNodeType()) {
            
                case Node.ELEMENT_NODE:
                    Element element = (Element) node;
                    if (element.getNodeName().equalsIgnoreCase(INITCLASSES_CLASS)) {
                        String className = element.getAttribute(NAME);
                        if (!Jade.isSilent()) {
                            JadeLogger.info(this, "    ->INITIALIZE CLASS: name=" + className);
                        }
                        try {
                            // Class.forName resolves the name with the class loader of this class.
                            // A class that is missing, lacks a public no-argument constructor or
                            // is not a JadeService throws here and is handled by the catch below.
                            JadeService initializable = (JadeService) Class.forName(className).newInstance();
                            initializable.initialize(node);
                            // The service is registered only after initialize succeeds, so a
                            // failing class is logged and left out while the loop goes on.
                            getInitClasses().put(className, initializable);
                            if (!Jade.isSilent()) {
                                JadeLogger.info(this, "      CLASS INITIALIZED:" + className);
                            }
                        } catch (Exception e) {
                            JadeLogger.warn(this, "      CLASS NOT INITIALIZED: " + className + "(" + e.toString() + ")");
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Reads the 'property' tags for a brisaren application
     * property tag must be defined with a 'name' and 'value' attribute
     */
    protected final void parseProperties(NodeList nodeList) {
        if (nodeList == null){
            return;
        }

        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (node == null){
                continue;
            }
            
            switch (node.getNodeType()) {
            
                case Node.ELEMENT_NODE:
                    Element element = (Element) node;
                    if (element.getNodeName().equalsIgnoreCase(PROPERTY)) {
                        String propertyName = element.getAttribute(NAME);
                        String propertyValue = element.getAttribute(VALUE);

                        //
                        // Si le nom de propriete contient le mot "password", alors resoudre sa valeur
                        // et ne pas afficher cette valeur.
                        //
                        boolean isPassword = JadeStringUtil.contains(propertyName,"password",true) ||
                        		JadeStringUtil.contains(propertyName,"pwd",true);
                        if (isPassword) {
                            try {
                                // If decryption throws, the exception is passed to JadeCodingUtil
                                // and the raw attribute text stays as the value that is stored.
                                propertyValue = JadeDefaultEncrypters.getJadeDefaultEncrypter().decrypt(propertyValue);
                            } catch (Exception _e) {
                                JadeCodingUtil.catchException(this, "_parseProperties", _e);
                            }
                        }

                        if (!Jade.isSilent()) {
                            if (isPassword){
                                JadeLogger.info(this, "    - property: " + propertyName + "=********");
                            } else {
                                // Non-password values are still logged through
                                // JadeUrlUtil.hidePassword before being printed.
                                JadeLogger.info(this, "    - property: " + propertyName + "=" + JadeUrlUtil.hidePassword(propertyValue));
                            }
                        }

                        // The property is stored after decryption, so getProperty returns the
                        // decrypted text. A repeated name keeps the last value.
                        getProperties().put(propertyName, propertyValue);
                    }
                    break;
            }
        }
    }
    
    /**
     * Each object element becomes one entry keyed by its classname attribute, and its field
     * children are parsed into a fresh map.
     */
    protected final void parseValidation(NodeList nodeList) {
        if (nodeList == null){
            return;
        }
        
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (node == null){
                continue;
            }
            
            switch (node.getNodeType()) {
            
                case Node.ELEMENT_NODE:
                    Element element = (Element) node;
                    if (element.getNodeName().equalsIgnoreCase(OBJECT)) {
                        String className = element.getAttribute(CLASSNAME);
                        if (!Jade.isSilent()) {
                            JadeLogger.info(this, "    ->INITIALIZE VALIDATION CLASS: classname=" + className);
                        }
                        try {
                            Map fields = new HashMap();
                            // The map is filled completely before it is put, so if parseFields
                            // throws, that class gets no entry at all.
                            parseFields(element.getChildNodes(), fields);
                            // A second object with the same classname replaces the whole earlier
                            // field map instead of merging with it.
                            getValidation().put(className, fields);
                            if (!Jade.isSilent()) {
                                JadeLogger.info(this, "      VALIDATION CLASS INITIALIZED: classname=" + className);
                            }
                        } catch (Exception e) {
                            JadeLogger.warn(this, "      VALIDATION CLASS NOT INITIALIZED: classname=" + className + "(" + e.toString() + ")");
                        }
                    }
                    break;
            }
        }
    }

    
    /**
     * Returns an iterator on the property names.
     * Each element returned by the iterator is a String.
     */
    public final Iterator propertiesIterator() {
        // Like the other iterators, this returns a copy of the current names and is not backed by
        // the map.
        return new ArrayList(getProperties().keySet()).iterator();
    }

    /**
     * After the three caches are cleared, the lookup methods return null and the iterators are
     * empty until initialize runs again.
     */
    public final void shutdown() {
        getProperties().clear();
        getValidation().clear();
        getInitClasses().clear();
        super.shutdown();
    }

    public final String toString() {
        // The name is wrapped in double quotes; if getName returns null, the text is "null" inside
        // the quotes.
        return "\"" + getName() + "\"";
    }

    /**
     * Returns an iterator on the class names (String) used for validation for a brisaren application.
     * Each element returned by the iterator is a String with the following format:
     * 'className' (String)
     */
    public final Iterator validationIterator() {
        return new ArrayList(getValidation().keySet()).iterator();
    }



}

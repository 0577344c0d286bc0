/*
 * Parses an XML request into a JadeWSRequestObject, opens a session for its user, builds the API
 * object for its service and runs the requested action on that object by reflection. Callers use
 * the order buildRequestObject, getSessionFor, buildAPIObject, exec. buildAPIObject and exec both
 * depend on the "setX" keys and typed values that buildRequestObject puts in the properties map,
 * on the params list it fills in document order, and on the errors string it builds up. A setter
 * or action method is found only when its declared parameter classes exactly match the runtime
 * classes of the values (String, Boolean, Integer or Hashtable).
 */
package brisaren.jade.wsapi;

import brisaren.globall.api.BITransaction;
import brisaren.globall.db.BSession;
import brisaren.globall.db.BrisarenServer;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.common.JadeCodingUtil;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public final class JadeWSHelper {

    /**
     * Construit l'objet actif depuis l'objet request
     * 
     * @param requestObj
     *            une instance de JadeWSRequestObject contenant les informations traitées par le webservice
     * @param session
     *            une instance de BSession afin d'obtenir l'objet actif depuis la session (récupération de la transaction
     *            par exemple)
     * @return l'objet actif
     * @throws exception
     */
    public static Object buildAPIObject(JadeWSRequestObject requestObj, BSession session) throws Exception {
        // The session supplies the API object for the service name. getClass() is called on it
        // below, so every later step expects a non-null object.
        Object objAPI = session.getAPIFor(requestObj.getService());

        // buildRequestObject always sets a map, possibly an empty one, so this is null only for a
        // request object filled in some other way.
        if (requestObj.getProperties() != null) {
            Iterator it = requestObj.getProperties().entrySet().iterator();

            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                String key = (String) entry.getKey();
                Object paramObj = entry.getValue();
                Method methode = null;
                try {
                    // getMethod matches exact parameter types. A value stored as Boolean finds
                    // setX(Boolean) but not setX(boolean), and the missing match raises
                    // NoSuchMethodException.
                    methode = objAPI.getClass().getMethod(key, new Class[] { paramObj.getClass() });
                } catch (SecurityException e1) {
                    // Each failure is recorded in the session under the setter name, for example
                    // "setName raised a NoSuchMethodException", before it is rethrown. The session
                    // error therefore names the property that failed.
                    session.addError(key + " raised a SecurityException");
                    throw e1;
                } catch (NoSuchMethodException e1) {
                    session.addError(key + " raised a NoSuchMethodException");
                    throw e1;
                }
                try {
                    if (methode != null) {
                        // getMethod either returns a method or throws, so methode is non-null by
                        // this point.
                        methode.invoke(objAPI, new Object[] { paramObj });
                    }
                } catch (IllegalArgumentException e) {
                    session.addError(key + " raised a IllegalArgumentException");
                    throw e;
                } catch (IllegalAccessException e) {
                    session.addError(key + " raised a IllegalAccessException");
                    throw e;
                } catch (InvocationTargetException e) {
                    session.addError(key + " raised a InvocationTargetException");
                    throw e;
                }
            }
        }
        // Setters run in the Hashtable's iteration order, which is not the order in which the
        // properties appear in the XML.
        return objAPI;
    }

    /**
     * Construit l'objet request depuis la String passée en paramètre
     * 
     * @param xml
     *            le contenu de la requête en format xml
     * @return une instance de JadeWSRequestObject contenant les informations de la requête xml
     * @throws exception
     */
    public static JadeWSRequestObject buildRequestObject(String xml) throws Exception {
        // Errors start as an empty string. Bad Boolean text is appended to them and parsing
        // continues. Bad Integer text throws NumberFormatException from parseInt instead and stops
        // the whole parse.
        JadeWSRequestObject req = new JadeWSRequestObject();
        Hashtable properties = new Hashtable();
        List params = new ArrayList();

        // Get an InputSource reading the characters of the string directly.
        InputSource is = new InputSource(new StringReader(xml));
        // Get the DocumentBuilderFactory
        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        // Refuse DOCTYPE declarations so that no external entity can be resolved
        documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);

        // Get the DocumentBuilder
        DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();

        // Using the DocumentBuilder, parse the XML.
        Document document = documentBuilder.parse(is);

        // visit the tree
        NodeList nodes = document.getFirstChild().getChildNodes();
        // Only the direct children of the document's first child node are read. That node is
        // normally the root element, and its name is never checked.
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);

            if (node.getNodeType() == Node.ELEMENT_NODE) {
                Element el = (Element) node;

                String val = "";
                // An element's value is the value of its first child only. An empty element gives
                // "".
                if (el.getFirstChild() != null) {
                    val = el.getFirstChild().getNodeValue();
                }

                // Repeated user, password, service or action tags overwrite each other, so the
                // last one wins.
                if ("user".equals(node.getNodeName())) {
                    req.setUser(val);
                } else if ("password".equals(node.getNodeName())) {
                    req.setPassword(val);
                } else if ("service".equals(node.getNodeName())) {
                    req.setService(val);
                } else if ("action".equals(node.getNodeName())) {
                    req.setAction(val);
                } else if ("properties".equals(node.getNodeName())) {
                    NodeList propList = el.getChildNodes();
                    for (int j = 0; j < propList.getLength(); j++) {
                        Node propNode = propList.item(j);

                        if (propNode.getNodeType() == Node.ELEMENT_NODE) {
                            Element propEl = (Element) propNode;

                            String propName = "";
                            // Both forms produce the same key. <property
                            // name="firstName">x</property> and <firstName>x</firstName> both
                            // become "setFirstName" with the value "x".
                            if ("property".equals(propNode.getNodeName())) {
                                propName = propEl.getAttribute("name");
                                propName = "set" + JadeStringUtil.firstLetterToUpperCase(propName);
                            } else {
                                propName = propNode.getNodeName();
                                propName = "set" + JadeStringUtil.firstLetterToUpperCase(propName);
                            }

                            String propValue = "";
                            if (propNode.getFirstChild() != null) {
                                propValue = propNode.getFirstChild().getNodeValue();
                            }

                            // getAttribute returns "" when the attribute is absent, so the value
                            // falls through to the String branch.
                            String type = propEl.getAttribute("type");

                            if ("Boolean".equals(type)) {
                                // The check is case-sensitive but parseBoolean is not. "TRUE" adds
                                // an error and stores true, while "yes" adds an error and stores
                                // false. Either error later makes exec return without running
                                // anything.
                                if (!"true".equals(propValue) && !"false".equals(propValue)) {
                                    req.addError(propName + " of type Boolean must be true or false ");
                                }
                                // A duplicate property name replaces the earlier value in the
                                // Hashtable.
                                properties.put(propName, Boolean.parseBoolean(propValue));
                            } else if ("Integer".equals(type)) {
                                properties.put(propName, Integer.parseInt(propValue));
                            } else {
                                // type defaults to String
                                properties.put(propName, propValue);
                            }
                        }
                    }
                } else if ("params".equals(node.getNodeName())) {
                    /*
                     * if there is a tag like param type="array"
                     * 
                     * it will be formated as follow : <params> <param type="array"> <key
                     * name="userId">04246</key> <key name="db">TIBUF</key> </param> </params>
                     * 
                     * and transform in the follow hastable, which is added to the param List Hashtable table =
                     * Hashtable<"userId", "04246"><"db", "TIBUF">
                     */
                    NodeList paraList = el.getChildNodes();
                    // Each param is appended in document order, and that order becomes the
                    // argument order of the action method in exec.
                    for (int j = 0; j < paraList.getLength(); j++) {
                        Node paraNode = paraList.item(j);
                        if (paraNode.getNodeType() == Node.ELEMENT_NODE) {
                            Element paraEl = (Element) paraNode;

                            if ("param".equals(paraNode.getNodeName())) {
                                String attrType = paraEl.getAttribute("type");

                                if ("array".equals(attrType)) {
                                    Hashtable paramMap = new Hashtable();
                                    // An array param that has no key children is not added at all,
                                    // so it does not take up an argument position.
                                    boolean mustAdd = false;

                                    NodeList paraKeyList = paraEl.getChildNodes();
                                    for (int k = 0; k < paraKeyList.getLength(); k++) {
                                        Node paraKeyNode = paraKeyList.item(k);

                                        if (paraKeyNode.getNodeType() == Node.ELEMENT_NODE) {
                                            Element paraKeyEl = (Element) paraKeyNode;

                                            if ("key".equals(paraKeyNode.getNodeName())) {
                                                mustAdd = true;
                                                // A key without a name attribute is stored under "".
                                                String paraKeyName = paraKeyEl.getAttribute("name");

                                                String paraValue = "";
                                                if (paraKeyEl.getFirstChild() != null) {
                                                    paraValue = paraKeyEl.getFirstChild().getNodeValue();
                                                }

                                                String type = paraKeyEl.getAttribute("type");
                                                if ("Boolean".equals(type)) {
                                                    if (!"true".equals(paraValue) && !"false".equals(paraValue)) {
                                                        req.addError(paraKeyName + " of type Boolean must be true or false ");
                                                    }
                                                    paramMap.put(paraKeyName, Boolean.parseBoolean(paraValue));
                                                } else if ("Integer".equals(type)) {
                                                    paramMap.put(paraKeyName, Integer.parseInt(paraValue));
                                                } else {
                                                    // type defaults to String
                                                    paramMap.put(paraKeyName, paraValue);
                                                }
                                            }
                                        }
                                    }

                                    if (mustAdd) {
                                        params.add(paramMap);
                                    }
                                } else {
                                    // A scalar param with no child node is skipped entirely rather
                                    // than added as "". An empty <param/> therefore moves every
                                    // later argument one position forward.
                                    String parameter = null;
                                    if (paraNode.getFirstChild() != null) {
                                        parameter = paraNode.getFirstChild().getNodeValue();
                                    }
                                    if (parameter != null) {
                                        Element ele = (Element) paraNode;
                                        String type = ele.getAttribute("type");
                                        if ("Boolean".equals(type)) {
                                            if (!"true".equals(parameter) && !"false".equals(parameter)) {
                                                req.addError("param of type Boolean must be true or false ");
                                            }
                                            params.add(Boolean.parseBoolean(parameter));
                                        } else if ("Integer".equals(type)) {
                                            params.add(Integer.parseInt(parameter));
                                        } else {
                                            // default the type to String
                                            params.add(parameter);
                                        }

                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Both collections are always set, even when they are empty.
        req.setProperties(properties);
        req.setParams(params);

        return req;
    }

    /**
     * Exécute l'action transmise depuis l'objet request sur l'objet actif
     * 
     * @param objAPI
     *            l'objet actif
     * @param requestObj
     *            une instance de JadeWSRequestObject contenant les informations traitées par le webservice
     * @return le résultat de l'action
     * @throws Exception
     */
    public static Object[] exec(Object objAPI, JadeWSRequestObject requestObj) throws Exception {

        // Any error text gathered while parsing makes exec return null without touching objAPI.
        // The message builder then reports those errors.
        if (!"".equals(requestObj.getErrors())) {
            // errors generated in buildRequestObject
            return null;
        }

        if (objAPI != null) {
            /*
             * basic methods which require a BITransaction so will be called differently
             */
            Method methode = null;
            Object[] params = null;
            Class[] paramClass = null;

            // The four basic actions are called with a single BITransaction argument whose value
            // is null. The params list is ignored for them.
            if ("retrieve".equals(requestObj.getAction()) || "update".equals(requestObj.getAction())
                    || "add".equals(requestObj.getAction()) || "delete".equals(requestObj.getAction())) {
                paramClass = new Class[] { BITransaction.class };
                params = new Object[] { null };

                /*
                 * if action is update or delete, they both require to pass the object and execute a retrieve first
                 */
                if ("update".equals(requestObj.getAction()) || "delete".equals(requestObj.getAction())) {
                    // update and delete first run retrieve(null). Then every property setter is
                    // applied again, so the request's values are the ones in place when update or
                    // delete runs, whatever retrieve loaded.
                    Method methodeRetrieve = objAPI.getClass().getMethod("retrieve", paramClass);
                    methodeRetrieve.invoke(objAPI, params);

                    if (requestObj.getProperties() != null) {
                        Iterator it = requestObj.getProperties().entrySet().iterator();

                        while (it.hasNext()) {
                            Map.Entry entry = (Map.Entry) it.next();
                            String key = (String) entry.getKey();
                            Object paramObj = entry.getValue();
                            Method innerMethode;

                            // Unlike buildAPIObject, a failure here propagates without any session
                            // error being recorded.
                            innerMethode = objAPI.getClass().getMethod(key, new Class[] { paramObj.getClass() });

                            innerMethode.invoke(objAPI, new Object[] { paramObj });
                        }
                    }
                }

                methode = objAPI.getClass().getMethod(requestObj.getAction(), paramClass);

                methode.invoke(objAPI, params);
                // A basic action returns the API object itself as the single result, and the
                // message builder encodes it.
                return new Object[] { objAPI };
            }

            // other methods retrieved from the params List

            paramClass = new Class[requestObj.getParams().size()];

            // Argument classes are the runtime classes of the params. For example, params "abc"
            // and 5 look for action(String, Integer), and an array param needs a parameter
            // declared exactly as Hashtable.
            for (int i = 0; i < requestObj.getParams().size(); i++) {
                paramClass[i] = requestObj.getParams().get(i).getClass();
            }

            params = new Object[requestObj.getParams().size()];

            for (int i = 0; i < requestObj.getParams().size(); i++) {
                params[i] = requestObj.getParams().get(i);

                // Array params are copied into a new Hashtable whose keys may be renamed. The copy
                // has the same class, so paramClass still matches.
                if (params[i] instanceof Hashtable) {
                    Hashtable table = (Hashtable) params[i];
                    Hashtable newtable = new Hashtable();

                    Iterator it = table.keySet().iterator();
                    while (it.hasNext()) {
                        String key = (String) it.next();

                        Object value = table.get(key);

                        // The entry is stored under its original key first, so it keeps that key
                        // if the field lookup below fails.
                        newtable.put(key, value);
                        // on remplace le nom reconnu par le nom de colonne de la
                        // table si necessaire
                        try {
                            // If the API class has a public field named after the key and that
                            // field holds a non-empty String, the field's value becomes the key.
                            // For example, key "userId" with field userId = "USR_ID" is stored as
                            // "USR_ID". A missing or non-String field goes to the catch.
                            Field f = objAPI.getClass().getField(key);
                            String val = (String) f.get(objAPI);
                            if (!"".equals(val)) {
                                newtable.remove(key);
                                newtable.put(val, value);
                            }
                        } catch (Exception e) {
                            JadeCodingUtil.catchException(JadeWSHelper.class, "exec", e);
                        }
                    }

                    params[i] = newtable;
                }
            }

            // The same exact-class lookup as above applies, so an action with primitive parameters
            // is not found.
            methode = objAPI.getClass().getMethod(requestObj.getAction(), paramClass);

            Object res = methode.invoke(objAPI, params);
            // An array result is passed on as it is. Any other result, including null, is wrapped
            // as a single element.
            if (res instanceof Object[]) {
                return (Object[]) res;
            } else {
                return new Object[] { res };
            }

        }
        // A null API object also gives a null result.
        return null;
    }

    /**
     * Construit l'objet session depuis l'objet request
     * 
     * @param requestObj
     *            une instance de JadeWSRequestObject contenant les informations traitées par le webservice
     * @return l'objet session
     * @throws exception
     */
    public static BSession getSessionFor(JadeWSRequestObject requestObj) throws Exception {

        // The session is opened in the application registered as "PYXIS" with the request's user
        // and password. Any failure propagates to the caller.
        return (BSession) BrisarenServer.getCurrentSystem().getApplication("PYXIS").newSession(requestObj.getUser(),
                requestObj.getPassword());
    }

    /**
     * Constructeur pour JadeWSHelper.
     */
    private JadeWSHelper() {
        super();
    }

}

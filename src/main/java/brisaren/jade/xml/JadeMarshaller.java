/*
 * Turns an object graph into indented XML and rebuilds it from that XML, treating every object
 * that is not a scalar, java.sql date, Class or collection as a bean read through public
 * getter/setter pairs. Marshalling starts from one root object element and recurses through
 * marshallObject, which hands lists, maps and sets to helpers that call back into it for each
 * member. A per-call identity map from object to generated id is shared across that recursion: the
 * first visit writes an id, every later visit writes only a ref, which also keeps cycles from
 * recursing forever. Unmarshalling parses the stream with DOM, creates the root from its type
 * attribute, then walks field, element, entry and item nodes through parseField. That walk shares
 * one map from id to Field, so each ref attribute returns the value already built for that id.
 * Each side reports timing to JadeStatistics only while statistics are started.
 */
package brisaren.jade.xml;

import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.client.util.JadeUUIDGenerator;
import brisaren.jade.client.xml.JadeXmlUtil;
import brisaren.jade.common.JadeCodingUtil;
import brisaren.jade.stat.JadeStatistics;
import brisaren.jade.stat.JadeStatisticsCollect;
import brisaren.jade.xml.exception.JadeMarshallerCannotInstantiateException;
import brisaren.jade.xml.exception.JadeMarshallerClassIsNullException;
import brisaren.jade.xml.exception.JadeMarshallerClassNotFoundException;
import brisaren.jade.xml.exception.JadeMarshallerException;
import brisaren.jade.xml.exception.JadeMarshallerFieldValueMissingException;
import brisaren.jade.xml.exception.JadeMarshallerMethodAccessViolationException;
import brisaren.jade.xml.exception.JadeMarshallerMethodExecutionException;
import brisaren.jade.xml.exception.JadeMarshallerMissingValueException;
import brisaren.jade.xml.exception.JadeMarshallerNoSuchMethodException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Stateless apart from the shared instance: no call keeps data between invocations, because the
 * reference maps and buffers are all created inside each public call and passed down as arguments.
 */
public final class JadeMarshaller {
    /**
     * Pairs a rebuilt value with the class used to find its setter. The type is kept apart from
     * the value because a value may be null or boxed while the setter still needs the declared or
     * primitive class.
     */
    private class Field {
        /**
         * Class handed to the setter lookup in parseFields; for primitive type names it is the
         * primitive class (int.class, not Integer.class).
         */
        public Class<?> type = null;

        /**
         * Rebuilt value; stays null when the node carries the null marker or, for most
         * non-primitive types, has no text child.
         */
        public Object value = null;
    }

    private static final String ATTR_ID = "id";
    private static final String ATTR_NAME = "name";
    /**
     * Used both as the attribute name and as its value, so a null property is written with
     * null="null" and read back by comparing the attribute with the same constant.
     */
    private static final String ATTR_NULL = "null";
    /**
     * Holds the id of an element written earlier in the same document; an element carrying it has
     * no type and no content of its own.
     */
    private static final String ATTR_REF = "ref";
    private static final String ATTR_TYPE = "type";
    /**
     * Number of spaces added to tab at each nesting level: children of the root are at 2, their
     * own children at 4, and key and value contents inside a map entry at tab + 4.
     */
    private static final int INDENTATION = 2;
    /**
     * Created eagerly and never replaced; getInstance always returns this one object.
     */
    private static JadeMarshaller marshaller = new JadeMarshaller();

    private static final String NODE_ELEMENT = "element";
    private static final String NODE_ENTRY = "entry";
    private static final String NODE_FIELD = "field";
    private static final String NODE_ITEM = "item";
    private static final String NODE_KEY = "key";
    private static final String NODE_OBJECT = "object";
    private static final String NODE_VALUE = "value";
    private static final String STAT_MARSHALL = "jade.marshalling";
    private static final String STAT_UNMARSHALL = "jade.unmarshalling";

    /**
     * @return the marshaller
     */
    public static JadeMarshaller getInstance() {
        return JadeMarshaller.marshaller;
    }

    /**
     * Private c'tor.
     */
    private JadeMarshaller() {
    }

    /**
     * Sérialise un objet dans l'<code>OutputStream</code> spécifié.
     * 
     * @param obj
     *            l'objet à sérialiser
     * @param out
     *            l'<code>OutputStream</code> de sortie
     * 
     * @throws IOException
     */
    public void marshall(final Object obj, final OutputStream out) throws IOException, JadeMarshallerException {
        // Null input writes nothing. The stream is never closed here; the Writer wrapping it is
        // flushed by the overload below so the encoded bytes reach the stream, and closing it is
        // left to the caller.
        if ((obj == null) || (out == null)) {
            return;
        }

        // Output is always encoded as UTF-8, whatever the platform default charset is.
        Writer writer = new OutputStreamWriter(out, "UTF-8");
        this.marshall(obj, writer);
    }

    /**
     * Sérialise un objet dans le <code>Writer</code> spécifié.
     * 
     * @param obj
     *            l'objet à sérialiser
     * @param writer
     *            le <code>Writer</code> de sortie
     */
    public void marshall(final Object obj, final Writer writer) throws IOException, JadeMarshallerException {
        // With a null object or writer the call returns at once, so the writer receives not even
        // the root element.
        if ((obj == null) || (writer == null)) {
            return;
        }

        // Démarre les statistiques
        JadeStatisticsCollect collect = null;
        // The collect object exists only when statistics were already running at entry; the
        // finally block checks for null before ending it.
        if (JadeStatistics.isStarted()) {
            collect = new JadeStatisticsCollect("jade.marshalling");
        }

        try {
            // Identity-based rather than equals-based: two distinct but equal objects each get
            // their own id and full content, while the same instance reached twice is written in
            // full once and then as a ref.
            Map<Object, String> refs = new IdentityHashMap<Object, String>();

            String uid = JadeUUIDGenerator.createLongUID().toString();
            // The root is registered before its properties are walked, so a property that points
            // back to the root becomes a ref instead of re-entering the root forever.
            refs.put(obj, uid);

            // Ecrit le début du node de l'objet
            StringBuffer buf = new StringBuffer();
            buf.append(JadeXmlUtil.openNode(JadeMarshaller.NODE_OBJECT));
            buf.append(JadeXmlUtil.attribute(JadeMarshaller.ATTR_ID, uid));
            buf.append(JadeXmlUtil.attribute(JadeMarshaller.ATTR_TYPE, obj.getClass().getName()));
            buf.append(JadeXmlUtil.close());
            writer.write(buf.toString());

            // Ecrit les champs et l'objet
            if (!this.marshallObject(obj, writer, JadeMarshaller.INDENTATION, refs)) {
                // Retour à la ligne avant la fin du node
                buf = new StringBuffer();
                // marshallObject returned false, meaning it wrote child nodes on their own lines
                // (or the root is a bean with no properties), so the closing tag goes on a new
                // line. A true result means scalar text was written inline and the closing tag
                // follows it directly.
                buf.append(JadeXmlUtil.newLine());

                writer.write(buf.toString());
            }

            // Ecrit la fin du node de l'objet
            buf = new StringBuffer();
            buf.append(JadeXmlUtil.closeNode(JadeMarshaller.NODE_OBJECT));
            writer.write(buf.toString());
        } finally {
            // Flushed in the finally block so anything already written reaches the underlying
            // writer even when reflection throws part way through the graph.
            writer.flush();

            // Fini les statistiques
            if (collect != null) {
                collect.end();
            }
        }
    }

    /**
     * Sérialise les éléments d'une liste dans le <code>Writer</code> spécifié.
     * 
     * @param list
     *            la liste
     * @param writer
     *            le <code>Writer</code> de sortie
     * @param tab
     *            la largeur de tabulation
     * @param refs
     *            toutes les références d'objets
     */
    private void marshallListElements(final List<Object> list, final Writer writer, final int tab,
            Map<Object, String> refs) throws IOException, JadeMarshallerMethodExecutionException {
        // An empty list writes nothing; marshallObject then returns list.size() == 0, which is
        // true, so the caller puts the closing tag straight after the opening one.
        if ((list == null) || (list.size() == 0) || (writer == null)) {
            return;
        }

        // A fresh map here would not share ids with the caller's graph; every internal caller
        // passes its own map, so this is only a fallback.
        if (refs == null) {
            refs = new IdentityHashMap<Object, String>();
        }

        Iterator<Object> iter = list.iterator();
        while (iter.hasNext()) {
            Object element = iter.next();

            // Null entries are dropped without a placeholder, so a list holding a, null, b is
            // written with two element nodes and reads back with two items.
            if (element == null) {
                continue;
            }

            // Looked up by identity: an element instance already written anywhere in the graph,
            // not just in this list, becomes a ref.
            String uid = refs.get(element);
            StringBuffer buf = new StringBuffer();

            buf.append(JadeXmlUtil.newLine());
            buf.append(JadeXmlUtil.spString(tab));
            buf.append(JadeXmlUtil.openNode(JadeMarshaller.NODE_ELEMENT));
            // First visit: the element is registered under a new id before recursing, so an
            // element that contains this list or itself ends in a ref.
            if (uid == null) {
                uid = JadeUUIDGenerator.createLongUID().toString();
                refs.put(element, uid);

                buf.append(JadeXmlUtil.attribute(JadeMarshaller.ATTR_ID, uid));
                buf.append(JadeXmlUtil.attribute(JadeMarshaller.ATTR_TYPE, element.getClass().getName()));
                buf.append(JadeXmlUtil.close());
                writer.write(buf.toString());
                buf = new StringBuffer();

                // Element contents go one level deeper than the element node; a false return means
                // child lines were written and the closing tag needs its own indented line.
                if (!this.marshallObject(element, writer, (tab + JadeMarshaller.INDENTATION), refs)) {
                    buf.append(JadeXmlUtil.newLine());
                    buf.append(JadeXmlUtil.spString(tab));
                }

                buf.append(JadeXmlUtil.closeNode(JadeMarshaller.NODE_ELEMENT));
            } else {
                // Repeated instance: only the ref attribute is written and the node is closed at
                // once, with no type or content.
                buf.append(JadeXmlUtil.attribute(JadeMarshaller.ATTR_REF, uid));
                buf.append(JadeXmlUtil.closeNode());
            }

            writer.write(buf.toString());
        }
    }

    /**
     * Sérialise les éléments d'une map dans le <code>Writer</code> spécifié.
     * 
     * @param map
     *            la map
     * @param writer
     *            le <code>Writer</code> de sortie
     * @param tab
     *            la largeur de tabulation
     * @param refs
     *            toutes les références d'objets
     */
    @SuppressWarnings("unchecked")
    private void marshallMapElements(final Map<Object, Object> map, final Writer writer, final int tab,
            Map<Object, String> refs) throws IOException, JadeMarshallerMethodExecutionException {
        if ((map == null) || (map.size() == 0) || (writer == null)) {
            return;
        }

        if (refs == null) {
            refs = new IdentityHashMap<Object, String>();
        }

        Iterator iter = map.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();

            // Entries with a null key are skipped entirely, value included; a null value is still
            // written, using the null marker below.
            if ((entry == null) || (entry.getKey() == null)) {
                continue;
            }

            StringBuffer buf = new StringBuffer();
            buf.append(JadeXmlUtil.newLine());
            buf.append(JadeXmlUtil.spString(tab));
            // Each entry gets a wrapper node; its key and value children sit one indentation level
            // inside it.
            buf.append(JadeXmlUtil.node(JadeMarshaller.NODE_ENTRY));

            // Effectue la clé
            String kuid = refs.get(entry.getKey());
            // The key goes through the same identity map as every other object, so a key instance
            // already seen elsewhere in the graph is written only as a ref.
            if (kuid == null) {
                kuid = JadeUUIDGenerator.createLongUID().toString();
                refs.put(entry.getKey(), kuid);

                buf.append(JadeXmlUtil.newLine());
                buf.append(JadeXmlUtil.spString(tab + JadeMarshaller.INDENTATION));
                buf.append(JadeXmlUtil.openNode(JadeMarshaller.NODE_KEY));
                buf.append(JadeXmlUtil.attribute(JadeMarshaller.ATTR_ID, kuid));
                buf.append(JadeXmlUtil.attribute(JadeMarshaller.ATTR_TYPE, entry.getKey().getClass().getName()));
                buf.append(JadeXmlUtil.close());
                writer.write(buf.toString());
                buf = new StringBuffer();

                // Key contents sit two levels in: one for the entry node and one for the key node.
                if (!this.marshallObject(entry.getKey(), writer, (tab + (2 * JadeMarshaller.INDENTATION)), refs)) {
                    buf.append(JadeXmlUtil.newLine());
                    buf.append(JadeXmlUtil.spString(tab));
                }

                buf.append(JadeXmlUtil.closeNode(JadeMarshaller.NODE_KEY));
            } else {
                buf.append(JadeXmlUtil.newLine());
                buf.append(JadeXmlUtil.spString(tab + JadeMarshaller.INDENTATION));
                buf.append(JadeXmlUtil.openNode(JadeMarshaller.NODE_KEY));
                buf.append(JadeXmlUtil.attribute(JadeMarshaller.ATTR_REF, kuid));
                buf.append(JadeXmlUtil.closeNode());
            }

            // Effectue la valeur
            String vuid = refs.get(entry.getValue());
            // A null value is written with the null marker and java.lang.Object as its type, and
            // is never registered in refs; parseField then yields a Field whose value is null.
            if (entry.getValue() == null) {
                buf.append(JadeXmlUtil.newLine());
                buf.append(JadeXmlUtil.spString(tab + JadeMarshaller.INDENTATION));
                buf.append(JadeXmlUtil.openNode(JadeMarshaller.NODE_VALUE));
                buf.append(JadeXmlUtil.attribute(JadeMarshaller.ATTR_TYPE, Object.class.getName()));
                buf.append(JadeXmlUtil.attribute(JadeMarshaller.ATTR_NULL, JadeMarshaller.ATTR_NULL));
                buf.append(JadeXmlUtil.closeNode());
            } else if (vuid == null) {
                // First visit of the value instance: registered before recursing, like the key
                // above.
                vuid = JadeUUIDGenerator.createLongUID().toString();
                refs.put(entry.getValue(), vuid);

                buf.append(JadeXmlUtil.newLine());
                buf.append(JadeXmlUtil.spString(tab + JadeMarshaller.INDENTATION));
                buf.append(JadeXmlUtil.openNode(JadeMarshaller.NODE_VALUE));
                buf.append(JadeXmlUtil.attribute(JadeMarshaller.ATTR_ID, vuid));
                buf.append(JadeXmlUtil.attribute(JadeMarshaller.ATTR_TYPE, entry.getValue().getClass().getName()));
                buf.append(JadeXmlUtil.close());
                writer.write(buf.toString());
                buf = new StringBuffer();

                if (!this.marshallObject(entry.getValue(), writer, (tab + (2 * JadeMarshaller.INDENTATION)), refs)) {
                    buf.append(JadeXmlUtil.newLine());
                    buf.append(JadeXmlUtil.spString(tab));
                }

                buf.append(JadeXmlUtil.closeNode(JadeMarshaller.NODE_VALUE));
            } else {
                // Value already written elsewhere: emitted as a ref only, so the rebuilt map
                // shares that same instance.
                buf.append(JadeXmlUtil.newLine());
                buf.append(JadeXmlUtil.spString(tab + JadeMarshaller.INDENTATION));
                buf.append(JadeXmlUtil.openNode(JadeMarshaller.NODE_VALUE));
                buf.append(JadeXmlUtil.attribute(JadeMarshaller.ATTR_REF, vuid));
                buf.append(JadeXmlUtil.closeNode());
            }

            // The closing entry tag is always on its own line because the key and value children
            // were each started on new lines.
            buf.append(JadeXmlUtil.newLine());
            buf.append(JadeXmlUtil.spString(tab));
            buf.append(JadeXmlUtil.closeNode(JadeMarshaller.NODE_ENTRY));

            writer.write(buf.toString());
        }
    }

    /**
     * Sérialise un objet dans le <code>Writer</code> spécifié.
     * 
     * @param obj
     *            l'objet à sérialiser
     * @param writer
     *            le <code>Writer</code> de sortie
     * @param tab
     *            la largeur de tabulation
     * @param refs
     *            toutes les références d'objets
     * 
     * @return <code>true</code> si la balise fermante peut suivre directement le contenu écrit
     */
    @SuppressWarnings("unchecked")
    private boolean marshallObject(final Object obj, final Writer writer, final int tab, Map<Object, String> refs)
            throws IOException, JadeMarshallerMethodExecutionException {
        // Returns false for null so a caller would add a newline before its closing tag; the
        // internal callers never pass null.
        if ((obj == null) || (writer == null)) {
            return false;
        }

        if (refs == null) {
            refs = new IdentityHashMap<Object, String>();
        }

        // Types spéciaux (String, primitive...)
        if (String.class.isAssignableFrom(obj.getClass()) || Integer.class.isAssignableFrom(obj.getClass())
                || Long.class.isAssignableFrom(obj.getClass()) || Short.class.isAssignableFrom(obj.getClass())
                || Boolean.class.isAssignableFrom(obj.getClass()) || BigDecimal.class.isAssignableFrom(obj.getClass())
                || Byte.class.isAssignableFrom(obj.getClass()) || Character.class.isAssignableFrom(obj.getClass())
                || Double.class.isAssignableFrom(obj.getClass()) || Float.class.isAssignableFrom(obj.getClass())
                || BigInteger.class.isAssignableFrom(obj.getClass())) {

            // Scalars are written inline as their escaped toString text, e.g. Integer 42 becomes
            // the text 42. Returning true lets the caller put the closing tag right after the
            // text.
            writer.write(JadeXmlUtil.normalizeXMLString(obj.toString()));
            return true;
        }

        // Types dates
        if (Timestamp.class.isAssignableFrom(obj.getClass())) {
            Timestamp ts = (Timestamp) obj;
            // Dates are written as milliseconds since the epoch from getTime(). For a Timestamp,
            // precision finer than a millisecond held in its nanos is not part of that value.
            writer.write(Long.toString(ts.getTime()));

            return true;

        } else if (Time.class.isAssignableFrom(obj.getClass())) {
            Time t = (Time) obj;
            writer.write(Long.toString(t.getTime()));

            return true;

        } else if (Date.class.isAssignableFrom(obj.getClass())) {
            Date d = (Date) obj;
            writer.write(Long.toString(d.getTime()));

            return true;
        }

        // List
        if (List.class.isAssignableFrom(obj.getClass())) {
            List<Object> list = (List<Object>) obj;

            // Lists, maps and sets write their members on new lines; the size check below tells
            // the caller whether any line was written.
            this.marshallListElements(list, writer, tab, refs);

            // Non-empty list: members were written on their own lines, so false asks the caller
            // for a newline before closing; an empty list wrote nothing and returns true.
            return (list.size() == 0);
        }

        // Map
        if (Map.class.isAssignableFrom(obj.getClass())) {
            Map<Object, Object> map = (Map<Object, Object>) obj;

            this.marshallMapElements(map, writer, tab, refs);

            return (map.size() == 0);
        }

        // Set
        if (Set.class.isAssignableFrom(obj.getClass())) {
            Set<Object> set = (Set<Object>) obj;

            this.marshallSetElements(set, writer, tab, refs);

            return (set.size() == 0);
        }

        // Class
        if (Class.class.isAssignableFrom(obj.getClass())) {
            Class cls = (Class) obj;

            // A Class is written as its binary name, which parseField hands back to Class.forName.
            writer.write(cls.getName());

            return true;
        }

        // Récupère tous les champs
        Class<?> cls = obj.getClass();
        // getMethods returns public methods, inherited ones included, in no fixed order, so the
        // order of field nodes in the output can differ between runs of the same graph.
        Method[] methods = cls.getMethods();
        for (int i = 0; i < methods.length; i++) {
            Method method = methods[i];

            // Properties are found through setters: a value is written only when a public set
            // method exists and a matching public no-argument get or is method is found as well.
            if (JadeStringUtil.startsWith(method.getName(), "set", true)) {
                // Accesseur
                Method getMethod = null;

                // The part after set becomes the property name, e.g. setFirstName gives FirstName;
                // it is written as the name attribute and prefixed with set again when reading.
                String methodSuffix = JadeStringUtil.substring(method.getName(), 3);
                try {
                    // A getter with no parameters is looked up first; when absent the exception is
                    // only logged and getMethod stays null.
                    getMethod = cls.getMethod("get" + methodSuffix, (Class<?>[]) null);
                } catch (NoSuchMethodException e) {
                    JadeCodingUtil.catchException(this, "_marshallObject", e);
                }

                try {
                    // The is lookup runs even after a get getter was found; when both exist, the
                    // is method replaces it. When it is missing, getMethod keeps the get result.
                    getMethod = cls.getMethod("is" + methodSuffix, (Class<?>[]) null);
                } catch (NoSuchMethodException e) {
                    JadeCodingUtil.catchException(this, "_marshallObject", e);
                }

                // Setters with no readable counterpart are skipped without writing anything.
                if (getMethod != null) {
                    Object child = null;

                    try {
                        // Any failure of the getter, including an exception it throws itself, is
                        // rethrown wrapped with the object and method, which stops the whole
                        // marshalling.
                        child = getMethod.invoke(obj, (Object[]) null);
                    } catch (IllegalArgumentException e) {
                        throw new JadeMarshallerMethodExecutionException(obj, getMethod, null, e);
                    } catch (IllegalAccessException e) {
                        throw new JadeMarshallerMethodExecutionException(obj, getMethod, null, e);
                    } catch (InvocationTargetException e) {
                        throw new JadeMarshallerMethodExecutionException(obj, getMethod, null, e);
                    }

                    StringBuffer buf = new StringBuffer();

                    buf.append(JadeXmlUtil.newLine());
                    buf.append(JadeXmlUtil.spString(tab));
                    buf.append(JadeXmlUtil.openNode(JadeMarshaller.NODE_FIELD));
                    buf.append(JadeXmlUtil.attribute(JadeMarshaller.ATTR_NAME, methodSuffix));

                    if (child != null) {
                        // Identity lookup, so a child instance reached through several properties
                        // is written in full only at its first occurrence.
                        String uid = refs.get(child);
                        if (uid == null) {
                            uid = JadeUUIDGenerator.createLongUID().toString();
                            // Registered before the recursive call so a cycle back to this child
                            // resolves to a ref.
                            refs.put(child, uid);

                            buf.append(JadeXmlUtil.attribute(JadeMarshaller.ATTR_ID, uid));
                            Class<?> type = getMethod.getReturnType();
                            // The declared return type is written unless it cannot be instantiated
                            // or says too little, in which case the runtime class is used. E.g. a
                            // getter declared as Object returning an Integer writes
                            // java.lang.Integer, while a getter declared as List stays
                            // java.util.List because parseField builds lists itself.
                            if (!type.isPrimitive()
                                    && (type.isInterface() || Modifier.isAbstract(type.getModifiers()) || (type == Object.class))
                                    && !List.class.isAssignableFrom(type) && !Map.class.isAssignableFrom(type)
                                    && !Set.class.isAssignableFrom(type)) {
                                type = child.getClass();
                            }
                            buf.append(JadeXmlUtil.attribute(JadeMarshaller.ATTR_TYPE, type.getName()));

                            buf.append(JadeXmlUtil.close());
                            writer.write(buf.toString());
                            buf = new StringBuffer();

                            // The child's contents go one level deeper; a false return means the
                            // closing field tag needs its own indented line.
                            if (!this.marshallObject(child, writer, (tab + JadeMarshaller.INDENTATION), refs)) {
                                buf.append(JadeXmlUtil.newLine());
                                buf.append(JadeXmlUtil.spString(tab));
                            }

                            buf.append(JadeXmlUtil.closeNode(JadeMarshaller.NODE_FIELD));
                        } else {
                            // Already written elsewhere: only the ref attribute is emitted and the
                            // node closes at once.
                            buf.append(JadeXmlUtil.attribute(JadeMarshaller.ATTR_REF, uid));
                            buf.append(JadeXmlUtil.closeNode());
                        }
                    } else {
                        // A null result writes the declared return type with the null marker. For
                        // a primitive return this cannot happen, since invoke returns a boxed
                        // value.
                        buf.append(JadeXmlUtil.attribute(JadeMarshaller.ATTR_TYPE, getMethod.getReturnType().getName()));
                        buf.append(JadeXmlUtil.attribute(JadeMarshaller.ATTR_NULL, JadeMarshaller.ATTR_NULL));
                        buf.append(JadeXmlUtil.closeNode());
                    }

                    writer.write(buf.toString());
                }
            }
        }

        // Bean properties were each written on their own new line, so the caller must put the
        // closing tag on a new line too.
        return false;
    }

    /**
     * Sérialise les éléments d'un <code>Set</code> dans le <code>Writer</code> spécifié.
     * 
     * @param set
     *            l'ensemble
     * @param writer
     *            le <code>Writer</code> de sortie
     * @param tab
     *            la largeur de tabulation
     * @param refs
     *            toutes les références d'objets
     */
    @SuppressWarnings("unchecked")
    private void marshallSetElements(final Set<Object> set, final Writer writer, final int tab, Map<Object, String> refs)
            throws IOException, JadeMarshallerMethodExecutionException {
        // An empty set writes nothing and marshallObject returns true, so the closing tag follows
        // the opening one directly.
        if ((set == null) || (set.size() == 0) || (writer == null)) {
            return;
        }

        if (refs == null) {
            refs = new IdentityHashMap<Object, String>();
        }

        Iterator<Object> iter = set.iterator();
        while (iter.hasNext()) {
            Object item = iter.next();

            // Same identity rule as lists: an item instance already written anywhere in the graph
            // becomes a ref.
            String uid = refs.get(item);
            StringBuffer buf = new StringBuffer();

            buf.append(JadeXmlUtil.newLine());
            buf.append(JadeXmlUtil.spString(tab));
            buf.append(JadeXmlUtil.openNode(JadeMarshaller.NODE_ITEM));
            // First visit: registered before recursing so nested references back to this item
            // resolve to a ref.
            if (uid == null) {
                uid = JadeUUIDGenerator.createLongUID().toString();
                refs.put(item, uid);

                buf.append(JadeXmlUtil.attribute(JadeMarshaller.ATTR_ID, uid));
                buf.append(JadeXmlUtil.attribute(JadeMarshaller.ATTR_TYPE, item.getClass().getName()));

                buf.append(JadeXmlUtil.close());
                writer.write(buf.toString());
                buf = new StringBuffer();

                // Item contents are one level deeper; a false return means a new indented line is
                // needed before the closing tag.
                if (!this.marshallObject(item, writer, (tab + JadeMarshaller.INDENTATION), refs)) {
                    buf.append(JadeXmlUtil.newLine());
                    buf.append(JadeXmlUtil.spString(tab));
                }

                buf.append(JadeXmlUtil.closeNode(JadeMarshaller.NODE_ITEM));
            } else {
                // Repeated instance: a ref-only node with no type or content.
                buf.append(JadeXmlUtil.attribute(JadeMarshaller.ATTR_REF, uid));
                buf.append(JadeXmlUtil.closeNode());
            }

            writer.write(buf.toString());
        }
    }

    /**
     * Désérialise un champ.
     * 
     * @param element
     *            l'élément XML
     * @param refs
     *            toutes les références d'objets
     * 
     * @return le champ
     */
    private Field parseField(final Element element, Map<String, Field> refs)
            throws JadeMarshallerMissingValueException, JadeMarshallerClassIsNullException,
            JadeMarshallerClassNotFoundException, JadeMarshallerCannotInstantiateException,
            JadeMarshallerMethodAccessViolationException, JadeMarshallerNoSuchMethodException,
            JadeMarshallerMethodExecutionException, JadeMarshallerFieldValueMissingException {
        // A null element gives a null Field; every caller skips a null Field without error.
        if (element == null) {
            return null;
        }

        if (refs == null) {
            refs = new HashMap<String, JadeMarshaller.Field>();
        }

        Field field = new Field();

        // A non-blank ref returns the Field registered under that id, so the caller receives the
        // very same value instance. An unknown id gives null, and nothing is registered on this
        // path.
        String ref = element.getAttribute(JadeMarshaller.ATTR_REF);
        if (!JadeStringUtil.isBlank(ref)) {
            field = refs.get(ref);
        } else {
            // Absent attributes come back from the DOM as empty strings, so a missing null
            // attribute never matches the null marker.
            String id = element.getAttribute(JadeMarshaller.ATTR_ID);
            String type = element.getAttribute(JadeMarshaller.ATTR_TYPE);
            String nullValue = element.getAttribute(JadeMarshaller.ATTR_NULL);

            // Only the first child is read as the value text; for beans and collections the
            // children are read through getChildNodes instead.
            Node valueNode = element.getFirstChild();

            // Primitive type names come from getters with a primitive return type. These branches
            // require a text child and throw the missing-value exception otherwise; with the null
            // marker the value stays null while the primitive type is still set.
            if (JadeStringUtil.equals(type, "boolean", true)) {
                if (valueNode == null) {
                    throw new JadeMarshallerMissingValueException(id);
                }

                if (!JadeStringUtil.equals(nullValue, JadeMarshaller.ATTR_NULL, true)) {
                    field.value = Boolean.parseBoolean(valueNode.getNodeValue());
                }

                field.type = boolean.class;
            } else if (JadeStringUtil.equals(type, "int", true)) {
                if (valueNode == null) {
                    throw new JadeMarshallerMissingValueException(id);
                }

                if (!JadeStringUtil.equals(nullValue, JadeMarshaller.ATTR_NULL, true)) {
                    // The numeric parsers are called with 0 as their second argument, as are the
                    // other numeric branches below.
                    field.value = JadeStringUtil.parseInt(valueNode.getNodeValue(), 0);
                }

                field.type = int.class;
            } else if (JadeStringUtil.equals(type, "long", true)) {
                if (valueNode == null) {
                    throw new JadeMarshallerMissingValueException(id);
                }

                if (!JadeStringUtil.equals(nullValue, JadeMarshaller.ATTR_NULL, true)) {
                    field.value = JadeStringUtil.parseLong(valueNode.getNodeValue(), 0);
                }

                field.type = long.class;
            } else if (JadeStringUtil.equals(type, "short", true)) {
                if (valueNode == null) {
                    throw new JadeMarshallerMissingValueException(id);
                }

                if (!JadeStringUtil.equals(nullValue, JadeMarshaller.ATTR_NULL, true)) {
                    field.value = JadeStringUtil.parseShort(valueNode.getNodeValue(), (short) 0);
                }

                field.type = short.class;
            } else if (JadeStringUtil.equals(type, "byte", true)) {
                if (valueNode == null) {
                    throw new JadeMarshallerMissingValueException(id);
                }

                if (!JadeStringUtil.equals(nullValue, JadeMarshaller.ATTR_NULL, true)) {
                    field.value = JadeStringUtil.parseByte(valueNode.getNodeValue(), (byte) 0);
                }

                field.type = byte.class;
            } else if (JadeStringUtil.equals(type, "char", true)) {
                if (valueNode == null) {
                    throw new JadeMarshallerMissingValueException(id);
                }

                if (!JadeStringUtil.equals(nullValue, JadeMarshaller.ATTR_NULL, true)) {
                    // Only the first character of the text is kept.
                    field.value = valueNode.getNodeValue().charAt(0);
                }

                field.type = char.class;
            } else if (JadeStringUtil.equals(type, "double", true)) {
                if (valueNode == null) {
                    throw new JadeMarshallerMissingValueException(id);
                }

                if (!JadeStringUtil.equals(nullValue, JadeMarshaller.ATTR_NULL, true)) {
                    field.value = JadeStringUtil.parseDouble(valueNode.getNodeValue(), 0);
                }

                field.type = double.class;
            } else if (JadeStringUtil.equals(type, "float", true)) {
                if (valueNode == null) {
                    throw new JadeMarshallerMissingValueException(id);
                }

                if (!JadeStringUtil.equals(nullValue, JadeMarshaller.ATTR_NULL, true)) {
                    field.value = JadeStringUtil.parseFloat(valueNode.getNodeValue(), 0);
                }

                field.type = float.class;
            } else {
                try {
                    // Every other type name must resolve to a loadable class, otherwise the
                    // class-not-found exception is thrown with that name.
                    field.type = Class.forName(type);
                } catch (ClassNotFoundException e) {
                    throw new JadeMarshallerClassNotFoundException(type);
                }

                // Vérifie le type de la classe
                if (String.class.isAssignableFrom(field.type)) {
                    // For these value types, a node with no text child is read back as null. An
                    // empty String, written as nothing between the tags, therefore comes back as
                    // null.
                    if ((valueNode != null) && !JadeStringUtil.equals(nullValue, JadeMarshaller.ATTR_NULL, true)) {
                        field.value = valueNode.getNodeValue();
                    }
                } else if (Boolean.class.isAssignableFrom(field.type)) {
                    if ((valueNode != null) && !JadeStringUtil.equals(nullValue, JadeMarshaller.ATTR_NULL, true)) {
                        field.value = Boolean.parseBoolean(valueNode.getNodeValue());
                    }
                } else if (Integer.class.isAssignableFrom(field.type)) {
                    if ((valueNode != null) && !JadeStringUtil.equals(nullValue, JadeMarshaller.ATTR_NULL, true)) {
                        field.value = JadeStringUtil.parseInt(valueNode.getNodeValue(), 0);
                    }
                } else if (Long.class.isAssignableFrom(field.type)) {
                    if ((valueNode != null) && !JadeStringUtil.equals(nullValue, JadeMarshaller.ATTR_NULL, true)) {
                        field.value = JadeStringUtil.parseLong(valueNode.getNodeValue(), 0);
                    }
                } else if (Short.class.isAssignableFrom(field.type)) {
                    if ((valueNode != null) && !JadeStringUtil.equals(nullValue, JadeMarshaller.ATTR_NULL, true)) {
                        field.value = JadeStringUtil.parseShort(valueNode.getNodeValue(), (short) 0);
                    }
                } else if (Byte.class.isAssignableFrom(field.type)) {
                    if ((valueNode != null) && !JadeStringUtil.equals(nullValue, JadeMarshaller.ATTR_NULL, true)) {
                        field.value = JadeStringUtil.parseByte(valueNode.getNodeValue(), (byte) 0);
                    }
                } else if (Character.class.isAssignableFrom(field.type)) {
                    if ((valueNode != null) && !JadeStringUtil.equals(nullValue, JadeMarshaller.ATTR_NULL, true)) {
                        field.value = valueNode.getNodeValue().charAt(0);
                    }

                    // The type is replaced by the primitive char class, so parseFields looks first
                    // for a setter taking char, e.g. setInitial(char).
                    field.type = char.class;
                } else if (Double.class.isAssignableFrom(field.type)) {
                    if ((valueNode != null) && !JadeStringUtil.equals(nullValue, JadeMarshaller.ATTR_NULL, true)) {
                        field.value = JadeStringUtil.parseDouble(valueNode.getNodeValue(), 0.0);
                    }
                } else if (Float.class.isAssignableFrom(field.type)) {
                    if ((valueNode != null) && !JadeStringUtil.equals(nullValue, JadeMarshaller.ATTR_NULL, true)) {
                        field.value = JadeStringUtil.parseFloat(valueNode.getNodeValue(), 0);
                    }
                } else if (BigDecimal.class.isAssignableFrom(field.type)) {
                    if ((valueNode != null) && !JadeStringUtil.equals(nullValue, JadeMarshaller.ATTR_NULL, true)) {
                        field.value = new BigDecimal(valueNode.getNodeValue());
                    }
                } else if (BigInteger.class.isAssignableFrom(field.type)) {
                    if ((valueNode != null) && !JadeStringUtil.equals(nullValue, JadeMarshaller.ATTR_NULL, true)) {
                        field.value = new BigInteger(valueNode.getNodeValue());
                    }
                } else if (Timestamp.class.isAssignableFrom(field.type)) {
                    if ((valueNode != null) && !JadeStringUtil.equals(nullValue, JadeMarshaller.ATTR_NULL, true)) {
                        // The text is read as epoch milliseconds, matching what marshallObject
                        // writes for the three java.sql date types.
                        field.value = new Timestamp(Long.parseLong(valueNode.getNodeValue()));
                    }
                } else if (Time.class.isAssignableFrom(field.type)) {
                    if ((valueNode != null) && !JadeStringUtil.equals(nullValue, JadeMarshaller.ATTR_NULL, true)) {
                        field.value = new Time(Long.parseLong(valueNode.getNodeValue()));
                    }
                } else if (Date.class.isAssignableFrom(field.type)) {
                    if ((valueNode != null) && !JadeStringUtil.equals(nullValue, JadeMarshaller.ATTR_NULL, true)) {
                        field.value = new Date(Long.parseLong(valueNode.getNodeValue()));
                    }
                } else if (List.class.isAssignableFrom(field.type)) {
                    // A List type always becomes an ArrayList, whether the type attribute names an
                    // interface or a concrete list class.
                    if (!JadeStringUtil.equals(nullValue, JadeMarshaller.ATTR_NULL, true)) {
                        field.value = new ArrayList<Object>();

                        // Members are added through parseList, which reads only child nodes named
                        // element.
                        if (element.getChildNodes().getLength() > 0) {
                            this.parseList((List<Object>) field.value, element.getChildNodes(), refs);
                        }
                    }
                } else if (Map.class.isAssignableFrom(field.type)) {
                    if (!JadeStringUtil.equals(nullValue, JadeMarshaller.ATTR_NULL, true)) {
                        // Maps always become a HashMap, so the iteration order of the original map
                        // is not kept.
                        field.value = new HashMap<Object, Object>();

                        if (element.getChildNodes().getLength() > 0) {
                            this.parseMap((Map<Object, Object>) field.value, element.getChildNodes(), refs);
                        }
                    }
                } else if (Set.class.isAssignableFrom(field.type)) {
                    if (!JadeStringUtil.equals(nullValue, JadeMarshaller.ATTR_NULL, true)) {
                        // A SortedSet type becomes a TreeSet, which orders items by their natural
                        // ordering; any other set type becomes a LinkedHashSet, which keeps the
                        // document order of the items.
                        field.value = SortedSet.class.isAssignableFrom(field.type) ? new TreeSet<Object>()
                                : new LinkedHashSet<Object>();

                        if (element.getChildNodes().getLength() > 0) {
                            this.parseSet((Set<Object>) field.value, element.getChildNodes(), refs);
                        }
                    }
                } else if (Class.class.isAssignableFrom(field.type)) {
                    if (!JadeStringUtil.equals(nullValue, JadeMarshaller.ATTR_NULL, true)) {
                        try {
                            // The text is read as a class name; a class that cannot be loaded is
                            // only logged and leaves the value null.
                            field.value = Class.forName(valueNode.getNodeValue());
                        } catch (ClassNotFoundException e) {
                            JadeCodingUtil.catchException(this, "parseField", e);
                        }
                    }
                } else {
                    // Bean branch: a node with no child or with the null marker leaves the value
                    // null and skips instantiation entirely.
                    if ((valueNode != null) && !JadeStringUtil.equals(nullValue, JadeMarshaller.ATTR_NULL, true)) {
                        if (field.type == null) {
                            throw new JadeMarshallerClassIsNullException();
                        }

                        try {
                            // newInstance needs an accessible no-argument constructor; failure is
                            // rethrown with the class.
                            field.value = field.type.newInstance();
                        } catch (InstantiationException e) {
                            throw new JadeMarshallerCannotInstantiateException(field.type, e);
                        } catch (IllegalAccessException e) {
                            throw new JadeMarshallerCannotInstantiateException(field.type, e);
                        }

                        // Registered before its properties are parsed, so a property whose ref
                        // points back to this object, as in a cycle, receives this same instance.
                        refs.put(id, field);
                        this.parseFields(field.value, element.getChildNodes(), refs);
                    }
                }
            }

            // Ajoute l'objet à la liste
            refs.put(id, field);
        }

        // Returns the type and value pair to the caller, which decides where the value goes: a
        // setter, a list, a map or a set.
        return field;
    }

    /**
     * Désérialise tous les champs dans les nodes spécifiées.
     * 
     * @param obj
     *            l'objet où doivent être appliqués les champs
     * @param nodes
     *            les nodes XML
     * @param refs
     *            toutes les références d'objets
     */
    private void parseFields(final Object obj, final NodeList nodes, Map<String, Field> refs)
            throws JadeMarshallerClassIsNullException, JadeMarshallerClassNotFoundException,
            JadeMarshallerCannotInstantiateException, JadeMarshallerMethodAccessViolationException,
            JadeMarshallerNoSuchMethodException, JadeMarshallerMethodExecutionException,
            JadeMarshallerFieldValueMissingException {
        // With no target object or no nodes nothing is set.
        if ((obj == null) || (nodes == null)) {
            return;
        }

        if (refs == null) {
            refs = new HashMap<String, Field>();
        }

        // Whitespace text between elements is skipped by the element-type check; only nodes named
        // field are treated as properties.
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                Element element = (Element) node;
                if (JadeStringUtil.equals(element.getNodeName(), JadeMarshaller.NODE_FIELD, true)) {
                    String name = element.getAttribute(JadeMarshaller.ATTR_NAME);
                    Field field;

                    try {
                        // A missing primitive value is rethrown with the property name, so the
                        // error names which property was empty.
                        field = this.parseField(element, refs);
                    } catch (JadeMarshallerMissingValueException e1) {
                        throw new JadeMarshallerFieldValueMissingException(name, e1);
                    }

                    // A null Field comes from a ref to an id that is not registered; that property
                    // is left untouched.
                    if (field != null) {
                        Method setMethod = null;
                        // The name attribute holds the suffix written during marshalling, e.g.
                        // FirstName gives setFirstName.
                        String methodName = "set" + name;

                        // For date types, looks up a setXxx method taking a java.util.Date
                        if (java.util.Date.class.isAssignableFrom(field.type)) {
                            try {
                                // For any java.util.Date subtype, including the java.sql types
                                // built by parseField, a setter taking java.util.Date is tried
                                // first.
                                setMethod = obj.getClass().getMethod(methodName, java.util.Date.class);
                            } catch (SecurityException e) {
                                setMethod = null;
                            } catch (NoSuchMethodException e) {
                                setMethod = null;
                            }
                        }

                        // It may be a primitive type?
                        if (setMethod == null) {
                            // Next, a setter whose parameter is exactly the Field type, which is
                            // how primitive setters such as setAge(int) are found for type int.
                            Class<?>[] paramTypes = new Class<?>[] { field.type };
                            try {
                                setMethod = obj.getClass().getMethod(methodName, paramTypes);
                            } catch (SecurityException e) {
                                setMethod = null;
                            } catch (NoSuchMethodException e) {
                                setMethod = null;
                            }
                        }

                        // It may be a java.lang.Object ?
                        if (setMethod == null) {
                            try {
                                // Then a setter declared with an Object parameter.
                                setMethod = obj.getClass().getMethod(methodName, Object.class);
                            } catch (SecurityException e) {
                                setMethod = null;
                            } catch (NoSuchMethodException e) {
                                setMethod = null;
                            }
                        }

                        // It may be a supertype of the value's type?
                        if (setMethod == null) {
                            // Last, any public one-argument setter of that name whose parameter
                            // accepts the Field type, e.g. setItems(List) for a Field typed
                            // java.util.ArrayList.
                            Method[] methods = obj.getClass().getMethods();
                            for (int j = 0; (j < methods.length) && (setMethod == null); j++) {
                                if (methods[j].getName().equals(methodName)
                                        && (methods[j].getParameterTypes().length == 1)
                                        && methods[j].getParameterTypes()[0].isAssignableFrom(field.type)) {
                                    setMethod = methods[j];
                                }
                            }
                        }

                        // Invoke the method
                        if (setMethod != null) {
                            // When no setter matches, the property is silently ignored. A null
                            // value passed to a primitive parameter makes invoke throw
                            // IllegalArgumentException, which is wrapped like any other failure.
                            Object[] args = new Object[] { field.value };
                            try {
                                setMethod.invoke(obj, args);
                            } catch (IllegalArgumentException e) {
                                throw new JadeMarshallerMethodExecutionException(obj, setMethod, args, e);
                            } catch (IllegalAccessException e) {
                                throw new JadeMarshallerMethodExecutionException(obj, setMethod, args, e);
                            } catch (InvocationTargetException e) {
                                throw new JadeMarshallerMethodExecutionException(obj, setMethod, args, e);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Désérialise tous les éléments d'une liste.
     * 
     * @param list
     *            la liste
     * @param nodes
     *            les nodes XML
     * @param refs
     *            toutes les références d'objets
     */
    private void parseList(final List<Object> list, final NodeList nodes, Map<String, Field> refs)
            throws JadeMarshallerMissingValueException, JadeMarshallerClassIsNullException,
            JadeMarshallerClassNotFoundException, JadeMarshallerCannotInstantiateException,
            JadeMarshallerMethodAccessViolationException, JadeMarshallerNoSuchMethodException,
            JadeMarshallerMethodExecutionException, JadeMarshallerFieldValueMissingException {
        // Nothing is added when the list or nodes are null.
        if ((list == null) || (nodes == null)) {
            return;
        }

        if (refs == null) {
            refs = new HashMap<String, Field>();
        }

        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                Element element = (Element) node;
                // Only nodes named element are read; anything else inside the list node is
                // ignored.
                if (JadeStringUtil.equals(element.getNodeName(), JadeMarshaller.NODE_ELEMENT, true)) {
                    Field field = this.parseField(element, refs);
                    if (field != null) {
                        // Nodes with the null marker add a null entry, while a ref to an unknown
                        // id adds nothing.
                        list.add(field.value);
                    }
                }
            }
        }
    }

    /**
     * Désérialise tous les éléments d'une map.
     * 
     * @param map
     *            la map
     * @param nodes
     *            les nodes XML
     * @param refs
     *            toutes les références d'objets
     */
    private void parseMap(final Map<Object, Object> map, final NodeList nodes, Map<String, Field> refs)
            throws JadeMarshallerMissingValueException, JadeMarshallerClassIsNullException,
            JadeMarshallerClassNotFoundException, JadeMarshallerCannotInstantiateException,
            JadeMarshallerMethodAccessViolationException, JadeMarshallerNoSuchMethodException,
            JadeMarshallerMethodExecutionException, JadeMarshallerFieldValueMissingException {
        if ((map == null) || (nodes == null)) {
            return;
        }

        if (refs == null) {
            refs = new HashMap<String, Field>();
        }

        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                Element element = (Element) node;
                // Each entry node holds one key and one value; other children of the map node are
                // ignored.
                if (JadeStringUtil.equals(element.getNodeName(), JadeMarshaller.NODE_ENTRY, true)) {
                    // Référence sur une entrée ?
                    String ref = element.getAttribute(JadeMarshaller.ATTR_REF);
                    if (!JadeStringUtil.isBlank(ref)) {
                        // A ref on the entry itself is resolved to a registered Field whose value
                        // must be a Map.Entry; its key and value are copied into this map.
                        Field field = refs.get(ref);

                        @SuppressWarnings("unchecked")
                        Map.Entry<Object, Object> entry = (Map.Entry<Object, Object>) field.value;
                        map.put(entry.getKey(), entry.getValue());
                    } else {
                        Field key = null;
                        Field value = null;

                        // Parcourt jusqu'à trouver la clé et la valeur
                        for (int j = 0; j < element.getChildNodes().getLength(); j++) {
                            // If a key or value child appears more than once, the last one parsed
                            // is kept.
                            Node childNode = element.getChildNodes().item(j);
                            if (childNode.getNodeType() == Node.ELEMENT_NODE) {
                                Element child = (Element) childNode;
                                if (JadeStringUtil.equals(child.getNodeName(), JadeMarshaller.NODE_KEY, true)) {
                                    key = this.parseField(child, refs);
                                } else if (JadeStringUtil.equals(child.getNodeName(), JadeMarshaller.NODE_VALUE, true)) {
                                    value = this.parseField(child, refs);
                                }
                            }
                        }

                        // Ajoute la clé et la valeur
                        if ((key != null) && (value != null)) {
                            // Both Fields must exist, so an entry whose key or value ref cannot be
                            // resolved is dropped. A value node with the null marker still gives a
                            // Field, so its key maps to null.
                            map.put(key.value, value.value);
                        }
                    }
                }
            }
        }
    }

    /**
     * Désérialise tous les éléments d'un ensemble.
     * 
     * @param set
     *            l'ensemble
     * @param nodes
     *            les nodes XML
     * @param refs
     *            toutes les références d'objets
     */
    private void parseSet(final Set<Object> set, final NodeList nodes, Map<String, Field> refs)
            throws JadeMarshallerMissingValueException, JadeMarshallerClassIsNullException,
            JadeMarshallerClassNotFoundException, JadeMarshallerCannotInstantiateException,
            JadeMarshallerMethodAccessViolationException, JadeMarshallerNoSuchMethodException,
            JadeMarshallerMethodExecutionException, JadeMarshallerFieldValueMissingException {
        if ((set == null) || (nodes == null)) {
            return;
        }

        if (refs == null) {
            refs = new HashMap<String, Field>();
        }

        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                Element element = (Element) node;
                // Only nodes named item are read as set members.
                if (JadeStringUtil.equals(element.getNodeName(), JadeMarshaller.NODE_ITEM, true)) {
                    Field field = this.parseField(element, refs);
                    if (field != null) {
                        // Items are added in document order; equal items collapse as the set's own
                        // rules decide.
                        set.add(field.value);
                    }
                }
            }
        }
    }

    /**
     * Désérialise l'<code>InputStream</code> spécifiée en <code>Object</code>.
     * 
     * @param in
     *            l'<code>InputStream</code> à désérialiser
     * 
     * @throws ParserConfigurationException
     * @throws SAXException
     * @throws IOException
     * 
     * @return l'<code>Object</code>
     */
    public Object unmarshall(final InputStream in) throws ParserConfigurationException, SAXException, IOException,
            JadeMarshallerException {
        // A null stream yields null without parsing or starting statistics.
        if (in == null) {
            return null;
        }

        // Démarre les statistiques
        JadeStatisticsCollect collect = null;
        // Timing is recorded only if statistics were already running; the finally block ends it on
        // every exit path.
        if (JadeStatistics.isStarted()) {
            collect = new JadeStatisticsCollect("jade.unmarshalling");
        }

        try {
            Object obj = null;

            // Transforme le flux d'input en document XML
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            // Interdit les DTD (protection contre les entités externes)
            documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            // A new factory and builder are created for every call rather than shared.
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();

            Document document = null;
            synchronized (documentBuilder) {
                document = documentBuilder.parse(in);
            }

            // Maps each id attribute to its rebuilt Field for the whole document, so refs resolve
            // across properties, lists, maps and sets alike.
            Map<String, Field> refs = new HashMap<String, JadeMarshaller.Field>();

            // Parcourt le noeud-racine
            NodeList children = document.getChildNodes();
            // A parsed document has at most one element child, so at most one object node is found
            // here.
            for (int i = 0; i < children.getLength(); i++) {
                Node child = children.item(i);

                // Trouve la node contenant l'objet
                if (child.getNodeType() == Node.ELEMENT_NODE) {
                    Element element = (Element) child;
                    if (JadeStringUtil.equals(element.getNodeName(), JadeMarshaller.NODE_OBJECT, true)) {
                        String uid = element.getAttribute(JadeMarshaller.ATTR_ID);
                        String type = element.getAttribute(JadeMarshaller.ATTR_TYPE);

                        Class<?> cls;
                        try {
                            // The root type must be a loadable class name; otherwise the
                            // class-not-found exception is thrown with that name.
                            cls = Class.forName(type);
                        } catch (ClassNotFoundException e) {
                            throw new JadeMarshallerClassNotFoundException(type);
                        }

                        // Instancie la classe
                        try {
                            // The root needs an accessible no-argument constructor, as beans do in
                            // parseField.
                            obj = cls.newInstance();
                        } catch (InstantiationException e) {
                            throw new JadeMarshallerCannotInstantiateException(cls, e);
                        } catch (IllegalAccessException e) {
                            throw new JadeMarshallerCannotInstantiateException(cls, e);
                        }

                        // Ajoute l'objet à la liste de références
                        Field field = new Field();
                        // The root is registered under its id before its fields are read, so any
                        // ref back to the root resolves to this same instance.
                        field.value = obj;
                        field.type = obj.getClass();
                        refs.put(uid, field);

                        // Désérialise les champs
                        this.parseFields(obj, child.getChildNodes(), refs);
                    }
                }
            }

            // Null when the document has no object element; otherwise the root with every property
            // that found a matching setter applied.
            return obj;
        } finally {
            // Fini les statistiques
            if (collect != null) {
                // Ends the timing started above, whether the parse succeeded or threw.
                collect.end();
            }
        }
    }
}

package brisaren.jade.jaxb;

import brisaren.jade.common.JadeCodingUtil;
import brisaren.jade.exception.JadeJAXBException;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.Duration;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Provide some util methods to parse value to primitive, primitive wrapper,
 * string or JAXB Object. Provide methods to retrieve setter and getter for
 * object/field.<br>
 * JAXB Object recognized : XMLGregorianCalendar, Duration (Duration parsing is
 * not implemented). Not in the list of JAXB Object ? Just add the parsing
 * method in this class :)
 */
@Deprecated
public final class JadeJAXBUtil {

    /**
     * Created on first use and then kept. If creation fails the field stays null, so the next call
     * tries again instead of caching the failure.
     */
    private static DatatypeFactory factory = null;

    /**
     * Date-only patterns. These are tried only after every entry of DATE_TIME_FORMATS has failed.
     */
    private static final ArrayList<SimpleDateFormat> DATE_FORMAT = new ArrayList<SimpleDateFormat>();

    /**
     * The order of entries is the order in which they are tried. The first pattern that parses
     * wins.
     */
    private static final ArrayList<SimpleDateFormat> DATE_TIME_FORMATS = new ArrayList<SimpleDateFormat>();
    static {
        DATE_TIME_FORMATS.add(new SimpleDateFormat("dd.MM.yyyy HH:mm:ss"));
        DATE_TIME_FORMATS.add(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss"));

        DATE_FORMAT.add(new SimpleDateFormat("dd.MM.yyyy"));
        DATE_FORMAT.add(new SimpleDateFormat("yyyy-MM-dd"));
    }

    /**
     * Give the datatypeFactory instance
     * 
     * @return the datatype factory
     * @throws JadeJAXBException
     */
    private static DatatypeFactory getFactory() throws JadeJAXBException {
        if (JadeJAXBUtil.factory == null) {
            try {
                JadeJAXBUtil.factory = DatatypeFactory.newInstance();
            } catch (DatatypeConfigurationException e) {
                JadeJAXBUtil.factory = null;
                throw new JadeJAXBException("Unable to instanciate JAXB Datatype factory!", e);
            }
        }
        return JadeJAXBUtil.factory;
    }

    /**
     * return most probably date corresponding to the string passed in
     * parameters
     * 
     * @param dateValue
     * @return
     * @throws JadeJAXBException
     */
    private static XMLGregorianCalendar getGregorianCalendar(String dateValue) throws JadeJAXBException {
        // Date-time patterns must come first. SimpleDateFormat.parse(String) accepts a match at
        // the start and ignores trailing text, so "dd.MM.yyyy" would accept "31.12.2020 10:15:00"
        // and drop the time.
        XMLGregorianCalendar xmlCalendar = parseDate(dateValue, JadeJAXBUtil.DATE_TIME_FORMATS.iterator());
        if (xmlCalendar == null) {
            xmlCalendar = parseDate(dateValue, JadeJAXBUtil.DATE_FORMAT.iterator());
        }

        // This is null when no pattern matched.
        return xmlCalendar;
    }

    /**
     * Retrieve the method name from the property. If the property is a
     * composition of sub objects (separated by '.'), the method name is built
     * from the first object. The methodname type is defined by the prefix (like
     * a setter by example ..)<br>
     * Examples :<br>
     * contactAddress.city get = getContactAddress, set = setContactAddress
     * city get = getCity, set = setCity
     * 
     * @param property
     * @param prefix
     * @return
     */
    protected static String getMethodName(String property, String prefix) {
        // For example, ("contactAddress.city", "get") gives "getContactAddress" and ("x", "set")
        // gives "setX". An empty property returns the prefix alone, and a null property returns
        // null.
        String methodName = prefix;

        if (property == null) {
            return null;
        }

        /* Retrieve the name of the first object for methods reflexions */
        if (property.indexOf('.') > -1) {
            // Only the segment before the first dot names the method. Later segments are ignored
            // here.
            property = property.substring(0, property.indexOf('.'));
        }

        if (property.length() > 0) {
            methodName += property.substring(0, 1).toUpperCase();
        }
        if (property.length() > 1) {
            methodName += property.substring(1);
        }

        return methodName;
    }

    /**
     * True if the class passed in parameter is a supported JAXB object like
     * Duration or XMLGregorianCalendar.
     * 
     * @param neededClass
     * @return
     */
    private static boolean isJAXBValue(Class<?> neededClass) {
        // This tests for exact classes only. Subclasses do not match, so they go to toDefaultType
        // in parseTo.
        if ((neededClass != null)
                && ((neededClass.equals(Duration.class)) || (neededClass.equals(XMLGregorianCalendar.class)))) {
            return true;
        }
        return false;
    }

    /**
     * Parse the string passed in parameter according to the formats in
     * parameter all formats given in parameter are tried. If no format has been
     * successfull, null is returned.
     * 
     * @param dateValue
     * @param dateIt
     * @return
     * @throws JadeJAXBException
     */
    private static XMLGregorianCalendar parseDate(String dateValue, Iterator<SimpleDateFormat> dateIt)
            throws JadeJAXBException {
        XMLGregorianCalendar xmlCalendar = null;
        // One Calendar is reused for every attempt. Each successful parse overwrites its time
        // completely.
        Calendar calendar = Calendar.getInstance();

        // The loop stops at the first pattern that yields a value. A ParseException is logged and
        // the next pattern is tried, and null is returned if none match.
        while (dateIt.hasNext() && (xmlCalendar == null)) {
            try {
                SimpleDateFormat format = dateIt.next();
                synchronized (format) {
                    calendar.setTime(format.parse(dateValue));
                }
                xmlCalendar = getFactory().newXMLGregorianCalendar((GregorianCalendar) calendar);
            } catch (ParseException e) {
                // On est dans un try/catch on ne laisse donc pas remonter
                JadeCodingUtil.catchException(JadeJAXBUtil.class, "XMLGregorianCalendar", e);
            }
        }

        return xmlCalendar;
    }

    /**
     * Returned parsed string value depending to the class needed
     * 
     * @param value
     * @param neededClass
     * @return
     * @throws JadeJAXBException
     */
    protected static Object parseTo(String value, Class<?> neededClass) throws JadeJAXBException {
        // The order of checks matters. A null value returns null before the class is checked, so a
        // null class is only rejected when there is a value. Primitives are handled before enums,
        // JAXB types and the String-constructor fallback.
        if (value == null) {
            return null;
        } else if (neededClass == null) {
            throw new JadeJAXBException("Unable to parse value(" + value
                    + "), the class which is to parse in the value is null!");
        } else if (neededClass.equals(value.getClass())) {
            // A String target returns the same instance unchanged.
            return value;
        } else if (neededClass.isPrimitive()) {
            return JadeJAXBUtil.toPrimitive(value, neededClass);
        } else if (neededClass.isEnum()) {
            return JadeJAXBUtil.toEnum(value, neededClass);
        } else if (JadeJAXBUtil.isJAXBValue(neededClass)) {
            return JadeJAXBUtil.toJAXBValue(value, neededClass);
        } else {
            // Wrapper and other classes, for example Integer or BigDecimal, are built through a
            // public constructor that takes a single String.
            return JadeJAXBUtil.toDefaultType(value, neededClass);
        }
    }

    /**
     * Parse the string passed in parameter to the default type given in
     * parameter. The class must have a constructor with the String object.<br>
     * If this condition is not available, an exception is thrown...
     * 
     * @param value
     * @param neededClass
     * @return
     * @throws JadeJAXBException
     */
    private static Object toDefaultType(String value, Class<?> neededClass) throws JadeJAXBException {
        Object parsedValue = null;

        try {
            // getConstructor finds public constructors only. If the constructor itself throws, for
            // example new Integer("abc"), that arrives as InvocationTargetException.
            Constructor<?> cstor = neededClass.getConstructor(String.class);
            parsedValue = cstor.newInstance(value);
        } catch (SecurityException e) {
            throw new JadeJAXBException("Unable to instanciate default type as (" + neededClass
                    + "), getting constructor with String parameter throws a security violation!", e);
        } catch (NoSuchMethodException e) {
            throw new JadeJAXBException("Unable to instanciate default type as (" + neededClass
                    + "), no constructor with a String parameter defined!", e);
        } catch (IllegalArgumentException e) {
            throw new JadeJAXBException("Unable to instanciate default type as (" + neededClass
                    + "), String parameter passed isn't appropriate!", e);
        } catch (InstantiationException e) {
            throw new JadeJAXBException("Unable to instanciate default type as (" + neededClass + ")!", e);
        } catch (IllegalAccessException e) {
            throw new JadeJAXBException("Unable to instanciate default type as (" + neededClass + ")!", e);
        } catch (InvocationTargetException e) {
            throw new JadeJAXBException("Unable to instanciate default type as (" + neededClass
                    + "), exception thrown during instanciation!", e);
        }

        return parsedValue;
    }

    /**
     * Parse the string with the valueOf(String) method of the enum.
     * 
     * @see JadeJAXBUtil#toDefaultType(String, Class)
     * @param value
     * @param neededClass
     * @return
     */
    private static Object toEnum(String value, Class neededClass) throws JadeJAXBException {
        // The value must equal a constant name exactly, including case. An unknown name makes
        // Enum.valueOf throw IllegalArgumentException, which is not wrapped here.
        return Enum.valueOf(neededClass, value);
    }

    private static Object toJAXBValue(String value, Class<?> neededClass) throws JadeJAXBException {
        Object parsedValue = null;

        if (XMLGregorianCalendar.class.isAssignableFrom(neededClass)) {
            // This may be null when no date pattern matches. setValue then leaves the property
            // untouched.
            parsedValue = JadeJAXBUtil.getGregorianCalendar(value);
        } else if (Duration.class.isAssignableFrom(neededClass)) {
            throw new JadeJAXBException("Duration type not implemented currently (" + neededClass + ") !");
        } else {
            throw new JadeJAXBException("Not supported JAXB type needed (" + neededClass + ") !");
        }

        return parsedValue;
    }

    /**
     * Parse the string to a primitive value depending on the needed class type.
     * 
     * @param value
     * @param neededClass
     * @return
     * @throws JadeJAXBException
     */
    private static Object toPrimitive(String value, Class<?> neededClass) throws JadeJAXBException {
        if (value == null) {
            return null;
        }

        // parseTo only calls this for primitive classes. The check guards any other caller.
        if (!neededClass.isPrimitive()) {
            throw new JadeJAXBException("Unable to parse value(" + value + ") to primitive, the needed class ("
                    + neededClass + ") is not a primitive type!");
        }

        // Results are returned boxed, for example Integer for int.
        Object theValue = null;
        if (Integer.TYPE.equals(neededClass)) {
            try {
                // There is no trimming, so " 12" fails. Values outside the type's range also fail:
                // "200" as a byte throws because a byte only holds -128..127.
                theValue = Integer.parseInt(value);
            } catch (NumberFormatException nfe) {
                throw new JadeJAXBException("Unable to parse value(" + value
                        + ") to integer, the value passed isn't an integer", nfe);
            }
        } else if (Boolean.TYPE.equals(neededClass)) {
            // This never throws. Only "true" in any case gives true, and every other string gives
            // false.
            theValue = Boolean.parseBoolean(value);
        } else if (Long.TYPE.equals(neededClass)) {
            try {
                theValue = Long.parseLong(value);
            } catch (NumberFormatException nfe) {
                throw new JadeJAXBException("Unable to parse value(" + value
                        + ") to long, the value passed isn't an integer", nfe);
            }
        } else if (Double.TYPE.equals(neededClass)) {
            try {
                theValue = Double.parseDouble(value);
            } catch (NumberFormatException nfe) {
                throw new JadeJAXBException("Unable to parse value(" + value
                        + ") to double, the value passed isn't an integer", nfe);
            }
        } else if (Byte.TYPE.equals(neededClass)) {
            try {
                theValue = Byte.parseByte(value);
            } catch (NumberFormatException nfe) {
                throw new JadeJAXBException("Unable to parse value(" + value
                        + ") to byte, the value passed isn't an integer", nfe);
            }
        } else if (Short.TYPE.equals(neededClass)) {
            try {
                theValue = Short.parseShort(value);
            } catch (NumberFormatException nfe) {
                throw new JadeJAXBException("Unable to parse value(" + value
                        + ") to short, the value passed isn't an integer", nfe);
            }
        } else if (Float.TYPE.equals(neededClass)) {
            try {
                theValue = Float.parseFloat(value);
            } catch (NumberFormatException nfe) {
                throw new JadeJAXBException("Unable to parse value(" + value
                        + ") to float, the value passed isn't an integer", nfe);
            }
        } else if (Character.TYPE.equals(neededClass)) {
            // Only the first character is kept, so "abc" gives 'a'.
            theValue = value.charAt(0);
        } else {
            throw new JadeJAXBException("Not supported primitive type needed (" + neededClass + ") !");
        }

        return theValue;
    }

    /**
     * Static members only, so there are no instances.
     */
    private JadeJAXBUtil() {
    }
}

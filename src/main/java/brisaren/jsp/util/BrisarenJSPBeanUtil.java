/*
 * Reads and writes bean properties by reflection from dotted paths such as "a.b.c", and fills a
 * bean from the parameters of an HTTP request. getInvokedObject resolves every segment but the
 * last through no-argument getters. The last segment becomes a getter or setter name through
 * getMethodName and is looked up by tryToGetToInvokeMethod, which tries a no-argument form and
 * then a fixed list of parameter types. For request values, getValue converts the parameter text
 * to the setter's parameter type, and populate applies setProperty to every request parameter,
 * handing failures to JadeCodingUtil.
 */
package brisaren.jsp.util;

import brisaren.globall.http.JSPUtils;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.common.JadeCodingUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/**
 * Bibliothèque utilisée en substitué aux class apache common
 * <code>BeanUtils</code> et <code>PropertyUtils</code>
 */
public final class BrisarenJSPBeanUtil {

    /**
     * Marker for an empty entry in a multi-valued request parameter; getValue replaces it with ""
     * only inside collections, never for scalar values.
     */
    private static final String NULL_VALUE = "NULL";

    /**
     * Value given to a setter when its parameter is absent from the request: false for boolean or
     * Boolean, an empty Vector or ArrayList for Vector, ArrayList and Collection, and the empty
     * string for every other type, primitives included.
     */
    private static Object getDefaultValue(Class<?> paramType) {
        // valeur vide par défaut plutôt que null
        Object value = "";
        if (paramType.getName().equals("boolean") || paramType.getName().equals("java.lang.Boolean")) {
            value = Boolean.FALSE;
        }
        // array
        else if (paramType.getName().equals("java.util.Vector")) {
            value = new Vector<Object>();
        } else if (paramType.getName().equals("java.util.Collection")
                || paramType.getName().equals("java.util.ArrayList")) {
            value = new ArrayList<Object>();
        }
        return value;
    }

    /**
     * Retourne l'objet sur lequel la méthode a invoquer. Si le nom de la méthode de récupéré l'objet à invoquer
     * contient un point, appel de la méthode récursivement.
     * 
     * @param methodPrefix
     *            préfix de la méthode à invoquer (get ou set)
     * @param toInvokeName
     *            nom de la méthode à invoquer et à récursivement invoquer
     * @param actualBean
     *            l'objet à invoquer
     * @return l'objet sur lequel la méthode a invoquer ou null s'il est impossible de récupérer la méthode à définir
     * @throws SecurityException
     *             See java.lang.Class.
     * @throws IllegalArgumentException
     *             See java.lang.reflect.Method
     * @throws NoSuchMethodException
     *             Si la méthode donnée est introuvable
     * @throws IllegalAccessException
     *             See java.lang.reflect.Method
     * @throws InvocationTargetException
     *             See java.lang.reflect.Method
     */
    private static Object getInvokedObject(String methodPrefix, String toInvokeName, Object actualBean)
            throws SecurityException, IllegalArgumentException, NoSuchMethodException, IllegalAccessException,
            InvocationTargetException {

        // Example: "a.b.c" calls getA() on the bean, recurses with "b.c" on the result, calls
        // getB(), and returns that object once only "c" remains; a null intermediate result ends
        // the walk with null.
        if (toInvokeName.indexOf('.') > -1 && actualBean != null) {
            String getBeanMethodName = getMethodName(methodPrefix, toInvokeName.substring(0, toInvokeName.indexOf('.')));
            // getMethod sees only public methods, inherited ones included; a missing getter
            // surfaces as NoSuchMethodException.
            Method getBeanMethod = actualBean.getClass().getMethod(getBeanMethodName);
            Object nestedBean = getBeanMethod.invoke(actualBean);
            // A path may not step into a Class or ClassLoader; since every object has getClass(),
            // a segment "class" would otherwise reach one.
            if (nestedBean instanceof Class<?> || nestedBean instanceof ClassLoader) {
                throw new NoSuchMethodException(getBeanMethodName + "() not accessible in "
                        + actualBean.getClass().getName());
            }

            return getInvokedObject(methodPrefix, toInvokeName.substring(toInvokeName.indexOf('.') + 1),
                    nestedBean);
        }

        // No dot left: this is the object holding the last segment's property, or null when the
        // path met a null.
        return actualBean;
    }

    /**
     * Retourne le nom de la méthode, pour autant qu'il est correct. Format par défaut: getName, setName.
     * 
     * @param methodPrefix
     *            nom du préfix ("get" ou "set")
     * @param methodValue
     *            nom de la méthode
     * @return nom de la méthode. Une chaine vide si le nom est invalide (le préfix ou le nom de la méthode sont vides).
     */
    private static String getMethodName(String methodPrefix, String methodValue) {
        // évite d'avoir un get ou set en trop lors de l'appel récursif
        if (methodValue.startsWith(methodPrefix) && methodValue.length() > 3
                && Character.isUpperCase(methodValue.charAt(3))
                && ("set".equals(methodPrefix) || "get".equals(methodPrefix))) {
            // The name already carries the prefix: "getName" with "get" stays "getName", but
            // "getter" (lower-case fourth letter) becomes "getGetter", and "getName" with "set"
            // becomes "setGetName".
            methodPrefix = "";
        }
        if (!JadeStringUtil.isBlank(methodPrefix) && !JadeStringUtil.isBlank(methodValue)) {
            // Only the first letter is capitalised: "idBq" with "set" gives "setIdBq".
            return methodPrefix + methodValue.substring(0, 1).toUpperCase() + methodValue.substring(1);
        } else if (JadeStringUtil.isBlank(methodPrefix) && !JadeStringUtil.isBlank(methodValue)) {
            return methodValue;
        }
        // Reached when JadeStringUtil.isBlank holds for the name; no method has the name "", so
        // the later lookup ends in NoSuchMethodException.
        return "";
    }

    /**
     * Retourne la valeur de la propriété contenue dans le bean.
     * <p>
     * Dans l'utilisation courante des fichiers JSP avec Gros struts de BRISAREN, les attributs sont souvent <b>déclarés</b>
     * comme tels:<br>
     * <i>private <b>Type</b> attribut;</i><br>
     * Par contre, les methodes d'acces sont de la forme:<br>
     * <i>public <b>Attribut</b> getAttribut() {...}</i><br>
     * <i>public void setAttribut(<b>Type</b> attribut) {...}</i><br>
     * (avec la premiere lettre de l'attribut en majuscule). <br>
     * </p>
     * <p>
     * Exemple:
     * </p>
     * <p>
     * <code>
     * Object value = BrisarenJSPBeanUtil.getProperty("demandeCAnotAff.aff.caissePrincipale", demandeCAnotEnfantDecision);
     * </code>
     * </p>
     * 
     * @param name
     *            le nom de l'attribut
     * @param bean
     *            l'objet dont voulons recuperer l'attribut
     * @return l'objet contenu dans l'attribut
     * @throws IllegalAccessException
     *             See java.lang.reflect.Method
     * @throws InvocationTargetException
     *             See java.lang.reflect.Method
     * @throws NoSuchMethodException
     *             Si la méthode donnée est introuvable
     */
    public static Object getProperty(String name, Object bean) throws IllegalAccessException, InvocationTargetException,
            NoSuchMethodException {
        Object value = null;

        // A null bean or a blank name returns null without any lookup; a null met along the path
        // also returns null.
        if (bean != null && !JadeStringUtil.isBlank(name)) {
            try {
                Object toInvokeBean = getInvokedObject("get", name, bean);
                if (toInvokeBean != null) {
                    // Only the last path segment names the getter, so "a.b.c" invokes getC() on
                    // the object returned by getB().
                    Method toInvokeMethod = getToInvokeMethod("get", name, toInvokeBean.getClass());
                    value = toInvokeMethod.invoke(toInvokeBean);
                }
            } catch (SecurityException e) {
                // SecurityException and IllegalArgumentException are handed to JadeCodingUtil
                // instead of being rethrown here; if that returns, the method returns null, while
                // the other reflection exceptions propagate.
                JadeCodingUtil.assertNotAccessible(BrisarenJSPBeanUtil.class, "getProperty()", e.toString());
            } catch (IllegalArgumentException e) {
                JadeCodingUtil.assertNotAccessible(BrisarenJSPBeanUtil.class, "getProperty()", e.toString());
            }
        }

        return value;
    }

    /**
     * Retourne la méthode à invoquer.
     * 
     * @param methodPrefix
     *            nom du préfix ("get" ou "set")
     * @param toInvokeName
     *            nom de la méthode à invoquer
     * @param toInvokeClass
     *            classe sur laquelle la méthode est à invoquer
     * @return la méthode à invoker
     * @throws SecurityException
     *             See java.lang.Class.
     * @throws NoSuchMethodException
     *             Si la méthode donnée est introuvable
     */
    private static Method getToInvokeMethod(String methodPrefix, String toInvokeName, Class<?> toInvokeClass)
            throws SecurityException, NoSuchMethodException {
        // récupère le nom de la méthode (éventuellement retire le possible
        // chemin de la méthode)
        String methodName = toInvokeName.indexOf('.') > -1 ? getMethodName(methodPrefix, toInvokeName
                .substring(toInvokeName.lastIndexOf('.') + 1)) : getMethodName(methodPrefix, toInvokeName);

        // Example: "a.b.c" with prefix "set" looks up setC on the class of the object that
        // getInvokedObject resolved.
        Method method = tryToGetToInvokeMethod(methodName, toInvokeClass);
        if (method == null) {
            // tryToGetToInvokeMethod signals failure with null; turning it into an exception here
            // means callers never receive a null method.
            throw new NoSuchMethodException(methodName + "() not found in " + toInvokeClass.getName());
        }
        return method;
    }

    /**
     * Retourne la valeur du champs donné.
     * <p>
     * La valeur retournée est conforme au type du champs donné. Dans le cas d'un objet de même type que String, il peut
     * y avoir valeur vide ("").
     * </p>
     * Le nom du champs ne doit pas contenir le préfix (get, set).
     * 
     * @param request
     *            la requete http
     * @param name
     *            le nom du champs à rechercher dans la requete
     * @param paramType
     *            le type de la valeur à recupérer
     * @return la valeur du champs donné. La valeur retournée est conforme au type du champs donné. Dans le cas d'un
     *         objet de même type que String, il peut y avoir valeur vide ("").
     */
    private static Object getValue(HttpServletRequest request, String name, Class<?> paramType) {
        // The single value feeds the scalar conversions, and the full array feeds the collection
        // types.
        Object value = JSPUtils.getParameter(request, name);
        String[] values = JSPUtils.getParameterValues(request, name);
        // si la valeur est le "NULL" spécial, retourne une valeur vide.
        if (!paramType.getName().equals("java.lang.String")) {
            // String parameters keep the raw value. For boolean, only "true" or "on" (the value a
            // checked HTML checkbox sends) gives TRUE; any other text gives FALSE.
            if (paramType.getName().equals("boolean") || paramType.getName().equals("java.lang.Boolean")) {
                value = value.equals(Boolean.TRUE.toString()) || value.equals("true") || value.equals("on") ? Boolean.TRUE
                        : Boolean.FALSE;
            }
            // array
            else if (paramType.equals(Vector.class)) {
                // Vector is tested before List because it implements List; values keep their order
                // and "NULL" entries become "", so [a, NULL, b] gives [a, "", b].
                value = new Vector<Object>();
                for (int i = 0; i < values.length; i++) {
                    ((Vector<Object>) value).addElement(NULL_VALUE.equals(values[i]) ? "" : values[i]);
                }
            } else if (List.class.isAssignableFrom(paramType)) {
                // Every other List type, ArrayList included, receives an ArrayList.
                value = new ArrayList<Object>();
                for (int i = 0; i < values.length; i++) {
                    ((ArrayList<Object>) value).add(NULL_VALUE.equals(values[i]) ? "" : values[i]);
                }
            } else if (Set.class.isAssignableFrom(paramType)) {
                // Set types receive a TreeSet, so values come back sorted and duplicates collapse:
                // [b, a, b] gives [a, b].
                value = new TreeSet<Object>();
                for (int i = 0; i < values.length; i++) {
                    ((TreeSet<Object>) value).add(NULL_VALUE.equals(values[i]) ? "" : values[i]);
                }
            } else if (Collection.class.isAssignableFrom(paramType)) {
                // Remaining Collection types, Collection itself included, receive an ArrayList.
                value = new ArrayList<Object>();
                for (int i = 0; i < values.length; i++) {
                    ((ArrayList<Object>) value).add(NULL_VALUE.equals(values[i]) ? "" : values[i]);
                }
            } else if (paramType.getName().equals("int") || paramType.equals(Integer.class)) {
                // Numeric parsing throws NumberFormatException on empty or non-numeric text such
                // as "" or "12a"; being an IllegalArgumentException, it reaches populate's
                // IllegalArgumentException handler.
                value = Integer.valueOf((String) value);
            } else if (paramType.getName().equals("long") || paramType.equals(Long.class)) {
                value = Long.valueOf((String) value);
            } else if (paramType.getName().equals("short") || paramType.equals(Short.class)) {
                value = Short.valueOf((String) value);
            } else if (paramType.getName().equals("double") || paramType.equals(Double.class)) {
                value = Double.valueOf((String) value);
            } else if (paramType.getName().equals("float") || paramType.equals(Float.class)) {
                value = Float.valueOf((String) value);
            } else if (paramType.equals(BigDecimal.class)) {
                value = new BigDecimal((String) value);
            } else if (paramType.equals(BigInteger.class)) {
                value = new BigInteger((String) value);
            } else if (paramType.getName().equals("byte")) {
                value = Byte.valueOf((String) value);
            } else if (paramType.getName().equals("char")) {
                // Only the first character is kept ("yes" gives 'y'); an empty value throws
                // StringIndexOutOfBoundsException.
                value = Character.valueOf(((String) value).charAt(0));
            }
        }
        // Types that match no branch, such as java.util.Date, return the raw parameter value.
        return value;
    }

    /**
     * Retourne la valeur du champs donné.
     * <p>
     * La valeur retournée est conforme au type du champs donné. Dans le cas d'un objet de même type que String, il peut
     * y avoir valeur vide ("").
     * </p>
     * 
     * @param request
     *            la requete http
     * @param name
     *            le nom du champs à rechercher dans la requete
     * @param toInvokeMethod
     *            la methode à invoker. Ses paramètres sont récupérés afin de déterminer la valeur à retourner
     * @return la valeur du champs donné. La valeur retournée est conforme au type du champs donné. Dans le cas d'un
     *         objet de même type que String, il peut y avoir valeur vide ("").
     * @throws IllegalArgumentException
     *             si la méthode n'a pas exactement un paramètre
     */
    private static Object getValue(HttpServletRequest request, String name, Method toInvokeMethod) {
        Class<?>[] paramTypes = toInvokeMethod.getParameterTypes();

        // tryToGetToInvokeMethod prefers a no-argument method of the name, so a setter found that
        // way is rejected here with IllegalArgumentException.
        if (paramTypes.length != 1) {
            throw new IllegalArgumentException("Les paramètres de la methode " + toInvokeMethod.getName()
                    + " de mise à jour du champs " + name + " sont invalides!");
        }

        // When JSPUtils.getParameter gives null, the parameter type's default is used; otherwise
        // the text is converted to that type.
        return JSPUtils.getParameter(request, name) != null ? getValue(request, name, paramTypes[0])
                : getDefaultValue(paramTypes[0]);
    }

    /**
     * Méthode qui tente à mettre à jour tous les champs de l'objet "bean" passé en paramètre. Pour cela, les méthodes
     * d'accès correspondant doivent être présentes dans l'objet avec le préfixe <i>set </i>.
     * <p>
     * Exemple de déclaration de méthode :<br>
     * 
     * <pre>
     *      
     *      public void setIdBq (String idBq) {
     *             stv40DetailAff.setIdBq(idBq);
     *      }
     *      
     * </pre>
     * 
     * </p>
     * <p>
     * C'est nécessaire pour pouvoir utiliser dans le code <i> this.selectedProduct.setId(id);</i>
     * </p>
     * 
     * @see org.apache.commons.beanutils.BeanUtils
     * @param request
     *            la requete http
     * @param bean
     *            l'objet sur lequel la méthode est à invoquer
     * @throws IllegalAccessException
     *             See java.lang.reflect.Method
     * @throws InvocationTargetException
     *             See java.lang.reflect.Method
     */
    public static void populate(HttpServletRequest request, Object bean) throws IllegalAccessException,
            InvocationTargetException {
        Enumeration<?> paramsNames = request.getParameterNames();
        while (paramsNames.hasMoreElements()) {
            try {
                // Every request parameter name is treated as a property path, so a parameter
                // "aff.idBq" calls setIdBq on the object returned by getAff().
                String name = (String) paramsNames.nextElement();
                setProperty(request, name, bean);
            } catch (SecurityException e) {
                // SecurityException, IllegalArgumentException (bad number formats and argument
                // mismatches in invoke included) and NoSuchMethodException go to JadeCodingUtil,
                // and the loop then takes the next parameter; IllegalAccessException and
                // InvocationTargetException propagate, leaving earlier parameters already applied.
                JadeCodingUtil.assertNotAccessible(BrisarenJSPBeanUtil.class, "populate()", e.toString());
            } catch (IllegalArgumentException e) {
                JadeCodingUtil.assertNotAccessible(BrisarenJSPBeanUtil.class, "populate()", e.toString());
            } catch (NoSuchMethodException e) {
                // cette exception ne peut pas être recoupée autrement
                JadeCodingUtil.catchException(BrisarenJSPBeanUtil.class, "populate()", e);
            }
        }
    }

    /**
     * Méthode pour définir la valeur de la methode d'accès correspondant à <b>name </b> du préfix <i>set </i>.
     * <p>
     * Exemple de déclaration de méthode :<br>
     * 
     * <pre>
     *              
     *              public void setIdBq (String idBq) {
     *                     stv40DetailAff.setIdBq(idBq);
     *              }
     * 
     * </pre>
     * 
     * </p>
     * Le nom du champs ne doit pas contenir le préfix (get, set).
     * <p>
     * Le nom de la méthode à invoquer peut contenir un chemin (ex. "demandeCAnotAff.aff.caissePrincipale").
     * </p>
     * <p>
     * C'est nécessaire pour pouvoir utiliser dans le code comme method d'accès <i> this.selectedProduct.setId(id);</i>
     * </p>
     * 
     * @see org.apache.commons.beanutils.BeanUtils
     * @param request
     *            la requete http
     * @param name
     *            le nom du champs à rechercher dans la requete
     * @param bean
     *            bean auquel la mise à jour est à effectuer
     * @throws SecurityException
     *             See java.lang.Class.
     * @throws IllegalArgumentException
     *             See java.lang.reflect.Method
     * @throws NoSuchMethodException
     *             Si la méthode donnée est introuvable
     * @throws IllegalAccessException
     *             See java.lang.reflect.Method
     * @throws InvocationTargetException
     *             See java.lang.reflect.Method
     */
    public static void setProperty(HttpServletRequest request, String name, Object bean) throws SecurityException,
            IllegalArgumentException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {

        // Intermediate segments are read with getters even though the last one is written: "a.b.c"
        // sets c on the object that getB() returns from getA()'s result.
        Object invokedObject = getInvokedObject("get", name, bean);
        if (invokedObject != null) {
            Method toInvokeMethod = getToInvokeMethod("set", name, invokedObject.getClass());
            if (toInvokeMethod != null) {
                // getValue is evaluated before invoke, so a conversion failure stops the call
                // before the setter runs.
                toInvokeMethod.invoke(invokedObject, getValue(request, name, toInvokeMethod));
            }
        }
    }

    /**
     * Méthode pour définir la valeur de la methode d'accès correspondant à <b>name </b> du préfix <i>set </i>.
     * <p>
     * Exemple de déclaration de méthode :<br>
     * <code>
     * <pre>
     * public void setIdBq (String idBq) {
     *        stv40DetailAff.setIdBq(idBq);
     * }
     * </pre>
     * </code>
     * </p>
     * Le nom du champs ne doit pas contenir le préfix (get, set).
     * <p>
     * Le nom de la méthode à invoquer peut contenir un chemin (ex. "demandeCAnotAff.aff.caissePrincipale").
     * </p>
     * <p>
     * C'est nécessaire pour pouvoir utiliser dans le code comme method d'accès <i> this.selectedProduct.setId(id);</i>
     * </p>
     * 
     * @see org.apache.commons.beanutils.BeanUtils
     * @param name
     *            le nom du champs à rechercher dans la requete
     * @param value
     *            la valeur du champs à rechercher dans la requete
     * @param bean
     *            bean auquel la mise à jour est à effectuer
     * @throws SecurityException
     *             See java.lang.Class.
     * @throws IllegalArgumentException
     *             See java.lang.reflect.Method
     * @throws NoSuchMethodException
     *             Si la méthode donnée est introuvable
     * @throws IllegalAccessException
     *             See java.lang.reflect.Method
     * @throws InvocationTargetException
     *             See java.lang.reflect.Method
     */
    public static void setProperty(String name, Object value, Object bean) throws SecurityException,
            IllegalArgumentException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {

        Object invokedObject = getInvokedObject("get", name, bean);
        if (invokedObject != null) {
            Method toInvokeMethod = getToInvokeMethod("set", name, invokedObject.getClass());
            if (toInvokeMethod != null) {
                // The value is passed without conversion, and the overload was chosen by the fixed
                // type order rather than by the value's type, so the value must fit that parameter
                // or invoke throws IllegalArgumentException.
                toInvokeMethod.invoke(invokedObject, value);
            }
        }
    }

    /**
     * Essaie de récupérer la méthode nommée {@code methodName} à invoquer parmis une liste de type possible (String,
     * Boolean, boolean, int, int, long, double, short,...).
     * 
     * @param methodName
     *            le nom de la méthode à récupérer
     * @param toInvokeClass
     *            la classe 'cible'
     * @return la méthode à retourner ou null si elle n'a pas été trouvée
     * @throws SecurityException
     *             See java.lang.Class.
     */
    private static Method tryToGetToInvokeMethod(String methodName, Class<?> toInvokeClass) throws SecurityException {
        Method toInvokeMethod = null;
        // Dans le cas où il n'y a pas de parametre
        try {
            // A no-argument method of this name wins over every one-argument overload.
            toInvokeMethod = toInvokeClass.getMethod(methodName);
        }
        // si la méthode comporte un paramètre, récupère le type de ce paramètre
        catch (NoSuchMethodException nsme1) {
            // List order decides between overloads: a class with setX(String) and setX(int) yields
            // setX(String). getMethod matches parameter types exactly, so a setX(Object) or a
            // custom parameter type is never found.
            Class<?>[] attributClasses = { String.class, Boolean.class, boolean.class, Collection.class, Vector.class,
                    ArrayList.class, List.class, Integer.class, int.class, Long.class, long.class, Double.class,
                    double.class, Float.class, float.class, Short.class, short.class, BigDecimal.class,
                    BigInteger.class, char.class };
            // teste dans cet intervalle à notre disposition
            for (int i = 0; i < attributClasses.length; i++) {
                try {
                    toInvokeMethod = toInvokeClass.getMethod(methodName, attributClasses[i]);
                    return toInvokeMethod;
                } catch (NoSuchMethodException nsme2) {
                    // Each miss goes to JadeCodingUtil before the next candidate type is tried.
                    JadeCodingUtil.catchException(BrisarenJSPBeanUtil.class, "tryToGetToInvokeMethod()", nsme2);
                }
            }
        }
        // Holds the no-argument method, or null when every candidate missed.
        return toInvokeMethod;
    }

    /**
     * Constructor permettant d'empecher l'instanciation de cette class
     */
    private BrisarenJSPBeanUtil() {
    }
}

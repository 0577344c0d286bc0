/*
 * Provides static helpers for servlets and JSPs: reading request parameters, storing and fetching
 * the view bean under REQUEST_ATTR_VIEWBEAN, and filling a bean from request parameters through
 * its public one-argument setters. createAndPopulateViewBean chains these steps: it clears any
 * previous view bean, instantiates the class, runs populate and stores the result in the request.
 * Every method that touches the request begins JadeProtectedMode when the caller is not already in
 * it and ends it in a finally block. Nested helper calls therefore leave the mode to the outermost
 * caller, and it is ended even when a call throws.
 */
package brisaren.jade.web;

import brisaren.jade.JadeProtectedMode;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.servlet.http.JadeHttpUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

/**
 * This class offers general methods to help for the Web A good example is the populate() method, which fill a given
 * object from an HTML form (HttpServletRequest)
 * 
 * 
 */
public final class JadeWebUtil {

    /**
     * creates a new viewBean, populates it from the request and stores it in the request
     * 
     * @param request
     *            the HTTP request to use
     * @param cls
     *            the class of the view to create
     * @return the new viewBean
     * @throws Exception
     *             if the request or the class is missing, or if the viewBean cannot be created or populated
     */
    public static Object createAndPopulateViewBean(HttpServletRequest request, Class cls) throws Exception {
        // The nested populate and setViewBean calls see protected mode already active, so only
        // this method's finally block ends it.
        boolean protectedMode = JadeProtectedMode.isInProtectedMode();

        if (!protectedMode) {
            // no protected mode, start it to allow access to protected
            // functions
            JadeProtectedMode.begin();
        }

        try {
            // Both argument checks run inside the try, so protected mode is ended even when they
            // throw.
            if (request == null) {
                throw new Exception("Missing HTTP request");
            }
            // cls needs an accessible no-argument constructor, because the instance is created
            // with Class.newInstance. Exceptions from creating or populating the bean propagate to
            // the caller.
            if (cls == null) {
                throw new Exception("Missing class name");
            }

            // first remove any existing view from the request
            JadeHttpUtil.removeViewBean(request);

            // create a new instance of the view
            Object obj = cls.newInstance();
            // populate it
            populate(request, obj);
            // store it in the request
            setViewBean(request, obj);

            return obj;
        } finally {
            if (!protectedMode) {
                // end the protected mode
                JadeProtectedMode.end();
            }
        }
    }

    /**
     * Helper to get the value of a single request parameter This value is protected, as the access is made from the
     * web. typically called from the web layer, when a servlet or a jsp does not call the populate() method and still
     * wanting to access the request parameters. <br>
     * This method is the same as the ServletRequest getParameter()
     * <p>
     * <b> WARNING : </b>to allow a smooth integration we keep here the same method names as in the
     * ServletRequest.getParameter() to avoid any confusion.
     * </p>
     * 
     * @param request
     *            the HTTP request to use
     * @param name
     *            the name of the parameter to get
     * 
     * @return the value of the parameter, as per ServletRequest.getParameter()
     */
    public static String getParameter(HttpServletRequest request, String name) {
        boolean protectedMode = JadeProtectedMode.isInProtectedMode();

        if (!protectedMode) {
            // no protected mode, start it to allow access to
            // protected functions
            JadeProtectedMode.begin();
        }

        try {
            // Returns null for a missing parameter and only the first value when several were
            // sent, exactly as the servlet API does.
            return request.getParameter(name);
        } finally {
            if (!protectedMode) {
                // end the protected mode
                JadeProtectedMode.end();
            }
        }
    }

    /**
     * Helper to get the values of a single request parameter This value is protected, as the access is made from the
     * web. typically called from the web layer, when a servlet or a jsp does not call the populate() method and still
     * wanting to access the request parameters. <br>
     * This method is the same as the ServletRequest getParameterValues()
     * <p>
     * <b> WARNING : </b>to allow a smooth integration we keep here the same method names as in the
     * ServletRequest.getParameterValues() to avoid any confusion.
     * </p>
     * 
     * @param request
     *            the HTTP request to use
     * @param name
     *            the name of the parameter to get
     * 
     * @return the values of the parameter, as per ServletRequest.getParameterValues()
     */
    public static String[] getParameterValues(HttpServletRequest request, String name) {
        boolean protectedMode = JadeProtectedMode.isInProtectedMode();

        if (!protectedMode) {
            // no protected mode, start it to allow access to
            // protected functions
            JadeProtectedMode.begin();
        }

        try {
            // Returns null when the parameter is absent, otherwise one array entry per submitted
            // value. For example, id=1 and id=2 give an array holding 1 and 2.
            return request.getParameterValues(name);
        } finally {
            if (!protectedMode) {
                // end the protected mode
                JadeProtectedMode.end();
            }
        }
    }

    /**
     * gets the Servlet name defined by the servletclass. If not found, returns the default value
     * 
     * @param servletClass
     *            class of the servlet
     * @param defaultInstanceName
     *            name to use if no servlets found
     * 
     * @return the name of the instance or defaultInstanceName if no servlet instance is found
     */
    public static String getServletInstanceName(Class servletClass, String defaultInstanceName) {
        String result = JadeHttpUtil.getServletInstanceName(servletClass);
        // A blank name, not only a null one, makes the default value win.
        if (JadeStringUtil.isBlank(result)) {
            return defaultInstanceName;
        } else {
            return result;
        }
    }

    /**
     * get a viewBean from the request
     * 
     * @param request
     *            the HTTP request to use
     * @return the viewBean found in the request. returns null if no view is found in the request
     */
    public static Object getViewBean(HttpServletRequest request) {
        boolean protectedMode = JadeProtectedMode.isInProtectedMode();

        if (!protectedMode) {
            // no protected mode, start it to allow access to protected
            // functions
            JadeProtectedMode.begin();
        }
        try {
            // Returns whatever was last stored under REQUEST_ATTR_VIEWBEAN, typed as Object, so
            // callers must cast it.
            return request.getAttribute(JadeHttpNames.REQUEST_ATTR_VIEWBEAN);
        } finally {
            if (!protectedMode) {
                // end the protected mode
                JadeProtectedMode.end();
            }
        }
    }

    /**
     * Populates a Java Bean or ViewBean from an HTML Form (HttpServletRequest). <br>
     * The Form and Java Bean must respect the typing convention correctly: <br>
     * Field name <---> setXXXXX(..). <br>
     * For the mapping, the part XXXX of the set methods is mapped on the Form. The maping is done on the basis of the
     * field names (XXXXX) with first letter turned to lower case <br>
     * Supported field types: String, int, long, short, double, float, byte, char, boolean / Boolean, ArrayList / List /
     * Collection, Vector <br>
     * 
     * @param request
     *            the HTTP request ( HTML Form )
     * @param obj
     *            the ViewBean Object
     */
    public static void populate(ServletRequest request, Object obj) throws InvocationTargetException,
            IllegalAccessException {
        boolean protectedMode = JadeProtectedMode.isInProtectedMode();
        if (!protectedMode) {
            // no protected mode, start it to allow access to protected
            // functions
            JadeProtectedMode.begin();
        }
        try {
            Method method = null;
            String paramName = null;
            String paramValue = null;
            String first = null;
            Class paramType = null;
            Object[] args = new Object[1];

            // traverse public methods of the given object
            Method[] methods = obj.getClass().getMethods();
            // getMethods lists public methods, inherited ones included, so setters declared in
            // superclasses are filled too. The JVM does not fix the order in which they are
            // visited.
            for (int i = 0; i < methods.length; i++) {
                // args is reused for every method, so it is cleared first. Otherwise, a branch
                // that sets nothing would pass the previous setter's value to this one.
                args[0] = null;
                method = methods[i];
                // method name must be set + first letter of field in Upper Case
                if ((method.getName().length() > 3) && (method.getName().startsWith("set"))
                        && (method.getParameterTypes().length == 1)) {
                    // method has only one argument
                    paramType = method.getParameterTypes()[0];
                    // build the corresponding parameter "name" from method
                    // (LoginPassWord => loginPassWord)
                    first = method.getName().substring(3, 4).toLowerCase();
                    // Only the first letter after set is lowered. For example, setLoginPassWord
                    // maps to parameter loginPassWord, and setURL maps to uRL.
                    paramName = first + method.getName().substring(4);
                    // search the corresponding parameter value in the request
                    paramValue = request.getParameter(paramName);
                    // The literal text null counts as no value, so no setter ever receives that
                    // string.
                    if ((paramValue != null) && paramValue.equals("null")) {
                        paramValue = null;
                    }
                    // Empty strings reach only String setters; for every other type they count as
                    // missing. Numeric and char setters are then skipped instead of failing to
                    // parse, while boolean setters receive false.
                    if ((paramValue != null) && (paramValue.length() == 0) && !paramType.equals(String.class)) {
                        paramValue = null;
                    }

                    // convert to the appropriate type in the instance
                    if (paramType.equals(int.class)) {
                        if (paramValue != null) {
                            // valueOf throws NumberFormatException on text such as 12a. It is not
                            // caught, so populate stops, and setters already called keep their
                            // values.
                            args[0] = Integer.valueOf(paramValue);
                        }
                    } else if (paramType.equals(long.class)) {
                        if (paramValue != null) {
                            args[0] = Long.valueOf(paramValue);
                        }
                    } else if (paramType.equals(short.class)) {
                        if (paramValue != null) {
                            args[0] = Short.valueOf(paramValue);
                        }
                    } else if (paramType.equals(double.class)) {
                        if (paramValue != null) {
                            args[0] = Double.valueOf(paramValue);
                        }
                    } else if (paramType.equals(float.class)) {
                        if (paramValue != null) {
                            args[0] = Float.valueOf(paramValue);
                        }
                    } else if (paramType.equals(byte.class)) {
                        if (paramValue != null) {
                            args[0] = Byte.valueOf(paramValue);
                        }
                    } else if (paramType.equals(char.class)) {
                        if (paramValue != null) {
                            // Only the first character is kept: yes sets 'y'.
                            args[0] = paramValue.charAt(0);
                        }
                    } else if (paramType.equals(boolean.class) || paramType.equals(Boolean.class)) {
                        // CheckBox : "on" means that the box is checked =>
                        // true
                        if ((paramValue != null) && (paramValue.equals("on") || paramValue.equals("true"))) {
                            // Only on or true, matched case-sensitively, give true. Any other
                            // value, and a missing parameter, still call the setter with false, so
                            // a boolean field is always overwritten.
                            args[0] = Boolean.TRUE;
                        } else {
                            args[0] = Boolean.FALSE;
                        }
                    } else if (paramType.equals(String.class)) {
                        // An absent String parameter leaves the argument null and the setter is
                        // skipped, but an empty string is passed through.
                        args[0] = paramValue;
                    } else if (paramType.equals(Vector.class)) {
                        // Collection setters receive every submitted value, not only the first. A
                        // missing parameter leaves the argument null, so the setter is skipped.
                        String[] tempArr = request.getParameterValues(paramName);
                        Vector paramVect = null;
                        if (tempArr != null) {
                            paramVect = new Vector();
                            for (int count = 0; count < tempArr.length; count++) {
                                paramVect.addElement(tempArr[count]);
                            }
                        }
                        args[0] = paramVect;
                    } else if (paramType.equals(ArrayList.class) || paramType.equals(List.class)
                            || paramType.equals(Collection.class)) {
                        // List and Collection setters receive an ArrayList built the same way as
                        // the Vector above.
                        String[] tempArr = request.getParameterValues(paramName);
                        ArrayList paramVect = null;
                        if (tempArr != null) {
                            paramVect = new ArrayList();
                            for (int count = 0; count < tempArr.length; count++) {
                                paramVect.add(tempArr[count]);
                            }
                        }
                        args[0] = paramVect;
                    } else {
                        // Unknown field type, no mapping possible
                        args[0] = null;
                    }
                    // A null argument means no usable value or an unsupported type, so setters are
                    // never called with null. An exception thrown inside a setter is wrapped in
                    // InvocationTargetException.
                    if (args[0] != null) {
                        // invoke the setter method on the instance with the
                        // parameter
                        method.invoke(obj, args);
                    }
                }
            }

        } finally {
            if (!protectedMode) {
                // end the protected mode
                JadeProtectedMode.end();
            }
        }
    }

    /**
     * sets a viewBean into the request
     * 
     * @param request
     *            the HTTP request to use
     * @param viewBean
     *            the viewBean to store
     */
    public static void setViewBean(HttpServletRequest request, Object viewBean) {
        boolean protectedMode = JadeProtectedMode.isInProtectedMode();

        if (!protectedMode) {
            // no protected mode, start it to allow access to
            // protected functions
            JadeProtectedMode.begin();
        }

        try {
            // Replaces any bean already stored under this key. Under the servlet API, storing null
            // removes the attribute.
            request.setAttribute(JadeHttpNames.REQUEST_ATTR_VIEWBEAN, viewBean);
        } finally {
            if (!protectedMode) {
                // end the protected mode
                JadeProtectedMode.end();
            }
        }
    }

    /**
     * private constructor, the class only has static methods
     */
    private JadeWebUtil() {
        super();
    }

}

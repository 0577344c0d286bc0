/*
 * Runs a widget search by reflection and then exposes the resulting model's rows, page size,
 * offset and total count. The search calls either a named method on a service class or a named
 * manager class. Callers first fill the string settings through the setters: service class and
 * method, parameters, criteria, constants, cursor, search text and session. They then call
 * invokMethodForLister or invokMethodForAfficher. invokMethod either turns the parameter string
 * into arguments and invokes the method directly, or builds an empty model, fills it through
 * String setters and runs it through the service or through the manager's reload. The result is
 * kept in searchModel, which every read accessor then inspects.
 */
package brisaren.framework.servlets.widget;

import com.google.gson.Gson;

import brisaren.globall.api.BISession;
import brisaren.globall.db.BManager;
import brisaren.globall.db.BSession;
import brisaren.jade.client.util.JadeNumericUtil;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.persistence.model.JadeAbstractSearchModel;
import brisaren.jade.service.provider.JadeApplicationServiceLocator;
import brisaren.jade.service.provider.application.JadeApplicationService;
import brisaren.jade.service.provider.application.util.JadeApplicationServiceNotAvailableException;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JadeApplicationServiceReflection {

    /**
     * Every field is transient, so Java serialization and Gson's default settings skip the whole
     * state of this object.
     */
    private transient String criterias = null;
    private transient String cstCriterias = null;
    private transient String cursor = null;
    private transient boolean forceParametres = false;
    private transient boolean isAfficher = false;
    private transient String managerClassName = null;
    private transient String modelReturnVariables = null;
    /**
     * Page number as text, read out of the cursor by initSearchModel; the search paths multiply it
     * by the page size to get the first row.
     */
    private transient String offset;
    private transient String parametres = null;
    /**
     * Holds the model being prepared, then the search or invocation result; the accessors below
     * need it non-null and treat only search models and managers as results.
     */
    private transient Object searchModel = null;
    private transient String searchText = null;
    private transient Class serviceClass = null;
    private transient String serviceClassName = null;
    private transient String serviceMethodName = null;
    /**
     * Resolved again at the start of every invokMethod; null when the service class or method name
     * is empty, which sends invokObject to the manager class instead.
     */
    private transient Method serviceMethodToInvoke = null;
    private transient BISession session = null;
    private transient String tocken = null;
    /**
     * Written only by the two search paths and only while isAfficher is false; the
     * direct-parameter path leaves it unchanged.
     */
    private transient int totalCount = 0;

    /**
     * Fills the manager, then reloads it from row offset × container size, or from row 1 when the
     * offset is missing, not an integer or "0"; with a container size of 20, offset "3" gives
     * reload(60).
     */
    private void executSearchForManager(final Object searchModel) throws Exception {
        int offsetValue = 1;
        BManager manager = null;

        // Must come before the offset arithmetic, because initSearchModel is what reads offset out
        // of the cursor.
        initSearchModel(searchModel);

        if (JadeNumericUtil.isInteger(offset) && !"0".equals(offset)) {
            offsetValue = Integer.parseInt(offset) * ((BManager) searchModel).getContainerSize();
        }

        manager = (BManager) searchModel;
        // The stored session is cast to BSession here, so only that kind of session can drive a
        // manager search.
        manager.setSession((BSession) getSession());
        manager.reload(offsetValue);

        this.searchModel = manager;

        if (!isAfficher) {
            totalCount = ((BManager) searchModel).getCount();
        }
    }

    /**
     * Fills a search model and hands it to the service method, whose single argument type must fit
     * the declared return type; the model the service returns replaces searchModel.
     */
    private void executSearchForService(final Object newSearchModel) throws Exception {
        JadeApplicationService service = null;

        searchModel = newSearchModel;

        initSearchModel(searchModel);

        // Anything that is not a search model stays as the filled but unsearched searchModel.
        if (isClassExtendsByJadeAbstractSearchModel(searchModel)) {
            if (serviceMethodToInvoke.getParameterTypes().length != 1) {
                throw new Exception("Brisaren Widget System, the method (" + serviceMethodName + ") of the service ("
                        + serviceClassName + ") doesn't have a unique parameter!");
            } else {
                // The parameter type must be assignable to the return type, so a method that takes
                // and returns the same model class passes.
                if (!serviceMethodToInvoke.getReturnType().isAssignableFrom(serviceMethodToInvoke.getParameterTypes()[0])) {
                    throw new Exception("Brisaren Widget System, the method (" + serviceMethodName + ") of the service ("
                            + serviceClassName + ") doesn't have a parameter that match the return type defined as ("
                            + serviceMethodToInvoke.getReturnType() + ")!");
                } else {
                    // If no service class was resolved, or the locator gives null, the filled
                    // model stays unsearched and totalCount keeps its previous value.
                    if (serviceClass != null) {
                        service = getServiceToInvoke();
                        if ((service != null) && (serviceMethodToInvoke != null)) {
                            searchModel = serviceMethodToInvoke.invoke(service,
                                    new Object[] { searchModel });
                            if (!isAfficher) {
                                totalCount = ((JadeAbstractSearchModel) searchModel).getNbOfResultMatchingQuery();
                            }
                        }
                    }
                }
            }
        }
    }

    public final String getCriterias() {
        return criterias;
    }

    public final String getCstCriterias() {
        return cstCriterias;
    }

    public final String getCursor() {
        return cursor;
    }

    /**
     * Page size: the search model's defined size, the manager's container size, or 0 for any other
     * object.
     */
    public final int getDefinedSearchSize() {
        return isClassExtendsByJadeAbstractSearchModel(searchModel) ? ((JadeAbstractSearchModel) searchModel)
                .getDefinedSearchSize()
                : BManager.class.isAssignableFrom(searchModel.getClass()) ? ((BManager) searchModel)
                        .getContainerSize() : 0;
    }

    public boolean getForceParametres() {
        return forceParametres;
    }

    public final String getManagerClassName() {
        return managerClassName;
    }

    protected final Class getModelClass() throws Exception {
        return isClassExtendsByJadeAbstractSearchModel(searchModel) ? ((JadeAbstractSearchModel) searchModel)
                .whichModelClass() : BManager.class.isAssignableFrom(searchModel.getClass()) ? ((BManager) searchModel)
                .whichModelClass() : null;
    }

    public final String getModelReturnVariables() {
        return modelReturnVariables;
    }

    /**
     * Row at index from the current result, or null when size() is 0 or the model is of neither
     * kind; the index itself is not range-checked here.
     */
    protected final Object getObject(final int index) {
        Object obj = null;

        if (size() > 0) {
            if (isClassExtendsByJadeAbstractSearchModel(searchModel)) {
                obj = ((JadeAbstractSearchModel) searchModel).getSearchResults()[index];
            } else if (BManager.class.isAssignableFrom(searchModel.getClass())) {
                obj = ((BManager) searchModel).getEntity(index);
            }
        }

        return obj;
    }

    /**
     * A manager reloaded for the first page starts at row 1, so its offset 1 is reported as 0 to
     * match search models.
     */
    public final int getOffset() {
        return isClassExtendsByJadeAbstractSearchModel(searchModel) ? ((JadeAbstractSearchModel) searchModel)
                .getOffset()
                : BManager.class.isAssignableFrom(searchModel.getClass()) ? ((1 == ((BManager) searchModel).getOffset()) ? 0
                        : ((BManager) searchModel).getOffset())
                        : 0;
    }

    /**
     * Builds the argument array for serviceMethodToInvoke from parametres, using the first form
     * that fits: bracketed list or map groups, then a JSON object, then a comma-separated scalar
     * list matched to the signature.
     */
    public final Object[] getParametersForInvoke() throws Exception {
        // JSON mode needs a one-parameter method and a string that starts with { and ends with },
        // e.g. {"id":5}.
        Boolean isJson = ((serviceMethodToInvoke.getParameterTypes().length == 1)&&(parametres.indexOf("{")==0) && (parametres.lastIndexOf("}")==(parametres.length()-1)));
        Boolean isArray = false;
        Object[] params = null;

        if (!isJson) {
            // Each [..] group may hold word characters, commas, dots, colons and hyphens: "[a,b]"
            // becomes a List of "a" and "b", "[a:1,b:2]" a Map of a→"1" and b→"2". Each later
            // group replaces params, so only the last group reaches the call.
            Pattern MY_PATTERN = Pattern.compile("\\[([\\w,\\.:\\-]*)\\]");
            Matcher m = MY_PATTERN.matcher(parametres);
            while (m.find()) {

                isArray = true;
                String s = m.group(1);

                String type = "list";
                // A colon inside the group switches the whole group to map mode, so one group
                // never mixes list and map entries.
                if (JadeStringUtil.indexOf(s, ":") > 0) {
                    type = "map";
                }

                List<Object> arr = new ArrayList<Object>();
                Map<Object, Object> map = new HashMap<Object, Object>();
                StringTokenizer strValue = new StringTokenizer(s, ",");
                while (strValue.hasMoreTokens()) {
                    String currentST = strValue.nextToken();
                    if ("list".equals(type)) {
                        arr.add(currentST);
                    } else {
                        List mapVal = JadeStringUtil.split(currentST, ":");
                        String val = "", key = "";
                        try {

                            key = JadeStringUtil.removeChar(mapVal.get(0).toString(), ':');
                            val = JadeStringUtil.removeChar(mapVal.get(1).toString(), ',');

                        } catch (IndexOutOfBoundsException e) {
                            val = "0";
                        }
                        map.put(key, val);
                    }
                }

                params = new Object[1];
                if ("list".equals(type)) {
                    params[0] = arr;
                } else {
                    params[0] = map;
                }
            }
        }
        // Once any bracket group matched, the JSON and scalar branches are both skipped.
        if (!isArray) {
            if (isJson) {
                params = new Object[1];
                params[0] = parametres;
                // A String parameter receives the JSON text as is; any other type is parsed by
                // Gson into that type.
                if (!String.class.isAssignableFrom(serviceMethodToInvoke.getParameterTypes()[0])) {
                    Gson gson = new Gson();
                    params[0] = gson.fromJson(parametres, serviceMethodToInvoke.getParameterTypes()[0]);
                }
            } else {
                // Scalar mode: "12,true,abc" for a method (int, boolean, String) gives 12,
                // Boolean.TRUE and "abc". The token count must equal the parameter count, and
                // StringTokenizer drops empty tokens, so "a,,b" counts as two.
                StringTokenizer ST = new StringTokenizer(parametres, ",");
                params = new Object[ST.countTokens()];
                int i = 0;
                Class<?>[] signatureParameters = serviceMethodToInvoke.getParameterTypes();
                if (signatureParameters.length != params.length) {
                    throw new Exception("The parmeters done and the signature of the methode are not same -> "
                            + parametres);
                }
                while (ST.hasMoreTokens()) {
                    String currentST = ST.nextToken();
                    // A true/false token aimed at a parameter that cannot take a Boolean leaves
                    // that argument null rather than passing the text.
                    if ("true".equals(currentST) || "false".equals(currentST)) {
                        if ((signatureParameters[i].isPrimitive() && (signatureParameters[i] == boolean.class))
                                || (signatureParameters[i].isInstance(Boolean.TRUE))) {
                            params[i] = Boolean.parseBoolean(currentST);
                        }
                    } else if (JadeNumericUtil.isInteger(currentST)
                            && ((signatureParameters[i] == int.class) || signatureParameters[i].isInstance(1))) {
                        params[i] = Integer.parseInt(currentST);
                    } else if (JadeNumericUtil.isNumeric(currentST)
                            && ((signatureParameters[i] == double.class) || signatureParameters[i].isInstance(new Double(1)))) {
                        params[i] = Double.parseDouble(currentST);
                    } else {
                        params[i] = currentST;
                    }
                    i++;
                }
            }
        }

        return params;
    }

    public final String getParametres() {
        return parametres;
    }

    public final Object getSearchModel() {
        return searchModel;
    }

    public final String getSearchText() {
        return searchText;
    }

    public final String getServiceClassName() {
        return serviceClassName;
    }

    public final String getServiceMethodName() {
        return serviceMethodName;
    }

    /**
     * Loads serviceClass by name and takes the first public method, inherited ones included, with
     * the wanted name. With overloads, the pick follows getMethods order, which the JDK does not
     * specify. Returns null and leaves serviceClass as it was when either name is empty.
     */
    private Method getServiceMethodToInvoke() throws Exception {
        Class searchModelClass = null;
        Method methodToInvoke = null;

        if (!JadeStringUtil.isEmpty(serviceClassName) && !JadeStringUtil.isEmpty(serviceMethodName)) {
            try {

                serviceClass = Class.forName(serviceClassName);

                for (int i = 0; (i < serviceClass.getMethods().length) && (searchModelClass == null); i++) {
                    if (serviceMethodName.equals(serviceClass.getMethods()[i].getName())) {
                        methodToInvoke = serviceClass.getMethods()[i];
                        // A void method still yields void.class here, which also ends the loop.
                        searchModelClass = methodToInvoke.getReturnType();
                    }
                }

                if (searchModelClass == null) {
                    throw new Exception("Brisaren Widget System, unable to find search model class for the service ("
                            + serviceClassName + ") and for method (" + serviceMethodName + ")!");
                }
            } catch (ClassNotFoundException e) {
                throw new Exception("Brisaren Widget System, the class defined for the service (" + serviceClassName
                        + ") is not in the ClassPath!");
            }
        }

        return methodToInvoke;
    }

    private JadeApplicationService getServiceToInvoke() throws JadeApplicationServiceNotAvailableException {
        return JadeApplicationServiceLocator.getInstance().getServiceImpl(serviceClass);
    }

    public final BISession getSession() {
        return session;
    }

    public String getTocken() {
        return tocken;
    }

    public final int getTotalCount() {
        return totalCount;
    }

    /**
     * forceParametres selects the direct-invoke path even when the parameter string is empty.
     */
    private boolean hasParametres() {
        return !JadeStringUtil.isEmpty(parametres) || forceParametres;
    }

    /**
     * Pushes three inputs into the model through String setters: searchText values paired in order
     * with the criterias names, fixed name=value pairs from cstCriterias, and page size and page
     * number from cursor. E.g. criterias "name, city" with searchText "Bob,Paris" calls
     * setName("Bob") and setCity("Paris"). A blank value is skipped but still uses up its name.
     */
    private void initSearchModel(final Object searchModel) throws Exception {
        String currentValue = null;
        // Comma and space both separate names here; criterias and cstCriterias must be non-null,
        // since StringTokenizer cannot take a null string.
        StringTokenizer variablesTokenizer = new StringTokenizer(criterias, ", ");

        while (variablesTokenizer.hasMoreTokens() && !JadeStringUtil.isEmpty(searchText)) {
            currentValue = searchText;

            if (searchText.indexOf(',') > -1) {
                currentValue = searchText.substring(0, searchText.indexOf(','));
                // searchText is consumed as values are taken, so a later call on the same object
                // sees only what is left.
                searchText = searchText.substring(searchText.indexOf(',') + 1);
            } else {
                searchText = "";
            }

            String currentParam = variablesTokenizer.nextToken();

            if (!JadeStringUtil.isEmpty(currentValue.trim())) {
                setParam(searchModel, currentParam, currentValue.trim());
            }
        }

        StringTokenizer cstes = new StringTokenizer(cstCriterias, ",");
        String currentCst = null;

        while (cstes.hasMoreTokens()) {
            currentCst = cstes.nextToken();
            // Entries without '=' are ignored; the value is everything after the first '=', so
            // "a=b=c" sets a to "b=c".
            if (currentCst.indexOf('=') > -1) {
                setParam(searchModel, currentCst.substring(0, currentCst.indexOf('=')), currentCst.substring(currentCst
                        .indexOf('=') + 1));
            }
        }

        // Cursor is "size,page" and any further tokens are dropped. With "20,3" a search model
        // gets size 20 and offset 60, while a manager gets size 20 and has its offset applied
        // later in executSearchForManager.
        if (!JadeStringUtil.isEmpty(cursor)) {
            String _searchSize = null;
            // Cleared so an offset from an earlier call does not carry over; a cursor without a
            // second token ends up with "0".
            offset = null;

            StringTokenizer cursorTokenizer = new StringTokenizer(cursor, ",");

            while (cursorTokenizer.hasMoreTokens()) {
                if (_searchSize == null) {
                    _searchSize = cursorTokenizer.nextToken();
                } else {
                    if (offset == null) {
                        offset = cursorTokenizer.nextToken();
                    }
                }
            }

            if ((_searchSize != null) && JadeNumericUtil.isInteger(_searchSize)) {
                if (isClassExtendsByJadeAbstractSearchModel(searchModel)) {
                    ((JadeAbstractSearchModel) searchModel).setDefinedSearchSize(Integer.parseInt(_searchSize));
                } else if (BManager.class.isAssignableFrom(searchModel.getClass())) {
                    ((BManager) searchModel).changeManagerSize(Integer.parseInt(_searchSize));
                }
            }

            if (offset == null) {
                offset = "0";
            }

            if (JadeNumericUtil.isInteger(offset) && isClassExtendsByJadeAbstractSearchModel(searchModel)) {
                ((JadeAbstractSearchModel) searchModel).setOffset(Integer.parseInt(offset)
                        * ((JadeAbstractSearchModel) searchModel).getDefinedSearchSize());
            }
        }
    }

    private void invokMethod() throws Exception {
        serviceMethodToInvoke = getServiceMethodToInvoke();

        if (hasParametres()) {
            Object[] params = getParametersForInvoke();
            // Service interfaces run on the locator's implementation. Other classes are called
            // statically, where reflection ignores the target argument, or else on a fresh
            // no-argument instance.
            if (JadeApplicationService.class.isAssignableFrom(serviceClass)) {
                searchModel = serviceMethodToInvoke.invoke(getServiceToInvoke(), params);
            } else {
                if (Modifier.isStatic(serviceMethodToInvoke.getModifiers())) {
                    searchModel = serviceMethodToInvoke.invoke(serviceClass, params);
                } else {
                    searchModel = serviceMethodToInvoke.invoke(serviceClass.newInstance(), params);
                }
            }
        } else {
            // Without parameters, an empty instance of the method's return type or of the manager
            // class is built and then searched.
            Object obj = invokObject();

            if (isClassExtendsByJadeAbstractSearchModel(obj)) {
                executSearchForService(obj);
            } else if (BManager.class.isAssignableFrom(obj.getClass())) {
                executSearchForManager(obj);
            } else {
                throw new Exception("Unable to execute the reflexion !!. No parameters was founded");
            }
        }
    }

    /**
     * Returns the raw result when parameters were used; otherwise returns the first row of the
     * search, or null when nothing was found.
     */
    public final Object invokMethodForAfficher() throws Exception {
        Object obj = null;
        invokMethod();

        isAfficher = true;

        if (hasParametres()) {
            obj = searchModel;
        } else {
            obj = getObject(0);
        }

        return obj;
    }

    public final Object invokMethodForLister() throws Exception {
        invokMethod();
        isAfficher = false;
        return searchModel;
    }

    /**
     * Builds an empty object of the method's return type. Any type assignable from Float, Object
     * included, gets 0.0f, and a Boolean-compatible type gets true. A List-compatible interface
     * gets an ArrayList, any other interface gets null, and everything else gets a no-argument
     * instance. Without a resolved method, managerClassName is instantiated instead.
     */
    private Object invokObject() throws Exception {
        Object type = null;

        if (serviceMethodToInvoke != null) {
            if (serviceMethodToInvoke.getReturnType().isAssignableFrom(Float.class)) {
                type = new Float(0.0f);
            } else if (serviceMethodToInvoke.getReturnType().isAssignableFrom(Boolean.class)) {
                type = true;
            } else if (serviceMethodToInvoke.getReturnType().isInterface()) {
                if (serviceMethodToInvoke.getReturnType().isAssignableFrom(List.class)) {
                    type = new ArrayList();
                }
            } else {
                type = serviceMethodToInvoke.getReturnType().newInstance();
            }
        } else {

            if (JadeStringUtil.isEmpty(managerClassName)) {
                throw new Exception("Brisaren Widget System, no service or manager defined!");
            } else {
                try {
                    type = Class.forName(managerClassName).newInstance();
                } catch (ClassNotFoundException e) {
                    throw new Exception("Brisaren Widget System, the class defined for the manager (" + managerClassName
                            + ") is not in the ClassPath!");
                }
            }
        }

        return type;
    }

    /**
     * Takes an instance, not a class, so obj must be non-null.
     */
    private boolean isClassExtendsByJadeAbstractSearchModel(final Object obj) {
        return JadeAbstractSearchModel.class.isAssignableFrom(obj.getClass());
    }

    public final void setCriterias(final String criterias) {
        this.criterias = criterias;
    }

    public final void setCstCriterias(final String cstCriterias) {
        this.cstCriterias = cstCriterias;
    }

    public final void setCursor(final String cursor) {
        this.cursor = cursor;
    }

    public void setForceParametres(final boolean forceParametres) {
        this.forceParametres = forceParametres;
    }

    public final void setManagerClassName(final String managerClassName) {
        this.managerClassName = managerClassName;
    }

    public final void setModelReturnVariables(final String modelReturnVariables) {
        this.modelReturnVariables = modelReturnVariables;
    }

    /**
     * Calls the public setter named "set" plus the capitalised variable that takes one String,
     * e.g. "name" → setName(String). Empty names or values are skipped without notice. Any
     * failure, including an exception thrown inside the setter, is reported as a missing method.
     */
    private void setParam(final Object searchModel, final String variable, final String value) throws Exception {
        Method setMethod = null;

        if (JadeStringUtil.isEmpty(variable)) {
            return;
        }

        if (JadeStringUtil.isEmpty(value)) {
            return;
        }

        try {
            setMethod = searchModel.getClass().getMethod(
                    "set" + variable.substring(0, 1).toUpperCase() + variable.substring(1), new Class[] { String.class });
            setMethod.invoke(searchModel, new Object[] { value });
        } catch (Exception e) {
            throw new Exception("Brisaren Widget System, unable to set value on (" + searchModel.getClass().getName()
                    + ") for parameter (" + variable + "), no method defined!");
        }

    }

    public final void setParametres(final String parametres) {
        this.parametres = parametres;
    }

    public final void setSearchModel(final Object searchModel) {
        this.searchModel = searchModel;
    }

    public final void setSearchText(final String searchText) {
        this.searchText = searchText;
    }

    public final void setServiceClassName(final String serviceClassName) {
        this.serviceClassName = serviceClassName;
    }

    public final void setServiceMethodName(final String serviceMethodName) {
        this.serviceMethodName = serviceMethodName;
    }

    public final void setSession(final BISession session) {
        this.session = session;
    }

    public void setTocken(final String tocken) {
        this.tocken = tocken;
    }

    /**
     * Number of rows currently loaded, or 0 for unsupported model types; getObject uses it to
     * guard empty results.
     */
    public final int size() {
        return isClassExtendsByJadeAbstractSearchModel(searchModel) ? ((JadeAbstractSearchModel) searchModel).getSize()
                : BManager.class.isAssignableFrom(searchModel.getClass()) ? ((BManager) searchModel).getSize() : 0;
    }

}

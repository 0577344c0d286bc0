package brisaren.jade.persistence.util;

import brisaren.jade.client.util.JadeNumericUtil;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.common.Jade;
import brisaren.jade.common.JadeCodingUtil;
import brisaren.jade.context.JadeThread;
import brisaren.jade.exception.JadeCloneModelException;
import brisaren.jade.exception.JadePersistenceException;
import brisaren.jade.persistence.JadePersistenceManager;
import brisaren.jade.persistence.model.JadeAbstractModel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Vector;

public final class JadePersistenceUtil {

    private static final String dd_MM_yyFormat = "dd.MM.yy";
    private static final String dd_MM_yyyyFormat = "dd.MM.yyyy";
    private static final String HH_mm_ssFormat = "HH:mm:ss";
    private static final String HHmmssFormat = "HHmmss";
    private static final String MM_yyyyFormat = "MM.yyyy";
    private static final String PREFIX_GET = "get";
    private static final String PREFIX_SET = "set";
    public static final String SPY_FIELDNAME = "PSPY";
    public static final String SPY_FIELDNAME_CREATION = "CSPY";

    private static final String yyyyMMddFormat = "yyyyMMdd";

    private static final String yyyyMMFormat = "yyyyMM";

    /**
     * Filled lazily by getDbSchema and kept for the life of the class.
     */
    private static String dbSchema = null;

    /**
     * Réalise une copie profonde du modèle passé en paramètre. Ceci afin de faire une duplication des données métier
     * du modèle.
     * Seuls les champs ID et les spies sont vidés.
     * 
     * @param model
     * @return
     * @throws JadeCloneModelException
     */
    public static JadeAbstractModel clone(JadeAbstractModel model) throws JadeCloneModelException {

        // A null model is written as null, read back as null and returned as null.
        JadeAbstractModel newModel = null;

        ObjectOutputStream outputStream = null;
        ObjectInputStream inputStream = null;

        ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
        ByteArrayInputStream arrayInputStream = null;

        // Deep copy through Java serialization, so the model and everything it reaches must be
        // Serializable; otherwise the failure is wrapped in JadeCloneModelException.
        try {
            outputStream = new ObjectOutputStream(arrayOutputStream);
            outputStream.writeObject(model);
            outputStream.flush();

            arrayInputStream = new ByteArrayInputStream(arrayOutputStream.toByteArray());
            inputStream = new ObjectInputStream(arrayInputStream);

            // Ids and spies are cleared on the copy only; the original keeps its own.
            newModel = removeIdsAndSpy((JadeAbstractModel) inputStream.readObject());
        } catch (Exception e) {
            throw new JadeCloneModelException("Unable to clone model (" + model.getClass().getName() + "), reason : "
                    + e.toString(), e);
        } finally {
            // Each stream is closed in its own try so one failure does not stop the rest; closing
            // the byte-array streams has no effect.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                // can't do nothing here
            }
            try {
                if (arrayInputStream != null) {
                    arrayInputStream.close();
                }
            } catch (IOException e) {
                // can't do nothing here
            }
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                // can't do nothing here
            }
            try {
                if (arrayOutputStream != null) {
                    arrayOutputStream.close();
                }
            } catch (IOException e) {
                // can't do nothing here
            }
        }

        return newModel;
    }

    /**
     * Lecture du champ en base de données. Utilisé dans les résultats des requêtes
     * 
     * @param rs
     * @param fieldName
     * @return
     * @throws JadePersistenceException
     */
    public static Boolean dbReadBoolean(ResultSet rs, String fieldName) throws JadePersistenceException {

        Object value = getFieldValue(rs, fieldName);

        // SQL NULL reads as FALSE, never as null.
        if (value == null) {
            return Boolean.FALSE;
        } else if (value instanceof BigDecimal) {
            BigDecimal decimalValue = (BigDecimal) value;
            // si decimalValue = 1, retourne TRUE sinon retourne FALSE
            if (decimalValue.toString().equals("1")) {
                return Boolean.TRUE;
            } else {
                return Boolean.FALSE;
            }
        }
        // Any other column type, such as String or Short, is rejected and the row is dumped in the
        // message.
        throw new JadePersistenceException("The field's type from field '" + fieldName
                + "' is currently not supported (value=" + value + ") in row: " + JadePersistenceUtil.dumpResultSet(rs));
    }

    /**
     * AAAAMM Lecture du champ en base de donnée sous format AAAAMM. Utilisé dans les résultats des requêtes
     * 
     * @param rs
     * @param fieldName
     * @return
     * @throws JadePersistenceException
     */
    public static String dbReadDateAM(ResultSet rs, String fieldName) throws JadePersistenceException {

        Object value = JadePersistenceUtil.getFieldValue(rs, fieldName);

        try {

            // si null ou à zéro, retourner une chaine vide
            if ((value == null) || JadeNumericUtil.isEmptyOrZero(value.toString())) {
                return "";
            }

            // For example 202403 is read as yyyyMM and returned as 03.2024; strict parsing rejects
            // month 13.
            if (value instanceof BigDecimal) {
                Date date = JadePersistenceUtil.newFormatter(JadePersistenceUtil.yyyyMMFormat).parse(
                        ((BigDecimal) value).toString());
                return JadePersistenceUtil.newFormatter(JadePersistenceUtil.MM_yyyyFormat).format(date);
            } else if (value instanceof String) {
                Date date = JadePersistenceUtil.newFormatter(JadePersistenceUtil.yyyyMMFormat).parse((String) value);
                return JadePersistenceUtil.newFormatter(JadePersistenceUtil.MM_yyyyFormat).format(date);
            }
        } catch (ParseException e) {
            throw new JadePersistenceException("Problem to parse date as (mm.yyyy) from field'" + fieldName + "'", e);
        }
        // Reached only for types other than BigDecimal and String.
        throw new JadePersistenceException("The field's type from field '" + fieldName
                + "' is currently not supported (value=" + value + ") in row: " + JadePersistenceUtil.dumpResultSet(rs));
    }

    /**
     * AAAAMMJJ
     * Lecture du champ en base de données. Utilisé dans les résultats des requêtes
     * 
     * @param rs
     * @param fieldName
     * @return
     * @throws JadePersistenceException
     */
    public static String dbReadDateAMJ(ResultSet rs, String fieldName) throws JadePersistenceException {

        Object value = JadePersistenceUtil.getFieldValue(rs, fieldName);

        try {

            // si null ou à zéro, retourner une chaine vide
            if ((value == null) || JadeNumericUtil.isEmptyOrZero(value.toString())) {
                return "";
            }

            // For example 20240315 gives 15.03.2024; strict parsing rejects 20240230.
            if (value instanceof BigDecimal) {
                Date date = JadePersistenceUtil.newFormatter(JadePersistenceUtil.yyyyMMddFormat).parse(
                        ((BigDecimal) value).toString());
                return JadePersistenceUtil.newFormatter(JadePersistenceUtil.dd_MM_yyyyFormat).format(date);
            } else if (value instanceof String) {
                Date date = JadePersistenceUtil.newFormatter(JadePersistenceUtil.yyyyMMddFormat).parse((String) value);
                return JadePersistenceUtil.newFormatter(JadePersistenceUtil.dd_MM_yyyyFormat).format(date);
            }
        } catch (ParseException e) {
            throw new JadePersistenceException("Problem to parse date from field'" + fieldName + "' (value=" + value
                    + ") in row: " + JadePersistenceUtil.dumpResultSet(rs), e);
        }
        throw new JadePersistenceException("The field's type from field '" + fieldName
                + "' is currently not supported (value=" + value + ") in row: " + JadePersistenceUtil.dumpResultSet(rs));
    }

    /**
     * Lecture du champ en base de données. Utilisé dans les résultats des requêtes associé aux <code>Enum</code>
     * est
     * retournée la valeur <code>Enum</code> dont le nom correspond à la base de données
     * 
     * @param rs
     * @param fieldName -
     *            nom du champ dans la base de données
     * @param javaName - nom du champ dans le modèle JAVA
     * @param model
     * @return
     * @throws JadePersistenceException
     */
    public static Enum dbReadEnum(ResultSet rs, String fieldName, String javaName, JadeAbstractModel model)
            throws JadePersistenceException {

        String value = dbReadString(rs, fieldName);

        // dbReadString never returns null, so trim cannot fail here; a blank column gives null,
        // not an enum constant.
        if (JadeStringUtil.isEmpty(value.trim())) {
            return null;
        } else {
            try {
                // The getter found on the owning object supplies the enum class through its return
                // type.
                Object invokedObject = getInvokedObject(PREFIX_GET, javaName, model);
                if (invokedObject != null) {
                    Method toInvokeMethod = getToInvokeMethod(PREFIX_GET, javaName, invokedObject.getClass(), value);
                    if (toInvokeMethod != null) {
                        Class clz = toInvokeMethod.getReturnType();
                        // Needs an exact constant name; a non-matching text raises
                        // IllegalArgumentException, which is only reported below and then ends at
                        // the "not supported" exception.
                        return Enum.valueOf(clz, value);

                    }

                }
            } catch (SecurityException e) {
                JadeCodingUtil.assertNotAccessible(JadePersistenceUtil.class, "dbReadEnum()", e.toString());
            } catch (IllegalArgumentException e) {
                JadeCodingUtil.assertNotAccessible(JadePersistenceUtil.class, "dbReadEnum()", e.toString());
            } catch (IllegalAccessException e) {
                throw new JadePersistenceException(JadePersistenceManager.class.getName() + " - "
                        + "Unable to to read the model's field(" + javaName + ") for model (" + model
                        + ") with the value " + value + ", the method to get field is not accessible!", e);
            } catch (InvocationTargetException e) {
                throw new JadePersistenceException(JadePersistenceManager.class.getName() + " - "
                        + "Unable to to read the model's field(" + javaName + ") for model (" + model
                        + ") with the value " + value
                        + ", a sub exception has been throws during method execution!", e);
            } catch (NoSuchMethodException e) {
                throw new JadePersistenceException(JadePersistenceManager.class.getName() + " - "
                        + "Unable to to read the model's field(" + javaName + ") for model (" + model
                        + ") with the value " + value
                        + ", the method used to access field does not exists in the model!", e);
            }
        }
        // Also reached when an intermediate getter returned null.
        throw new JadePersistenceException("The field's type from field '" + fieldName
                + "' is currently not supported (value=" + value + ") in row: " + JadePersistenceUtil.dumpResultSet(rs));
    }

    /**
     * Lecture du champ en base de données. Utilisé dans les résultats des requêtes associé aux nombres (entier,
     * smallint,
     * décimaux ...)
     * 
     * @param rs
     * @param fieldName
     * @return
     * @throws JadePersistenceException
     */
    public static String dbReadNumeric(ResultSet rs, String fieldName) throws JadePersistenceException {
        try {
            Object value = getFieldValue(rs, fieldName);

            if (value == null) {
                return "";
            } else if (value instanceof BigDecimal) {
                return ((BigDecimal) value).toString();
            } else if (value instanceof Short) {
                return ((Short) value).toString();
            } else if (value instanceof Integer) {
                return ((Integer) value).toString();
            } else if (value instanceof String) {
                try {
                    BigDecimal decimal = new BigDecimal((String) value);
                    return decimal.toString();
                } catch (Exception e) {
                    // Ne traite pas le texte
                }
            } else {
                // Long, Double and other types are rejected rather than converted.
                throw new JadePersistenceException("The field's type from field '" + fieldName
                        + "' is currently not supported (value=" + value + ") in row: "
                        + JadePersistenceUtil.dumpResultSet(rs));
            }

        } catch (NumberFormatException e) {
            return "";
        }
        return "";
    }

    /**
     * Lecture du champ en base de données. Utilisé dans les résultats des requêtes
     * 
     * @param rs
     * @param fieldName
     * @return
     * @throws JadePersistenceException
     */
    public static String dbReadString(ResultSet rs, String fieldName) throws JadePersistenceException {

        Object value = getFieldValue(rs, fieldName);

        // SQL NULL becomes "", so callers never see null.
        if (value == null) {
            return "";
        } else if (value instanceof BigDecimal) {
            return ((BigDecimal) value).toString();
        } else if (value instanceof Short) {
            return ((Short) value).toString();
        } else if (value instanceof String) {
            // retire les espaces à droite et à gauche de la chaine.
            // Remplace ¬ par une quote (') et ¢ par une double quote (").

            return ((String) value).trim().replace('¬', '\'').replace('¢', '\"');
        }
        // Integer columns throw here, unlike in dbReadNumeric.
        throw new JadePersistenceException("The field's type from field '" + fieldName
                + "' is currently not supported (value=" + value + ") in row: " + JadePersistenceUtil.dumpResultSet(rs));
    }

    /**
     * HHmmss Lecture du champ en base de donnée sous format HHmmss, retourné au format HH:mm:ss. Utilisé dans les
     * résultats des requêtes
     * 
     * @param rs
     * @param fieldName
     * @return
     * @throws JadePersistenceException
     */
    public static String dbReadTime(ResultSet rs, String fieldName) throws JadePersistenceException {

        Object value = JadePersistenceUtil.getFieldValue(rs, fieldName);

        try {

            // si null, retourner une chaine vide
            if (value == null) {
                // Unlike the date readers, zero is not treated as empty.
                return "";
            }

            String strValue = null;

            // Only BigDecimal and String are converted; any other type leaves strValue null.
            if (value instanceof BigDecimal) {
                strValue = ((BigDecimal) value).toString();
            } else if (value instanceof String) {
                strValue = (String) value;
            }

            // The HHmmss pattern expects six digits, e.g. 093005 reads as 09:30:05, so the value
            // is justified to that width first.
            strValue = JadeStringUtil.rightJustifyInteger(strValue, 6);

            java.util.Date time = JadePersistenceUtil.newFormatter(JadePersistenceUtil.HHmmssFormat).parse(strValue);
            return JadePersistenceUtil.newFormatter(JadePersistenceUtil.HH_mm_ssFormat).format(time);

        } catch (ParseException e) {
            throw new JadePersistenceException("Problem to parse time from field'" + fieldName + "' (value=" + value
                    + ") in row: " + JadePersistenceUtil.dumpResultSet(rs), e);
        }
    }

    /**
     * Retirer les quotes sur la chaine passée en paramètre
     * 
     * @param source
     * @return
     */
    public static String deQuote(String source) {
        // Null and "" come back unchanged; otherwise the text is trimmed and every single quote
        // removed, e.g. " 'abc' " gives "abc". Double quotes are kept.
        if ((source == null) || (source.length() == 0)) {
            return source;
        } else {
            String trimmed = source.trim();
            StringBuffer result = new StringBuffer();
            for (int i = 0; i < trimmed.length(); i++) {
                result.append(trimmed.substring(i, i + 1).equals("'") ? "" : trimmed.substring(i, i + 1));
            }
            return result.toString();
        }
    }

    /**
     * Builds "[COL1=v1,COL2=NULL]" from the current row for error messages. Any failure is only
     * reported and the partial text returned, so building a message never throws.
     */
    public static String dumpResultSet(ResultSet rs) {
        StringBuilder builder = new StringBuilder();
        try {

            builder.append('[');
            for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                if (i > 1) {
                    builder.append(',');
                }
                Object value = rs.getObject(i);
                builder.append(rs.getMetaData().getColumnName(i)).append('=').append(value != null ? value.toString()
                        : "NULL");
            }
            builder.append(']');

        } catch (Exception e) {
            JadeCodingUtil.catchException(JadePersistenceUtil.class, "dumpResultSet", e);
        }
        return builder.toString();
    }

    public static String getDbSchema() {
        // Read once and cached; if the default schema is null, the lookup runs again on every
        // call.
        if (dbSchema == null) {
            dbSchema = Jade.getInstance().getDefaultJdbcSchema();
        }
        return dbSchema;
    }

    /**
     * A null result set or empty field name throws instead of returning null, so a null result
     * always means SQL NULL.
     */
    private static Object getFieldValue(ResultSet rs, String fieldName) throws JadePersistenceException {

        Object value = null;

        if ((rs != null) && !JadeStringUtil.isEmpty(fieldName)) {
            try {
                value = rs.getObject(fieldName);
            } catch (SQLException e) {
                throw new JadePersistenceException("Unable to read field(" + fieldName + "), reason : " + e.toString(),
                        e);
            }
        } else {
            if (rs == null) {
                throw new JadePersistenceException("Problem to get value from resultSet, resultSet passed is null!");
            } else if (JadeStringUtil.isEmpty(fieldName)) {
                throw new JadePersistenceException(
                        "Problem to get value from resultSet, fieldName passed is not defined!");
            }
        }
        return value;
    }

    /**
     * Retourne la valeur contenu dans le nom passé en paramètre Le nom peut contenir les getters séparé par un point
     * par exemple
     * la chaine "Membre.IdPersonne" retourne <code>bean.Member.IdPersonne</code>
     * 
     * @param prefix -
     *            le préfixe de la méthode à invoquer
     * @param name -
     *            le nom de la méthode à invoquer, peut contenir des points "." pour les sous objets
     * @param bean -
     *            l'objet sur lequel invoquer la méthode
     * @return
     * @throws SecurityException
     * @throws IllegalArgumentException
     * @throws NoSuchMethodException
     * @throws IllegalAccessException
     * @throws InvocationTargetException
     */
    protected static Object getInvokedObject(String prefix, String name, Object bean) throws SecurityException,
            IllegalArgumentException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {

        // Resolves every segment but the last: for "Membre.IdPersonne" it calls getMembre() and
        // returns that object, leaving the last segment to the caller. If a getter on the way
        // returns null, the result is null.
        if ((name.indexOf('.') > -1) && (bean != null)) {

            String getBeanMethodName = JadePersistenceUtil.getMethodName(prefix,
                    name.substring(0, name.indexOf('.')));

            Method getBeanMethod = bean.getClass().getMethod(getBeanMethodName);

            return JadePersistenceUtil.getInvokedObject(prefix, name.substring(name.indexOf('.') + 1),
                    getBeanMethod.invoke(bean));

        } else {
            return bean;
        }

    }

    /**
     * Retourne le nom de la méthode. Le préfixe est retirer (set ou get) si le nom paramètre originel le contient
     * 
     * @param prefix -
     *            le préfixe à ajouter à la méthode
     * @param paramName
     * @return
     */
    private static String getMethodName(String prefix, String paramName) {

        // Enlever le préfixe si cette fonction est déjà là
        if (((paramName.startsWith("set")) && PREFIX_SET.equals(prefix))
                || ((paramName.startsWith("get")) && PREFIX_GET.equals(prefix))) {
            prefix = "";
        }

        if (!JadeStringUtil.isBlank(prefix) && !JadeStringUtil.isBlank(paramName)) {
            // Only the first character is upper-cased, so "idPersonne" gives getIdPersonne.
            return prefix + paramName.substring(0, 1).toUpperCase() + paramName.substring(1);
        } else if (JadeStringUtil.isBlank(prefix) && !JadeStringUtil.isBlank(paramName)) {
            return paramName;
        } else {
            // A blank name yields "", which then matches no method.
            return "";
        }
    }

    /**
     * Retourne la valeur contenue dans le nom passé en paramètre Le nom peut contenir les getters séparé par un point
     * par exemple
     * la chaine "Membre.IdPersonne" retourne <code>bean.Member.IdPersonne</code>
     * 
     * @param name
     * @param bean
     * @return
     * @throws JadePersistenceException
     */
    public static Object getProperty(String name, Object bean) throws JadePersistenceException {

        Object value = null;

        // A null bean or blank name gives null without an error.
        if ((bean != null) && !JadeStringUtil.isBlank(name)) {
            try {
                Object toInvokeBean = getInvokedObject(PREFIX_GET, name, bean);
                if (toInvokeBean != null) {
                    Method toInvokeMethod = getToInvokeMethod(PREFIX_GET, name, toInvokeBean.getClass(), null);
                    value = toInvokeMethod.invoke(toInvokeBean);
                }

            } catch (SecurityException e) {
                // Security and argument errors are only reported, leaving the result null.
                JadeCodingUtil.assertNotAccessible(JadePersistenceUtil.class, "getProperty()", e.toString());
            } catch (IllegalArgumentException e) {
                JadeCodingUtil.assertNotAccessible(JadePersistenceUtil.class, "getProperty()", e.toString());
            } catch (IllegalAccessException e) {
                throw new JadePersistenceException(JadePersistenceManager.class.getName() + " - "
                        + "Unable to to handle the model's field(" + name + ") for model (" + bean
                        + "), the method to get field is not accessible!", e);
            } catch (InvocationTargetException e) {
                throw new JadePersistenceException(JadePersistenceManager.class.getName() + " - "
                        + "Unable to to handle the model's field(" + name + ") for model (" + bean
                        + "), a sub exception has been throws during method execution!", e);
            } catch (NoSuchMethodException e) {
                throw new JadePersistenceException(JadePersistenceManager.class.getName() + " - "
                        + "Unable to to handle the model's field(" + name + ") for model (" + bean
                        + "), the method used to access field does not exists in the model!", e);
            }
        }
        return value;
    }

    private static Method getToInvokeMethod(String prefix, String name, Class<?> clazz, Object bean)
            throws SecurityException, NoSuchMethodException {
        Method method;
        String methodName;
        // Only the last dotted segment names the method, because getInvokedObject already walked
        // the earlier ones.
        if (name.indexOf('.') > -1) {
            methodName = JadePersistenceUtil.getMethodName(prefix, name.substring(name.lastIndexOf('.') + 1));
        } else {
            methodName = JadePersistenceUtil.getMethodName(prefix, name);
        }
        method = JadePersistenceUtil.tryToGetToInvokeMethod(methodName, clazz, bean != null ? bean.getClass() : null);
        // tryToGetToInvokeMethod returns null instead of throwing, so a missing method becomes an
        // exception here.
        if (method == null) {
            throw new NoSuchMethodException(methodName + "() not found in " + clazz.getName());
        }
        return method;
    }

    /**
     * A new instance per call because SimpleDateFormat is not thread-safe; non-lenient so that
     * 31.02.2024 is rejected instead of rolling into March.
     */
    private static SimpleDateFormat newFormatter(String pattern) {
        SimpleDateFormat formatter = new SimpleDateFormat(pattern);
        formatter.setLenient(false);
        return formatter;
    }

    public static String newSpy() {
        return JadePersistenceUtil.newSpy(JadeThread.currentUserId());
    }

    /**
     * Retourne le spy du model
     * 
     * @param user
     * @return
     */
    protected static String newSpy(String user) {

        // The spy is yyyyMMdd, then HHmmss, then the user, e.g. 20240315093005 followed by the
        // user id.
        return JadePersistenceUtil.newFormatter(JadePersistenceUtil.yyyyMMddFormat)
                .format(Calendar.getInstance().getTime())
                + JadePersistenceUtil.newFormatter(JadePersistenceUtil.HHmmssFormat).format(
                        Calendar.getInstance().getTime()) + user;
    }

    /**
     * Conversion de la date d'un format dd.MM.yyyy / dd.MM.yy au format yyyyMMdd (équivalent de toute les base de
     * données).
     * Utilisé dans les requêtes.
     * 
     * @param value
     * @return date au format yyyyMMdd
     */
    public static String parseDateToSql(String value) {

        String sqlValue = null;

        try {
            java.util.Date date = null;

            // Transformation de la valeur
            if (!JadeStringUtil.isEmpty(value)) {
                // The length picks the pattern, e.g. 15.03.2024 gives 20240315. Any other length,
                // and empty input, return null rather than "0".
                if (value.length() == 8) {
                    // Two-digit years follow SimpleDateFormat's window of 80 years back to 20
                    // years ahead of now.
                    date = JadePersistenceUtil.newFormatter(JadePersistenceUtil.dd_MM_yyFormat).parse(value);
                } else if (value.length() == 10) {
                    date = JadePersistenceUtil.newFormatter(JadePersistenceUtil.dd_MM_yyyyFormat).parse(value);
                }
            }
            // Formatage de la nouvelle valeur
            if (date != null) {
                sqlValue = JadePersistenceUtil.newFormatter(JadePersistenceUtil.yyyyMMddFormat).format(date);
            }

        } catch (ParseException e) {
            if (JadeThread.currentContext() != null) {
                JadeThread.logError(JadePersistenceUtil.class.getName(), "Le champ doit contenir une date (erreur=" + e
                        + ")");
            }
            // Unparseable input gives "0", and the error is logged only when a thread context
            // exists.
            sqlValue = BigDecimal.ZERO.toString();
        }

        return sqlValue;
    }

    /**
     * Convertir une date mm.yyyy en yyyyMM
     * 
     * @param value
     * @return
     */
    public static String parseMonthYearToSql(String value) {
        // For example 03.2024 gives 202403; empty or invalid input gives "0".
        String sqlValue = BigDecimal.ZERO.toString();
        if (!JadeStringUtil.isEmpty(value)) {
            try {
                java.util.Date date = JadePersistenceUtil.newFormatter(JadePersistenceUtil.MM_yyyyFormat).parse(value);
                sqlValue = JadePersistenceUtil.newFormatter(JadePersistenceUtil.yyyyMMFormat).format(date);
            } catch (ParseException e) {
                if (JadeThread.currentContext() != null) {
                    JadeThread.logError(JadePersistenceUtil.class.getName(),
                            "Le champ doit contenir une date sous format mm.yyyy (erreur=" + e + ")");
                }
            }
        }

        return sqlValue;
    }

    /**
     * Convertir le temps HH:mm:ss en HHmmss
     * 
     * @param value
     * @return
     */
    public static String parseTimeToSql(String value) {
        // For example 09:30:05 gives 093005; empty or invalid input gives "0".
        String sqlValue = BigDecimal.ZERO.toString();
        if (!JadeStringUtil.isEmpty(value)) {
            try {
                java.util.Date time = JadePersistenceUtil.newFormatter(JadePersistenceUtil.HH_mm_ssFormat).parse(value);
                sqlValue = JadePersistenceUtil.newFormatter(JadePersistenceUtil.HHmmssFormat).format(time);
            } catch (ParseException e) {
                if (JadeThread.currentContext() != null) {
                    JadeThread.logError(JadePersistenceUtil.class.getName(), "Le champ doit contenir une heure (erreur="
                            + e + ")");
                }
            }
        }

        return sqlValue;
    }

    /**
     * Rend le modèle sans id et sans spy
     * 
     * @param model
     * @return
     * @throws IllegalArgumentException
     * @throws SecurityException
     * @throws IllegalAccessException
     * @throws InvocationTargetException
     */
    private static JadeAbstractModel removeIdsAndSpy(JadeAbstractModel model) throws IllegalArgumentException,
            SecurityException, IllegalAccessException, InvocationTargetException {
        if (model == null) {
            return model;
        }
        // Only models returned directly by getters are cleared; models held in collections or
        // arrays keep their ids and spies.
        model.setId("");
        model.setSpy("");

        // Recurses into every public get* method that returns a model, so the model graph reached
        // through getters must not loop back on itself. A getter returning null stops at the null
        // check above.
        for (int i = 0; i < model.getClass().getMethods().length; i++) {
            if (model.getClass().getMethods()[i].getName().startsWith(PREFIX_GET)
                    && JadeAbstractModel.class.isAssignableFrom(model.getClass().getMethods()[i].getReturnType())) {
                removeIdsAndSpy((JadeAbstractModel) model.getClass().getMethods()[i].invoke(model));
            }
        }
        return model;
    }

    /**
     * Définir l'attribut du modèle avec le nom et l'objet. Le nom peut contenir les getters séparé par un point par
     * exemple
     * la chaine "Membre.IdPersonne" retourne <code>bean.Member.IdPersonne</code>
     * 
     * @param name
     * @param value
     * @param bean
     * @throws JadePersistenceException
     */
    public static void setProperty(String name, Object value, Object bean) throws JadePersistenceException {

        try {
            // Intermediate objects are reached through getters even when setting; only the last
            // segment uses the set prefix.
            Object invokedObject = getInvokedObject(PREFIX_GET, name, bean);
            if (invokedObject != null) {
                // The value's runtime class is the preferred setter parameter type; a null value
                // skips that step.
                Method toInvokeMethod = getToInvokeMethod(PREFIX_SET, name, invokedObject.getClass(), value);

                if (toInvokeMethod != null) {
                    toInvokeMethod.invoke(invokedObject, value);
                }
            }

        } catch (SecurityException e) {
            JadeCodingUtil.assertNotAccessible(JadePersistenceUtil.class, "setProperty()", e.toString());
        } catch (IllegalArgumentException e) {
            JadeCodingUtil.assertNotAccessible(JadePersistenceUtil.class, "setProperty()", e.toString());
        } catch (IllegalAccessException e) {
            throw new JadePersistenceException(JadePersistenceManager.class.getName() + " - "
                    + "Unable to to handle the model's field(" + name + ") for model (" + bean
                    + "), the method to set field is not accessible!", e);
        } catch (InvocationTargetException e) {
            throw new JadePersistenceException(JadePersistenceManager.class.getName() + " - "
                    + "Unable to to handle the model's field(" + name + ") for model (" + bean
                    + "), a sub exception has been throws during method execution!", e);
        } catch (NoSuchMethodException e) {
            throw new JadePersistenceException(JadePersistenceManager.class.getName() + " - "
                    + "Unable to to handle the model's field(" + name + ") for model (" + bean
                    + "), the method used to access field does not exists in the model!", e);
        }
    }

    /**
     * Retourne la méthode pour le nom passé en paramètre et la classe passées en paramètre
     * 
     * @param methodName
     * @param clazz
     * @param attClass
     * @return la méthode ou <code>null</code> si non trouvée
     */
    private static Method tryToGetToInvokeMethod(String methodName, Class<?> clazz, Class<?> attClass) {
        Method toInvokeMethod = null;
        try {
            // Lookup order is a no-arg method, then one taking the exact runtime class of the
            // value, then the fixed list below, and the first match wins. getMethod needs exact
            // parameter types, so an ArrayList value finds setX(List) only through the list.
            toInvokeMethod = clazz.getMethod(methodName);
        } catch (NoSuchMethodException nsme1) {

            try {
                if (attClass != null) {
                    toInvokeMethod = clazz.getMethod(methodName, attClass);
                }
            } catch (NoSuchMethodException nsme3) {
                // Misses are reported through catchException and not rethrown; a null return means
                // nothing matched.
                JadeCodingUtil.catchException(JadePersistenceUtil.class, "tryToGetToInvokeMethod()", nsme3);
            }

            if (toInvokeMethod == null) {
                Class<?>[] attributClasses = new Class<?>[] { String.class, Boolean.class, boolean.class,
                        Collection.class, Vector.class, ArrayList.class, List.class, Integer.class, int.class,
                        Long.class, long.class, Double.class, double.class, Float.class, float.class, Short.class,
                        short.class, BigDecimal.class, BigInteger.class, char.class };

                // List order decides between overloads: with setX(String) and setX(Integer), and a
                // value whose exact class matched neither, String is chosen.
                for (int i = 0; i < attributClasses.length; i++) {

                    try {
                        toInvokeMethod = clazz.getMethod(methodName, attributClasses[i]);
                        break;
                    } catch (NoSuchMethodException nsme2) {
                        JadeCodingUtil.catchException(JadePersistenceUtil.class, "tryToGetToInvokeMethod()", nsme2);
                    }
                }
            }
        }
        return toInvokeMethod;
    }

    /**
     * No instances; every member is static.
     */
    private JadePersistenceUtil() {
        super();
    }

}

/*
 * Maps one model attribute to one column of a SQL table and turns its values into SQL text in both
 * directions. The constructor fixes the column, its table and an upper-case alias. writeSqlField
 * puts that alias after AS in the SELECT list, and read later uses it to fetch the column from the
 * ResultSet. Values written into queries go through getValue, which reads the attribute from the
 * model, and then through the getValueInSQLFormat overloads, which pick a literal format from the
 * field type. writeSqlFieldValue wraps those literals in WHERE conditions, and
 * writeSqlFieldValueForUpdate wraps them in a SET assignment.
 */
package brisaren.jade.persistence.sql;

import brisaren.jade.client.util.JadeNumericUtil;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.context.JadeThread;
import brisaren.jade.exception.JadePersistenceException;
import brisaren.jade.persistence.model.JadeAbstractModel;
import brisaren.jade.persistence.model.JadeAccessModel;
import brisaren.jade.persistence.util.JadePersistenceUtil;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * Classe pour les différents type de champ (NUMERIC, STRING, DATE, ...).
 * Ce champs permet de définire le tableSQL et le champ SQL pour chaque attribut.
 */
public final class JadeSqlFieldDefinition extends JadeAbstractSqlFieldDefinition {

    /**
     * Column data type text, kept as given. This class only hands it back through getDataType and
     * never uses it to format values.
     */
    private String dataType = null;
    private Boolean mandatory = Boolean.FALSE;
    /**
     * When false, the containing definition leaves writeSqlField's output out of the SELECT and
     * skips read for this column. setSelectField can turn it off after construction.
     */
    private Boolean selectField = Boolean.TRUE;

    /**
     * Alias SQL du champ. Généralement NOMTABLE_NOMCHAMP
     */
    private String sqlAlias = null;

    /**
     * Nom sql du champ.
     */
    private String sqlColumnName = null;

    /**
     * Définition de la table SQL du champ. Permet aussi d'avoir accès à l'alias
     * de la table SQL.
     */
    private JadeSqlTableDefinition tableDefinition = null;

    /**
     * Création de la définition d'un champ pour la persistence.
     * 
     * @param attributeName
     *            java.lang.String un nom d'attribut
     * 
     * @param fieldType
     *            brisaren.jade.persistence.sql.JadeSqlFieldType un type de champ
     *            SQL
     * 
     * @param sqlColumnName
     *            java.lang.String un nom de colonne SQL
     * 
     * @param tableDefinition
     *            brisaren.jade.persistence.sql.JadeSqlTableDefinition une
     *            définition de table SQL
     * @param comment
     *            java.lang.String un commentaire
     * 
     * @param mandatory
     *            java.lang.Boolean true si le champ doit contenir une valeur
     *            (ne peut pas être à null ou empty)
     */
    protected JadeSqlFieldDefinition(String attributeName, JadeSqlFieldType fieldType, String sqlColumnName,
            JadeSqlTableDefinition tableDefinition, String comment, String dataType, Boolean selectField,
            Boolean mandatory) {
        super(attributeName, comment, fieldType);

        this.sqlColumnName = sqlColumnName;
        this.tableDefinition = tableDefinition;
        // Built once from the table alias and the column name, then upper-cased; for example,
        // table alias t1 and column nom give T1_NOM. tableDefinition must not be null here. The
        // field has no setter, so the label written after AS in writeSqlField is always the one
        // read looks up.
        this.sqlAlias = (tableDefinition.getSqlAlias() + "_" + sqlColumnName).toUpperCase();
        this.dataType = dataType;
        this.mandatory = mandatory;
        this.selectField = selectField;
    }

    /**
     * Retourne le data type du champ (numeric(0), vargraphic(10), ...)
     * 
     * @return
     */
    public String getDataType() {
        return dataType;
    }

    /**
     * Retourne la valeur de la propriété mandatory.<br>
     * Si true, cela indique que le champ doit necessairement contenir une
     * valeur une valeur.
     * 
     * @return java.lang.Boolean true si le champ ne peut pas contenir une
     *         valeur nulle ou empty
     */
    public Boolean getMandatory() {
        return mandatory;
    }

    /**
     * Retourne la valeur de selectField.
     * 
     * @return
     */
    public Boolean getSelectField() {
        return selectField;
    }

    /**
     * Retourne l'alias SQL du champ.<br>
     * Généralement NOMTABLESQL_NOMCHAMPSQL.
     * 
     * @return java.lang.String un alias SQL
     */
    public String getSqlAlias() {
        return sqlAlias;
    }

    /**
     * Retourne le nom du champ.
     * 
     * @return java.lang.String un nom SQL
     */
    public String getSqlColumnName() {
        return sqlColumnName;
    }

    /**
     * Retourne le nom du champ précéder de l'alias de la table.
     * 
     * @return java.lang.String un nom SQL
     */
    public String getSqlFieldName() {
        // Qualified with the table's alias, for example T1.NOM. The WHERE conditions and the
        // SELECT list use this form, whereas writeSqlFieldValueForUpdate uses the bare column
        // name.
        return getTableDefinition().getSqlAlias() + "." + sqlColumnName;
    }

    /**
     * Retourne la définition de la table SQL du champ.
     * 
     * @return brisaren.jade.persistence.sql.JadeSqlTableDefinition une
     *         définition de table SQL
     */
    public JadeSqlTableDefinition getTableDefinition() {
        return tableDefinition;
    }

    /**
     * Retourne un attribut.
     * 
     * @param abstractModel brisaren.jade.persistence.model.JadeAccessModel
     * 
     * @exception JadePersistenceException
     *                exception survenu lors du traitement
     * 
     * @return java.lang.Object valeur de l'attribut
     */
    protected Object getValue(JadeAccessModel abstractModel) throws JadePersistenceException {
        // Reads the attribute by name through JadePersistenceUtil, so the result may be of any
        // type. The callers accept String, Boolean and Enum, and for IN also a Collection.
        return JadePersistenceUtil.getProperty(getAttributeName(), abstractModel);
    }

    /**
     * Retourne une valeur sous la forme d'un boolean ("1" pour true, "2" pour
     * false).
     * 
     * @return java.lang.String
     * @param value
     *            java.lang.Boolean
     * @exception JadePersistenceException
     *                Une exception est levée si la valeur est null ou si le
     *                type du champ ne correspond pas au type boolean
     */
    private String getValueInSQLFormat(Boolean value) throws JadePersistenceException {
        // Si la valeur passée est null, on lève une exception
        if (value == null) {
            // Null is rejected here, so a BOOLEAN field whose attribute is null cannot be written
            // through getValueInSQLFormat(JadeAccessModel).
            throw new JadePersistenceException("Unable to write sql value ! The value passed is null!");
        }

        // Si le champ n'est pas de type boolean, on lève une exception
        else if (JadeSqlFieldType.BOOLEAN.equals(getFieldType())) {
            // True and false map to DB_BOOLEAN_TRUE and DB_BOOLEAN_FALSE. A Boolean passed for any
            // other field type is an error, not a conversion.
            return value.booleanValue() ? JadeSqlConstantes.DB_BOOLEAN_TRUE : JadeSqlConstantes.DB_BOOLEAN_FALSE;
        } else {
            throw new JadePersistenceException("Unable to write sql value ! The value (" + value
                    + ") passed is defined as boolean and the field is not defined as boolean but as (" + getFieldType()
                    + ") !");
        }
    }

    /**
     * Retourne une valeur sous la forme SQL. Les types gérés sont String,
     * Boolean et Enum.
     * 
     * @param abstractModel brisaren.jade.persistence.model.JadeAccessModel
     * 
     * @exception JadePersistenceException
     *                exception survenu lors du traitement
     * 
     * @return java.lang.String valeur formatée de l'attribut
     */
    protected String getValueInSQLFormat(JadeAccessModel abstractModel) throws JadePersistenceException {
        String objValue = null;
        Object value = getValue(abstractModel);
        // A Boolean or null on a BOOLEAN field goes to the Boolean overload, so null there throws.
        // A String on a BOOLEAN field instead falls through to the String branch and is handled by
        // the string overload's boolean rules.
        if (JadeSqlFieldType.BOOLEAN.equals(getFieldType()) && ((value == null) || (value instanceof Boolean))) {
            return getValueInSQLFormat((Boolean) value);
        }
        // valeur de type String (ou null)
        else if ((value == null) || (value instanceof String)) {
            // For non-boolean fields, null is passed on unchanged to the type-specific formatting
            // in the string overload.
            objValue = (String) value;
        }
        // dans le cas d'un type enumeration on converti
        else if (value instanceof Enum) {
            // An enum is written by its toString text, so the stored value depends on that method
            // and not on the ordinal.
            objValue = value.toString();
        } else {
            throw new JadePersistenceException("Unable to write sql value ! The value (" + value
                    + ") defined in the attribute (" + getAttributeName()
                    + ") is not a String or Boolean instance! Only those types are allowed!");
        }

        return getValueInSQLFormat(objValue);
    }

    /**
     * Retourne une valeur sous la forme SQL selon le type du champ.
     * 
     * @param value
     *            java.lang.String la valeur presque formatée
     * 
     * @exception JadePersistenceException
     *                exception survenu lors du traitement
     * 
     * @return java.lang.String valeur formatée de l'attribut
     */
    protected String getValueInSQLFormat(String value) throws JadePersistenceException {
        // Each field type has its own rule for an empty value: STRING and ENUM give '', NUMERIC,
        // AMOUNT, DATE, MONTH_YEAR and TIME give 0, and BOOLEAN gives 1. writeSqlFieldValue relies
        // on this when it passes an empty string for its IS NULL tests.
        String sqlValue = null;

        // Traitement des types String.
        if (JadeSqlFieldType.STRING.equals(getFieldType()) || JadeSqlFieldType.ENUM.equals(getFieldType())) {

            // An empty value becomes the literal ''. Otherwise the value is trimmed, each single
            // and double quote in it is replaced by another character, and the result is wrapped
            // in single quotes, so the literal holds no quote taken from the value.
            if (JadeStringUtil.isEmpty(value)) {
                // En cas d'une valeur vide, on passe une chaínes
                // vides""
                sqlValue = "''";

            } else {
                // Formattage de la valeur (trim).
                sqlValue = "'" + value.trim().replace('\'', '\u00ac').replace('"', '\u00a2') + "'";
            }
        }

        // Traitement des types Numeric.
        else if (JadeSqlFieldType.NUMERIC.equals(getFieldType())
                || JadeSqlFieldType.AMOUNT.equals(getFieldType())) {
            // Si la valeur est vide, on vient appliquer une
            // valeur
            // nulle.
            if (JadeStringUtil.isBlank(value)) {
                // A blank numeric value is written as 0, not NULL.
                sqlValue = BigDecimal.ZERO.toString();
            } else {
                try {
                    // The trimmed value is de-quoted and parsed, then printed by BigDecimal; for
                    // example, ' 12.50 ' gives 12.50. Any parse failure is logged on the thread,
                    // and the field is written as 0 instead of failing the query.
                    sqlValue = new BigDecimal(JadePersistenceUtil.deQuote(value.trim())).toString();
                } catch (Exception e) {
                    JadeThread.logError(this.getClass().getName(), "Le champ (" + getAttributeName() + ") "
                            + "doit contenir une valeur num\u00e9rique (erreur=" + e + ")");
                    sqlValue = BigDecimal.ZERO.toString();
                }
            }
        }

        // Traitement des Date / MonthYear / Time qui sont des
        // fields numeric.
        else if (JadeSqlFieldType.DATE.equals(getFieldType())) {

            // Il faut également gérer lorsque les champs sont vides, dans ce
            // cas on met 0, et non la valeur par défaut
            if (JadeNumericUtil.isEmptyOrZero(value)) {
                // Empty or zero dates are written as 0 without parsing. Any other value is
                // converted by parseDateToSql.
                sqlValue = BigDecimal.ZERO.toString();
            } else {
                sqlValue = JadePersistenceUtil.parseDateToSql(value);
            }

        } else if (JadeSqlFieldType.MONTH_YEAR.equals(getFieldType())) {

            // Il faut également gérer lorsque les champs sont vides, dans ce
            // cas on met 0, et non la valeur par défaut
            if (JadeNumericUtil.isEmptyOrZero(value)) {
                sqlValue = BigDecimal.ZERO.toString();
            } else {
                // Follows the same rule as DATE, with the conversion done by parseMonthYearToSql.
                sqlValue = JadePersistenceUtil.parseMonthYearToSql(value);
            }

        } else if (JadeSqlFieldType.TIME.equals(getFieldType())) {

            // Il faut également gérer lorsque les champs sont vides, dans ce
            // cas on met 0, et non la valeur par défaut
            if (JadeNumericUtil.isEmptyOrZero(value)) {
                sqlValue = BigDecimal.ZERO.toString();
            } else {
                // Follows the same rule as DATE, with the conversion done by parseTimeToSql.
                sqlValue = JadePersistenceUtil.parseTimeToSql(value);
            }

        }
        // Traitement des type Boolean (Gestion de la valeur 1 ou 2 dans une
        // variable Numeric(1) dans la bd).
        else if (JadeSqlFieldType.BOOLEAN.equals(getFieldType())) {

            // Si la valeur est vide, par défaut, celle-ci est placée à 1
            // (true).
            if (JadeStringUtil.isEmpty(value)) {
                // An empty boolean value is written as 1.
                sqlValue = BigDecimal.ONE.toString(); // valeur 1 (true);
            } else {
                try {
                    // A numeric string is written as parsed, for example "2" stays 2. Text such as
                    // "true" throws NumberFormatException and goes through Boolean.valueOf, so
                    // "true" gives DB_BOOLEAN_TRUE and every other word gives DB_BOOLEAN_FALSE.
                    sqlValue = new BigDecimal(value.trim()).toString();
                } catch (NumberFormatException e) {
                    sqlValue = getValueInSQLFormat(Boolean.valueOf(value.trim()));
                }
            }
        }
        // Si le type n'est pas reconnu, on remonte une exception
        else {
            // Any type not handled above has no literal format and throws.
            throw new JadePersistenceException("Unable to write sql value ! The value (" + value
                    + ") passed is defined as boolean and the field is not defined as boolean but as (" + getFieldType()
                    + ") !");
        }

        return sqlValue;
    }

    /**
     * Lecture des données SQL dans une instance de JadeAbstractModel.
     * 
     * @param rs java.sql.ResultSet
     * @param model
     *            brisaren.jade.persistence.model.JadeAbstractModel
     */
    protected void read(ResultSet rs, JadeAbstractModel model) throws JadePersistenceException {
        Object value = null;

        // Récupération des String
        if (JadeSqlFieldType.STRING.equals(getFieldType())) {
            // Each type has its own reader keyed by sqlAlias, which must match the label written
            // after AS by writeSqlField.
            value = JadePersistenceUtil.dbReadString(rs, sqlAlias);
        }
        // Récupération des Numeric
        else if (JadeSqlFieldType.NUMERIC.equals(getFieldType())
                || JadeSqlFieldType.AMOUNT.equals(getFieldType())) {
            value = JadePersistenceUtil.dbReadNumeric(rs, sqlAlias);
        }
        // Récupération des Date
        else if (JadeSqlFieldType.DATE.equals(getFieldType())) {
            value = JadePersistenceUtil.dbReadDateAMJ(rs, sqlAlias);
        }
        // Récupération des date / mois (MonthYear)
        else if (JadeSqlFieldType.MONTH_YEAR.equals(getFieldType())) {
            value = JadePersistenceUtil.dbReadDateAM(rs, sqlAlias);
        }
        // Récupération des Boolean
        else if (JadeSqlFieldType.BOOLEAN.equals(getFieldType())) {
            value = JadePersistenceUtil.dbReadBoolean(rs, sqlAlias);
        }
        // Récupération des Time
        else if (JadeSqlFieldType.TIME.equals(getFieldType())) {
            value = JadePersistenceUtil.dbReadTime(rs, sqlAlias);
        }
        // Récupération d'un enum
        else if (JadeSqlFieldType.ENUM.equals(getFieldType())) {
            // Unlike the other readers, the enum reader also receives the attribute name and the
            // model.
            value = JadePersistenceUtil.dbReadEnum(rs, sqlAlias, getAttributeName(), model);
        }
        // Erreur (type de champ inconnu).
        else {
            throw new JadePersistenceException("Unable to read value (" + tableDefinition.getTableName() + "."
                    + getSqlColumnName() + "), the type of the value is not valid! Defined type (" + getFieldType()
                    + ")");
        }

        // A null read leaves the attribute untouched, so the model keeps whatever value it held
        // before read.
        if (value != null) {
            JadePersistenceUtil.setProperty(getAttributeName(), value, model);
        }
    }

    /**
     * Permet de modifier la valeur de selectField. Utilisé notamment pour le
     * basedOn
     * 
     * @param select
     */
    protected void setSelectField(boolean select) {
        // Turning this off drops the field from the SELECT list and from read.
        // JadeSqlFieldsDefinition.setBasedOn does this for every non-key field.
        selectField = select;
    }

    /**
     * S'occupe d'écrire le champs SQL de ce champ.<br>
     * 
     * Ce nom de champ est précédé de l'alias de la table et suivis de l'alias du
     * champ prévu lors du ResultSet (commande SQL "AS").
     * 
     * @return java.lang.String la commande SQL associé.
     */
    protected String writeSqlField() {
        // Produces, for example, T1.NOM AS T1_NOM.
        return getSqlFieldName() + " AS " + sqlAlias;
    }

    /**
     * Permet d'écrire la valeur du champ SQL.
     * 
     * Ecrit également l'opérateur associé.<br>
     * Ex. (val < 0).
     * 
     * @return java.lang.String la commande SQL associée.
     * @param abstractModel
     *            brisaren.jade.persistence.model.JadeAccessModel
     * @exception JadePersistenceException
     *                exception levée si opération inconnue.
     */
    protected String writeSqlFieldValue(JadeAccessModel abstractModel, JadeSqlOperationType _operationType)
            throws JadePersistenceException {
        // Reads the attribute from the model, then formats it like any other value. An attribute
        // of an unsupported type therefore ends in the exception of the Object overload.
        return writeSqlFieldValue(getValue(abstractModel), _operationType);
    }

    /**
     * Permet d'écrire la valeur du champ SQL.
     * 
     * Ecrit également l'opérateur associé.<br>
     * Ex. (val < 0).
     * 
     * @return java.lang.String la commande SQL associée.
     * @param value
     *            java.lang.Object la valeur sous format JAVA à écrire.
     * @param _operationType
     *            brisaren.jade.persistence.sql.JadeSqlOperationType opération
     *            SQL à effectuer.
     * @exception JadePersistenceException
     *                exception levée si opération inconnue.
     */
    protected String writeSqlFieldValue(Object value, JadeSqlOperationType _operationType)
            throws JadePersistenceException {
        // Four shapes are built here: null tests, LIKE, IN lists and plain comparisons. The field
        // type fixed at construction decides how each value is formatted.
        StringBuffer sqlValue = new StringBuffer();

        // Est-ce que l'opération est du genre "IS NULL" / "IS NOT NULL" ?
        if (JadeSqlOperationType.NULL.equals(_operationType) || JadeSqlOperationType.NOT_NULL.equals(_operationType)) // si
                                                                                                                      // IS
                                                                                                                      // NULL
                                                                                                                      // ou
                                                                                                                      // NOT
                                                                                                                      // IS
                                                                                                                      // NULL
                                                                                                                      // demandé,
                                                                                                                      // on
                                                                                                                      // assume
                                                                                                                      // également
                                                                                                                      // que
                                                                                                                      // le
                                                                                                                      // champ
                                                                                                                      // est
                                                                                                                      // vide
        {
            // IS NULL also matches the type's empty value, and IS NOT NULL excludes it; for a
            // STRING field the result is ' ( T1.NOM IS  NULL  OR T1.NOM='' ) '. The value passed
            // in is ignored for these operations.
            sqlValue.append(" ( ");
            sqlValue.append(getSqlFieldName());
            sqlValue.append(" IS ");
            if (JadeSqlOperationType.NOT_NULL.equals(_operationType)) {
                sqlValue.append(" NOT ");
            }
            sqlValue.append(" NULL ");
            if (JadeSqlOperationType.NOT_NULL.equals(_operationType)) {
                sqlValue.append(" AND ");
                sqlValue.append(getSqlFieldName());
                sqlValue.append("<>");
            } else {
                sqlValue.append(" OR ");
                sqlValue.append(getSqlFieldName());
                sqlValue.append('=');
            }

            sqlValue.append(getValueInSQLFormat(""));
            sqlValue.append(" ) ");
        }
        // Est-ce que l'opération est du genre "LIKE" ?
        else if (JadeSqlOperationType.LIKE.equals(_operationType)
                || JadeSqlOperationType.NOT_LIKE.equals(_operationType)) {

            // Si le champ contient une valeur du type String
            if (JadeSqlFieldType.STRING.equals(getFieldType()) || JadeSqlFieldType.ENUM.equals(getFieldType())) {

                // LIKE is only allowed on a STRING or ENUM field with a String value. Any other
                // combination throws.
                if (value instanceof String) {
                    String objValue = null;
                    if (value instanceof Enum) {
                        objValue = value.toString();
                    } else {
                        objValue = (String) value;
                    }

                    if (objValue.lastIndexOf('%') != objValue.length()) {
                        objValue += '%';
                    }
                    // For example, value AB gives T1.NOM LIKE 'AB%', and NOT LIKE puts NOT before
                    // LIKE.
                    sqlValue.append(getSqlFieldName());
                    if (JadeSqlOperationType.NOT_LIKE.equals(_operationType)) {
                        sqlValue.append(" NOT ");
                    }
                    sqlValue.append(" LIKE ");
                    sqlValue.append(getValueInSQLFormat(objValue));

                } else {
                    // Si la valeur passée en paramètre n'est pas un String, on
                    // lève une exception
                    throw new JadePersistenceException("Unable to write sql query! The operation wanted is a (LIKE) "
                            + "and the value passed in parameter is not a String, "
                            + "unable to process (LIKE) operation on another type of parametre!");
                }
            } else {
                // Si le champ n'est pas de ype String, on lève une exception
                throw new JadePersistenceException("Unable to write sql query! The operation wanted is a (LIKE)"
                        + " and the field's type is not a String, "
                        + "unable to process (LIKE) operation on another type of field!");
            }
        }
        // Est-ce que l'opération est du genre "IN" ou "NOT IN" ?
        else if (JadeSqlOperationType.IN.equals(_operationType) || JadeSqlOperationType.NOT_IN.equals(_operationType)) {

            // Est-ce que le value est un array de string
            if ((value instanceof Collection) && (((Collection) value).size() > 0)) {
                // A non-empty Collection is written element by element, each formatted by its own
                // Java type. An empty collection matches none of the branches, so the method
                // returns an empty string.
                sqlValue.append(getSqlFieldName());
                if (JadeSqlOperationType.NOT_IN.equals(_operationType)) {
                    sqlValue.append(" NOT ");
                }
                sqlValue.append(" IN (");

                Iterator it = ((Collection) value).iterator();
                boolean first = true;
                while (it.hasNext()) {
                    Object obj = it.next();
                    if (first) {
                        first = false;
                    } else {
                        sqlValue.append(", ");
                    }

                    if (obj instanceof String) {

                        // Strings are formatted by field type: "12" becomes 12 on a NUMERIC field
                        // and '12' on a STRING field.
                        sqlValue.append(getValueInSQLFormat((String) obj));
                    } else if (obj instanceof Boolean) {
                        sqlValue.append(getValueInSQLFormat((Boolean) obj));
                    } else if (obj instanceof Enum) {
                        String strValue = ((Enum) obj).toString();
                        sqlValue.append(getValueInSQLFormat(strValue));
                    } else if (obj != null) {
                        // Other objects, such as numbers, are written through their toString text
                        // and then formatted by field type.
                        sqlValue.append(getValueInSQLFormat(obj.toString()));
                    }
                }
                sqlValue.append(" )");
            }

            // Est-ce que le value est une chane de String ?
            else if ((value instanceof String) && !JadeStringUtil.isEmpty((String) value)) {
                // A single String is split only when it contains a comma followed by a space. For
                // example, "a, b" on a STRING field is split on ',' into a and " b", each trimmed
                // by the formatter, giving T1.NOM IN ('a', 'b' ). By contrast, "a,b" stays the
                // single value 'a,b'.
                sqlValue.append(getSqlFieldName());
                sqlValue.append(" IN (");

                // La clause "IN" a été détecté par la virgule.

                StringTokenizer tokenizer = null;
                String sValue = (String) value;
                if (sValue.indexOf(", ") > -1) {
                    boolean first = true;
                    tokenizer = new StringTokenizer(sValue, ",");
                    while (tokenizer.hasMoreElements()) {
                        if (first) {
                            first = false;
                        } else {
                            sqlValue.append(", ");
                        }
                        sqlValue.append(getValueInSQLFormat(tokenizer.nextToken()));
                    }
                }
                // Dans le cas des enumerations on appelle la methode toString de
                // l'enum et ce ne devrait pas contenir de sequence ", " car ce
                // ne sont pas des Strings.
                else if ((value instanceof Enum) && !JadeStringUtil.isEmpty(value.toString())) {
                    sqlValue.append(getSqlFieldName());
                    sqlValue.append(" IN (");
                } else {
                    sqlValue.append(getValueInSQLFormat((String) value));
                }

                sqlValue.append(" )");
            }

            // Est-ce que c'est un boolean
            else if (value instanceof Boolean) {
                // A single Boolean becomes a one-element list holding the database boolean
                // constant.
                sqlValue.append(getSqlFieldName());
                sqlValue.append(" IN (");

                sqlValue.append(getValueInSQLFormat((Boolean) value));

                sqlValue.append(" )");
            }
        }
        // Opérations de comparaison (=, >, >=, <, <=, <>)
        else {

            // Every other operation is a comparison: the operator comes from the chain below and
            // the formatted value follows it. For example, EQUALS with "5" on a NUMERIC field
            // gives T1.NUM=5.
            sqlValue.append(getSqlFieldName());

            // Écriture de l'opération SQL.
            if (JadeSqlOperationType.EQUALS.equals(_operationType)) {
                sqlValue.append('=');
            } else if (JadeSqlOperationType.GREATER.equals(_operationType)) {
                sqlValue.append('>');
            } else if (JadeSqlOperationType.GREATER_OR_EQUALS.equals(_operationType)) {
                sqlValue.append(">=");
            } else if (JadeSqlOperationType.LESS.equals(_operationType)) {
                sqlValue.append('<');
            } else if (JadeSqlOperationType.LESS_OR_EQUALS.equals(_operationType)) {
                sqlValue.append("<=");
            } else if (JadeSqlOperationType.NOT_EQUALS.equals(_operationType)) {
                sqlValue.append("<>");
            }

            // Écriture de la valeur SQL.
            if ((value instanceof String) && !JadeSqlFieldType.BOOLEAN.equals(getFieldType())) {
                // Strings on non-boolean fields are formatted by field type.
                sqlValue.append(getValueInSQLFormat((String) value));
            } else if ((value instanceof Boolean)
                    || ((value instanceof String) && JadeSqlFieldType.BOOLEAN.equals(getFieldType()))) {
                // On a BOOLEAN field, a non-empty String follows the string rules: numbers are
                // kept and words go through Boolean.valueOf. An empty String becomes
                // Boolean.valueOf(""), which is false, and a Boolean maps straight to its
                // constant.
                if ((value instanceof String) && !JadeStringUtil.isEmpty((String) value)) {
                    sqlValue.append(getValueInSQLFormat((String) value));
                } else if (value instanceof String) {
                    sqlValue.append(getValueInSQLFormat(Boolean.valueOf((String) value)));
                } else {
                    sqlValue.append(getValueInSQLFormat((Boolean) value));
                }
            } else if (value instanceof Enum && !JadeStringUtil.isEmpty(value.toString())) {
                // Enums are compared by their toString text. A null value or any other type ends
                // in the exception below.
                String str = value.toString();
                sqlValue.append(getValueInSQLFormat(str));
            } else {
                throw new JadePersistenceException(
                        "Unable to write sql query! the value passed in parameter is not a String or a Boolean!");
            }
        }

        return sqlValue.toString();
    }

    /**
     * Écrit une commande SQL UPDATE pour un champ.<br>
     * Valeur sous forme d'un String brut.
     * 
     * @return java.lang.String une commande SQL
     * @param abstractModel
     *            brisaren.jade.persistence.model.JadeAccessModel un modèle
     *            persisté
     * @exception JadePersistenceException
     *                exception survenu lors du traitement
     */
    protected String writeSqlFieldValueForUpdate(JadeAccessModel abstractModel) throws JadePersistenceException {
        // Uses the bare column name without the table alias, for example NUM=12.
        return getSqlColumnName() + '=' + getValueInSQLFormat(abstractModel);
    }
}

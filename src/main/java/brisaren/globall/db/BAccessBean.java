/*
 * Base class for persistence entities that turns Java field values into literal text for SQL
 * statements and routes errors and warnings to the current transaction or session. Each _dbWrite
 * method normalises its input and returns the database form. On bad input it records an error
 * through _addError and returns a neutral value, usually "0", so statement building can go on.
 * getSession prefers a session bound to the thread context over the stored field. setSession calls
 * the subclass hook _init once, when the first non-null session arrives. The onError and
 * addWarnings flags hold per-instance error and warning state.
 */
package brisaren.globall.db;

import brisaren.globall.api.BISession;
import brisaren.globall.context.BJadeThreadContext;
import brisaren.globall.parameters.FWParametersSystemCode;
import brisaren.globall.parameters.FWParametersSystemCodeManager;
import brisaren.globall.util.JADate;
import brisaren.globall.util.JANumberFormatter;
import brisaren.globall.util.JATime;
import brisaren.globall.util.JAUtil;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.common.JadeCodingUtil;
import brisaren.jade.context.JadeThread;
import brisaren.jade.log.JadeLogger;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Accès de base pour les interfaces de persistance.<br>
 * <br>
 * Cette classe est destinée a être dérivée.
 */
public class BAccessBean implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Entity-level switch read by _addWarning; when false every warning is dropped, whatever the
     * transaction would accept. Changed through addWarnings(boolean).
     */
    private boolean addWarnings = true;
    /**
     * Becomes true right after the first _init call and is never reset, so _init runs at most once
     * per instance, even if the session is later set to null.
     */
    private boolean initialized = false;
    /**
     * Set by every non-empty _addError call, even when the transaction refuses to store the
     * message; cleared only by setNoError.
     */
    private boolean onError = false;
    /**
     * Fallback session only: getSession returns the thread-context session whenever one is bound,
     * so this field may be ignored.
     */
    private BSession session = null;

    public BAccessBean() {
        super();
    }

    /**
     * Ajoute message d'erreur a la session ou à la transaction si != null.
     * 
     * @param transaction
     *            transaction. si null, le msg d'errueur est ajouté à la session. sinon, il est ajouté à la transaction.
     * @param msg
     *            le message d'erreur
     */
    protected final void _addError(BTransaction transaction, String msg) {
        // The trace is written before the null and empty checks, so ignored messages still appear
        // in the trace log.
        JadeLogger.trace(this, "addError(" + transaction + "," + msg + ")");
        // A null or empty message is ignored completely, so onError keeps its previous value.
        if (msg == null) {
            return;
        }
        if (msg.length() == 0) {
            return;
        }

        // The transaction takes precedence over the session. The entity is flagged on error even
        // when the transaction's shouldAddErrors refuses to keep the text.
        if (transaction != null) {
            if (transaction.shouldAddErrors()) {
                transaction.addErrors(msg);
            }
            onError = true;
        } else if (getSession() != null) {
            getSession().addErrors(msg);
            onError = true;
        } else {
            // With neither transaction nor session the message is stored nowhere. It is only
            // logged through JadeThread when a thread context exists that is not a
            // BJadeThreadContext.
            onError = true;
            // On va logguer l'erreur si le contexte existe et n'est pas lie à une utilisation de BJadeThreadContext
            // c'est pour les utilisation hors entité global.
            if (onError && (JadeThread.currentContext() != null)
                    && !(JadeThread.currentContext() instanceof BJadeThreadContext)) {
                JadeThread.logError(this.getClass().getName(), msg);
            }
        }
    }

    /**
     * Ajoute un warning a la session ou à la transaction si != null.
     * 
     * @param transaction
     *            transaction. si null, le warning est ajouté à la session. sinon, il est ajouté à la transaction.
     * @param msg
     *            le message à ajouter
     */
    final protected void _addWarning(BTransaction transaction, String msg) {
        JadeLogger.trace(this, "_addWarning(" + transaction + "," + msg + ")");
        if (msg == null) {
            return;
        }
        if (msg.length() == 0) {
            return;
        }

        // The concrete class name is appended before any routing, so a warning "montant" from a
        // subclass becomes "montant (that subclass's full name)".
        msg += " (" + getClass().getName() + ")";

        // The entity switch is checked first, then the transaction's own switch. Unlike errors, a
        // warning with no transaction and no session is not logged anywhere.
        if (shouldAddWarnings()) {
            if (transaction != null) {
                if (transaction.shouldAddWarnings()) {
                    transaction.addWarnings(msg);
                }
            } else if (getSession() != null) {
                getSession().addWarnings(msg);
            }
        }
    }

    /**
     * Convertit une chaîne de caractères en une chaîne SQL.
     * <p>
     * Par exemple: abc => 'abc'<br>
     * a'c => 'a¬c'<br>
     * <p>
     * 
     * @return la chaîne SQL si pas erreur, "" sinon.
     * @param column
     *            chaîne Java
     */
    protected final String _dbWriteAddress(BTransaction transaction, String column) {
        return _dbWriteAddress(transaction, column, null);
    }

    /**
     * Convertit une chaîne de caractères en une chaîne SQL.
     * <p>
     * Par exemple: abc => 'abc'<br>
     * a'c => 'a¬c'<br>
     * <p>
     * 
     * @return la chaîne SQL si pas erreur, "" sinon.
     * @param column
     *            chaîne Java
     * @param property
     *            nom (property) du champ pour message d'erreur
     */
    protected final String _dbWriteAddress(BTransaction transaction, String column, String property) {
        // A null input becomes an empty value, which still gets apostrophes below when separators
        // are used: a null address gives "''".
        String value = "";
        if (column == null) {
            value = "";
        } else {
            // Trimming comes first, then every apostrophe is replaced by ¬ so the value cannot
            // close the SQL literal; "a'c " becomes "a¬c".
            value = column.trim().replace('\'', '¬');
        }

        try {
            // Truncation needs a transaction that can reach its application. For example, with a
            // maximum of 30 a 35-character address keeps its first 30 characters. The cut is made
            // after the replacement, so ¬ characters count toward the length.
            if ((transaction != null) && (transaction.getSession() != null)
                    && (transaction.getSession().getApplication() != null)) {
                int maxLength = transaction.getSession().getApplication()._getMaxAddressLength();
                if (value.length() > maxLength) {
                    value = value.substring(0, maxLength);
                }
            }
        } catch (Exception e) {
            // Any failure while reading the maximum length is only reported to JadeCodingUtil, and
            // the address is written untruncated.
            JadeCodingUtil.catchException(this, "_dbWriteAddress", e);
        }

        // Quotes are added when there is no transaction or when the transaction asks for string
        // separators, so "abc" becomes "'abc'". Otherwise the bare text is returned.
        if ((transaction == null) || (transaction.shouldUseStringSeparator())) {
            value = "'" + value + "'";
        }

        return value;
    }

    /**
     * Ecriture d'un numéro d'avs (db format).
     * <p>
     */
    final protected String _dbWriteAVS(BTransaction transaction, String column) {
        return _dbWriteAVS(transaction, column, null);
    }

    /**
     * Ecriture d'un numéro d'avs (db format).
     * <p>
     * 
     * @param property
     *            nom (property) du champ pour message d'erreur
     */
    final protected String _dbWriteAVS(BTransaction transaction, String column, String property) {
        long value;

        try {
        // A null or blank AVS number is written as 0 without error. Otherwise the text is first
        // padded by JAUtil.padAvs and then parsed as a long.
        if((column == null) || (column.trim().length()==0)){
        	value = 0;
        }else{
        	value = Long.parseLong(JAUtil.padAvs(column));
        }
        } catch (Exception e) {
            // Any parse or padding failure records an error naming the property and the concrete
            // class, and falls back to 0.
            _addError(transaction, "Le champ " + (property == null ? "" : "'" + property + "' ") + " de "
                    + getClass().getName() + " doit contenir une valeur numérique (erreur=" + e + ")");
            value = 0;
        }
        // BigDecimal built from a long prints plain integer digits, so the result is always an
        // unquoted integer string such as "0".
        return new BigDecimal(value).toString();
    }

    /**
     * Ecriture d'un champ numérique (db format).
     * <p>
     */
    final protected String _dbWriteBigDecimal(BTransaction transaction, String column) {
        return _dbWriteBigDecimal(transaction, column, null);
    }

    /**
     * Ecriture d'un champ numérique (db format).
     * <p>
     */
    final protected String _dbWriteBigDecimal(BTransaction transaction, String column, String property) {
        try {
            // Blank input is written as "0" without error. Otherwise the trimmed text is parsed as
            // a BigDecimal, so " 12.50 " becomes "12.50" and keeps its scale.
            if (JadeStringUtil.isBlank(column)) {
                return BigDecimal.ZERO.toString();
            } else {
                return new BigDecimal(column.trim()).toString();
            }
        } catch (Exception e) {
            // Non-numeric text such as "abc" makes the BigDecimal constructor throw; the error is
            // recorded and "0" is returned so the statement stays well-formed.
            _addError(transaction, "Le champ " + (property == null ? "" : "'" + property + "' ") + " de "
                    + getClass().getName() + " doit contenir une valeur numérique (erreur=" + e + ")");
            return BigDecimal.ZERO.toString();
        }
    }

    /**
     * Ecriture d'un champ boolean (db format, utilise type 1).
     * <p>
     */
    protected final String _dbWriteBoolean(BTransaction transaction, Boolean column) {
        return _dbWriteBoolean(transaction, column, 1, null);
    }

    /**
     * Ecriture d'un champ boolean (db format, avec le type à utiliser).
     * <p>
     * 
     * @param type
     *            0 => {@link BConstants#DB_BOOLEAN_CHAR_TRUE} / {@link BConstants#DB_BOOLEAN_CHAR_FALSE} entre
     *            apostrophes; 1 => "1" si true, "2" si false; 2 => idem 0 mais entre guillemets; par défaut => "2"
     *            <p>
     */
    protected final String _dbWriteBoolean(BTransaction transaction, Boolean column, int type) {
        return _dbWriteBoolean(transaction, column, type, null);
    }

    /**
     * Ecriture d'un champ boolean (db format, avec le type à utiliser).
     * <p>
     * 
     * @param property
     *            nom (property) du champ pour message d'erreur
     * @param type
     *            0 => {@link BConstants#DB_BOOLEAN_CHAR_TRUE} / {@link BConstants#DB_BOOLEAN_CHAR_FALSE} entre
     *            apostrophes; 1 => "1" si true, "2" si false; 2 => idem 0 mais entre guillemets; par défaut => "2"
     */
    protected final String _dbWriteBoolean(BTransaction transaction, Boolean column, int type, String property) {
        // The type code alone chooses the form. Unlike the string writers, quoting here never
        // depends on transaction.shouldUseStringSeparator: type 0 always uses single quotes and
        // type 2 always uses double quotes.
        if (type == 0) {
            if (column) {
                StringBuffer s = new StringBuffer("'");
                s.append(BConstants.DB_BOOLEAN_CHAR_TRUE);
                s.append("'");
                return s.toString();
            } else {
                StringBuffer s = new StringBuffer("'");
                s.append(BConstants.DB_BOOLEAN_CHAR_FALSE);
                s.append("'");
                return s.toString();
            }
        } else if (type == 1) {
            // Type 1 writes false as "2", not "0", so a false value stored this way reads back as
            // 2.
            if (column) {
                return "1";
            } else {
                return "2";
            }
        } else if (type == 2) {
            if (column) {
                StringBuffer s = new StringBuffer("\"");
                s.append(BConstants.DB_BOOLEAN_CHAR_TRUE);
                s.append("\"");
                return s.toString();
            } else {
                StringBuffer s = new StringBuffer("\"");
                s.append(BConstants.DB_BOOLEAN_CHAR_FALSE);
                s.append("\"");
                return s.toString();
            }
        } else {
            // For any type other than 0, 1 or 2 the column is never read, and "2" is returned, the
            // same text as type 1 false.
            return "2";
        }
    }

    /**
     * Ecriture d'un champ boolean (db format, utilise type 1).
     * <p>
     * 
     * 
     * @param property
     *            nom (property) du champ pour message d'erreur
     */
    protected final String _dbWriteBoolean(BTransaction transaction, Boolean column, String property) {
        return _dbWriteBoolean(transaction, column, 1, property);
    }

    /**
     * Ecriture d'une zone code (db format).
     * <p>
     * Par exemple: ABC => 123<br>
     * 
     * @return code système si pas erreur, 0 sinon.
     * @param column
     *            code utilisateur
     * @param groupe
     *            nom du groupe du code système
     */
    protected final String _dbWriteCode(BTransaction transaction, String column, String groupe) {
        return _dbWriteCode(transaction, column, groupe, "");
    }

    /**
     * Ecriture d'une zone code (db format).
     * <p>
     * Par exemple: ABC => 123<br>
     * abc => 0<br>
     * 
     * @return code système si pas erreur, 0 sinon.
     * @param column
     *            code utilisateur
     * @param groupe
     *            nom du groupe du code système
     * @param property
     *            nom (property) du champ pour message d'erreur
     */
    protected final String _dbWriteCode(BTransaction transaction, String column, String groupe, String property) {
        try {

            // The manager looks up a system code by group, session language and user code, and
            // needs a session. If getSession yields null, the exception is caught below and
            // reported as an unwritable field.
            FWParametersSystemCodeManager manager = new FWParametersSystemCodeManager();
            manager.setSession(getSession());

            manager.setForIdGroupe(groupe);
            manager.setForIdLangue(getSession().getIdLangue());
            manager.setForCodeUtilisateur(column);

            // The lookup runs inside the caller's transaction.
            manager.find(transaction);

            // When several codes match, only the first entity's id is used. For example, user code
            // "ABC" in a group resolves to its id such as "123". An unknown code records an error
            // and gives "0".
            if (manager.size() != 0) {
                FWParametersSystemCode codeSysteme = (FWParametersSystemCode) manager.getEntity(0);
                return codeSysteme.getIdCode();
            } else {
                _addError(transaction, "Le champ " + (property == null ? "" : "'" + property + "' ")
                        + "doit contenir un code valide");
                return BigDecimal.ZERO.toString();
            }
        } catch (Exception e) {
            // Any failure of the lookup itself, such as a database error, is reported with its
            // exception text and also gives "0".
            _addError(transaction, "Le champ " + (property == null ? "" : "'" + property + "' ")
                    + "ne peut pas être écrit (erreur:" + e + ")");
            return BigDecimal.ZERO.toString();
        }
    }

    /**
     * Write a date (db format).
     * <p>
     * Format: YYYYMMDD<br>
     */
    protected final String _dbWriteDateAMJ(BTransaction transaction, String column) {
        return _dbWriteDateAMJ(transaction, column, null);
    }

    /**
     * Write a date (db format).
     * <p>
     * Format: YYYYMMDD.
     */
    protected final String _dbWriteDateAMJ(BTransaction transaction, String column, String property) {
        try {
            // The Gregorian check runs on the raw text before the empty test. Whatever it throws
            // is caught below, so the field is reported as an invalid date and written as 0.
            brisaren.globall.db.BSessionUtil.checkDateGregorian(getSession(), column);
            
            // An empty date is written as 0. Otherwise JADate parses the text and toAMJ gives the
            // year-month-day number described above.
            if (JAUtil.isDateEmpty(column)) {
                return BigDecimal.ZERO.toString();
            } else {
                JADate date = new JADate(column);
                return date.toAMJ().toString();
            }
        } catch (Exception e) {
            // Parse failures leave no partial value: the error is recorded and 0 is written.
            _addError(transaction, "Le champ " + (property == null ? "" : "'" + property + "' ")
                    + "doit contenir une date (erreur=" + e + ")");
            return BigDecimal.ZERO.toString();
        }
    }

    /**
     * Ecriture du jour de la date (db format).
     * <p>
     */
    protected final String _dbWriteDateDay(BTransaction transaction, String column) {
        return _dbWriteDateDay(transaction, column, null);
    }

    /**
     * Ecriture du jour de la date (db format).
     * <p>
     */
    protected final String _dbWriteDateDay(BTransaction transaction, String column, String property) {
        try {
            // Blank input gives "0". Otherwise only the day part is extracted by JADate.getDay;
            // unparsable text records a date error and gives "0".
            if (JadeStringUtil.isBlank(column)) {
                return BigDecimal.ZERO.toString();
            } else {
                return JADate.getDay(column).toString();
            }
        } catch (Exception e) {
            _addError(transaction, "Le champ " + (property == null ? "" : "'" + property + "' ")
                    + "doit contenir une date (erreur=" + e + ")");
            return BigDecimal.ZERO.toString();
        }
    }

    /**
     * Ecriture du mois de la date (db format).
     * <p>
     */
    protected final String _dbWriteDateMonth(BTransaction transaction, String column) {
        return _dbWriteDateMonth(transaction, column, null);
    }

    /**
     * Ecriture du mois de la date (db format).
     * <p>
     */
    protected final String _dbWriteDateMonth(BTransaction transaction, String column, String property) {
        try {
            // Same pattern as the day writer, using JADate.getMonth.
            if (JadeStringUtil.isBlank(column)) {
                return BigDecimal.ZERO.toString();
            } else {
                return JADate.getMonth(column).toString();
            }
        } catch (Exception e) {
            _addError(transaction, "Le champ " + (property == null ? "" : "'" + property + "' ")
                    + "doit contenir une date (erreur=" + e + ")");
            return BigDecimal.ZERO.toString();
        }
    }

    /**
     * Ecriture de l'année de la date (db format).
     * <p>
     */
    protected final String _dbWriteDateYear(BTransaction transaction, String column) {
        return _dbWriteDateYear(transaction, column, null);
    }

    /**
     * Ecriture de l'année de la date (db format).
     * <p>
     */
    protected final String _dbWriteDateYear(BTransaction transaction, String column, String property) {
        try {
            // Same pattern as the day writer, using JADate.getYear.
            if (JadeStringUtil.isBlank(column)) {
                return BigDecimal.ZERO.toString();
            } else {
                return JADate.getYear(column).toString();
            }
        } catch (Exception e) {
            _addError(transaction, "Le champ " + (property == null ? "" : "'" + property + "' ")
                    + "doit contenir une date (erreur=" + e + ")");
            return BigDecimal.ZERO.toString();
        }
    }

    /**
     * Ecriture de l'année (JADate.getYear2) de la date (db format).
     * <p>
     */
    protected final String _dbWriteDateYear2(BTransaction transaction, String column) {
        return _dbWriteDateYear2(transaction, column, null);
    }

    /**
     * Ecriture de l'année (JADate.getYear2) de la date (db format).
     * <p>
     */
    protected final String _dbWriteDateYear2(BTransaction transaction, String column, String property) {
        try {
            // Blank input gives "0" and valid text gives JADate.getYear2.
            if (JadeStringUtil.isBlank(column)) {
                return BigDecimal.ZERO.toString();
            } else {
                return JADate.getYear2(column).toString();
            }
        } catch (Exception e) {
            _addError(transaction, "Le champ " + (property == null ? "" : "'" + property + "' ")
                    + "doit contenir une date (erreur=" + e + ")");
            // On a parse failure this variant returns an empty string, whereas the other date
            // writers return "0".
            return "";
        }
    }

    /**
     * Ecriture d'un champ numérique (db format).
     * <p>
     */
    final protected String _dbWriteNumeric(BTransaction transaction, String column) {
        return _dbWriteNumeric(transaction, column, null);
    }

    /**
     * Ecriture d'un champ numérique (db format).
     * <p>
     */
    final protected String _dbWriteNumeric(BTransaction transaction, String column, String property) {
        try {
            // Differs from _dbWriteBigDecimal only in passing the trimmed text through
            // JANumberFormatter.deQuote before parsing. Blank input gives "0", and a failure
            // records a numeric error and gives "0".
            if (JadeStringUtil.isBlank(column)) {
                return BigDecimal.ZERO.toString();
            } else {
                return new BigDecimal(brisaren.globall.util.JANumberFormatter.deQuote(column.trim())).toString();
            }
        } catch (Exception e) {
            _addError(transaction, "Le champ " + (property == null ? "" : "'" + property + "' ") + " de "
                    + getClass().getName() + " doit contenir une valeur numérique (erreur=" + e + ")");
            return BigDecimal.ZERO.toString();
        }
    }

    /**
     * Ecriture d'un champ spy (db format).
     * <p>
     */
    protected final String _dbWriteSpy(BTransaction transaction, BSpy column) {
        // A null spy gives an empty string with no quotes, even when the transaction uses string
        // separators. Otherwise its full data goes through the ordinary string conversion.
        if (column != null) {
            return _dbWriteString(transaction, column.getFullData());
        } else {
            return "";
        }
    }

    /**
     * Convertit une chaîne de caractères en une chaîne SQL.
     * <p>
     * Par exemple: abc => 'abc'<br>
     * a'c => 'a¬c'<br>
     * a"c => 'a¢c'<br>
     * <p>
     * 
     * @return la chaîne SQL
     * @param column
     *            chaîne Java
     */
    protected final String _dbWriteString(BTransaction transaction, String column) {
        return _dbWriteString(transaction, column, null);
    }

    /**
     * Convertit une chaîne de caractères en une chaîne SQL.
     * <p>
     * Par exemple: abc => 'abc'<br>
     * a'c => 'a¬c'<br>
     * a"c => 'a¢c'<br>
     * <p>
     * 
     * @param column
     *            valeur java
     * @param property
     *            nom (property) du champ pour message d'erreur
     * @return la chaîne SQL
     */
    protected final String _dbWriteString(BTransaction transaction, String column, String property) {
        // Sans séparateur de chaîne, la valeur est retournée sans apostrophes.
        if ((transaction != null) && (!transaction.shouldUseStringSeparator())) {
            // Without separators a null column becomes an empty string. With separators it becomes
            // "''", so the statement still has a literal.
            if (column == null) {
                return "";
            } else {
                // The value is trimmed first, then apostrophes become ¬ and double quotes become
                // ¢. For example, " a'b\"c " becomes a¬b¢c. Unlike addresses, no length limit is
                // applied.
                return column.trim().replace('\'', '¬').replace('"', '¢');
            }
        } else {
            if (column == null) {
                return "''";
            }
            // The same replacement is wrapped in apostrophes, so the example above becomes
            // 'a¬b¢c'.
            return "'" + column.trim().replace('\'', '¬').replace('"', '¢') + "'";
        }
    }

    /**
     * Convertit une chaîne de caractères en une chaîne SQL, sans supprimer les espaces.
     * <p>
     * Par exemple: abc => 'abc'<br>
     * a'c => 'a¬c'<br>
     * a"c => 'a¢c'<br>
     * <p>
     * 
     * @param column
     *            valeur java
     * @param property
     *            nom (property) du champ pour message d'erreur
     * @return la chaîne SQL
     */
    protected final String _dbWriteStringNoTrim(BTransaction transaction, String column, String property) {
        // Sans séparateur de chaîne, la valeur est retournée sans apostrophes.
        if ((transaction != null) && (!transaction.shouldUseStringSeparator())) {
            if (column == null) {
                return "";
            } else {
                // Same replacements as _dbWriteString but without trimming, so surrounding spaces
                // are kept.
                return column.replace('\'', '¬').replace('"', '¢');
            }
        } else {
            if (column == null) {
                return "''";
            }
            // With separators " ab " is written as "' ab '", spaces included.
            return "'" + column.replace('\'', '¬').replace('"', '¢') + "'";
        }
    }

    /**
     * Formate une heure (db format).
     * <p>
     */
    final protected String _dbWriteTime(BTransaction transaction, String column) {
        return _dbWriteTime(transaction, column, null);
    }

    /**
     * Formate une heure (db format).
     * <p>
     */
    final protected String _dbWriteTime(BTransaction transaction, String column, String property) {
        try {
            // isIntegerEmpty decides what counts as no time and writes it as "0". Otherwise JATime
            // parses the text and its long value is written as plain digits.
            if (JadeStringUtil.isIntegerEmpty(column)) {
                return BigDecimal.ZERO.toString();
            } else {
                JATime time = new JATime(column);
                return Long.toString(time.toLong());
            }
        } catch (Exception e) {
            // Unparsable time text records an error and falls back to "0".
            _addError(transaction, "Le champ " + (property == null ? "" : "'" + property + "' ")
                    + "doit contenir une heure (erreur=" + e + ")");
            return BigDecimal.ZERO.toString();
        }
    }

    /**
     * Convertit une chaîne de caractères en une chaîne SQL.
     * <p>
     * Par exemple: abc => 'abc'<br>
     * a'c => 'a¬c'<br>
     * a"c => 'a¢c'<br>
     * <p>
     * 
     * @param column
     *            valeur java
     * @return la chaîne SQL
     */
    protected final String _dbWriteUserId(BTransaction transaction, String column) {
        return _dbWriteUserId(transaction, column, null);
    }

    /**
     * Convertit une chaîne de caractères en une chaîne SQL.
     * <p>
     * Par exemple: abc => 'abc'<br>
     * a'c => 'a¬c'<br>
     * a"c => 'a¢c'<br>
     * <p>
     * 
     * @param column
     *            valeur java
     * @param property
     *            nom (property) du champ pour message d'erreur
     * @return la chaîne SQL
     */
    protected final String _dbWriteUserId(BTransaction transaction, String column, String property) {
        // A user id is written exactly like any other string: trimmed, with ¬ and ¢ replacements,
        // and quoted according to the transaction.
        return _dbWriteString(transaction, column, property);
    }

    /**
     * Initilialize the entity. This is called at the first call of setSession() with a non-null session.
     */
    protected void _init() {
    }

    /**
     * Définit si les warnings doivent être ou non enregistrés dans la session
     */
    public final void addWarnings(boolean bAddWarnings) {
        // Affects only later _addWarning calls; warnings already stored in the session or
        // transaction stay.
        addWarnings = bAddWarnings;
    }

    /**
     * Récupération des erreurs accumulées.
     * 
     * @return les erreurs éventuelles, vides si aucune
     */
    public final StringBuffer getErrors() {
        // Resolves the session through getSession, so while a thread-context session is bound
        // these are that session's errors, not the stored one's.
        return getSession().getErrors();
    }

    /**
     * Accès avec la session actuel.
     * 
     * @return BISession session
     */
    public final BISession getISession() {
        return getSession();
    }

    /**
     * Accès avec la session actuelle.
     * 
     * @return BSession session
     */
    public final BSession getSession() {
        // The thread-context session wins over the field, so setSession has no effect on lookups
        // while a context session is bound.
        BSession contextSession = BSessionUtil.getSessionFromThreadContext();
        if (contextSession != null) {
            return contextSession;
        } else {
            return session;
        }
    }

    /**
     * Récupération des warnings accumulés.
     * 
     * @return les warnings éventuels, vides si aucun
     */
    public final StringBuffer getWarnings() {
        return getSession().getWarnings();
    }

    /**
     * Existence d'erreurs dans la session en cours.
     * 
     * @return il y a des erreurs, oui ou non
     */
    public final boolean hasErrors() {
        return getSession().hasErrors();
    }

    /**
     * Vérifie le droit de l'utilisateur pour un accès particulier.
     * 
     * @return true si le droit est accordé, ou si le contrôle des droits est désactivé ou ne peut pas être déterminé
     *         pour la session; false si le droit n'est pas accordé ou si sa vérification échoue
     * @param sAccess
     *            le droit d'accès à vérifier
     */
    public final boolean hasRight(String sAccess) {
        try {
            // When rights checking is disabled for DAOs, or the setting cannot be read, access is
            // granted.
            if (!getSession().getApplication()._isRightsCheckOnDAO()) {
                return true;
            }
        } catch (Exception e) {
            return true;
        }
        try {
            // Rights are checked against the concrete subclass name, so each entity class has its
            // own entries. A failure of the check itself denies access.
            return getSession().hasRight(this.getClass().getName(), sAccess);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Existence de warnings dans la session en cours.
     * 
     * @return il y a des warnings, oui ou non
     */
    public final boolean hasWarnings() {
        return getSession().hasWarnings();
    }

    /**
     * Has this entity been initialized?
     * 
     * @return true if _init() has been called after a session was set.
     */
    protected final boolean isInitialized() {
        return initialized;
    }

    /**
     * Indique une entité en erreur.
     * 
     * @return <code>true</code> si l'erreur est survenue.<br>
     *         <code>false</code> aucune erreur n'est détectée.
     */
    @Deprecated
    public final boolean isOnError() {
        return onError;
    }

    /**
     * Sépcifie la session de cette entité.
     */
    public final void setISession(BISession session) {
        // A BSession is stored as is. Any other BISession is replaced by a new BSession built from
        // its application id. If that construction fails, the failure goes to JadeCodingUtil and
        // the previous session is kept.
        if (session instanceof BSession) {
            setSession((BSession) session);
        } else {
            try {
                setSession(new BSession(session.getApplicationId()));
            } catch (Exception e) {
                JadeCodingUtil.catchException(this, "setISession", e);
            }
        }
    }

    protected final void setNoError() {
        // Clears only the flag; messages already added to the session or transaction remain.
        onError = false;
    }

    public void setSession(BSession session) {
        // The field is assigned before _init runs, so _init can already use getSession.
        // initialized is set only after _init returns, so if _init throws, the next non-null
        // setSession calls it again.
        this.session = session;
        if (!isInitialized() && (this.session != null)) {
            _init();
            initialized = true;
        }
    }

    /**
     * Indique si les warnings doivent être enregistrés dans la session.
     */
    public final boolean shouldAddWarnings() {
        return addWarnings;
    }

}

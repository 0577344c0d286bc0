/*
 * Maps one row of the secure-user table onto a BEntity, found by the user column or, as an
 * alternate key, by the visa column. Table and column names are static fields that _init
 * overwrites from application properties, so all instances share them. The password field always
 * holds the stored (encrypted) form. setPassword, checkPassword and setCrypt turn plain text into
 * that form through encrypt, which uses the Brisaren encrypter when crypt is non-blank and returns
 * the text unchanged when it is blank. The static retrieve helpers set the session and key fields
 * before calling retrieve.
 */
package brisaren.framework.secure.user;

import brisaren.framework.secure.FWSecureRole;
import brisaren.globall.db.BApplication;
import brisaren.globall.db.BEntity;
import brisaren.globall.db.BSession;
import brisaren.globall.db.BStatement;
import brisaren.globall.db.BTransaction;
import brisaren.globall.util.JACalendar;
import brisaren.globall.util.JADate;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.common.JadeCodingUtil;
import brisaren.jade.crypto.JadeDefaultEncrypters;
import brisaren.jade.log.JadeLogger;


public class FWSecureUser extends BEntity {

    /**
     * Passed to setAlternateKey to select the visa lookup; _writeAlternateKey tests for the
     * literal 1, so the two values must stay equal.
     */
    public static final int ALTERNATE_KEY_VISA = 1;

    private static final long serialVersionUID = 1L;

    /**
     * These names are static and not final: _init replaces them from application properties, and
     * the new value is then seen by every instance.
     */
    protected static String table = "FWSUSRP";

    protected static String tableAuthId = "FAUTHID";

    protected static String tableChangePwd = "FCHGPWD";

    protected static String tableComment = "FCOMMENT";

    protected static String tableCrypt = "FCRYPT";

    protected static String tableEnabled = "FENABLED";

    protected static String tableFirstname = "FFIRSTNAME";

    protected static String tableLanguage = "FLANGUAGE";

    protected static String tableLastname = "FLASTNAME";

    protected static String tablePassword = "FPASSWORD";

    protected static String tableRight = "FRIGHT";

    protected static String tableSpy = "PSPY";

    protected static String tableUser = "KUSER";

    protected static String tableVisa = "FVISA";

    /**
     * When true, every retrieve also loads the gFWAdmin group and the rFWAdmin role in
     * _afterRetrieve.
     */
    public static boolean test = false;

    /**
     * The entity is returned as filled by retrieve, without checking here whether a row was found.
     */
    public static final FWSecureUser retrieveByUser(BSession session, String user) throws Exception {

        FWSecureUser entity = new FWSecureUser();

        entity.setSession(session);
        entity.setUser(user);
        entity.retrieve();

        return entity;
    }

    /**
     * Selecting the alternate key makes the lookup go through _writeAlternateKey, which keys on
     * the visa column instead of the user column.
     */
    public static final FWSecureUser retrieveByVisa(BSession session, String visa) throws Exception {

        FWSecureUser entity = new FWSecureUser();

        entity.setSession(session);
        entity.setVisa(visa);
        entity.setAlternateKey(ALTERNATE_KEY_VISA);
        entity.retrieve();

        return entity;
    }

    private String authId = "";
    private String changePwd = "";
    private String comment = "";

    private String crypt = "";
    /**
     * Defaults to disabled; isEnabled treats only "Y" and "*" as enabled.
     */
    private String enabled = "N";

    private String firstname = "";

    /**
     * Nothing in this class sets this to true, so _init always passes the current password through
     * encrypt.
     */
    private boolean isEncrypted = false;

    /**
     * Languages are kept in lower case; setLanguage falls back to this same value for null or
     * empty input.
     */
    private String language = "FR".toLowerCase();

    private String lastname = "";
    private String password = "";
    /**
     * Default right; setRight only replaces it with a name from its fixed list.
     */
    private String right = "NOACCESS";
    private String user = "";

    private String visa = "";

    @Override
    protected final void _afterRetrieve(BTransaction transaction) throws Exception {

        // The group and role are loaded in the caller's transaction and not kept, so this block
        // only has the effects of their retrieve calls.
        if (test) {
            FWSecureGroup group = new FWSecureGroup();
            group.setSession(getSession());
            group.setGroup("gFWAdmin");
            group.retrieve(transaction);

            FWSecureRole role = new FWSecureRole();
            role.setSession(getSession());
            role.setRole("rFWAdmin");
            role.retrieve(transaction);
        }
    }

    @Override
    protected final String _getTableName() {
        return FWSecureUser.table;
    }

    @Override
    protected final void _init() {

        super._init();

        // With the default blank crypt, encrypt returns its input unchanged, so a new entity keeps
        // its empty password here.
        if (!isEncrypted) {
            try {
                password = encrypt(password);
            } catch (Exception e) {
                JadeCodingUtil.catchException(this, "_init()", e);
            }
        }

        try {
            BApplication application = getSession().getApplication();
            if (application != null) {
                // Each lookup passes the current static value as the default, so a missing
                // property keeps whatever value an earlier instance left.
                table = application.getProperty("table.secure.user", FWSecureUser.table);

                tableSpy = application.getProperty("table.secure.user.spy", FWSecureUser.tableSpy);
                tableUser = application.getProperty("table.secure.user.user", FWSecureUser.tableUser);
                tableAuthId = application.getProperty("table.secure.user.authid", FWSecureUser.tableAuthId);
                tablePassword = application.getProperty("table.secure.user.password", FWSecureUser.tablePassword);
                tableChangePwd = application.getProperty("table.secure.user.changepwd", FWSecureUser.tableChangePwd);
                tableEnabled = application.getProperty("table.secure.user.enabled", FWSecureUser.tableEnabled);
                tableRight = application.getProperty("table.secure.user.right", FWSecureUser.tableRight);
                tableLanguage = application.getProperty("table.secure.user.language", FWSecureUser.tableLanguage);
                tableCrypt = application.getProperty("table.secure.user.crypt", FWSecureUser.tableCrypt);
                tableFirstname = application.getProperty("table.secure.user.firstname", FWSecureUser.tableFirstname);
                tableLastname = application.getProperty("table.secure.user.lastname", FWSecureUser.tableLastname);
                tableComment = application.getProperty("table.secure.user.comment", FWSecureUser.tableComment);
            }
        } catch (Exception e) {
            JadeCodingUtil.catchException(this, "_init()", e);
        }
    }

    @Override
    protected final void _readProperties(BStatement statement) throws Exception {

        user = statement.dbReadString(FWSecureUser.tableUser);
        authId = statement.dbReadString(FWSecureUser.tableAuthId);
        // The raw stored value is read, so after a retrieve the password field holds the encrypted
        // form that checkEncryptedPassword compares directly.
        password = statement.dbReadString(FWSecureUser.tablePassword);
        changePwd = statement.dbReadString(FWSecureUser.tableChangePwd);
        enabled = statement.dbReadString(FWSecureUser.tableEnabled);
        right = statement.dbReadString(FWSecureUser.tableRight);
        language = statement.dbReadString(FWSecureUser.tableLanguage);
        firstname = statement.dbReadString(FWSecureUser.tableFirstname);
        lastname = statement.dbReadString(FWSecureUser.tableLastname);
        crypt = statement.dbReadString(FWSecureUser.tableCrypt);
        comment = statement.dbReadString(FWSecureUser.tableComment);


        // A failure to read the visa column is logged, not thrown, so the row still loads and visa
        // keeps its previous value ("" on a new entity).
        try {
            visa = statement.dbReadString(FWSecureUser.tableVisa);
        } catch (Exception e) {
            JadeCodingUtil.catchException(this, "_readProperties", e);
        }
    }

    @Override
    protected final void _validate(BStatement statement) {
        // setUser(null) stores "", which this check rejects; setRight never stores an empty value.
        _propertyMandatory(statement.getTransaction(), getUser(), "ERROR Invalid user identifier");
        _propertyMandatory(statement.getTransaction(), getRight(), "ERROR Invalid right identifier");
    }

    @Override
    protected final void _writeAlternateKey(BStatement statement, int alternateKey) throws Exception {
        // Only the visa key (1) is handled; any other alternate key number raises an exception.
        if (alternateKey == 1) {
            statement.writeKey(tableVisa, _dbWriteString(statement.getTransaction(), getVisa(), "Visa"));
        } else {
            throw new Exception("Alternate key '" + alternateKey + "' not implemented for this entity");
        }
    }

    @Override
    protected final void _writePrimaryKey(BStatement statement) throws Exception {
        statement.writeKey(FWSecureUser.tableUser,
                _dbWriteString(statement.getTransaction(), getUser(), "User identifier"));
    }

    @Override
    protected final void _writeProperties(BStatement statement) throws Exception {
        statement.writeField(FWSecureUser.tableUser,
                _dbWriteString(statement.getTransaction(), getUser(), "User identifier"));
        // getAuthId falls back to the user identifier, so an empty authId is saved as the user
        // identifier.
        statement.writeField(FWSecureUser.tableAuthId,
                _dbWriteString(statement.getTransaction(), getAuthId(), "User authentication identifier"));
        // The stored form is written as is; encryption has already happened in setPassword or
        // setCrypt.
        statement.writeField(FWSecureUser.tablePassword,
                _dbWriteString(statement.getTransaction(), getPassword(), "Password"));
        statement.writeField(FWSecureUser.tableChangePwd,
                _dbWriteString(statement.getTransaction(), getChangePwd(), "Password change"));
        statement.writeField(FWSecureUser.tableEnabled,
                _dbWriteString(statement.getTransaction(), getEnabled(), "Enabled"));
        statement.writeField(FWSecureUser.tableRight, _dbWriteString(statement.getTransaction(), getRight(), "Right"));
        statement.writeField(FWSecureUser.tableLanguage,
                _dbWriteString(statement.getTransaction(), getLanguage(), "Language"));
        statement.writeField(FWSecureUser.tableFirstname,
                _dbWriteString(statement.getTransaction(), getFirstname(), "First name"));
        statement.writeField(FWSecureUser.tableLastname,
                _dbWriteString(statement.getTransaction(), getLastname(), "Last name"));
        statement.writeField(FWSecureUser.tableCrypt, _dbWriteString(statement.getTransaction(), getCrypt(), "Crypt"));
        statement.writeField(FWSecureUser.tableComment,
                _dbWriteString(statement.getTransaction(), getComment(), "Comment"));

        // If writing the visa field fails, the exception is swallowed and any session errors are
        // only logged as a warning, so the remaining fields are still written.
        try {
            statement.writeField(FWSecureUser.tableVisa,
                    _dbWriteString(statement.getTransaction(), getVisa(), "Visa"));
        } catch (Exception e) {
            if (getSession().hasErrors()) {
                JadeLogger.warn(this, getSession().getErrors().toString());
            }

        }
    }

    /**
     * The argument must already be encrypted; it is compared to the stored value without further
     * encoding.
     */
    public final boolean checkEncryptedPassword(String password) {

        if (password == null) {
            return false;
        }

        return password.equals(getPassword());
    }

    /**
     * Encodes the candidate with the current crypt setting and compares it to the stored value;
     * for example, with a blank crypt, "abc" matches only a stored "abc".
     */
    public boolean checkPassword(String password) throws Exception {

        if (password == null) {
            return false;
        }

        String pwd = encrypt(password);

        return pwd.equals(getPassword());
    }

    /**
     * Any non-blank crypt value sends the text through the Brisaren encrypter; a blank crypt
     * returns the input unchanged.
     */
    private String decrypt(String encryptedPassword) throws Exception {
        String decryptedPassword = null;

        String encrypterName = getCrypt();

        if (!JadeStringUtil.isBlank(encrypterName)) {
            if ("BRISAREN".equalsIgnoreCase(encrypterName)) {
                encrypterName = "BRISAREN_Encrypter";
            }

            decryptedPassword = JadeDefaultEncrypters.getBrisarenEncrypter().decrypt(encryptedPassword);

        } else {
            decryptedPassword = encryptedPassword;
        }

        return decryptedPassword;
    }

    /**
     * Same choice as decrypt: non-blank crypt means the Brisaren encrypter, blank means the text
     * is returned unchanged.
     */
    private String encrypt(String decryptedPassword) throws Exception {
        String encryptedPassword = null;

        String encrypterName = getCrypt();

        if (!JadeStringUtil.isBlank(encrypterName)) {
            if ("BRISAREN".equalsIgnoreCase(encrypterName)) {
                encrypterName = "BRISAREN_Encrypter";
            }

            encryptedPassword = JadeDefaultEncrypters.getBrisarenEncrypter().encrypt(decryptedPassword);

        } else {
            encryptedPassword = decryptedPassword;
        }

        return encryptedPassword;
    }

    /**
     * Null or empty authId yields the user identifier; for example, user "jdoe" with no authId
     * gives "jdoe".
     */
    public final String getAuthId() {
        return ((authId == null) || authId.equals("")) ? getUser() : authId;
    }

    public final String getChangePwd() {
        return changePwd;
    }

    public final String getComment() {
        return comment;
    }

    public final String getCrypt() {
        return crypt;
    }

    public final String getEnabled() {
        return enabled;
    }

    public final String getFirstname() {
        return firstname;
    }

    public final String getLanguage() {
        return language;
    }

    public final String getLastname() {
        return lastname;
    }

    public final String getPassword() {
        return password;
    }

    public final String getRight() {
        return right;
    }

    public final String getUser() {
        return user;
    }

    public final String getVisa() {
        return visa;
    }

    /**
     * "*" also counts as enabled, and setEnabled(boolean) cannot change it.
     */
    public final boolean isEnabled() {
        return (enabled.equals("Y")) || (enabled.equals("*"));
    }

    /**
     * The argument is always stored as given, null included; getAuthId maps null or empty back to
     * the user identifier.
     */
    public final void setAuthId(String newAuthId) {

        if ((authId == null) || authId.equals("")) {
            authId = "";
        }

        authId = newAuthId;
    }

    public final void setChangePwd(String newChangePwd) {

        // A parsable date is normalised to dot-separated form and the method returns early. A
        // null, empty or unparsable value falls through to the lines below, which store today's
        // date.
        if ((newChangePwd != null) && !newChangePwd.equals("")) {

            try {
                JADate date = new JADate(newChangePwd);
                changePwd = date.toStr(".");

                return;
            } catch (Exception e) {
                changePwd = "00.00.0000";
            }
        }

        JADate date = JACalendar.today();
        changePwd = date.toStr(".");
    }

    public final void setComment(String newComment) {

        if (newComment == null) {
            comment = "";
        } else {
            comment = newComment;
        }
    }

    /**
     * Re-encodes the password under the new setting: it decodes with the old crypt, switches
     * crypt, then encodes again. For example, crypt "" and password "abc" give crypt
     * "BRISAREN_Encrypter" and the Brisaren-encrypted "abc". Null or empty input selects
     * "BRISAREN_Encrypter". On any exception, both crypt and password are restored.
     */
    public final void setCrypt(String newCrypt) {

        String oldCrypt = getCrypt();
        String oldPassword = getPassword();

        if ((newCrypt == null) || newCrypt.equals("")) {
            newCrypt = "BRISAREN_Encrypter";
        }

        try {
            password = decrypt(password);
            crypt = newCrypt;
            password = encrypt(password);
        } catch (Exception e) {
            crypt = oldCrypt;
            password = oldPassword;
        }
    }

    public final void setEnabled(boolean newEnabled) {

        // "*" cannot be changed by this boolean setter; only setEnabled(String) can replace it.
        if (enabled.equals("*")) {
            return;
        }

        if (newEnabled) {
            enabled = "Y";
        } else {
            enabled = "N";
        }
    }

    /**
     * Matching ignores case; any value other than "Y" or "*", null included, becomes "N".
     */
    public final void setEnabled(String newEnabled) {

        if (newEnabled == null) {
            enabled = "N";
        } else if (newEnabled.equalsIgnoreCase("Y")) {
            enabled = "Y";
        } else if (newEnabled.equalsIgnoreCase("*")) {
            enabled = "*";
        } else {
            enabled = "N";
        }
    }

    /**
     * Null or empty input is ignored and keeps the previous first name, unlike setComment, which
     * turns null into "".
     */
    public final void setFirstname(String newFirstname) {

        if ((newFirstname == null) || newFirstname.equals("")) {
            return;
        }

        firstname = newFirstname;
    }

    public final void setLanguage(String newLanguage) {

        if ((newLanguage == null) || newLanguage.equals("")) {
            language = "FR".toLowerCase();
        } else {
            language = newLanguage.toLowerCase();
        }
    }

    public final void setLastname(String newLastname) {

        if ((newLastname == null) || newLastname.equals("")) {
            return;
        }

        lastname = newLastname;
    }

    public final void setPassword(String newPassword) {

        // A blank value leaves the stored password unchanged. If encryption fails, the error is
        // logged and the old value is kept.
        if ((newPassword == null) || newPassword.equals("")) {
            return;
        }

        try {
            password = encrypt(newPassword);
        } catch (Exception e) {
            JadeCodingUtil.catchException(this, "setPassword()", e);
        }
    }

    public final void setRight(String newRight) {

        if ((newRight == null) || newRight.equals("")) {
            return;
        }

        // Names outside this list are logged and ignored, so the right always keeps one of these
        // values or its default.
        if (newRight.equals("ADMINISTRATOR") || newRight.equals("EDITOR")
                || newRight.equals("MANAGER") || newRight.equals("AUTHOR")
                || newRight.equals("READER") || newRight.equals("DEPOSITOR")
                || newRight.equals("NOACCESS")) {
            right = newRight;
        } else {
            JadeLogger.warn(this, "Unknown right: " + newRight + ". Right was not modified.");
        }
    }

    public final void setUser(String newUser) {

        if (newUser == null) {
            user = "";
        } else {
            user = newUser;
        }
    }

    /**
     * The value is stored as given, null included.
     */
    public final void setVisa(String newVisa) {
        visa = newVisa;
    }
}

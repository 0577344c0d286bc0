/*
 * Supplies default LDAP settings for the user and group directory layout: public constants are
 * property keys and private ones their fallback values. _setDefaultProperties registers these
 * defaults through the inherited setProperty, pairing each key with its DEFAULT_ value. Every
 * public key except BASE gets a default, so this class never sets a base value. Values such as
 * uid, cn, sn, mail, inetOrgPerson and groupOfNames are LDAP attribute and object class names.
 */
package brisaren.fx.common.config;

import brisaren.jade.common.JadeMapping;

/** FXLdapMapping Mapping global pour une connection par LDAP */
public final class FXLdapMapping extends JadeMapping {
    /**
     * The only key without a default in _setDefaultProperties.
     */
    public static final String BASE = "base";
    public static final String COUNTRY = "country";
    private static final String DEFAULT_COUNTRY = "CH";

    private static final String DEFAULT_ENCRYPTER_NAME = "SHA1_Encrypter";

    /**
     * Relative branch in comma-separated LDAP name form under which group entries sit.
     */
    private static final String DEFAULT_GROUP_BRANCH = "ou=WebAVS,ou=Apps";
    private static final String DEFAULT_GROUP_CLASS = "groupOfNames";
    private static final String DEFAULT_GROUP_DESCRIPTION = "description";
    private static final String DEFAULT_GROUP_ID = "cn";
    /**
     * Group id and name both default to the cn attribute.
     */
    private static final String DEFAULT_GROUP_NAME = "cn";
    private static final String DEFAULT_ORGANISATION = "ORG";
  
    /**
     * Relative branch in LDAP name form for user entries.
     */
    private static final String DEFAULT_USER_BRANCH = "ou=personnes";
    private static final String DEFAULT_USER_CLASS = "inetOrgPerson";
    private static final String DEFAULT_USER_DEPARTMENT = "department";
    private static final String DEFAULT_USER_EMAIL = "mail";
    private static final String DEFAULT_USER_FIRSTNAME = "givenname";
    private static final String DEFAULT_USER_ID = "uid";
    private static final String DEFAULT_USER_LASTNAME = "sn";
    private static final String DEFAULT_USER_LOCATION = "location";
    private static final String DEFAULT_USER_PASSWORD = "userPassword";
    private static final String DEFAULT_USER_PHONE = "telephonenumber";
    /**
     * Visa defaults to the same uid attribute as the user id.
     */
    private static final String DEFAULT_USER_VISA = "uid";
    public static final String ENCRYPTER_ADAPTER_NAME = "encrypter.adapter.name";
    public static final String GROUP_BRANCH = "group.branch";
    public static final String GROUP_CLASS = "group.class";
    public static final String GROUP_DESCRIPTION = "group.description";
    public static final String GROUP_ID = "group.id";
    public static final String GROUP_NAME = "group.name";
    public static final String ORGANISATION = "organisation";
    public static final String USER_BRANCH = "user.branch";
    public static final String USER_CLASS = "user.class";
    public static final String USER_DEPARTMENT = "user.department";
    public static final String USER_EMAIL = "user.email";
    public static final String USER_FIRSTNAME = "user.firstname";
    public static final String USER_ID = "user.id";
    public static final String USER_LASTNAME = "user.lastname";
    public static final String USER_LOCATION = "user.location";

    public static final String USER_PASSWORD = "user.password";
    public static final String USER_PHONE = "user.phone";
    public static final String USER_VISA = "user.visa";

    /**
     * Constructeur de la classe FXLdapMapping
     */
    public FXLdapMapping() {
        // The public no-argument constructor lets FXAbstractBaseConfig create this class by
        // newInstance when a mapping element names it.
        super();
    }

    /** {@inheritDoc} */
    @Override
    protected void _setDefaultProperties() {
        // Nineteen pairs, one per public key except BASE; no key is set twice, so their order has
        // no effect.
        setProperty(FXLdapMapping.COUNTRY, FXLdapMapping.DEFAULT_COUNTRY);
        setProperty(FXLdapMapping.ORGANISATION, FXLdapMapping.DEFAULT_ORGANISATION);
        setProperty(FXLdapMapping.USER_CLASS, FXLdapMapping.DEFAULT_USER_CLASS);
        setProperty(FXLdapMapping.USER_ID, FXLdapMapping.DEFAULT_USER_ID);
        setProperty(FXLdapMapping.USER_VISA, FXLdapMapping.DEFAULT_USER_VISA);
        setProperty(FXLdapMapping.USER_EMAIL, FXLdapMapping.DEFAULT_USER_EMAIL);
        setProperty(FXLdapMapping.USER_LASTNAME, FXLdapMapping.DEFAULT_USER_LASTNAME);
        setProperty(FXLdapMapping.USER_FIRSTNAME, FXLdapMapping.DEFAULT_USER_FIRSTNAME);
        setProperty(FXLdapMapping.USER_PASSWORD, FXLdapMapping.DEFAULT_USER_PASSWORD);
        setProperty(FXLdapMapping.USER_PHONE, FXLdapMapping.DEFAULT_USER_PHONE);
        setProperty(FXLdapMapping.USER_DEPARTMENT, FXLdapMapping.DEFAULT_USER_DEPARTMENT);
        setProperty(FXLdapMapping.USER_LOCATION, FXLdapMapping.DEFAULT_USER_LOCATION);
        setProperty(FXLdapMapping.USER_BRANCH, FXLdapMapping.DEFAULT_USER_BRANCH);
        setProperty(FXLdapMapping.GROUP_CLASS, FXLdapMapping.DEFAULT_GROUP_CLASS);
        setProperty(FXLdapMapping.GROUP_ID, FXLdapMapping.DEFAULT_GROUP_ID);
        setProperty(FXLdapMapping.GROUP_NAME, FXLdapMapping.DEFAULT_GROUP_NAME);
        setProperty(FXLdapMapping.GROUP_DESCRIPTION, FXLdapMapping.DEFAULT_GROUP_DESCRIPTION);
        setProperty(FXLdapMapping.ENCRYPTER_ADAPTER_NAME, FXLdapMapping.DEFAULT_ENCRYPTER_NAME);
        setProperty(FXLdapMapping.GROUP_BRANCH, FXLdapMapping.DEFAULT_GROUP_BRANCH);
    }
}

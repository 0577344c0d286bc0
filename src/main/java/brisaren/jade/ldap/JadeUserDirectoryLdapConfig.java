package brisaren.jade.ldap;

/**
 * Classe d'objet transportant les propriétés de configuration pour un répertoire brisaren de type LDAP
 */
public final class JadeUserDirectoryLdapConfig {

    /**
     * Every setting is kept as the raw string passed to its setter, with no trimming or
     * validation. A setting that is never set stays null, so readers must handle null for anything
     * not configured.
     */
    private String host;
    private String protocole;
    /**
     * The port is held as text rather than a number. A malformed value is only noticed by the code
     * that parses or uses it.
     */
    private String port;
    private String baseDn;
    private String principal;
    /**
     * The password is held in memory as an ordinary String and handed back unchanged by
     * getCredentials().
     */
    private String credentials;
    private String authFilter;
    /**
     * User lookups have their own base DN, separate from the general baseDn. Nothing in this class
     * falls back from one to the other when one of them is null.
     */
    private String userSchemaBaseDn;
    private String userSchemaLdapQuery;
    private String userSchemaRDNProperty;
    private String userSchemaFirstNameProperty;
    private String userSchemaLastNameProperty;
    private String userSchemaPreferredLanguageProperty;
    private String userSchemaEmailProperty;
    private String userSchemaPhoneProperty;

    /**
     * This is the only non-string setting. It is false until setFlatGroup(true) is called, whereas
     * the string settings default to null.
     */
    private boolean flatGroup = false;
    /**
     * Group lookups have their own base DN, independent of both baseDn and userSchemaBaseDn.
     */
    private String groupSchemaBaseDn;
    private String groupSchemaLdapQuery;
    private String groupSchemaNameProperty;
    private String groupSchemaMemberProperty;

    /**
     * Retourne l'adresse du serveur de l'annuaire Ldap
     * 
     * @return
     */
    public String getHost() {
        return host;
    }

    /**
     * Ajoute l'adresse du serveur de l'annuaire Ldap
     * 
     * @param host
     */
    public void setHost(String host) {
        this.host = host;
    }

    /**
     * Retourne le protocole pour le serveur de l'annuaire LDAP
     * 
     * @return
     */
    public String getProtocole() {
        return protocole;
    }

    /**
     * Ajoute le protocole pour le serveur de l'annuaire LDAP
     * 
     * @param protocole
     */
    public void setProtocole(String protocole) {
        this.protocole = protocole;
    }

    /**
     * Retourne le port pour le serveur de l'annuaire LDAP
     * 
     * @return
     */
    public String getPort() {
        return port;
    }

    /**
     * Ajoute le port pour le serveur de l'annuaire LDAP
     * 
     * @param port
     */
    public void setPort(String port) {
        this.port = port;
    }

    /**
     * Retourne la base de recherche pour l'annuaire LDAP
     * 
     * @return
     */
    public String getBaseDn() {
        return baseDn;
    }

    /**
     * Ajoute la base de recherche pour l'annuaire LDAP
     * 
     * @param baseDn
     */
    public void setBaseDn(String baseDn) {
        this.baseDn = baseDn;
    }

    /**
     * Retourne le nom du principal pour le serveur de l'annuaire LDAP
     * 
     * @return
     */
    public String getPrincipal() {
        return principal;
    }

    /**
     * Ajoute le nom du principal pour le serveur de l'annuaire LDAP
     * 
     * @param principal
     */
    public void setPrincipal(String principal) {
        this.principal = principal;
    }

    /**
     * Retourne le mot de passe pour le serveur de l'annuaire LDAP
     * 
     * @return
     */
    public String getCredentials() {
        return credentials;
    }

    /**
     * Ajoute le mot de passe du serveur de l'annuaire LDAP
     * 
     * @param credentials
     */
    public void setCredentials(String credentials) {
        this.credentials = credentials;
    }

    /**
     * This has no documentation of its own. Like the other settings, it is stored and returned
     * exactly as given and is null when never set.
     */
    public String getAuthFilter() {
        return authFilter;
    }

    public void setAuthFilter(String authFilter) {
        this.authFilter = authFilter;
    }

    /**
     * Retourne la base de recherche du schéma pour les utilisateurs dans l'annuaire LDAP
     * 
     * @return
     */
    public String getUserSchemaBaseDn() {
        return userSchemaBaseDn;
    }

    /**
     * Ajoute la base de recherche du schéma pour les utilisateurs dans l'annuaire LDAP
     * 
     * @param userSchemaBaseDn
     */
    public void setUserSchemaBaseDn(String userSchemaBaseDn) {
        this.userSchemaBaseDn = userSchemaBaseDn;
    }

    /**
     * Retourne la requête de recherche pour les utilisateurs dans l'annuaire LDAP
     * 
     * @return
     */
    public String getUserSchemaLdapQuery() {
        return userSchemaLdapQuery;
    }

    /**
     * Ajoute la requête de recherche pour les utilisateurs dans l'annuaire LDAP
     * 
     * @param userSchemaLdapQuery
     */
    public void setUserSchemaLdapQuery(String userSchemaLdapQuery) {
        this.userSchemaLdapQuery = userSchemaLdapQuery;
    }

    /**
     * Retourne la propriété du prénom de l'utilisateur dans l'annuaire LDAP
     * 
     * @return
     */
    public String getUserSchemaFirstNameProperty() {
        return userSchemaFirstNameProperty;
    }

    /**
     * Ajoute la propriété du prénom de l'utilisateur dans l'annuaire LDAP
     * 
     * @param userSchemaFirstNameProperty
     */
    public void setUserSchemaFirstNameProperty(String userSchemaFirstNameProperty) {
        this.userSchemaFirstNameProperty = userSchemaFirstNameProperty;
    }

    /**
     * Retourne la propriété du nom de famille de l'utilisateur dans l'annuaire LDAP
     * 
     * @return
     */
    public String getUserSchemaLastNameProperty() {
        return userSchemaLastNameProperty;
    }

    /**
     * Ajoute la propriété du nom de famille de l'utilisateur dans l'annuaire LDAP
     * 
     * @param userSchemaLastNameProperty
     */
    public void setUserSchemaLastNameProperty(String userSchemaLastNameProperty) {
        this.userSchemaLastNameProperty = userSchemaLastNameProperty;
    }

    /**
     * Retourne la base de recherche du schéma pour les groupes dans l'annuaire LDAP
     * 
     * @return
     */
    public String getGroupSchemaBaseDn() {
        return groupSchemaBaseDn;
    }

    /**
     * Ajoute la base de recherche du schéma pour les groupes dans l'annuaire LDAP
     * 
     * @param groupSchemaBaseDn
     */
    public void setGroupSchemaBaseDn(String groupSchemaBaseDn) {
        this.groupSchemaBaseDn = groupSchemaBaseDn;
    }

    /**
     * Retourne la requête de recherche pour les groupes dans l'annuaire LDAP
     * 
     * @return
     */
    public String getGroupSchemaLdapQuery() {
        return groupSchemaLdapQuery;
    }

    /**
     * Ajoute la requête de recherche pour les groupes dans l'annuaire LDAP
     * 
     * @param groupSchemaLdapQuery
     */
    public void setGroupSchemaLdapQuery(String groupSchemaLdapQuery) {
        this.groupSchemaLdapQuery = groupSchemaLdapQuery;
    }

    /**
     * Retourne la propriété du nom du groupe dans l'annuaire LDAP
     * 
     * @return
     */
    public String getGroupSchemaNameProperty() {
        return groupSchemaNameProperty;
    }

    /**
     * Ajoute la propriété du nom du groupe dans l'annuaire LDAP
     * 
     * @param groupSchemaNameProperty
     */
    public void setGroupSchemaNameProperty(String groupSchemaNameProperty) {
        this.groupSchemaNameProperty = groupSchemaNameProperty;
    }

    /**
     * Like the other user schema properties, this holds the configured attribute name, not a value
     * read from the directory.
     */
    public String getUserSchemaRDNProperty() {
        return userSchemaRDNProperty;
    }

    public void setUserSchemaRDNProperty(String userSchemaRDNProperty) {
        this.userSchemaRDNProperty = userSchemaRDNProperty;
    }

    public String getUserSchemaPreferredLanguageProperty() {
        return userSchemaPreferredLanguageProperty;
    }

    public void setUserSchemaPreferredLanguageProperty(String userSchemaPreferredLanguageProperty) {
        this.userSchemaPreferredLanguageProperty = userSchemaPreferredLanguageProperty;
    }

    public String getUserSchemaEmailProperty() {
        return userSchemaEmailProperty;
    }

    public void setUserSchemaEmailProperty(String userSchemaEmailProperty) {
        this.userSchemaEmailProperty = userSchemaEmailProperty;
    }

    public String getUserSchemaPhoneProperty() {
        return userSchemaPhoneProperty;
    }

    public void setUserSchemaPhoneProperty(String userSchemaPhoneProperty) {
        this.userSchemaPhoneProperty = userSchemaPhoneProperty;
    }

    /**
     * The group member property is configured separately from the user RDN property. This class
     * does not check that the two match.
     */
    public String getGroupSchemaMemberProperty() {
        return groupSchemaMemberProperty;
    }

    public void setGroupSchemaMemberProperty(String groupSchemaMemberProperty) {
        this.groupSchemaMemberProperty = groupSchemaMemberProperty;
    }

    /**
     * Détermine si les groupes de l'annuaire LDAP sont à plat (sans hiérarchie).
     */
    public boolean isFlatGroup() {
        return flatGroup;
    }

    /**
     * Indique si les groupes de l'annuaire LDAP sont à plat (sans hiérarchie).
     */
    public void setFlatGroup(boolean flatGroup) {
        this.flatGroup = flatGroup;
    }

}

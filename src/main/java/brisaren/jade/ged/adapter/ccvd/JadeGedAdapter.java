/*
 * Builds the call definition that opens a document view in AIRS, and writes the synchronisation
 * files used by AIRS, on top of the ECM adapter base. call() merges the adapter properties with
 * the caller's properties. It then lets loadGedPasswordAndOrganization add ged.user, ged.password
 * and ged.organization, taken from an AIRS database or from the JADE user service. Finally it
 * builds either a URL (when airs.url is set) or a command line from the consultation indexes of
 * the requested service. initialize() must run before call() or propagate(), because it copies the
 * adapter properties into the airs* fields those methods read. propagate() writes the caller's
 * properties into a uniquely named file under the persistence directory and copies it to the
 * synchronisation folder; start() deletes leftover files of that kind, and shutdown() resets part
 * of the configuration.
 */
package brisaren.jade.ged.adapter.ccvd;

import brisaren.jade.admin.JadeAdminServiceLocatorProvider;
import brisaren.jade.admin.user.bean.JadeUser;
import brisaren.jade.admin.user.service.JadeUserService;
import brisaren.jade.client.util.JadeDateUtil;
import brisaren.jade.client.util.JadeFileUtil;
import brisaren.jade.client.util.JadeFilenameUtil;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.client.util.JadeUtil;
import brisaren.jade.common.Jade;
import brisaren.jade.common.JadeBusinessError;
import brisaren.jade.common.JadeCodingUtil;
import brisaren.jade.common.JadeException;
import brisaren.jade.common.JadeInitializationException;
import brisaren.jade.crypto.JadeDefaultEncrypters;
import brisaren.jade.fs.JadeFsFacade;
import brisaren.jade.ged.adapter.ecm.JadeGedAdapterECM;
import brisaren.jade.ged.message.JadeGedCallDefinition;
import brisaren.jade.ged.message.JadeGedCallType;
import brisaren.jade.ged.message.JadeGedIndexMapping;
import brisaren.jade.ged.message.JadeGedService;
import brisaren.jade.jdbc.JadeJdbcDriverManager;
import brisaren.jade.log.JadeLogger;

import java.io.File;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.codec.binary.Base64;
import org.w3c.dom.Node;

/**
 * Adapter JADE-GED pour AIRS.<BR/>
 * 
 */
public final class JadeGedAdapter extends JadeGedAdapterECM {
    /**
     * Property key for the executable name. setAirsCommand falls back to AIRS_CONSULT_BAT whenever
     * the configured value is blank, so the command part of the line is never empty.
     */
    private static final String AIRS_COMMAND = "airs.command";
    private static final String AIRS_CONSULT_BAT = "consult.bat";
    private static final String AIRS_JDBC_SCHEMA = "airs.jdbc.schema";
    private static final String AIRS_JDBC_URL = "airs.jdbc.url";
    /**
     * One codec instance is shared by every call to encode "user:password" pairs and credential
     * strings for the authentication URL parameter.
     */
    private static final Base64 BASE64 = new Base64();
    private static final String COMMAND_PARAM_SEPARATOR = "@";
    /**
     * The DEFAULT_ values match the initial values of the airs* fields below, so a property absent
     * from the configuration leaves the default in place. DEFAULT_PARAM_SEPARATOR is the fixed '@'
     * that callCommand writes between the service name and each index value.
     */
    private static final String DEFAULT_PARAM_EQUALS = "*";
    private static final String DEFAULT_PARAM_NAME_DOC_TYPE = "DOC_TYPE";
    private static final String DEFAULT_PARAM_NAME_SERVICE = "";
    private static final String DEFAULT_PARAM_SEPARATOR = "@";
    private static final String EXTENSION_TXT = "txt";
    /**
     * Key of the base adapter's own database URL. start() only warns when it is blank outside
     * simulation; the AIRS user lookup reads airs.jdbc.url instead.
     */
    private static final String JDBC_URL = "jdbc.url";
    /**
     * Nom de la propriété AIRS à définir pour indiquer si l'action passée est l'action par défaut
     */
    public static final String PROPERTY_ACTION = "action";
    /**
     * Used in three roles: as the name of an index whose mapping holds an encrypted credential
     * string, as a caller property removed in connected-user mode, and as the name of the URL
     * parameter, whose value the verbose log masks.
     */
    private static final String PROPERTY_AUTHENTICATION = "authentication";
    /**
     * Set by loadGedPasswordAndOrganization from the org_id column. In connected-user mode callUrl
     * prefers it over the mapping of an orgId index.
     */
    private static final String PROPERTY_GED_ORGANIZATION = "ged.organization";
    private static final String PROPERTY_GED_PASSWORD = "ged.password";
    /**
     * Identifie le nom d'utilisateur
     */
    private static final String PROPERTY_GED_USER = "ged.user";
    /**
     * Identifie le numéro de l'organisation
     */
    private static final String PROPERTY_ORGANIZATION_ID = "orgId";
    /**
     * Index mapping whose value loses its leading zeros before it goes into the URL, so "000123"
     * is sent as "123".
     */
    private static final String PROPERTY_PYXIS_TIERS_ID = "pyxis.tiers.id";
    /**
     * Separators of the URL query string, distinct from the '@' used on the command line.
     */
    private static final String URL_PARAM_EQUALS = "=";
    private static final String URL_PARAM_SEPARATOR = "&";
    private static final String UTF8 = "UTF-8";
    /**
     * Per-instance configuration, filled by initialize() from the adapter properties. The setters
     * for command, equals sign, separator and parameter names are the only places that change
     * these defaults.
     */
    private String airsCommand = "consult.bat";
    private String airsJdbcSchema = "";
    private String airsJdbcUrl = "";
    private String airsParamEquals = "*";
    private String airsParamNameDocType = "DOC_TYPE";
    private String airsParamNameService = "";
    private String airsParamSeparator = "@";
    private String airsPath = "";
    /**
     * Name of the caller property that enables propagate() when present. Its value becomes part of
     * the synchronisation file name.
     */
    private String airsSynchroId = "";
    /**
     * Destination folder for synchronisation copies. A blank value disables propagate() entirely.
     */
    private String airsSynchroPath = "";
    private String airsUrl = "";
    /**
     * When true, callUrl's second pass adds up to nine extra fieldN/valueN pairs for each "value"
     * index, taken from properties named mapping.1 to mapping.9.
     */
    private boolean airsUrlExtendedParameters = false;
    /**
     * When true, an index whose final value is blank, after the mapping fallback and zero
     * stripping, is left out of the URL.
     */
    private boolean airsUrlRemoveEmptyParameters = false;
    /**
     * When true and ged.user is present, callUrl builds the authentication from ged.user and
     * ged.password instead of from the service's encrypted index mappings.
     */
    private boolean airsUseConnectedUser = false;
    private static final String AIRS_PARAM_EQUALS = "airs.param.equals";

    private static final String AIRS_PARAM_NAME_DOCUMENT_TYPE = "airs.param.name.document.type";
    private static final String AIRS_PARAM_NAME_SERVICE = "airs.param.name.service";
    private static final String AIRS_PARAM_SEPARATOR = "airs.param.separator";
    private static final String AIRS_PATH = "airs.path";
    private static final String AIRS_SYNCHRO_ID = "airs.synchro.id";
    private static final String AIRS_SYNCHRO_PATH = "airs.synchro.path";
    /**
     * Marks local synchronisation files in the persistence directory. propagate() creates them,
     * its copy in the synchronisation folder drops this prefix, and start() deletes every local
     * file whose name begins with it.
     */
    private static final String AIRS_SYNCHRO_PREFIX = "airs_synchro_";
    private static final String AIRS_URL = "airs.url";
    private static final String AIRS_URL_EXTENDED_PARAMETERS = "airs.url.extended.parameters";
    private static final String AIRS_URL_REMOVE_EMPTY_PARAMETERS = "airs.url.remove.empty.parameters";

    /**
     * Property key that switches callUrl to connected-user authentication.
     */
    private static final String AIRS_USE_CONNECTED_USER = "airs.use.connected.user";

    /**
     * Retourne la définition d'appel à GED. <br/>
     * <br/>
     * Les types d'appel distincts sont identifiés par la propriété {@link JadeGedCallType}.
     * 
     * @param properties
     *            propriétés destinées à GED
     * @return la commande ou l'URL définie
     * @throws JadeBusinessError
     *             si une erreur non technique survient
     * @throws JadeException
     *             si une erreur technique survient
     */
    @Override
    public JadeGedCallDefinition call(Properties properties) throws JadeException, JadeBusinessError {
        // A null argument is rejected before merging, so the helpers below can rely on a non-null
        // property set.
        if (properties == null) {
            throw new JadeException("No properties");
        }

        /*
         * Fusion des propriétés de l'adapter et des propriétés de l'appelant
         */
        Properties allProperties = JadeUtil.mergeProperties(getProperties(), properties);

        // S'il manque le mot de passe et/ ou l'organisation, les trouver...
        loadGedPasswordAndOrganization(allProperties);

        // A non-blank airs.url selects the URL form. Otherwise a command line built from airs.path
        // and airs.command is returned, from the same merged and enriched properties.
        if (!JadeStringUtil.isBlank(getAirsUrl())) {
            if (isVerbose()) {
                JadeLogger.info(this, "Calling AIRS via URL...");
            }
            return callUrl(allProperties);
        } else {
            if (isVerbose()) {
                JadeLogger.info(this, "Calling AIRS via COMMAND...");
            }
            return callCommand(allProperties);
        }

    }

    private JadeGedCallDefinition callCommand(Properties properties) throws JadeException, JadeBusinessError {
        StringBuffer command = new StringBuffer();
        command.append(getAirsPath());
        command.append(getAirsCommand());
        command.append(' ');
        String serviceName = properties.getProperty("service");
        JadeGedService service = getServices().get(serviceName);
        if (service != null) {
            // The service's ged alias is used when it is not blank; otherwise the service name is
            // written.
            command.append(!JadeStringUtil.isBlank(service.getGed()) ? service.getGed() : service.getName());
            command.append(DEFAULT_PARAM_SEPARATOR);
            if (service.getConsultationIndexes() != null) {
                // The flag puts '@' between index values but not before the first one, because an
                // '@' already follows the service name.
                boolean first = true;
                for (JadeGedIndexMapping index : service.getConsultationIndexes()) {
                    if (first) {
                        first = false;
                    } else {
                        command.append(DEFAULT_PARAM_SEPARATOR);
                    }
                    // The mapping is looked up as a key in the merged properties. When the key is
                    // missing, the mapping text itself is written, so a mapping can act as a
                    // constant value.
                    String indexValue = properties.getProperty(index.getMapping());
                    if (indexValue != null) {
                        command.append(indexValue);
                    } else {
                        command.append(index.getMapping());
                    }
                }
            }
        }
        // The command line travels in the same command field that callUrl uses for URLs; only the
        // CMD type tells them apart.
        JadeGedCallDefinition callDefinition = new JadeGedCallDefinition();
        callDefinition.setType(JadeGedCallType.CMD);
        callDefinition.setCommand(command.toString());
        return callDefinition;
    }

    /**
     * Parameters are appended directly to airs.url, so the configured URL is expected to end where
     * the first parameter may begin, for instance with '?'. The result has the form
     * "<airsUrl>[authentication=X&][orgId=Y&]p1&p2". When no service matches, the bare URL is
     * returned.
     */
    private JadeGedCallDefinition callUrl(Properties properties) throws JadeException, JadeBusinessError {
        StringBuffer url = new StringBuffer();
        url.append(getAirsUrl());
        String serviceName = properties.getProperty("service");
        JadeGedService service = getServices().get(serviceName);
        if (service != null) {
            // Both variables stay null unless a branch below fills them, and a null or blank value
            // omits that parameter. In connected-user mode, user "jdoe" with password "pw" becomes
            // "jdoe:pw", then Base64 "amRvZTpwdw==", and the authentication property is removed
            // from the merged set. Otherwise the credentials come from the service's index
            // mappings.
            String authentification = null;
            String organizationId = null;

            // Si l'option "(airs.use.connected.user) est activée"

            if (isAirsUseConnectedUser() && properties.containsKey(PROPERTY_GED_USER)) {
                // Recalcul d'une authentification

                // Récupération de l'utilisateur et du mot de passe
                String auth = properties.getProperty(PROPERTY_GED_USER) + ':'
                        + properties.getProperty(PROPERTY_GED_PASSWORD);
                // Encodage du mot de passe
                authentification = JadeStringUtil.removeNonPrintableChars(BASE64.encodeToString(auth.getBytes()));

                // Supprimetion du mot-de-passe chiffré paramétré
                properties.remove(PROPERTY_AUTHENTICATION);

                // Recherche de l'id de l'organisation
                organizationId = properties.getProperty(PROPERTY_GED_ORGANIZATION);
                // When the database gave no organization, the mapping of the first orgId index is
                // used without URL encoding. When it did, that value is URL-encoded and the orgId
                // caller property is removed from the merged set.
                if (JadeStringUtil.isBlank(organizationId)) {
                    if (service.getConsultationIndexes() != null) {
                        for (JadeGedIndexMapping index : service.getConsultationIndexes()) {
                            if (PROPERTY_ORGANIZATION_ID.equalsIgnoreCase(index.getName())) {
                                organizationId = index.getMapping();
                                break;
                            }
                        }
                    }
                } else {
                    try {
                        organizationId = URLEncoder.encode(organizationId, UTF8);
                    } catch (UnsupportedEncodingException e) {
                        JadeCodingUtil.catchException(this, "callUrl", e);
                    }
                    properties.remove(PROPERTY_ORGANIZATION_ID);
                }
            } else {
                // Encodage du mot-de-passe paramétré dans la police

                if (service.getConsultationIndexes() != null) {
                    // Configured mode: the mappings of indexes named authentication, ged.user and
                    // ged.password are decrypted with the default JADE encrypter. A decryption
                    // failure is passed to catchException and leaves the still-encrypted mapping
                    // text in the variable.
                    String gedUser = null;
                    String gedPassword = null;
                    String auth = null;
                    for (JadeGedIndexMapping index : service.getConsultationIndexes()) {
                        if (PROPERTY_AUTHENTICATION.equalsIgnoreCase(index.getName())) {
                            auth = index.getMapping();
                            if (auth != null) {
                                try {
                                    auth = JadeDefaultEncrypters.getJadeDefaultEncrypter().decrypt(auth);
                                } catch (Exception e) {
                                    JadeCodingUtil.catchException(this, "callUrl", e);
                                }
                            }
                        }
                        // There is no break here, unlike the connected-user branch, so with
                        // several orgId indexes the last one wins.
                        if (PROPERTY_ORGANIZATION_ID.equalsIgnoreCase(index.getName())) {
                            organizationId = index.getMapping();
                        }
                        if (PROPERTY_GED_USER.equalsIgnoreCase(index.getName())) {
                            gedUser = index.getMapping();
                            if (gedUser != null) {
                                try {
                                    gedUser = JadeDefaultEncrypters.getJadeDefaultEncrypter().decrypt(gedUser);
                                } catch (Exception e) {
                                    JadeCodingUtil.catchException(this, "callUrl", e);
                                }
                            }
                        }
                        if (PROPERTY_GED_PASSWORD.equalsIgnoreCase(index.getName())) {
                            gedPassword = index.getMapping();
                            if (gedPassword != null) {
                                try {
                                    gedPassword = JadeDefaultEncrypters.getJadeDefaultEncrypter().decrypt(gedPassword);
                                } catch (Exception e) {
                                    JadeCodingUtil.catchException(this, "callUrl", e);
                                }
                            }
                        }
                    }

                    // A decrypted user and password pair takes precedence over the single
                    // authentication string. Both are Base64-encoded the same way. When neither is
                    // available, no authentication parameter is written.
                    if ((gedUser != null) && (gedPassword != null)) {
                        authentification = gedUser + ':' + gedPassword;
                        authentification = JadeStringUtil.removeNonPrintableChars(BASE64.encodeToString(authentification
                                .getBytes()));
                    } else if (auth != null) {
                        authentification = JadeStringUtil.removeNonPrintableChars(BASE64.encodeToString(auth.getBytes()));
                    }
                }
            }

            // Ajout de l'authentification chiffré
            if (!JadeStringUtil.isBlank(authentification)) {
                // Each prefix parameter ends with '&', so the first index parameter below needs no
                // leading separator. If no index parameter follows, the URL ends with '&'.
                url.append(PROPERTY_AUTHENTICATION);
                url.append(URL_PARAM_EQUALS);
                url.append(authentification);
                url.append(URL_PARAM_SEPARATOR);
            }

            // Ajout de l'oganisation id.
            if (!JadeStringUtil.isBlank(organizationId)) {
                url.append(PROPERTY_ORGANIZATION_ID);
                url.append(URL_PARAM_EQUALS);
                url.append(organizationId);
                url.append(URL_PARAM_SEPARATOR);
            }

            // First pass: each remaining index yields "name=value". An index whose name starts
            // with "field" instead sets a pending search field, which the next index turns into
            // "fieldN=...&valueN=...". For example, indexes fieldA mapped to "critere" and valueA
            // mapped to "client", with critere=NAME and client=ACME, give
            // "field1=NAME&value1=ACME".
            if (service.getConsultationIndexes() != null) {
                // Shared by both passes, so the second pass knows whether a separator is still
                // needed before its first pair.
                boolean first = true;

                // Counts emitted field/value pairs across both passes, numbering them 1, 2, 3 in
                // URL order.
                int nbFields = 0;
                // Holds the value of a "field" index until the next index that is neither skipped
                // nor a field consumes it.
                String fieldValue = null;

                // Premier passage "standard" pour ajouter tout ce qu'il y a dans les mappings
                for (JadeGedIndexMapping index : service.getConsultationIndexes()) {
                    // On ignore les authentifications et les organisations,
                    // déjà traitées
                    if (PROPERTY_AUTHENTICATION.equalsIgnoreCase(index.getName())
                            || PROPERTY_GED_USER.equalsIgnoreCase(index.getName())
                            || PROPERTY_GED_PASSWORD.equalsIgnoreCase(index.getName())
                            || PROPERTY_ORGANIZATION_ID.equalsIgnoreCase(index.getName())) {
                        // Credentials and organization were already written in the prefix, so they
                        // never appear a second time as plain parameters.
                        continue;
                    }
                    // The mapping names a property to read, not the value itself.
                    String indexValue = properties.getProperty(index.getMapping());

                    // les valeurs peuvent être avec ou sans code de contrôle,
                    // pour 999.99.999 et 999.99.999-99 on doit pouvoir
                    // rechercher

                    // si la valeur contient un "-"
                    if (!JadeStringUtil.isEmpty(indexValue) && indexValue.contains("-")) {

                        // on regarde a quelle position
                        int posTiret = indexValue.indexOf("-");

                        // On suppose que le code fait uniquement 2 car
                        // exemple 13.54.640-21
                        // dans ce cas la longueur de la chaine de char doit etre
                        // posTiret + 3
                        if (indexValue.length() == posTiret + 3) {
                            // Only a two-character check code after the first dash is removed.
                            // "13.54.640-21" has its dash at position 9 and length 12, which
                            // equals 9 + 3, so "13.54.640" is sent. "13.54.640-2" has length 11
                            // and is kept whole.
                            indexValue = indexValue.substring(0, posTiret);
                        }

                    }

                    // Lequel prendre ? mapping ou valeur ?
                    if (indexValue == null) {
                        // With no property of that name, the mapping text itself is sent, as in
                        // callCommand.
                        indexValue = index.getMapping();
                    }
                    // Suppression des 0 initiaux de l'identifiant
                    if (PROPERTY_PYXIS_TIERS_ID.equalsIgnoreCase(index.getMapping())) {
                        // The tiers-id test compares the mapping, not the index name.
                        indexValue = JadeStringUtil.stripLeading(indexValue, '0');
                    }
                    // Skipping happens before the field check. A blank "field" index therefore
                    // sets no pending field, and a blank value index leaves any pending field for
                    // the next index.
                    if (isAirsUrlRemoveEmptyParameters() && JadeStringUtil.isBlank(indexValue)) {
                        continue;
                    }

                    // Est-ce que ceci est un nom de champ de recherche ?
                    if (JadeStringUtil.startsWith(index.getName(), "field", true)) {
                        // Une question de plus qui va être jointe à la prochaine
                        // q: value...
                        fieldValue = indexValue;
                        // Nothing is written yet; the pair is emitted together with the next
                        // index.
                        continue;
                    }

                    // Préparation du séparateur de champs
                    if (first) {
                        // first stays true until something is appended, even when earlier indexes
                        // were skipped, so the index parameters never start with a doubled '&'.
                        first = false;
                    } else {
                        url.append(URL_PARAM_SEPARATOR);
                    }

                    // The counter is incremented before use, so the first pair is field1/value1
                    // and any second-pass pairs continue the numbering.
                    if (fieldValue != null) {
                        // Ceci n'est pas le nom d'une colonne dans la base de
                        // donnée, mais la référence d'un champ de recherche !
                        nbFields++;
                        url.append("field");
                        url.append(nbFields);
                        url.append(URL_PARAM_EQUALS);
                        try {
                            url.append(URLEncoder.encode(fieldValue, UTF8));
                        } catch (UnsupportedEncodingException e) {
                            url.append(fieldValue);
                        }
                        url.append(URL_PARAM_SEPARATOR);
                        url.append("value");
                        url.append(nbFields);
                        url.append(URL_PARAM_EQUALS);
                        try {
                            url.append(URLEncoder.encode(indexValue, UTF8));
                        } catch (UnsupportedEncodingException e) {
                            url.append(indexValue);
                        }
                    } else {
                        // C'est le nom d'une colonne dans la base de donnée
                        try {
                            // A plain parameter uses the index name as its key. Both key and value
                            // are URL-encoded as UTF-8, so a space becomes '+' and '&' becomes
                            // "%26".
                            url.append(URLEncoder.encode(index.getName(), UTF8));
                        } catch (UnsupportedEncodingException e) {
                            url.append(index.getName());
                        }
                        url.append(URL_PARAM_EQUALS);
                        try {
                            url.append(URLEncoder.encode(indexValue, UTF8));
                        } catch (UnsupportedEncodingException e) {
                            url.append(indexValue);
                        }
                    }

                    // Réinitialisation de la variable permet le traitement des
                    // valeurs "q"
                    fieldValue = null;
                }
                // Second passage "spécifique" pour ajouter des éventuels paramètres spéciaux

                JadeGedIndexMapping lastIndex = null;
                // Second pass, effective only with airs.url.extended.parameters. lastIndex tracks
                // the previous index that is not a credential or orgId index.
                for (JadeGedIndexMapping index : service.getConsultationIndexes()) {
                    // On ignore les authentifications et les organisations
                    if (PROPERTY_AUTHENTICATION.equalsIgnoreCase(index.getName())
                            || PROPERTY_GED_USER.equalsIgnoreCase(index.getName())
                            || PROPERTY_GED_PASSWORD.equalsIgnoreCase(index.getName())
                            || PROPERTY_ORGANIZATION_ID.equalsIgnoreCase(index.getName())) {
                        continue;
                    }
                    if (isAirsUrlExtendedParameters()) {
                        // For a "value" index mapped to "client", properties client.1, client.2
                        // and so on are read until the first missing one, at most nine. Each value
                        // found yields fieldN=<previous index mapping><i>&valueN=<value>. After
                        // one first-pass pair, with a previous index mapped to "critere",
                        // client.1=A and client.2=B, the pass appends
                        // "&field2=critere1&value2=A&field3=critere2&value3=B".
                        if (JadeStringUtil.startsWith(index.getName(), "value", true)) {
                            // Parcours des champs de valeur à la recherche des
                            // autres valeurs
                            String moreIndex = null;
                            for (int i = 1; i < 10; i++) {
                                moreIndex = index.getMapping() + '.' + i;
                                String moreValue = properties.getProperty(moreIndex);
                                if (moreValue == null) {
                                    break;
                                }
                                if (first) {
                                    first = false;
                                } else {
                                    url.append(URL_PARAM_SEPARATOR);
                                }
                                // C'est le nom d'une colonne dans la base de donnée
                                nbFields++;
                                url.append("field");
                                url.append(nbFields);
                                url.append(URL_PARAM_EQUALS);
                                try {
                                    url.append(URLEncoder.encode(lastIndex.getMapping(), UTF8));
                                } catch (UnsupportedEncodingException e) {
                                    url.append(lastIndex.getMapping());
                                }
                                url.append(i);
                                url.append(URL_PARAM_SEPARATOR);
                                url.append("value");
                                url.append(nbFields);
                                url.append(URL_PARAM_EQUALS);
                                try {
                                    url.append(URLEncoder.encode(moreValue, UTF8));
                                } catch (UnsupportedEncodingException e) {
                                    url.append(moreValue);
                                }
                            }
                        }
                    }
                    // Assigned only after the credential checks, so credential and orgId indexes
                    // never become lastIndex.
                    lastIndex = index;
                }
            }
        }
        // The URL type marks the command field as an address to open rather than a command line.
        JadeGedCallDefinition callDefinition = new JadeGedCallDefinition();
        callDefinition.setType(JadeGedCallType.URL);
        callDefinition.setCommand(url.toString());
        if (isVerbose()) {
            // The value of the authentication parameter is replaced by *** up to the next '&'
            // before logging. orgId and the index parameters are logged as they are.
            JadeLogger.info(this, "AIRS URL is: "
                    + callDefinition.getCommand().replaceAll(PROPERTY_AUTHENTICATION + "=[^&]*",
                            PROPERTY_AUTHENTICATION + "=***"));
        }
        return callDefinition;
    }

    /**
     * Retourne la commande.
     * 
     * @return la commande (spécifique à AIRS)
     */
    public String getAirsCommand() {
        return airsCommand;
    }

    /**
     * Retoune le schéma JDBC où est définit la table des utilisateurs.<br/>
     * Si aucune valeur n'est spécifiée, le schéma de la connexion courante est utilisée.
     * 
     * @return le schéma JDBC (ex: AIRSADMIN)
     */
    public String getAirsJdbcSchema() {
        return airsJdbcSchema;
    }

    /**
     * Retourne l'URL de la base de donnée
     * 
     * @return l'URL
     */
    public String getAirsJdbcUrl() {
        return airsJdbcUrl;
    }

    /**
     * Retourne la séquence de caractères utilisée pour représenter le symbole d'égalité des paramètres de la commande.
     * 
     * @return la séquence de caractères (par défaut, "*")
     */
    public String getAirsParamEquals() {
        return airsParamEquals;
    }

    /**
     * Retourne le nom du paramètre pour le domaine métier.
     * 
     * @return le nom du paramètre (par défaut, "DOC_TYPE")
     */
    public String getAirsParamNameDocType() {
        return airsParamNameDocType;
    }

    /**
     * Retourne le nom du paramètre pour le service.
     * 
     * @return le nom du paramètre (par défaut, "")
     */
    public String getAirsParamNameService() {
        return airsParamNameService;
    }

    /**
     * Retourne le séparateur à utiliser dans la commande entre chaque paramètre, entre les clés et les valeurs.
     * 
     * @return le séparateur de paramètres (par défaut, "@")
     */
    public String getAirsParamSeparator() {
        return airsParamSeparator;
    }

    /**
     * Retourne le chemin d'accès au répertoire bin d'AIRS.
     * 
     * @return le chemin d'accès au répertoire bin d'AIRS (ex: C:\Program Files\AIRS\bin)
     * 
     */
    public String getAirsPath() {
        return airsPath;
    }

    /**
     * Retourne l'ID de la propriété permettant d'identifier le dossier à utiliser pour la synchronisation.
     * 
     * @return l'ID de la propriété
     */
    public String getAirsSynchroId() {
        return airsSynchroId;
    }

    /**
     * Retourne le chemin d'accès au dossier de synchronisation.
     * 
     * @return le chemin d'accès au dossier
     */
    public String getAirsSynchroPath() {
        return airsSynchroPath;
    }

    /**
     * Retourne l'URL du service GED.
     * 
     * @return l'URL du service GED
     */
    public String getAirsUrl() {
        return airsUrl;
    }

    /**
     * Instancie le service utilisateur. <br/>
     * Cette méthode est <strong>synchronizée</strong>.
     * 
     * @return le service utilisateur
     */
    private synchronized JadeUserService getUserService() {
        // Synchronized on the adapter instance, the same monitor that propagate() holds while
        // choosing and writing a synchronisation file.
        return JadeAdminServiceLocatorProvider.getLocator().getUserService();
    }

    /**
     * Initialisation de l'adapter.
     * 
     * @param node
     *            noeud DOM
     * @throws JadeInitializationException
     *             si une erreur d'initialisation de l'adapteur
     */
    @Override
    public void initialize(Node node) throws JadeInitializationException {
        // A null node returns before super.initialize, so the properties and all airs* fields keep
        // their previous values.
        if (node == null) {
            return;
        }
        // The base initialization runs first; every value below is then read from getProperties().
        super.initialize(node);

        // Chemin d'accès
        setAirsUrl(getProperties().getProperty(AIRS_URL));
        // Each configuration log line requires verbose mode and no silent mode.
        if (!Jade.isSilent() && isVerbose()) {
            JadeLogger.info(this, "  - " + AIRS_URL + '=' + getAirsUrl());
        }
        // The boolean flags change only when their property is present, and parseBoolean is given
        // false as its fallback value.
        String property = getProperties().getProperty(AIRS_URL_EXTENDED_PARAMETERS);
        if (property != null) {
            setAirsUrlExtendedParameters(JadeStringUtil.parseBoolean(property, false));
        }
        if (!Jade.isSilent() && isVerbose()) {
            JadeLogger.info(this, "  - " + AIRS_URL_EXTENDED_PARAMETERS + '=' + isAirsUrlExtendedParameters());
        }
        property = getProperties().getProperty(AIRS_URL_REMOVE_EMPTY_PARAMETERS);
        if (property != null) {
            setAirsUrlRemoveEmptyParameters(JadeStringUtil.parseBoolean(property, false));
        }
        if (!Jade.isSilent() && isVerbose()) {
            JadeLogger.info(this, "  - " + AIRS_URL_REMOVE_EMPTY_PARAMETERS + '=' + isAirsUrlRemoveEmptyParameters());
        }
        // Both folder paths pass through getPathRoot before they are stored, because callCommand
        // and propagate concatenate them directly with a command or file name.
        setAirsPath(JadeFilenameUtil.getPathRoot(getProperties().getProperty(AIRS_PATH)));
        if (!Jade.isSilent() && isVerbose()) {
            JadeLogger.info(this, "  - " + AIRS_PATH + '=' + getAirsPath());
        }

        // A missing or blank airs.command falls back to consult.bat inside the setter.
        setAirsCommand(getProperties().getProperty(AIRS_COMMAND));
        if (!Jade.isSilent() && isVerbose()) {
            JadeLogger.info(this, "  - " + AIRS_COMMAND + '=' + getAirsCommand());
        }

        // Indicateur d'activation de synchronisation
        setAirsSynchroPath(JadeFilenameUtil.getPathRoot(getProperties().getProperty(AIRS_SYNCHRO_PATH)));
        if (!Jade.isSilent() && isVerbose()) {
            JadeLogger.info(this, "  - " + AIRS_SYNCHRO_PATH + '=' + getAirsSynchroPath());
        }

        // ID de la prpriété dans le fichier contenant la valeur.
        setAirsSynchroId(getProperties().getProperty(AIRS_SYNCHRO_ID));
        if (!Jade.isSilent() && isVerbose()) {
            JadeLogger.info(this, "  - " + AIRS_SYNCHRO_ID + '=' + getAirsSynchroId());
        }

        // info JDBC
        setAirsJdbcUrl(getProperties().getProperty(AIRS_JDBC_URL));
        if (!Jade.isSilent() && isVerbose()) {
            JadeLogger.info(this, "  - " + AIRS_JDBC_URL + '=' + getAirsJdbcUrl());
        }

        // A missing JDBC URL makes loadGedPasswordAndOrganization use the JADE user service
        // instead. A blank schema leaves the AIRS table names without a prefix.
        setAirsJdbcSchema(getProperties().getProperty(AIRS_JDBC_SCHEMA));
        if (!Jade.isSilent() && isVerbose()) {
            JadeLogger.info(this, "  - " + AIRS_JDBC_SCHEMA + '=' + getAirsJdbcSchema());
        }

        // Séparateurs
        property = getProperties().getProperty(AIRS_PARAM_EQUALS);
        // Unlike the flags, the separators and parameter names keep their defaults and are logged
        // only when their property is present.
        if (property != null) {
            setAirsParamEquals(property);
            if (!Jade.isSilent() && isVerbose()) {
                JadeLogger.info(this, "  - " + AIRS_PARAM_EQUALS + '=' + getAirsParamEquals());
            }
        }

        property = getProperties().getProperty(AIRS_PARAM_SEPARATOR);
        if (property != null) {
            setAirsParamSeparator(property);
            if (!Jade.isSilent() && isVerbose()) {
                JadeLogger.info(this, "  - " + AIRS_PARAM_SEPARATOR + '=' + getAirsParamSeparator());
            }
        }

        // Paramètres spécifiques
        property = getProperties().getProperty(AIRS_PARAM_NAME_SERVICE);
        if (property != null) {
            setAirsParamNameService(property);
            if (!Jade.isSilent() && isVerbose()) {
                JadeLogger.info(this, "  - " + AIRS_PARAM_NAME_SERVICE + '=' + getAirsParamNameService());
            }
        }
        property = getProperties().getProperty(AIRS_PARAM_NAME_DOCUMENT_TYPE);
        if (property != null) {
            setAirsParamNameDocType(property);
            if (!Jade.isSilent() && isVerbose()) {
                JadeLogger.info(this, "  - " + AIRS_PARAM_NAME_DOCUMENT_TYPE + '=' + getAirsParamNameDocType());
            }
        }

        // Générer ou non un mot de-passe pour l'utilisateur connecté
        property = getProperties().getProperty(AIRS_USE_CONNECTED_USER);
        // Same pattern as the other flags: absent means the current value, false by default, is
        // kept.
        if (property != null) {
            setAirsUseConnectedUser(JadeStringUtil.parseBoolean(property, false));
        }
        if (!Jade.isSilent() && isVerbose()) {
            JadeLogger.info(this, "  - " + AIRS_USE_CONNECTED_USER + '=' + isAirsUseConnectedUser());
        }
    }

    /**
     * Indique si les urls doivent intégrer des paramètres supplémentaires, si possible.<br/>
     * <br/>
     * Lorsque des propriétés "mapping.1" à "mapping.9" existent pour un index "value...", l'adaptateur ajoute des
     * paramètres "fieldN" et "valueN" supplémentaires à la fin de l'URL.
     * 
     * @return la valeur du flag
     */
    public boolean isAirsUrlExtendedParameters() {
        return airsUrlExtendedParameters;
    }

    /**
     * Indique si les paramètres vides doivent être retirés de l'URL envoyée à AIRS.<br/>
     * 
     * @return la valeur du flag
     * @see brisaren.jade.client.util.JadeStringUtil#isBlank(String)
     */
    public boolean isAirsUrlRemoveEmptyParameters() {
        return airsUrlRemoveEmptyParameters;
    }

    /**
     * Indique si l'utilisateur connecté doit être utilisé lors de l'appel à l'URL.<br/>
     * Si la valeur vaut <code>true</code>, les propriétés "ged.user" et "ged.password" seront utilisées ;
     * l'authentification paramétrée sera ignorée.
     * 
     * @return la valeur du flag
     */
    public boolean isAirsUseConnectedUser() {
        return airsUseConnectedUser;
    }

    /**
     * Charge le mot-de-passe et l'organisation de l'utilisateur si cela est nécessaire.<br/>
     * <br/>
     * Le nom d'utilisateur qui est utilisé est celui défini par la propriété "user".<br/>
     * Une fois chargé, celui-ci est inscrit dans la propriété "ged.password".<br/>
     * Sans URL JDBC, si la propriété "authentication" n'est pas vide, le chargement ne sera pas tenté.
     * 
     * @param properties
     *            propriétés
     * @see #call(Properties)
     * 
     */
    private void loadGedPasswordAndOrganization(Properties properties) {
        // The lookup key is the caller's "user" property. The value "sample_user" is treated the
        // same as a missing user.
        String user = properties.getProperty("user");
        if (JadeStringUtil.isBlank(user) || JadeStringUtil.equals(user, "sample_user", true)) {
            user = null;
        }
        if (JadeStringUtil.isBlank(user)) {
            if (isVerbose()) {
                JadeLogger.info(this, "No user, cannot load password & organization");
            }
            // With no user nothing is added, so ged.user stays unset unless the caller supplied
            // it, and callUrl then uses the service's index credentials.
            return;
        }

        // A JDBC URL takes precedence: password and organization are then read from the AIRS
        // tables. Without one, the JADE user service supplies only user and password.
        if (!JadeStringUtil.isBlank(getAirsJdbcUrl())) {
            // Le mot-de-passe doit être lue dans AIRS via JDBC
            if (isVerbose()) {
                JadeLogger.info(this, "Trying to load AIRS password & organization for user: " + user);
            }

            try {
                Connection connection = null;
                PreparedStatement statement = null;
                ResultSet rs = null;
                try {
                    // Recherche du mot de passe et de l'organisation du user dans AIRS...
                    connection = JadeJdbcDriverManager.getInstance().getConnection(getAirsJdbcUrl());
                    // Schema "AIRSADMIN" gives the table names "AIRSADMIN.users" and
                    // "AIRSADMIN.user_orga". A blank schema leaves them unqualified.
                    String schemaPrefix = JadeStringUtil.isBlank(getAirsJdbcSchema()) ? "" : getAirsJdbcSchema() + '.';
                    // The login is matched three ways to tolerate case differences: "JDoe" is
                    // tried as "JDoe", "JDOE" and "jdoe", bound through parameters 1 to 3. The
                    // join keeps only users linked to an organization.
                    String query = "SELECT usr_login, usr_password, org_id FROM " + schemaPrefix + "users, "
                            + schemaPrefix + "user_orga WHERE (" + schemaPrefix + "users.usr_login=?"
                            + " or " + schemaPrefix + "users.usr_login=?" + " or "
                            + schemaPrefix + "users.usr_login=?" + ") and " + schemaPrefix
                            + "users.usr_id=" + schemaPrefix + "user_orga.usr_id";
                    if (isVerbose()) {
                        JadeLogger.info(this, "Executing AIRS query: " + query);
                    }
                    statement = connection.prepareStatement(query);
                    statement.setString(1, user);
                    statement.setString(2, user.toUpperCase());
                    statement.setString(3, user.toLowerCase());
                    rs = statement.executeQuery();

                    // Only the first row is read, so a user linked to several organizations gets
                    // whichever row the database returns first. org_id is read with getInt, which
                    // turns SQL NULL into 0 and stores it as "0".
                    if (rs.next()) {
                        String gedUser = rs.getString(1);
                        // These values overwrite ged.user, ged.password and ged.organization in
                        // the merged set. The login as stored in AIRS replaces the spelling the
                        // caller gave.
                        properties.put(PROPERTY_GED_USER, gedUser);
                        String gedPassword = rs.getString(2);
                        properties.put(PROPERTY_GED_PASSWORD, gedPassword);
                        int gedOrganization = rs.getInt(3);
                        properties.put(PROPERTY_GED_ORGANIZATION, Integer.toString(gedOrganization));

                        if (isVerbose()) {
                            JadeLogger.info(this, "AIRS password and organization found");
                        }
                    }

                } finally {
                    // The result set and then the statement are closed, each failure reported
                    // without stopping the rest. A failure of connection.close reaches the outer
                    // catch.
                    if (rs != null) {
                        try {
                            rs.close();
                        } catch (Exception e) {
                            JadeCodingUtil.catchException(this, "loadGedPasswordAndOrganization", e);
                        }
                    }
                    if (statement != null) {
                        try {
                            statement.close();
                        } catch (Exception e) {
                            JadeCodingUtil.catchException(this, "loadGedPasswordAndOrganization", e);
                        }
                    }
                    if (connection != null) {
                        connection.close();
                    }
                }
            } catch (Exception e) {
                // Any failure, from connecting to reading, is only logged as a warning. call()
                // then continues with whatever properties were already present.
                JadeLogger.warn(this, e);
            }

        } else {

            // Without JDBC, a non-blank authentication property means credentials are already
            // configured, and the user service is not consulted.
            String authentication = properties.getProperty(PROPERTY_AUTHENTICATION);

            // Trouver le mot de passe de l'utilisateur dans JADE
            if (JadeStringUtil.isBlank(authentication)) {
                if (isVerbose()) {
                    JadeLogger.info(this, "Loading password from JADE for user: " + user);
                }
                try {
                    // The password comes from the user returned by loadForVisa for this name. A
                    // null result adds nothing, and this branch never sets an organization.
                    JadeUser jadeUser = getUserService().loadForVisa(user);
                    if (jadeUser != null) {
                        properties.put(PROPERTY_GED_USER, user);
                        properties.put(PROPERTY_GED_PASSWORD, jadeUser.getPassword());

                    }
                    if (isVerbose()) {
                        JadeLogger.info(this, "JADE password found");
                    }
                } catch (Exception e) {
                    // Service errors are logged as warnings and not rethrown, so the call still
                    // produces a definition.
                    JadeLogger.warn(this, e);
                }

            } else {
                if (isVerbose()) {
                    JadeLogger.info(this, "authentication loaded from properties");
                }
            }
        }
    }

    /**
     * Retourne les informations de propagation.<br/>
     * Les informations sont les propriétés, sans l'utilisateur ni l'action.<br/>
     * 
     * @param properties
     *            propriétés destinées à GED
     * @return la propagation définie
     * @throws JadeBusinessError
     *             si une erreur non technique survient
     * @throws JadeException
     *             si une erreur technique survient
     * @see #call(Properties)
     * @see #PROPERTY_ACTION
     */
    @Override
    public JadeGedCallDefinition propagate(Properties properties) throws JadeException, JadeBusinessError {
        // Propagation runs only when a synchronisation path is set and the caller's properties
        // contain the key named by airs.synchro.id; otherwise nothing is written. The file name is
        // built from the JadeDateUtil date and time, '_', the id value plus '_' when it is not
        // blank, a counter and ".txt".
        StringBuilder filenameRoot = new StringBuilder();
        if (!JadeStringUtil.isBlank(getAirsSynchroPath()) && (getAirsSynchroId() != null)
                && properties.containsKey(getAirsSynchroId())) {
            filenameRoot.append(JadeDateUtil.getYMDDate(new Date())).append(JadeDateUtil.getHMSTime(new Date())).append(
                    '_');

            // Ajout de l'ID du compte, si spécifié
            if (!JadeStringUtil.isBlank(getAirsSynchroId())) {
                String id = properties.getProperty(getAirsSynchroId());
                if (!JadeStringUtil.isBlank(id)) {
                    filenameRoot.append(id).append('_');
                }
            }

            // Recherche de la version pour un nom de ficher unique
            String filename = null;
            // Choosing the counter and writing the file share one lock, so two propagations
            // through this adapter cannot pick the same name. The counter starts at 1 and rises
            // while "airs_synchro_" plus the name exists in the persistence directory, so
            // "<date><time>_4711_1.txt" is followed by "<date><time>_4711_2.txt".
            synchronized (this) {
                int counter = 1;
                filename = filenameRoot.toString() + counter + '.' + EXTENSION_TXT;
                while (new File(Jade.getInstance().getPersistenceDir() + AIRS_SYNCHRO_PREFIX + filename).exists()) {
                    ++counter;
                    filename = filenameRoot.toString() + counter + '.' + EXTENSION_TXT;
                }

                if (isVerbose() && !Jade.isSilent()) {
                    JadeLogger.info(this, "Propagate filename is: " + filename);
                }

                PrintWriter writer = null;
                try {

                    // Ecriture du fichier
                    writer = new PrintWriter(new File(Jade.getInstance().getPersistenceDir() + AIRS_SYNCHRO_PREFIX
                            + filename));
                    // Every property except "user" and "action", compared ignoring case, is
                    // written as key=value, one per line, in the table's iteration order. Values
                    // are written through toString, so non-string values are accepted.
                    for (Map.Entry<Object, Object> entry : properties.entrySet()) {
                        if (!"user".equalsIgnoreCase(entry.getKey().toString())
                                && !PROPERTY_ACTION.equalsIgnoreCase(entry.getKey().toString())) {
                            writer.println(entry.getKey().toString() + '=' + entry.getValue().toString());
                        }
                    }

                } catch (Exception e) {
                    // Any write failure is wrapped in JadeException and leaves the method, so the
                    // background copy below is not started for that file.
                    throw new JadeException(e);
                } finally {
                    // The writer is closed before the background copy starts, so the copy reads a
                    // complete file. The copy goes to airsSynchroPath plus the name without the
                    // prefix and runs outside the lock.
                    if (writer != null) {
                        writer.close();
                    }
                }
            }

            // Copie en arrière-plan du fichier
            JadeFileUtil.copyFileInBackground(Jade.getInstance().getPersistenceDir() + AIRS_SYNCHRO_PREFIX + filename,
                    getAirsSynchroPath() + filename);

            // Both paths return null, so propagation never produces a call definition.
            return null;
        }
        return null;
    }

    /**
     * Définit la commande.
     * 
     * @param airsCommand
     *            la commande (spécifique à AIRS)
     */
    public void setAirsCommand(String airsCommand) {
        // A blank value restores consult.bat instead of storing an empty command.
        if (JadeStringUtil.isBlank(airsCommand)) {
            this.airsCommand = AIRS_CONSULT_BAT;
        } else {
            this.airsCommand = airsCommand;
        }
    }

    /**
     * Définit le schéma JDBC où est définit la table des utilisateurs.<br/>
     * Si aucune valeur n'est spécifiée, le schéma de la connexion courante est utilisée.
     * 
     * @param airsJdbcSchema
     *            le schéma JDBC (ex: AIRSADMIN)
     */
    public void setAirsJdbcSchema(String airsJdbcSchema) {
        this.airsJdbcSchema = airsJdbcSchema;
    }

    /**
     * Définit l'URL de la base de donnée
     * 
     * @param airsJdbcUrl
     *            l'URL
     */
    public void setAirsJdbcUrl(String airsJdbcUrl) {
        this.airsJdbcUrl = airsJdbcUrl;
    }

    /**
     * Définit la séquence de caractères utilisée pour représenter le symbole d'égalité des paramètres de la commande.
     * 
     * @param airsParamEquals
     *            la séquence de caractères (par défaut, "*")
     */
    public void setAirsParamEquals(String airsParamEquals) {
        this.airsParamEquals = airsParamEquals;
    }

    /**
     * Définit le nom du paramètre pour le domaine métier.
     * 
     * @param airsParamNameDocType
     *            le nom du paramètre (par défaut, "DOC_TYPE")
     */
    public void setAirsParamNameDocType(String airsParamNameDocType) {
        this.airsParamNameDocType = airsParamNameDocType;
    }

    /**
     * Définit le nom du paramètre pour le service.
     * 
     * @param airsParamNameService
     *            le nom du paramètre (par défaut, "")
     */
    public void setAirsParamNameService(String airsParamNameService) {
        this.airsParamNameService = airsParamNameService;
    }

    /**
     * Définit le séparateur à utiliser dans la commande entre chaque paramètre, entre les clés et les valeurs.
     * 
     * @param airsParamSeparator
     *            le séparateur de paramètres (par défaut, "@")
     */
    public void setAirsParamSeparator(String airsParamSeparator) {
        this.airsParamSeparator = airsParamSeparator;
    }

    /**
     * Définit le chemin d'accès au répertoire bin d'AIRS.
     * 
     * @param airsPath
     *            le chemin d'accès au répertoire bin d'AIRS (ex: C:\Program Files\AIRS\bin)
     * 
     */
    public void setAirsPath(String airsPath) {
        this.airsPath = airsPath;
    }

    /**
     * Définit l'ID de la propriété permettant d'identifier le dossier à utiliser pour la synchronisation.
     * 
     * @param airsSynchroId
     *            l'ID de la propriété
     */
    public void setAirsSynchroId(String airsSynchroId) {
        this.airsSynchroId = airsSynchroId;
    }

    /**
     * Définit le chemin d'accès au dossier de synchronisation.
     * 
     * @param airsSynchroPath
     *            le chemin d'accès au dossier
     */
    public void setAirsSynchroPath(String airsSynchroPath) {
        this.airsSynchroPath = airsSynchroPath;
    }

    /**
     * Définit l'URL du service GED.
     * 
     * @param airsUrl
     *            l'URL du service GED
     */
    public void setAirsUrl(String airsUrl) {
        this.airsUrl = airsUrl;
    }

    /**
     * Définit si les urls doivent intégrer des paramètres supplémentaires, si possible.<br/>
     * <br/>
     * Lorsque des propriétés "mapping.1" à "mapping.9" existent pour un index "value...", l'adaptateur ajoute des
     * paramètres "fieldN" et "valueN" supplémentaires à la fin de l'URL.
     * 
     * @param airsUrlExtendedParameters
     *            la valeur du flag
     */
    public void setAirsUrlExtendedParameters(boolean airsUrlExtendedParameters) {
        this.airsUrlExtendedParameters = airsUrlExtendedParameters;
    }

    /**
     * Définit si les paramètres vides doivent être retirés de l'URL envoyée à AIRS.<br/>
     * 
     * @param airsUrlRemoveEmptyParameters
     *            la valeur du flag
     * @see brisaren.jade.client.util.JadeStringUtil#isBlank(String)
     */
    public void setAirsUrlRemoveEmptyParameters(boolean airsUrlRemoveEmptyParameters) {
        this.airsUrlRemoveEmptyParameters = airsUrlRemoveEmptyParameters;
    }

    /**
     * Définit si l'utilisateur connecté doit être utilisé lors de l'appel à l'URL.<br/>
     * Si la valeur vaut <code>true</code>, les propriétés "ged.user" et "ged.password" seront utilisées ;
     * l'authentification paramétrée sera ignorée.
     * 
     * @param airsUseConnectedUser
     *            la valeur du flag
     */
    public void setAirsUseConnectedUser(boolean airsUseConnectedUser) {
        this.airsUseConnectedUser = airsUseConnectedUser;
    }

    /**
     * Libération de l'adapter.
     */
    @Override
    public void shutdown() {
        // Only path, URL, the extended-parameters flag and the synchronisation settings are reset.
        // The JDBC settings, separators, names and the other two flags keep their values until
        // initialize runs again.
        setAirsPath(null);
        setAirsUrl(null);
        setAirsUrlExtendedParameters(false);
        setAirsSynchroPath(null);
        setAirsSynchroId(null);
        // Folder types are cleared here before the base shutdown runs.
        getFolderTypes().clear();
        super.shutdown();
    }

    /**
     * Démarrage de l'adapter.
     * 
     * @throws JadeInitializationException
     *             si une erreur survient
     */
    @Override
    public void start() throws JadeInitializationException {

        // The base start runs before this adapter's cleanup and checks.
        super.start();

        // Nettoyage de la persistance
        try {
            // Nettoyage du dossier de persistance
            List<String> files = JadeFsFacade.getFolderChildren(Jade.getInstance().getPersistenceDir());
            // Deletes local synchronisation files left by earlier propagate calls, whether or not
            // their background copy finished. The prefix test looks only at the file name part of
            // each child path.
            for (String filename : files) {
                if (JadeStringUtil.startsWith(JadeFilenameUtil.extractFilename(filename), AIRS_SYNCHRO_PREFIX, true)) {
                    new File(filename).delete();
                }
            }

        } catch (Exception e) {
            // A failure in listing or deleting ends the cleanup but does not stop the start.
            JadeCodingUtil.catchException(this, "start", e);
        }

        // A missing jdbc.url produces only a warning, and simulation mode skips even that.
        if (!isSimulate() && JadeStringUtil.isBlank(getProperties().getProperty(JDBC_URL))) {
            JadeLogger.warn(this, "Property 'jdbc.url' is missing");
        }

        // L'API type est toujours forcée à OLD
        getProperties().setProperty("api.type", "old");
        // api.type is set to "old" on every start, whatever the configuration holds; silent mode
        // suppresses only the log line.
        if (!Jade.isSilent()) {
            JadeLogger.info(this, "    => property 'api.type' forced to 'old'");
        }
    }
}

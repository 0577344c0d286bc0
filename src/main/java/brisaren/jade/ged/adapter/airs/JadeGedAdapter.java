/*
 * Builds consultation calls for a GED (document management) system and prepares documents for
 * import into it. call() merges the configured and per-call properties, adds the user's GED
 * credentials and organization, and then builds a command line (callCommand) if no base URL is
 * configured, or a query URL (callUrl) if one is. createIndexFiles and importDocument share
 * createIndexFilesAndImport, which writes one text index file per target service through
 * createIndexFile and, unless simulating, copies it (and, for import, the document) to that
 * service's destination. propagate writes a snapshot of the properties into the persistence
 * directory under a fixed prefix and copies it in the background to a synchro path; start()
 * deletes any files that carry that prefix. All settings are read by initialize(), and shutdown()
 * clears the URL, the paths and the synchro settings.
 */
package brisaren.jade.ged.adapter.airs;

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
import brisaren.jade.ged.message.JadeGedCallDefinition;
import brisaren.jade.ged.message.JadeGedCallType;
import brisaren.jade.ged.message.JadeGedDocument;
import brisaren.jade.ged.message.JadeGedIndexMapping;
import brisaren.jade.ged.message.JadeGedService;
import brisaren.jade.ged.target.JadeGedAdapterTarget;
import brisaren.jade.jdbc.JadeJdbcDriverManager;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.url.JadeUrlUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.codec.binary.Base64;
import org.w3c.dom.Node;

/**
 * 
 * Adaptateur GED pour AIRS.
 */
public final class JadeGedAdapter extends JadeGedAdapterTarget {
	// Clés des propriétés de configuration
	private static final String AIRS_COMMAND = "airs.command";
	/**
	 * Default command name. setAirsCommand falls back to it whenever the configured command is
	 * blank, so callCommand always has a command to write.
	 */
	private static final String AIRS_CONSULT_BAT = "consult.bat";
	// Nom du schéma utilisé par la DB AIRS
	private static final String AIRS_JDBC_SCHEMA = "airs.jdbc.schema";
	// Informations utilisées pour accéder à la DB AIRS
	private static final String AIRS_JDBC_URL = "airs.jdbc.url";
	// Caractères utilisés dans le fichier index
	private static final String AIRS_PARAM_EQUALS = "airs.param.equals";
	/**
	 * Keys that override the labels written before the service and before the document type in the
	 * index file. initialize replaces the defaults only when these keys are present.
	 */
	private static final String AIRS_PARAM_NAME_DOCUMENT_TYPE = "airs.param.name.document.type";
	private static final String AIRS_PARAM_NAME_SERVICE = "airs.param.name.service";
	private static final String AIRS_PARAM_SEPARATOR = "airs.param.separator";
	private static final String AIRS_PATH = "airs.path";
	// ID de la propriété recevant un unique ID pour chaque appel du service AIRS
	private static final String AIRS_SYNCHRO_ID = "airs.synchro.id";
	// Chemin pour la propagation des informations à AIRS
	private static final String AIRS_SYNCHRO_PATH = "airs.synchro.path";

	/**
	 * Prefix of the temporary propagation files in the persistence directory. start() deletes
	 * every file whose name begins with it, in any case, and propagate leaves it off the copy sent
	 * to the synchro path.
	 */
	private static final String AIRS_SYNCHRO_PREFIX = "airs_synchro_";
	private static final String AIRS_URL = "airs.url";
	// Indique si l'on doit générer plusieurs critères sous la forme xxx.1, ...
	private static final String AIRS_URL_EXTENDED_PARAMETERS = "airs.url.extended.parameters";

	/**
	 * Key of the flag that makes callUrl skip an index whose resolved value is blank. With the
	 * flag off, such an index is still sent as name= with nothing after it.
	 */
	private static final String AIRS_URL_REMOVE_EMPTY_PARAMETERS = "airs.url.remove.empty.parameters";
	// Indique si l'on doit utiliser l'utilisateur connecté (userName/password) ou l'utilisateur de connexion à AIRS (adm_airs3)
	private static final String AIRS_USE_CONNECTED_USER = "airs.use.connected.user";
	/**
	 * A single encoder shared by every call. callUrl uses it to turn user:password text into the
	 * authentication URL value.
	 */
	private static final Base64 BASE64 = new Base64();
	// Séparateur entre les paramètres de la commande
	private static final String COMMAND_PARAM_SEPARATOR = "@";
	/**
	 * With these defaults an index file line reads like CLIENT@NSS*756@DOC_TYPE*LETTER@. Because
	 * the service-label default is blank, the service name is written without a label and equals
	 * sign in front of it.
	 */
	private static final String DEFAULT_PARAM_EQUALS = "*";
	private static final String DEFAULT_PARAM_NAME_DOC_TYPE = "DOC_TYPE";
	private static final String DEFAULT_PARAM_NAME_SERVICE = "";
	private static final String DEFAULT_PARAM_SEPARATOR = "@";
	private static final String EXTENSION_TXT = "txt";
	/**
	 * Joins the extension to the file name when documents are renamed for import, as in
	 * pdf_letter.pdf.
	 */
	private static final String PREFIX_SEPARATOR = "_";
	/**
	 * Public key of the action property. propagate leaves this key and the user key out of the
	 * synchro files.
	 */
	public static final String PROPERTY_ACTION = "action";
	/**
	 * Used both as a property key and as a consultation index name. In callUrl it is also the URL
	 * parameter name and the pattern that hides credentials in the verbose log.
	 */
	private static final String PROPERTY_AUTHENTICATION = "authentication";
	private static final String PROPERTY_GED_ORGANIZATION = "ged.organization";
	private static final String PROPERTY_GED_PASSWORD = "ged.password";
	private static final String PROPERTY_GED_USER = "ged.user";
	/**
	 * Used both as the URL parameter name and as the index name that callUrl matches, ignoring
	 * case, to find the organization.
	 */
	private static final String PROPERTY_ORGANIZATION_ID = "orgId";
	private static final String PROPERTY_PYXIS_TIERS_ID = "pyxis.tiers.id";
	private static final String URL_FIELD = "field";
	/**
	 * Name of the linking parameter. callUrl writes it with the or value between extra multivalued
	 * criteria, as in opLoc1=ou.
	 */
	private static final String URL_OPERATEUR_LIAISON = "opLoc";

	private static final String URL_OPERATEUR_OU = "ou";
	// Caractères utilisés dans l'URL
	private static final String URL_PARAM_EQUALS = "=";
	private static final String URL_PARAM_SEPARATOR = "&";
	private static final String URL_VALUE = "value";
	private static final String UTF8 = "UTF-8";

	// Nom de la commande pour consulter AIRS
	private String airsCommand = AIRS_CONSULT_BAT;
	// Nom du schéma utilisé par la DB AIRS
	private String airsJdbcSchema = "";
	// Informations utilisées pour accéder à la DB AIRS
	private String airsJdbcUrl = "";
	// Caractères utilisés dans le fichier index
	private String airsParamEquals = DEFAULT_PARAM_EQUALS;
	private String airsParamNameDocType = DEFAULT_PARAM_NAME_DOC_TYPE;
	private String airsParamNameService = DEFAULT_PARAM_NAME_SERVICE;
	private String airsParamSeparator = DEFAULT_PARAM_SEPARATOR;
	// Chemin racine pour accéder à AIRS
	private String airsPath = "";
	// ID de la propriété recevant un unique ID pour chaque appel du service AIRS
	private String airsSynchroId = "";
	// Chemin pour la propagation des informations à AIRS
	private String airsSynchroPath = "";
	/**
	 * A non-blank value makes call() build a URL; otherwise it builds a command line. Parameters
	 * are appended directly after this base, with no separator in between.
	 */
	private String airsUrl = "";
	// Indique si l'on doit générer plusieurs critères sous la forme xxx.1, ...
	private boolean airsUrlExtendedParameters = false;

	// Indique si l'on doit supprimer les paramètres d'URL lorsque la valeur est vide
	private boolean airsUrlRemoveEmptyParameters = false;

	// Indique si l'on doit utiliser l'utilisateur connecté (userName/password) ou l'utilisateur de connexion à AIRS (adm_airs3)
	private boolean airsUseConnectedUser = false;

	/**
	 * Entry point for consultation. Null properties are rejected. A blank or null URL, which is
	 * the state after shutdown(), selects the command form.
	 */
	@Override
	public JadeGedCallDefinition call(Properties _props) throws JadeException,
			JadeBusinessError {

		if (_props == null) {
			throw new JadeException("No properties");
		}

		Properties props = JadeUtil
				.mergeProperties(getProperties(), _props);

		// Credentials are loaded into the merged properties before the mode is chosen, because
		// callUrl reads ged.user, ged.password and ged.organization from them.
		loadGedPasswordAndOrganization(props);

		if (!JadeStringUtil.isBlank(getAirsUrl())) {
			if (isVerbose()) {
				JadeLogger.info(this, "Calling AIRS via URL...");
			}
			return callUrl(props);
		}

		if (isVerbose()) {
			JadeLogger.info(this, "Calling AIRS via COMMAND...");
		}
		return callCommand(props);
	}

	/**
	 * Builds the path, then the command, a space, the target name, and then the consultation index
	 * values joined by @. Each index mapping is looked up as a property key. If the property
	 * exists its value is used; otherwise the mapping text itself is written. Example: path
	 * C:\tools\, the default command, service CLIENT, mappings nss (property nss=756) and X (no
	 * such property) give C:\tools\consult.bat CLIENT@756@X. For an unknown service the result is
	 * only the path, the command and the trailing space.
	 */
	private JadeGedCallDefinition callCommand(Properties _props) throws JadeException,
			JadeBusinessError {

		StringBuffer command = new StringBuffer();

		command.append(getAirsPath());
		command.append(getAirsCommand());
		command.append(' ');

		String serviceProperty = _props.getProperty("service");

		JadeGedService service = getServices().get(serviceProperty);

		if (service != null) {
			// The GED name takes precedence over the internal service name. The @ after it is
			// written even when the service has no consultation indexes.
			command.append(!JadeStringUtil.isBlank(service.getGed()) ? service.getGed() : service.getName());
			command.append(COMMAND_PARAM_SEPARATOR);
			if (service.getConsultationIndexes() != null) {
				boolean first = true;

				for (JadeGedIndexMapping index : service.getConsultationIndexes()) {
					// The first flag puts @ only between values, never before the first one.
					if (first) {
						first = false;
					} else {
						command.append(COMMAND_PARAM_SEPARATOR);
					}

					// Recherche si la propriété de consultation existe
					String value = _props.getProperty(index.getMapping());

					// Un mapping permet de remplacer les données d'un index.
					if (value != null) {
						// Utilise la propriété de consultation
						command.append(value);
					} else {
						// Utilise l'index
						command.append(index.getMapping());
					}
				}
			}
		}

		JadeGedCallDefinition callDefinition = new JadeGedCallDefinition();
		callDefinition.setType(JadeGedCallType.CMD);
		callDefinition.setCommand(command.toString());

		return callDefinition;
	}

	/**
	 * Builds the URL in stages over the consultation indexes: credentials and organization first,
	 * then one parameter per ordinary index, then extra criteria for multivalued and numbered
	 * properties. If the service is unknown, the base URL is returned with nothing added.
	 */
	private JadeGedCallDefinition callUrl(Properties _props) throws JadeException,
			JadeBusinessError {

		StringBuffer url = new StringBuffer();

		url.append(getAirsUrl());

		String serviceProperty = _props.getProperty("service");

		// Récupère le service
		JadeGedService service = getServices().get(serviceProperty);

		if (service != null) {
			String authentification = null;
			String organizationId = null;

			// Connected-user mode applies only if ged.user is present, whether
			// loadGedPasswordAndOrganization or the caller put it there. Otherwise the credentials
			// come from the encrypted consultation indexes below.
			if (isAirsUseConnectedUser() && _props.containsKey(PROPERTY_GED_USER)) {
				// Reprend les informations de l'utilisateur connecté (userName/password)
				String auth = _props.getProperty(PROPERTY_GED_USER) + ':' + _props.getProperty(PROPERTY_GED_PASSWORD);
				// Base64 of user:password, with non-printable characters removed before it goes
				// into the URL. For example, user:pw becomes dXNlcjpwdw==.
				authentification = JadeStringUtil.removeNonPrintableChars(BASE64.encodeToString(auth.getBytes()));
				// Removes any caller-supplied authentication, so the value built here is the only
				// one this call works with.
				_props.remove(PROPERTY_AUTHENTICATION);

				// Reprend l'organisation GED
				organizationId = _props.getProperty(PROPERTY_GED_ORGANIZATION);
				// If the user database gave no organization, the mapping of the orgId index is
				// used as is, without URL encoding. An organization from the database is
				// URL-encoded, and the orgId property is removed.
				if (JadeStringUtil.isBlank(organizationId)) {
					// Recherche l'organisation dans les index de consultation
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
						// Ne devrait pas arriver
						JadeCodingUtil.catchException(this, "callUrl", e);
					}
					_props.remove(PROPERTY_ORGANIZATION_ID);
				}
			} else if (service.getConsultationIndexes() != null) {
				// Reprend les informations de l'utilisateur de connexion à AIRS (adm_airs3) et l'organisation depuis les index de consultation
				String gedUser = null;
				String gedPassword = null;
				String auth = null;
				// Special index names are matched ignoring case. The authentication, ged.user and
				// ged.password mappings are decrypted with the default encrypter. If decryption
				// throws, the failure goes to catchException and the stored mapping text is kept.
				// When several indexes share a name, the last one wins.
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
				// A user and password pair takes precedence over a single authentication value;
				// either one is Base64-encoded. Without both parts of the pair or an
				// authentication index, no authentication parameter is sent.
				if ((gedUser != null) && (gedPassword != null)) {
					authentification = gedUser + ":" + gedPassword;
					authentification = JadeStringUtil.removeNonPrintableChars(BASE64.encodeToString(authentification.getBytes()));
				} else if (auth != null) {
					authentification = JadeStringUtil.removeNonPrintableChars(BASE64.encodeToString(auth.getBytes()));
				}
			}

			// The credentials and the organization each end with &, so the index parameters that
			// follow need no leading separator. A blank value leaves its parameter out entirely.
			if (!JadeStringUtil.isBlank(authentification)) {
				url.append(PROPERTY_AUTHENTICATION);
				url.append(URL_PARAM_EQUALS);
				url.append(authentification);
				url.append(URL_PARAM_SEPARATOR);
			}
			if (!JadeStringUtil.isBlank(organizationId)) {
				url.append(PROPERTY_ORGANIZATION_ID);
				url.append(URL_PARAM_EQUALS);
				url.append(organizationId);
				url.append(URL_PARAM_SEPARATOR);
			}

			// Second stage: one parameter per index, except the four special names. A typical
			// result after the base is authentication=dXNlcjpwdw==&orgId=12&nss=756.
			if (service.getConsultationIndexes() != null) {
				boolean first = true;
				String field = null;
				int nbFields = 0;

				Properties moreParams = new Properties();
				String stockCodeOu = "";

				for (JadeGedIndexMapping index : service.getConsultationIndexes()) {
					if (!PROPERTY_AUTHENTICATION.equalsIgnoreCase(index.getName()) && !PROPERTY_GED_USER.equalsIgnoreCase(index.getName()) && !PROPERTY_GED_PASSWORD.equalsIgnoreCase(index.getName())
							&& !PROPERTY_ORGANIZATION_ID.equalsIgnoreCase(index.getName())) {
						// The value is resolved as in callCommand: the property named by the
						// mapping, or else the mapping text. If that property exists, every other
						// property whose key starts with the mapping and is longer (nss.1, nss2,
						// and so on) is collected for the multivalued criteria written later.
						String value = _props.getProperty(index.getMapping());
						if (value == null) {
							value = index.getMapping();
						} else {
							for (Map.Entry<Object, Object> entry : ((Map<Object, Object>) _props).entrySet()) {
								if (entry.getKey().toString().startsWith(index.getMapping()) && (entry.getKey().toString().length() > index.getMapping().length())) {
									moreParams.put(entry.getKey().toString(), entry.getValue().toString());
								}
							}
						}
						// When the mapping is pyxis.tiers.id, leading zeros are stripped, so
						// 000123 is sent as 123.
						if (PROPERTY_PYXIS_TIERS_ID.equalsIgnoreCase(index.getMapping())) {
							value = JadeStringUtil.stripLeading(value, '0');
						}
						// This skip happens before the field check. A blank field index is
						// therefore dropped too, and the next value is then sent as a plain
						// name=value.
						if (isAirsUrlRemoveEmptyParameters() && JadeStringUtil.isBlank(value)) {
							continue;
						}

						// An index whose name starts with field, in any case, is not written
						// itself. Its value is held and paired with the next index that is
						// written. Example: a field index resolving to NSS followed by index
						// nss=756 gives field1=NSS&value1=756, and the counter grows with each
						// pair.
						if (JadeStringUtil.startsWith(index.getName(), URL_FIELD, true)) {
							field = value;
							continue;
						}

						if (first) {
							first = false;
						} else {
							url.append(URL_PARAM_SEPARATOR);
						}

						if (field != null) {
							nbFields++;
							url.append(URL_FIELD);
							url.append(nbFields);
							url.append(URL_PARAM_EQUALS);
							try {
								url.append(URLEncoder.encode(field, UTF8));
								// Only the first field name that encodes successfully is kept. It
								// labels every multivalued criterion added later.
								if (JadeStringUtil.isEmpty(stockCodeOu)) {
									stockCodeOu = field;
								}
							} catch (UnsupportedEncodingException e) {
								url.append(field);
							}
							url.append(URL_PARAM_SEPARATOR);
							url.append(URL_VALUE);
							url.append(nbFields);
							url.append(URL_PARAM_EQUALS);
							try {
								url.append(URLEncoder.encode(value, UTF8));
							} catch (UnsupportedEncodingException e) {
								url.append(value);
							}
						} else {
							try {
								url.append(URLEncoder.encode(index.getName(), UTF8));
							} catch (UnsupportedEncodingException e) {
								url.append(index.getName());
							}
							url.append(URL_PARAM_EQUALS);
							try {
								url.append(URLEncoder.encode(value, UTF8));
							} catch (UnsupportedEncodingException e) {
								url.append(value);
							}
						}

						// Clearing the field after every written parameter stops one field from
						// pairing with more than one value.
						field = null;
					}
				}

				//Insertion des params multivalués recensés
				int iter = 0;
				for (Map.Entry<Object, Object> entry : ((Map<Object, Object>) moreParams).entrySet()) {
					if (iter++ != moreParams.size()) {
						url.append(URL_PARAM_SEPARATOR);
						url.append(URL_OPERATEUR_LIAISON + nbFields);
						url.append(URL_PARAM_EQUALS);
						url.append(URL_OPERATEUR_OU);
						url.append(URL_PARAM_SEPARATOR);

						nbFields++;
						url.append(URL_FIELD + nbFields);
						url.append(URL_PARAM_EQUALS);
						try {
							url.append(URLEncoder.encode(stockCodeOu, UTF8));
						} catch (UnsupportedEncodingException e) {
							url.append(stockCodeOu);
						}
						url.append(URL_PARAM_SEPARATOR);
						url.append(URL_VALUE + nbFields);
						url.append(URL_PARAM_EQUALS);
						try {
							url.append(URLEncoder.encode(entry.getValue().toString(), UTF8));
						} catch (UnsupportedEncodingException e) {
							url.append(entry.getValue());
						}
					}
				}

				// Fourth stage, only when extended parameters are on. For each index whose name
				// starts with value, it looks up mapping.1 through mapping.9 and stops at the
				// first one missing. Each value found becomes a criterion labelled with the
				// previous index's mapping followed by the number. With previous mapping NSS and
				// nss.1=757 after two earlier pairs, it appends field3=NSS1&value3=757. previous
				// is updated for every non-special index, including those the second stage
				// skipped.
				JadeGedIndexMapping previous = null;

				for (JadeGedIndexMapping index : service.getConsultationIndexes()) {
					if (!PROPERTY_AUTHENTICATION.equalsIgnoreCase(index.getName()) && !PROPERTY_GED_USER.equalsIgnoreCase(index.getName()) && !PROPERTY_GED_PASSWORD.equalsIgnoreCase(index.getName())
							&& !PROPERTY_ORGANIZATION_ID.equalsIgnoreCase(index.getName())) {
						if (isAirsUrlExtendedParameters() && JadeStringUtil.startsWith(index.getName(), URL_VALUE, true)) {
							// Recherche des propriétés additionnelles
							String name = null;
							String value = null;
							for (int i = 1; i < 10; i++) {
								name = index.getMapping() + '.' + i;

								// Recherche si la propriété existe
								value = _props.getProperty(name);
								if (value == null) {
									break;
								}

								if (first) {
									first = false;
								} else {
									url.append(URL_PARAM_SEPARATOR);
								}

								nbFields++;
								url.append(URL_FIELD);
								url.append(nbFields);
								url.append(URL_PARAM_EQUALS);
								try {
									url.append(URLEncoder.encode(previous.getMapping(), UTF8));
								} catch (UnsupportedEncodingException e) {
									url.append(previous.getMapping());
								}
								url.append(i);
								url.append(URL_PARAM_SEPARATOR);
								url.append(URL_VALUE);
								url.append(nbFields);
								url.append(URL_PARAM_EQUALS);
								try {
									url.append(URLEncoder.encode(value, UTF8));
								} catch (UnsupportedEncodingException e) {
									url.append(value);
								}
							}
						}

						previous = index;
					}
				}
			}
		}

		JadeGedCallDefinition callDefinition = new JadeGedCallDefinition();
		callDefinition.setType(JadeGedCallType.URL);
		callDefinition.setCommand(url.toString());
		// The verbose log replaces everything between authentication= and the next & with ***,
		// which keeps the encoded credentials out of the log.
		if (isVerbose()) {
			// Masque l'authentification dans le log
			JadeLogger.info(this, "AIRS URL is: " + callDefinition.getCommand().replaceAll(PROPERTY_AUTHENTICATION + "=[^&]*", PROPERTY_AUTHENTICATION + "=***"));
		}

		return callDefinition;
	}

	/**
	 * Création du fichier d'index.
	 * 
	 * @param _filename nom du fichier d'index
	 * @param _service service GED
	 * @param _documentType type de document GED
	 * @param _props propriétés de l'appel
	 * @return chemin absolu du fichier d'index
	 */
	private String createIndexFile(String _filename, JadeGedService _service, String _documentType, Properties _props) throws IOException, JadeException {

		// Vérifie le service
		if (_service == null) {
			throw new JadeException("Service is missing");
		}

		// Si le type de document est vide
		if (JadeStringUtil.isBlank(_documentType)) {
			throw new JadeException("GED document type is missing");
		}

		// Création du fichier pour l'index
		File file = new File(_filename);
		// Any earlier file at this path is removed. The new file is registered for deletion when
		// the JVM exits, which also covers simulate mode, where the callers never delete it.
		if (file.exists()) {
			file.delete();
		}
		file.deleteOnExit();

		PrintWriter print = null;

		// Writes one line: an optional service label, the service name, each importation index as
		// name, equals and value, then the document type entry. Every item ends with the
		// separator. With the defaults, service CLIENT, index NSS mapped to property nss=756 and
		// type LETTER, the line is CLIENT@NSS*756@DOC_TYPE*LETTER@ followed by a line break.
		// FileWriter uses the platform default encoding.
		try {
			// Ecriture dedans
			print = new PrintWriter(new FileWriter(file));

			// Nom de l'index
			if (!JadeStringUtil.isBlank(getAirsParamNameService())) {
				print.print(getAirsParamNameService());
				print.print(getAirsParamEquals());
			}
			print.print(!JadeStringUtil.isBlank(_service.getGed()) ? _service.getGed() : _service.getName());
			print.print(getAirsParamSeparator());

			// Importation indexes are not checked for null here; both callers check them before
			// calling this method.
			for (JadeGedIndexMapping index : _service.getImportationIndexes()) {
				print.print(index.getName());
				print.print(getAirsParamEquals());

				// Recherche si la propriété de consultation existe
				String value = _props.getProperty(index.getMapping());

				// Un mapping permet de remplacer les données d'un index.
				if (value != null) {
					// Utilise la propriété de consultation
					print.print(value);
				} else {
					// Utilise l'index
					print.print(index.getMapping());
				}

				// Créé le mapping dans le fichier index
				print.print(getAirsParamSeparator());
			}

			// Ajoute le type de document
			print.print(getAirsParamNameDocType());
			print.print(getAirsParamEquals());
			print.print(_documentType);
			print.print(getAirsParamSeparator());

			print.println();
		} finally {
			if (print != null) {
				try {
					print.close();
				} catch (Exception e) {
					// Ne devrait pas arriver
					JadeCodingUtil.catchException(this, "createIndexFile", e);
				}
			}
		}

		// Callers use the absolute path both as the copy source and to derive the destination file
		// name.
		return file.getAbsolutePath();
	}

	/**
	 * Creates and ships only the index files. importDocument runs the same flow but also copies
	 * the document.
	 */
	@Override
	public List<String> createIndexFiles(Properties _props) throws JadeException,
			JadeBusinessError {
		return createIndexFilesAndImport(_props, false);
	}

	/**
	 * Looks up a document definition by document.type, then by document.type.number; a definition
	 * without a GED document type aborts the call. Without a definition, both service and
	 * ged.document.type are required. Returns the destination paths of the index files, one per
	 * service handled. Unknown services, and services without importation indexes, are only logged
	 * as warnings and skipped.
	 */
	private List<String> createIndexFilesAndImport(Properties _props, boolean _copyDocuments)
			throws JadeException, JadeBusinessError {

		List<String> indexFiles = new LinkedList<String>();
		JadeGedDocument document = null;

		// Recherche le type de document par le type
		String documentType = _props.getProperty("document.type");
		if (!JadeStringUtil.isBlank(documentType)) {
			if (isVerbose()) {
				JadeLogger.info(this, "document type is: " + documentType);
			}

			document = getDocuments().get(documentType);
			if (document != null) {
				if (isVerbose()) {
					JadeLogger.info(this, "Mapping found for document type: " + documentType);
				}

				// Savoir s'il y a un mapping dans la GED
				if (JadeStringUtil.isBlank(document.getGedDocumentType())) {
					throw new JadeException("GED document type mapping missing for document type: " + documentType);
				}
			}
		}

		// Recherche le type de document par le numéro -- si défini
		String documentTypeNumber = null;
		// The number lookup uses the same documents map as the type lookup and runs only when the
		// type found nothing.
		if (document == null) {
			documentTypeNumber = _props.getProperty("document.type.number");
			if (!JadeStringUtil.isBlank(documentTypeNumber)) {
				if (isVerbose()) {
					JadeLogger.info(this, "document type number is: " + documentTypeNumber);
				}

				document = getDocuments().get(documentTypeNumber);
				if (document != null) {
					if (isVerbose()) {
						JadeLogger.info(this, "Mapping found for document type number: " + documentTypeNumber);
					}

					// Savoir s'il y a un mapping dans la GED
					if (JadeStringUtil.isBlank(document.getGedDocumentType())) {
						throw new JadeException("GED document type mapping missing for document type number: " + documentTypeNumber);
					}
				}
			}
		}

		if (document != null) {
			if (isVerbose()) {
				JadeLogger.info(this, "document type has " + document.getServices().size() + " services");
			}

			// Recherche les services du document
			boolean firstService = true;

			// Each service gets its own index file and destination names. Services after the first
			// get a UID suffix, because the same source would otherwise land under the same
			// destination name.
			for (String serviceName : document.getServices()) {
				if (isVerbose()) {
					JadeLogger.info(this, "looking for service: " + serviceName);
				}

				// Recherche le service
				JadeGedService service = getServices().get(serviceName);
				if (service != null) {
					if (isVerbose()) {
						JadeLogger.info(this, "service found: " + serviceName);
					}

					if (service.getImportationIndexes() != null) {
						if (isVerbose()) {
							JadeLogger.info(this, "service has " + service.getImportationIndexes().size() + " indexes");
						}

						// Fichier source
						String filename = JadeFilenameUtil.normalizePathComponents(_props.getProperty("filename"));
						// Renames, for example, /data/letter.pdf to pdf_letter.pdf in the same
						// folder, with pdf_letter.txt as the index name. A name that already
						// starts with its extension and _ is not prefixed again.
						String destFilename = JadeFilenameUtil.extractFilename(filename);

						// Rend le nom du fichier agréable à AIRS en forçant son extension
						if (!JadeStringUtil.startsWith(destFilename, JadeFilenameUtil.extractFilenameExtension(destFilename) + PREFIX_SEPARATOR)) {
							destFilename = JadeFilenameUtil.extractPath(filename) + JadeFilenameUtil.getSystemPathSeparator()
									+ JadeFilenameUtil.extractFilenameExtension(filename) + PREFIX_SEPARATOR
									+ JadeFilenameUtil.extractFilename(filename);
						}

						// Dans le cas où un document est associé à plusieurs services. La destination doit être unique
						// entre les multiples appels car le même fichier est copié sous la même destination
						if (!firstService) {
							// Ajoute un unique ID au nom du fichier
							destFilename = JadeFilenameUtil.addOrReplaceFilenameSuffixUID(destFilename);
						} else {
							// Marque la sortie de l'état première foi de la boucle
							firstService = false;
						}

						// Création du nom du fichier d'index
						String indexFileName = JadeFilenameUtil.replaceExtension(destFilename, EXTENSION_TXT);

						// The absolute path returned replaces the relative index name. Write
						// failures are wrapped in JadeException.
						try {
							indexFileName = createIndexFile(indexFileName, service, document.getGedDocumentType(), _props);
							if (isVerbose()) {
								JadeLogger.info(this, "index file created: " + JadeUrlUtil.hidePassword(indexFileName));
							}
						} catch (IOException e) {
							throw new JadeException(e);
						}

						// Chemin destination
						String destIndexFilename = getUrlPath(document) + JadeFilenameUtil.extractFilename(indexFileName);

						// Réalise la copie des fichiers (si pas en mode simulation)
						if (!isSimulate()) {

							// The document is copied before its index, so the index never reaches
							// the destination ahead of the file it describes. Each destination is
							// deleted first so that an earlier file of the same name is replaced.
							// In simulate mode nothing is copied or deleted, yet the destination
							// index path is still returned.
							if (_copyDocuments) {
								destFilename = getUrlPath(document) + JadeFilenameUtil.extractFilename(destFilename);

								if (isVerbose()) {
									JadeLogger.info(this, "copy file to: " + JadeUrlUtil.hidePassword(destFilename));
								}
								// Remplace le fichier existant
								JadeFsFacade.delete(destFilename);
								JadeFsFacade.copyFile(filename, destFilename);
								if (isVerbose()) {
									JadeLogger.info(this, "file copied to: " + JadeUrlUtil.hidePassword(destFilename));
								}
							}

							if (isVerbose()) {
								JadeLogger.info(this, "copy file to: " + JadeUrlUtil.hidePassword(destIndexFilename));
							}
							// Remplace le fichier index existant
							JadeFsFacade.delete(destIndexFilename);
							JadeFsFacade.copyFile(indexFileName, destIndexFilename);
							if (isVerbose()) {
								JadeLogger.info(this, "file copied to: " + JadeUrlUtil.hidePassword(destIndexFilename));
							}

							// Suppression du fichier index temporaire
							JadeFsFacade.delete(indexFileName);
						}

						// Ajout à la liste des fichiers index
						indexFiles.add(destIndexFilename);
					} else {
						// A service without importation indexes does not clear firstService, so
						// the next service still gets names without a suffix.
						JadeLogger.warn(this, "No index found in service '" + serviceName + "' for document: " + documentType);
					}
				} else {
					JadeLogger.warn(this, "Service '" + serviceName + "' not found for document: " + documentType);
				}
			}
		} else {
			if (isVerbose()) {
				JadeLogger.info(this, "no document type");
			}

			// Fallback without a document definition: the service and the GED document type come
			// from the properties, and files go to getImportUrl() instead of the document's path.
			// There is only one service, so no UID suffix is added.
			String serviceName = _props.getProperty("service");
			if (isVerbose()) {
				JadeLogger.info(this, "service name is: " + serviceName);
			}
			String gedDocumentType = _props.getProperty("ged.document.type");
			if (isVerbose()) {
				JadeLogger.info(this, "GED document type is: " + gedDocumentType);
			}

			if (JadeStringUtil.isBlank(serviceName) || JadeStringUtil.isBlank(gedDocumentType)) {
				throw new JadeException("One of the following properties is missing: document.type, document.type.number or (service and ged.document.type)");
			} else {
				if (isVerbose()) {
					JadeLogger.info(this, "looking for service: " + serviceName);
				}

				// Recherche le service
				JadeGedService service = getServices().get(serviceName);
				if (service != null) {
					if (isVerbose()) {
						JadeLogger.info(this, "service found: " + serviceName);
					}

					if (service.getImportationIndexes() != null) {
						if (isVerbose()) {
							JadeLogger.info(this, "service has " + service.getImportationIndexes().size() + " indexes");
						}

						// Fichier source
						String filename = JadeFilenameUtil.normalizePathComponents(_props.getProperty("filename"));
						String destFilename = JadeFilenameUtil.extractFilename(filename);

						// Rend le nom du fichier agréable à AIRS en forçant son extension
						if (!JadeStringUtil.startsWith(destFilename, JadeFilenameUtil.extractFilenameExtension(destFilename) + PREFIX_SEPARATOR)) {
							destFilename = JadeFilenameUtil.extractPath(filename) + JadeFilenameUtil.getSystemPathSeparator()
									+ JadeFilenameUtil.extractFilenameExtension(filename) + PREFIX_SEPARATOR
									+ JadeFilenameUtil.extractFilename(filename);
						}

						// Création du nom du fichier d'index
						String indexFileName = JadeFilenameUtil.replaceExtension(destFilename, EXTENSION_TXT);

						try {
							indexFileName = createIndexFile(indexFileName, service, gedDocumentType, _props);
							if (isVerbose()) {
								JadeLogger.info(this, "index file created: " + JadeUrlUtil.hidePassword(indexFileName));
							}
						} catch (IOException e) {
							throw new JadeException(e);
						}

						// Chemin destination
						String destIndexFilename = getImportUrl() + JadeFilenameUtil.extractFilename(indexFileName);

						// Réalise la copie des fichiers (si pas en mode simulation)
						if (!isSimulate()) {

							// Same delete-then-copy order as the document branch, with
							// getImportUrl() as the destination folder.
							if (_copyDocuments) {
								destFilename = getImportUrl() + JadeFilenameUtil.extractFilename(destFilename);

								if (isVerbose()) {
									JadeLogger.info(this, "copy file to: " + JadeUrlUtil.hidePassword(destFilename));
								}
								// Remplace le fichier existant
								JadeFsFacade.delete(destFilename);
								JadeFsFacade.copyFile(filename, destFilename);
								if (isVerbose()) {
									JadeLogger.info(this, "file copied to: " + JadeUrlUtil.hidePassword(destFilename));
								}
							}

							if (isVerbose()) {
								JadeLogger.info(this, "copy file to: " + JadeUrlUtil.hidePassword(destIndexFilename));
							}
							// Remplace le fichier index existant
							JadeFsFacade.delete(destIndexFilename);
							JadeFsFacade.copyFile(indexFileName, destIndexFilename);
							if (isVerbose()) {
								JadeLogger.info(this, "file copied to: " + JadeUrlUtil.hidePassword(destIndexFilename));
							}

							// Suppression du fichier index temporaire
							JadeFsFacade.delete(indexFileName);
						}

						// Ajout à la liste des fichiers index
						indexFiles.add(destIndexFilename);
					} else {
						JadeLogger.warn(this, "No index found in service '" + serviceName + "'");
					}
				} else {
					JadeLogger.warn(this, "Service '" + serviceName + "' not found");
				}
			}
		}

		return indexFiles;
	}

	public String getAirsCommand() {
		return airsCommand;
	}

	public String getAirsJdbcSchema() {
		return airsJdbcSchema;
	}

	public String getAirsJdbcUrl() {
		return airsJdbcUrl;
	}

	public String getAirsParamEquals() {
		return airsParamEquals;
	}

	public String getAirsParamNameDocType() {
		return airsParamNameDocType;
	}

	public String getAirsParamNameService() {
		return airsParamNameService;
	}

	public String getAirsParamSeparator() {
		return airsParamSeparator;
	}

	public String getAirsPath() {
		return airsPath;
	}

	public String getAirsSynchroId() {
		return airsSynchroId;
	}

	public String getAirsSynchroPath() {
		return airsSynchroPath;
	}

	public String getAirsUrl() {
		return airsUrl;
	}

	/**
	 * Retourne le service servant à accéder aux données de l'utilisateur.
	 * 
	 * @return service des utilisateurs
	 */
	private synchronized JadeUserService getUserService() {
		// The user service is fetched from the locator on every call. It is used only by
		// loadGedPasswordAndOrganization, and only when no JDBC URL is set.
		return JadeAdminServiceLocatorProvider.getLocator().getUserService();
	}

	/**
	 * Same flow as createIndexFiles, but the source document is copied as well. The list of index
	 * paths is discarded.
	 */
	@Override
	public void importDocument(Properties _props) throws JadeException,
			JadeBusinessError {

		createIndexFilesAndImport(_props, true);
	}

	/**
	 * A null node leaves every setting at its field default and skips super.initialize. Otherwise
	 * the superclass runs first, and each setting is then read from getProperties(). The URL,
	 * path, command, synchro and JDBC values are set even when their keys are absent. The
	 * index-file characters, the labels and the three flags keep their defaults unless their key
	 * is present.
	 */
	@Override
	public void initialize(Node _node) throws JadeInitializationException {

		if (_node == null) {
			return;
		}

		super.initialize(_node);

		// URL pour accéder à AIRS
		setAirsUrl(getProperties().getProperty(AIRS_URL));
		// Settings are logged only when verbose is on and Jade is not silent.
		if (!Jade.isSilent() && isVerbose()) {
			JadeLogger.info(this, "  - airs.url=" + getAirsUrl());
		}

		String value = getProperties().getProperty(AIRS_URL_EXTENDED_PARAMETERS);
		if (value != null) {
			setAirsUrlExtendedParameters(JadeStringUtil.parseBoolean(value, false));
		}
		if (!Jade.isSilent() && isVerbose()) {
			JadeLogger.info(this, "  - airs.url.extended.parameters=" + isAirsUrlExtendedParameters());
		}

		value = getProperties().getProperty(AIRS_URL_REMOVE_EMPTY_PARAMETERS);
		if (value != null) {
			setAirsUrlRemoveEmptyParameters(JadeStringUtil.parseBoolean(value, false));
		}
		if (!Jade.isSilent() && isVerbose()) {
			JadeLogger.info(this, "  - airs.url.remove.empty.parameters=" + isAirsUrlRemoveEmptyParameters());
		}

		// Chemin racine pour accéder à AIRS
		setAirsPath(JadeFilenameUtil.getPathRoot(getProperties().getProperty(AIRS_PATH)));
		if (!Jade.isSilent() && isVerbose()) {
			JadeLogger.info(this, "  - airs.path=" + getAirsPath());
		}
		// Nom de la commande pour consulter AIRS
		setAirsCommand(getProperties().getProperty(AIRS_COMMAND));
		if (!Jade.isSilent() && isVerbose()) {
			JadeLogger.info(this, "  - airs.command=" + getAirsCommand());
		}

		// Chemin pour la propagation des informations à AIRS
		setAirsSynchroPath(JadeFilenameUtil.getPathRoot(getProperties().getProperty(AIRS_SYNCHRO_PATH)));
		if (!Jade.isSilent() && isVerbose()) {
			JadeLogger.info(this, "  - airs.synchro.path=" + getAirsSynchroPath());
		}

		// ID de la propriété contenant l'ID de synchronisation
		setAirsSynchroId(getProperties().getProperty(AIRS_SYNCHRO_ID));
		if (!Jade.isSilent() && isVerbose()) {
			JadeLogger.info(this, "  - airs.synchro.id=" + getAirsSynchroId());
		}

		// Informations utilisées pour accéder à la DB AIRS
		setAirsJdbcUrl(getProperties().getProperty(AIRS_JDBC_URL));
		if (!Jade.isSilent() && isVerbose()) {
			JadeLogger.info(this, "  - airs.jdbc.url=" + getAirsJdbcUrl());
		}
		// Nom du schéma utilisé par la DB AIRS
		setAirsJdbcSchema(getProperties().getProperty(AIRS_JDBC_SCHEMA));
		if (!Jade.isSilent() && isVerbose()) {
			JadeLogger.info(this, "  - airs.jdbc.schema=" + getAirsJdbcSchema());
		}

		value = getProperties().getProperty(AIRS_PARAM_EQUALS);
		if (value != null) {
			setAirsParamEquals(value);
			if (!Jade.isSilent() && isVerbose()) {
				JadeLogger.info(this, "  - airs.param.equals=" + getAirsParamEquals());
			}
		}

		value = getProperties().getProperty(AIRS_PARAM_SEPARATOR);
		if (value != null) {
			setAirsParamSeparator(value);
			if (!Jade.isSilent() && isVerbose()) {
				JadeLogger.info(this, "  - airs.param.separator=" + getAirsParamSeparator());
			}
		}

		value = getProperties().getProperty(AIRS_PARAM_NAME_SERVICE);
		if (value != null) {
			setAirsParamNameService(value);
			if (!Jade.isSilent() && isVerbose()) {
				JadeLogger.info(this, "  - airs.param.name.service=" + getAirsParamNameService());
			}
		}

		value = getProperties().getProperty(AIRS_PARAM_NAME_DOCUMENT_TYPE);
		if (value != null) {
			setAirsParamNameDocType(value);
			if (!Jade.isSilent() && isVerbose()) {
				JadeLogger.info(this, "  - airs.param.name.document.type=" + getAirsParamNameDocType());
			}
		}

		value = getProperties().getProperty(AIRS_USE_CONNECTED_USER);
		if (value != null) {
			setAirsUseConnectedUser(JadeStringUtil.parseBoolean(value, false));
		}
		if (!Jade.isSilent() && isVerbose()) {
			JadeLogger.info(this, "  - airs.use.connected.user=" + isAirsUseConnectedUser());
		}
	}

	public boolean isAirsUrlExtendedParameters() {
		return airsUrlExtendedParameters;
	}

	public boolean isAirsUrlRemoveEmptyParameters() {
		return airsUrlRemoveEmptyParameters;
	}

	public boolean isAirsUseConnectedUser() {
		return airsUseConnectedUser;
	}

	/**
	 * Chargement du mot de passe GED et du numéro d'organisation.
	 * 
	 * @param _props
	 */
	private void loadGedPasswordAndOrganization(Properties _props) {

		// Puts ged.user, ged.password and, from the database, ged.organization into the given
		// properties for the connected-user mode of callUrl. The user globazf, in any case, counts
		// as no user. Without a user, nothing is loaded.
		String user = _props.getProperty("user");
		// La session JADE.GLOBAZF ne charge pas de compte AIRS
		if (JadeStringUtil.isBlank(user) || JadeStringUtil.equals(user, "globazf", true)) {
			user = null;
		}

		// Si pas d'utilisateur
		if (JadeStringUtil.isBlank(user)) {
			if (isVerbose()) {
				JadeLogger.info(this, "No user, cannot load password & organization");
			}

			return;
		}

		// Si l'accès à la DB AIRS est utilisée
		if (!JadeStringUtil.isBlank(getAirsJdbcUrl())) {
			if (isVerbose()) {
				JadeLogger.info(this, "Trying to load AIRS password & organization for user: " + user);
			}

			try {
				Connection connection = null;
				PreparedStatement statement = null;
				ResultSet rs = null;

				try {
					connection = JadeJdbcDriverManager.getInstance().getConnection(getAirsJdbcUrl());

					// A configured schema is prefixed to both tables, as in S.users. The login is
					// matched as given, upper-cased and lower-cased, so Abc, ABC and abc all find
					// the row. Only the first row is used.
					String prefix = JadeStringUtil.isBlank(getAirsJdbcSchema()) ? "" : getAirsJdbcSchema() + '.';
					String query = "SELECT usr_login, usr_password, org_id FROM " + prefix + "users, " + prefix + "user_orga WHERE (" + prefix + "users.usr_login=? or " + prefix
							+ "users.usr_login=? or " + prefix + "users.usr_login=?) and " + prefix + "users.usr_id=" + prefix
							+ "user_orga.usr_id";
					if (isVerbose()) {
						JadeLogger.info(this, "Executing AIRS query: " + query);
					}
					statement = connection.prepareStatement(query);
					statement.setString(1, user);
					statement.setString(2, user.toUpperCase());
					statement.setString(3, user.toLowerCase());
					rs = statement.executeQuery();
					if (rs.next()) {
						String gedUser = rs.getString(1);
						// These are exactly the keys that the connected-user branch of callUrl
						// reads.
						_props.put(PROPERTY_GED_USER, gedUser);
						String gedPassword = rs.getString(2);
						_props.put(PROPERTY_GED_PASSWORD, gedPassword);
						// getInt returns 0 for an SQL NULL, and that 0 is then stored as the
						// organization.
						int gedOrganization = rs.getInt(3);
						_props.put(PROPERTY_GED_ORGANIZATION, Integer.toString(gedOrganization));

						if (isVerbose()) {
							JadeLogger.info(this, "AIRS password and organization found");
						}
					}
				} finally {
					if (rs != null) {
						try {
							rs.close();
						} catch (Exception e) {
							// Ne devrait pas arriver
							JadeCodingUtil.catchException(this, "loadGedPasswordAndOrganization", e);
						}
					}
					if (statement != null) {
						try {
							statement.close();
						} catch (Exception e) {
							// Ne devrait pas arriver
							JadeCodingUtil.catchException(this, "loadGedPasswordAndOrganization", e);
						}
					}
					// The connection is closed last, after the result set and the statement. Any
					// exception in this block is only logged as a warning, so call() continues
					// with whatever was loaded.
					if (connection != null) {
						connection.close();
					}
				}
			} catch (Exception e) {
				JadeLogger.warn(this, e);
			}
		} else {
			// Contient-il le mot de passe ?
			String authentication = _props.getProperty(PROPERTY_AUTHENTICATION);
			if (JadeStringUtil.isBlank(authentication)) {
				// Accès au mot de passe JADE
				if (isVerbose()) {
					JadeLogger.info(this, "Loading password from JADE for user: " + user);
				}

				try {
					// The user is looked up by visa. ged.user is set to the visa itself and
					// ged.password to the stored Jade password.
					JadeUser jadeUser = getUserService().loadForVisa(user);
					if (jadeUser != null) {
						_props.put(PROPERTY_GED_USER, user);
						_props.put(PROPERTY_GED_PASSWORD, jadeUser.getPassword());
					}

					if (isVerbose()) {
						JadeLogger.info(this, "JADE password found");
					}
				} catch (Exception e) {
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
	 * Runs only when a synchro path is set and the properties contain the configured synchro ID
	 * key; otherwise it does nothing. It writes the call properties to a uniquely named text file
	 * and copies that file to the synchro path. Returns null in every case.
	 */
	@Override
	public JadeGedCallDefinition propagate(Properties _props) throws JadeException,
			JadeBusinessError {

		// Si une propagation est nécessaire
		StringBuilder filename = new StringBuilder();
		if (!JadeStringUtil.isBlank(getAirsSynchroPath()) && (getAirsSynchroId() != null) && _props.containsKey(getAirsSynchroId())) {

			// The name is the date, the time, the synchro ID value when it is not blank, and then
			// a counter. With value 42 it is <date><time>_42_1.txt, or _42_2.txt if the first name
			// is already taken.
			filename.append(JadeDateUtil.getYMDDate(new Date())).append(JadeDateUtil.getHMSTime(new Date())).append('_');
			if (!JadeStringUtil.isBlank(getAirsSynchroId())) {
				String value = _props.getProperty(getAirsSynchroId());
				if (!JadeStringUtil.isBlank(value)) {
					filename.append(value).append('_');
				}
			}

			// Ajout du suffix pour une valeur unique
			String finalFilename = null;
			// Finding a free name and creating the file both happen under the instance lock, so
			// two calls on this adapter cannot pick the same name. The background copy runs
			// outside the lock.
			synchronized (this) {
				int index = 1;
				finalFilename = filename.toString() + index + '.' + EXTENSION_TXT;
				// The existence check looks at the prefixed name in the persistence directory, not
				// at the synchro path.
				while (new File(Jade.getInstance().getPersistenceDir() + AIRS_SYNCHRO_PREFIX + finalFilename).exists()) {
					index++;
					finalFilename = filename.toString() + index + '.' + EXTENSION_TXT;
				}

				// Log
				if (this.isVerbose() && !Jade.isSilent()) {
					JadeLogger.info(this, "Propagate filename is: " + finalFilename);
				}

				PrintWriter out = null;
				try {
					out = new PrintWriter(new File(Jade.getInstance().getPersistenceDir() + AIRS_SYNCHRO_PREFIX + finalFilename));
					// Every property except user and action is written as key=value, one per line,
					// in Properties iteration order. The synchro ID key is included.
					for (Map.Entry<Object, Object> entry : ((Map<Object, Object>) _props).entrySet()) {
						if (!"user".equalsIgnoreCase(entry.getKey().toString()) && !PROPERTY_ACTION.equalsIgnoreCase(entry.getKey().toString())) {
							out.println(entry.getKey().toString() + '=' + entry.getValue().toString());
						}
					}
				} catch (Exception e) {
					// Any write failure aborts the propagation with a JadeException before the
					// copy starts.
					throw new JadeException(e);
				} finally {
					if (out != null) {
						out.close();
					}
				}
			}

			// Copie du fichier en arrière-plan
			JadeFileUtil
					.copyFileInBackground(Jade.getInstance().getPersistenceDir() + AIRS_SYNCHRO_PREFIX + finalFilename, getAirsSynchroPath() + finalFilename);
		}

		return null;
	}

	public void setAirsCommand(String airsCommand) {

		// A blank or null command falls back to consult.bat, so getAirsCommand never returns a
		// blank command.
		if (JadeStringUtil.isBlank(airsCommand)) {
			this.airsCommand = AIRS_CONSULT_BAT;
		} else {
			this.airsCommand = airsCommand;
		}
	}

	public void setAirsJdbcSchema(String airsJdbcSchema) {
		this.airsJdbcSchema = airsJdbcSchema;
	}

	public void setAirsJdbcUrl(String airsJdbcUrl) {
		this.airsJdbcUrl = airsJdbcUrl;
	}

	public void setAirsParamEquals(String airsParamEquals) {
		this.airsParamEquals = airsParamEquals;
	}

	public void setAirsParamNameDocType(String airsParamNameDocType) {
		this.airsParamNameDocType = airsParamNameDocType;
	}

	public void setAirsParamNameService(String airsParamNameService) {
		this.airsParamNameService = airsParamNameService;
	}

	public void setAirsParamSeparator(String airsParamSeparator) {
		this.airsParamSeparator = airsParamSeparator;
	}

	public void setAirsPath(String airsPath) {
		this.airsPath = airsPath;
	}

	public void setAirsSynchroId(String airsSynchroId) {
		this.airsSynchroId = airsSynchroId;
	}

	public void setAirsSynchroPath(String airsSynchroPath) {
		this.airsSynchroPath = airsSynchroPath;
	}

	public void setAirsUrl(String airsUrl) {
		this.airsUrl = airsUrl;
	}

	public void setAirsUrlExtendedParameters(boolean airsUrlExtendedParameters) {
		this.airsUrlExtendedParameters = airsUrlExtendedParameters;
	}

	public void setAirsUrlRemoveEmptyParameters(boolean airsUrlRemoveEmptyParameters) {
		this.airsUrlRemoveEmptyParameters = airsUrlRemoveEmptyParameters;
	}

	public void setAirsUseConnectedUser(boolean airsUseConnectedUser) {
		this.airsUseConnectedUser = airsUseConnectedUser;
	}

	@Override
	public void shutdown() {

		// Clears only the path, the URL, the extended flag and the synchro settings; the JDBC,
		// command and index-file settings stay as they were. With the URL null, a later call()
		// builds a command line.
		setAirsPath(null);
		setAirsUrl(null);
		setAirsUrlExtendedParameters(false);
		setAirsSynchroPath(null);
		setAirsSynchroId(null);

		super.shutdown();
	}

	@Override
	public void start() throws JadeInitializationException {

		// After the superclass starts, every file in the persistence directory whose name begins
		// with airs_synchro_, in any case, is deleted. Failures go to catchException and do not
		// stop the start.
		super.start();

		try {
			// Suppression des fichiers de synchronisation temporaires
			List<String> files = JadeFsFacade.getFolderChildren(Jade.getInstance().getPersistenceDir());
			for (String filename : files) {
				if (JadeStringUtil.startsWith(JadeFilenameUtil.extractFilename(filename), AIRS_SYNCHRO_PREFIX, true)) {
					new File(filename).delete();
				}
			}
		} catch (Exception e) {
			// Ne devrait pas arriver
			JadeCodingUtil.catchException(this, "start", e);
		}
	}
}

package brisaren.framework.printing.itext.fill;

import brisaren.fx.paramdoc.FXImportStructureImpl;
import brisaren.globall.db.BApplication;
import brisaren.globall.db.BSession;
import brisaren.globall.db.FWFindParameter;
import brisaren.globall.db.FWFindParameterManager;
import brisaren.globall.db.BrisarenServer;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.common.JadeCodingUtil;
import brisaren.jade.publish.document.JadePublishDocumentInfo;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Accède aux paramètres définis dans le fichier de propriétés "brisarenJasper.properties".
 * 
 * @see java.util.Properties
 */
public final class FWIImportProperties {
    private static Object configStructure = null;

    public static final String FOOTER_FILENAME = "footer.filename";
    public static final String HEADER_FILENAME = "header.filename";
    public static final String JASPER_PROPERTIES_FILENAME = "brisarenJasper.properties";
    public static final String SIGNATURE_FILENAME = "signature.filename";

    /**
     * The instance is created when the class loads, so brisarenJasper.properties is read once.
     * resetCache does not reload it or clear the per-template cache.
     */
    private static FWIImportProperties singleton = new FWIImportProperties();
    private static Boolean useDbForParam = null;

    public static FWIImportProperties getInstance() {
        return singleton;
    }

    /**
     * Only the database flag and the database structure are reset. Both are computed again on the
     * next getProperty call.
     */
    public static void resetCache() {
        configStructure = null;
        useDbForParam = null;
    }

    private Properties jasperProperties = null;
    private Map templateProperties = null;

    /**
     * Constructeur privé, uniquement appelé par la méthode de singleton.
     */
    private FWIImportProperties() {
        jasperProperties = new Properties();
        templateProperties = Collections.synchronizedMap(new HashMap());
        loadJasperProperties();

    }

    /**
     * Retourne la table des propriétés jasper.
     * 
     * @return java.util.Properties
     */
    protected Properties getJasperProperties() {
        return jasperProperties;
    }

    /**
     * Retourne la table des propriétés associées au nom de template spécifié.
     * 
     * @return java.util.Properties
     * @param templateName
     *            java.lang.String
     */
    protected Properties getPropertiesFor(final String templateName) {
        // A template whose file could not be found is not cached, so the file is searched for
        // again on every call.
        Properties properties = (Properties) getTemplateProperties().get(templateName);
        if (properties == null) {
            properties = loadTemplateProperties(templateName);

        }
        return properties;
    }

    /**
     * Permet de récupérer une propriété de la table des propriétés associées au template courant. Les informations
     * permettant de retrouver le bon template se trouvent dans l'objet JadePublishDocumentInfo.
     * 
     * @return java.lang.String
     * @param name
     */
    public String getProperty(JadePublishDocumentInfo docInfo, final String name) {
        // Return value must be null if no property found
        String value = null;

        try {
            // The session is fetched on every call, even in file mode. If this step fails, the
            // method returns null.
            BSession session = ((BApplication) BrisarenServer.getCurrentSystem().getApplication("FRAMEWORK"))
                    .getAnonymousSession();

            if (FWIImportProperties.useDbForParam == null) {
                synchronized (FWIImportProperties.class) {
                    if (FWIImportProperties.useDbForParam == null) {
                        // The flag is set to false before the query runs. If the query throws, the
                        // flag stays false and is not retried until resetCache is called.
                        FWIImportProperties.useDbForParam = false;
                        FWFindParameterManager mgr = new FWFindParameterManager();
                        mgr.setSession(session);
                        mgr.setIdCodeSysteme("1");
                        mgr.setIdApplParametre("FX");
                        mgr.setIdCleDiffere("P_DOC_DB");
                        mgr.find();
                        // Only the first matching entry counts, and only the value "TRUE" (in any
                        // case) turns on database lookup.
                        if (mgr.size() > 0) {
                            FWFindParameter e = (FWFindParameter) mgr.getFirstEntity();
                            String val = e.getValeurAlphaParametre();
                            if ("TRUE".equalsIgnoreCase(val)) {
                                FWIImportProperties.useDbForParam = true;
                            }
                        }
                    }
                }
            }

            if (FWIImportProperties.useDbForParam.booleanValue()) {
                FWIImportStructure util = new FXImportStructureImpl();

                if (FWIImportProperties.configStructure == null) {
                    synchronized (FWIImportProperties.class) {
                        if (FWIImportProperties.configStructure == null) {
                            // The whole structure is loaded once and then shared by every later
                            // lookup until resetCache is called.
                            FWIImportProperties.configStructure = util.loadAll(session);
                        }
                    }
                }

                value = util.findParameterValue(FWIImportProperties.configStructure, docInfo, name);
            } else {
                // Retreive the template full qualified name
                String templateName = docInfo.getTemplateName();

                // Load the corresponding template properties
                Properties templateProps = getPropertiesFor(templateName);

                // Retreive the property value from the set of properties
                if (templateProps != null) {
                    value = templateProps.getProperty(name);
                }

                // If not found, consult the Jasper properties
                if (value == null) {
                    // In file mode, a name missing from the template's file falls back to the
                    // global brisarenJasper.properties.
                    value = getJasperProperties().getProperty(name);
                }
            }
        } catch (Exception e) {
            // Any failure is only printed, so the caller gets null, the same as when the property
            // is not found.
            e.printStackTrace();

        }

        return value;
    }

    /**
     * Retourne la table des tables de propriétés associées aux templates. (la clé de la Map est le nom du template, la
     * valeur est la table de propriétés propre au template lui-même)
     * 
     * @return java.util.Map
     */
    protected Map getTemplateProperties() {
        return templateProperties;
    }

    /**
     * Initialise les paramètres Jasper à partir du fichier "brisarenJasper.properties".
     */
    protected void loadJasperProperties() {
        // Open the file as an InputStream
        InputStream inputStream = null;

        try {

            // First search in the classpath
            inputStream = getClass().getResourceAsStream('/' + FWIImportProperties.JASPER_PROPERTIES_FILENAME);

            // If not found, let's try in the current directory
            if (inputStream == null) {
                try {
                    inputStream = new FileInputStream(FWIImportProperties.JASPER_PROPERTIES_FILENAME);
                } catch (final Exception e) {
                    // A file that is missing from both the classpath and the working directory is
                    // logged through the handler below, and the properties stay empty.
                    throw new IOException("File '" + FWIImportProperties.JASPER_PROPERTIES_FILENAME + "' not found");
                }
            }

            if (inputStream != null) {
                try {
                    // Load the properties into the map
                    getJasperProperties().load(inputStream);
                } catch (final Exception e) {
                    JadeCodingUtil.catchException(this, "loadJasperProperties", e);
                }
            }
        } catch (final IOException e) {
            JadeCodingUtil.catchException(this, "loadJasperProperties", e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (final Exception e2) {
                    inputStream = null;
                }
            }
        }
    }

    /**
     * Initialise les paramètres "Template" à partir du fichier "template.properties", dont le nom est celui du
     * template sans son extension.
     * 
     * @param templateName
     *            java.lang.String
     */
    protected Properties loadTemplateProperties(final String templateName) {
        final Properties properties = new Properties();
        // Open the file as an InputStream
        InputStream inputStream = null;

        if (!JadeStringUtil.isBlank(templateName)) {
            try {
                String filename = templateName;
                // The name is cut at its first dot. For example, "facture.jasper" becomes
                // "facture.properties" and "a.b.jasper" becomes "a.properties".
                final int extensionSeparator = filename.indexOf('.');
                if (extensionSeparator >= 0) {
                    filename = filename.substring(0, extensionSeparator);
                }
                filename = filename + ".properties";

                // First search in the classpath
                inputStream = getClass().getResourceAsStream('/' + filename);

                // If not found, let's try in the current directory
                if (inputStream == null) {
                    try {
                        inputStream = new FileInputStream(filename);
                    } catch (final Exception e) {
                        throw new IOException("File '" + filename + "' not found");
                    }
                }

                // If found, let's load its properties
                if (inputStream != null) {
                    try {
                        // Load the properties into the set of template
                        // properties
                        properties.load(inputStream);
                    } catch (final Exception e) {
                        // If reading the file fails, whatever was loaded, possibly nothing, is
                        // still cached below under the template name.
                        JadeCodingUtil.catchException(this, "loadTemplateProperties", e);
                    }
                }
                // Add those properties to the parent map and use the
                // template name as a key
                getTemplateProperties().put(templateName, properties);
            } catch (final IOException e) {
                JadeCodingUtil.catchException(this, "loadTemplateProperties", e);
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (final Exception e2) {
                        inputStream = null;
                    }
                }
            }
        }

        return properties;
    }

}

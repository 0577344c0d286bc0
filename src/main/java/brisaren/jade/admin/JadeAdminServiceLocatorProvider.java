/*
 * Supplies the process-wide administration service locator and its configurator. getInstance()
 * lazily creates one provider under the class lock. When Jade names a user-directory config file,
 * getInstance() reads it, wraps it in an FXUDConfig as configurator and builds an
 * FXServiceLocator. That locator's user, group and user-group adapters share one LDAP DirContext,
 * and its detail, role, role-link and attribution adapters use the FRAMEWORK application's
 * anonymous session. Otherwise initialize() can set both from class names in an XML node, and
 * start() starts the configurator. resetProvider() drops only a provider built from a
 * user-directory file.
 */
package brisaren.jade.admin;

import brisaren.fx.common.business.container.FXServiceLocator;
import brisaren.fx.gsc.business.services.FXAttributionService;
import brisaren.fx.gsc.business.services.FXRightService;
import brisaren.fx.gsc.business.services.FXRoleGroupService;
import brisaren.fx.gsc.business.services.FXRoleService;
import brisaren.fx.gsc.business.services.FXRoleUserService;
import brisaren.fx.ud.adapter.FXUDAttributionAdapter;
import brisaren.fx.ud.adapter.FXUDConfig;
import brisaren.fx.ud.adapter.FXUDLdapGroupAdapter;
import brisaren.fx.ud.adapter.FXUDLdapUserAdapter;
import brisaren.fx.ud.adapter.FXUDLdapUserGroupAdapter;
import brisaren.fx.ud.adapter.FXUDRightAdapter;
import brisaren.fx.ud.adapter.FXUDRoleAdapter;
import brisaren.fx.ud.adapter.FXUDRoleGroupAdapter;
import brisaren.fx.ud.adapter.FXUDRoleUserAdapter;
import brisaren.fx.ud.adapter.FXUDUserDetailAdapter;
import brisaren.fx.user.business.services.FXGroupService;
import brisaren.fx.user.business.services.FXUserDetailService;
import brisaren.fx.user.business.services.FXUserGroupService;
import brisaren.fx.user.business.services.FXUserService;
import brisaren.globall.db.BApplication;
import brisaren.globall.db.BSession;
import brisaren.globall.db.BrisarenServer;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.common.Jade;
import brisaren.jade.common.JadeInitializationException;
import brisaren.jade.crypto.JadeDefaultEncrypters;
import brisaren.jade.ldap.JadeUserDirectoryConfigReader;
import brisaren.jade.ldap.JadeUserDirectoryLdapConfig;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.patterns.JadeAbstractService;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class JadeAdminServiceLocatorProvider extends JadeAbstractService {

    /**
     * CLASS is the attribute read from locator and configurator elements; the element names
     * themselves are compared ignoring case.
     */
    private static final String CLASS = "class";
    private static final String CONFIGURATOR = "configurator";
    public static final String CTX_INITIAL_CONTEXT_FACTORY = "initial.context.factory";
    public static final String CTX_LDAP_VERSION = "java.naming.ldap.version";
    public static final String CTX_PROVIDER_URL = "provider.url";
    public static final String CTX_SECURITY_AUTHENTICATION = "security.authentication";
    public static final String CTX_SECURITY_CREDENTIALS = "security.credentials";
    public static final String CTX_SECURITY_PRINCIPAL = "security.principal";
    private static final String LOCATOR = "locator";
    /**
     * Lazily created singleton, read and replaced only under the class lock in getInstance() and
     * resetProvider().
     */
    private static JadeAdminServiceLocatorProvider provider = null;
    public static final String SESSION_APPLICATION = "application";
    public static final String SESSION_TECHNICAL_PASSWORD = "technical.password";
    public static final String SESSION_TECHNICAL_USER = "technical.user";

    /**
     * Returns null for any config that is not a JadeUserDirectoryLdapConfig, and getInstance()
     * then stores that null as the locator. For LDAP, the three directory adapters share the
     * single DirContext opened below, four more share one anonymous session, and the right adapter
     * takes no argument.
     */
    public static FXServiceLocator buildLocatorForUserDirectory(Object config) throws Exception {
        if (config instanceof JadeUserDirectoryLdapConfig) {
            JadeUserDirectoryLdapConfig ldapConfig = (JadeUserDirectoryLdapConfig) config;
            FXServiceLocator loc = new FXServiceLocator();
            // Binds now, so an unreachable directory or rejected credentials throw before any
            // adapter is wired.
            DirContext ctx = getCtx(ldapConfig);

            // The cast requires the application registered as FRAMEWORK to be a BApplication.
            BSession session = ((BApplication) BrisarenServer.getCurrentSystem()
                    .getApplication("FRAMEWORK")).getAnonymousSession();

            ((FXUserService) loc.getUserService()).setUserAdapter(new FXUDLdapUserAdapter(ctx, ldapConfig));

            ((FXGroupService) loc.getGroupService()).setGroupAdapter(new FXUDLdapGroupAdapter(ctx, ldapConfig));

            ((FXUserGroupService) loc.getUserGroupService())
                    .setUserGroupAdapter(new FXUDLdapUserGroupAdapter(ctx, ldapConfig));

            ((FXUserDetailService) loc.getUserDetailService()).setUserDetailAdapter(new FXUDUserDetailAdapter(session));

            ((FXRoleService) loc.getRoleService()).setRoleAdapter(new FXUDRoleAdapter(session));

            ((FXRoleGroupService) loc.getRoleGroupService()).setRoleGroupAdapter(new FXUDRoleGroupAdapter(session));

            ((FXRoleUserService) loc.getRoleUserService()).setRoleUserAdapter(new FXUDRoleUserAdapter(session));

            ((FXRightService) loc.getRightService()).setRightAdapter(new FXUDRightAdapter());

            ((FXAttributionService) loc.getAttributionService()).setAttributionAdapter(new FXUDAttributionAdapter(
                    session));

            return loc;
        } else {
            return null;
        }
    }

    public static DirContext getCtx(JadeUserDirectoryLdapConfig config) throws Exception {

        Hashtable env = new Hashtable();

        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        env.put(Context.PROVIDER_URL, config.getProtocole() + "://" + config.getHost() + ":" + config.getPort());

        env.put(Context.SECURITY_AUTHENTICATION, "simple");
        env.put(Context.SECURITY_PRINCIPAL, config.getPrincipal());
        // Decryption with the default encrypter is tried first. If decryption or the bind with the
        // decrypted value throws, the configured value is used as is, and only a failure of that
        // second bind reaches the caller.
        try {
            env.put(Context.SECURITY_CREDENTIALS,
                    JadeDefaultEncrypters.getJadeDefaultEncrypter().decrypt(config.getCredentials()));
            return new InitialDirContext(env);
        } catch (Exception e) {
            // fall back to the credentials as configured, unencrypted
            env.put(Context.SECURITY_CREDENTIALS, config.getCredentials());
            return new InitialDirContext(env);
        }
    }

    /**
     * The check and build both run under the class lock, so concurrent first callers get the same
     * provider. Read or build errors are only logged. The provider is still kept and returned,
     * with no configurator if reading failed, or with an FXUDConfig but no locator if building
     * failed.
     */
    public static JadeAdminServiceLocatorProvider getInstance() {
        synchronized (JadeAdminServiceLocatorProvider.class) {
            if (provider == null) {
                provider = new JadeAdminServiceLocatorProvider();
                // With no user-directory file configured, the new provider has neither locator nor
                // configurator until the setters or initialize() supply them.
                if (!JadeStringUtil.isEmpty(Jade.getInstance().getUserDirectoryConfigFile())) {
                    try {
                        Object config = JadeUserDirectoryConfigReader.read(Jade.getInstance()
                                .getUserDirectoryConfigFile());
                        provider.setConfigurator(new FXUDConfig(config));
                        JadeLogger.info(provider,
                                "Reading external user directory file : "
                                        + Jade.getInstance().getUserDirectoryConfigFile());
                        FXServiceLocator locator = buildLocatorForUserDirectory(config);
                        provider.setServiceLocator(locator);
                    } catch (Exception e) {
                        JadeLogger.error(provider, e);
                    }
                }
            }
        }
        return provider;
    }

    /**
     * Can return null, for example when no locator was configured or the directory config was not
     * LDAP.
     */
    public static JadeAdminServiceLocator getLocator() {
        return JadeAdminServiceLocatorProvider.getInstance().getServiceLocator();
    }

    /**
     * A provider whose configurator is an FXUDConfig came from a user-directory file; dropping it
     * makes the next getInstance() read the file again. Providers configured any other way are
     * kept.
     */
    public static void resetProvider() {
        synchronized (JadeAdminServiceLocatorProvider.class) {
            if (provider != null && provider.getConfigurator() instanceof FXUDConfig) {
                provider = null;
            }
        }
    }

    /**
     * Set by initialize(), setConfigurator() or getInstance(), and cleared by shutdown().
     */
    private JadeAdminConfig configurator = null;

    private JadeAdminServiceLocator locator = null;

    public JadeAdminConfig getConfigurator() {
        return configurator;
    }

    public JadeAdminServiceLocator getServiceLocator() {
        return locator;
    }

    /**
     * A null node returns at once without calling super.initialize(). Each child element named
     * locator or configurator with a non-empty class attribute is instantiated through its
     * no-argument constructor. A later element of the same name replaces the earlier instance, and
     * an empty class attribute leaves the current one in place. A load or cast failure becomes a
     * JadeInitializationException that names the class.
     */
    @Override
    public void initialize(Node node) throws JadeInitializationException {
        if (node == null) {
            return;
        }
        super.initialize(node);

        NodeList childs = node.getChildNodes();

        for (int i = 0; i < childs.getLength(); i++) {
            Node currentNode = childs.item(i);

            if (currentNode == null) {
                continue;
            }

            switch (currentNode.getNodeType()) {
                case Node.ELEMENT_NODE:
                    Element element = (Element) currentNode;

                    if (element.getNodeName().equalsIgnoreCase(LOCATOR)) {
                        String className = element.getAttribute(CLASS);

                        if (!JadeStringUtil.isEmpty(className)) {
                            try {
                                locator = (JadeAdminServiceLocator) Class.forName(className).newInstance();

                                if (!Jade.isSilent()) {
                                    JadeLogger.info(this, "  locator=" + getServiceLocator());
                                }
                            } catch (Exception e) {
                                throw new JadeInitializationException("Failed to load locator: " + className + " ("
                                        + e.toString() + ")");
                            }
                        }
                    } else if (element.getNodeName().equalsIgnoreCase(CONFIGURATOR)) {
                        String className = element.getAttribute(CLASS);

                        if (!JadeStringUtil.isEmpty(className)) {
                            try {
                                configurator = (JadeAdminConfig) Class.forName(className).newInstance();

                                if (!Jade.isSilent()) {
                                    JadeLogger.info(this, "  configurator=" + getConfigurator());
                                }

                                // The configurator initializes from its own element, so its
                                // settings are nested inside the configurator element rather than
                                // read from the parent node.
                                getConfigurator().initialize(element);
                            } catch (Exception e) {
                                throw new JadeInitializationException("Failed to load configurator: " + className + " ("
                                        + e.toString() + ")");
                            }
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    }

    public void setConfigurator(JadeAdminConfig configurator) {
        this.configurator = configurator;
    }

    public void setServiceLocator(JadeAdminServiceLocator locator) {
        this.locator = locator;
    }

    /**
     * Clears both references before the parent shutdown, so getServiceLocator() on this provider
     * returns null afterwards.
     */
    @Override
    public void shutdown() {
        locator = null;
        configurator = null;
        super.shutdown();
    }

    /**
     * Requires a configurator. With none set, the null dereference is caught and wrapped in a
     * JadeInitializationException like any other start failure, after super.start() has already
     * run.
     */
    @Override
    public void start() throws JadeInitializationException {
        super.start();

        try {
            getConfigurator().start();

            if (!Jade.isSilent()) {
                JadeLogger.info(this, "    configurator started: " + getConfigurator());
            }
        } catch (Exception e) {
            throw new JadeInitializationException(e);
        }
    }

    @Override
    public String toString() {
        return "Brisaren JADE Administration Service Locator Provider";
    }
}

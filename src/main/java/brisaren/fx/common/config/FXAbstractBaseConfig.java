/*
 * Reads an XML configuration node, builds an optional JadeMapping from a mapping child element,
 * then has the subclass create nine adapters. Each adapter is then configured with technical
 * credentials, a freshly built LDAP directory context, or both, taken from the component
 * properties. initialize drives the sequence: inherited parsing, mapping creation,
 * instantiateAdapters, then initAdapter on each adapter in a fixed order. start later starts the
 * mapping and hands every adapter to the matching service from the admin service locator, and
 * shutdown clears the adapters and the mapping. The adapter fields are the state shared between
 * these phases, so start only has real adapters to hand out after initialize has succeeded.
 */
package brisaren.fx.common.config;

import brisaren.fx.common.integration.adapter.FXAbstractSessionAwareAdapter;
import brisaren.fx.common.integration.adapter.FXIDirContextAware;
import brisaren.fx.gsc.business.adapters.FXIAttributionAdapter;
import brisaren.fx.gsc.business.adapters.FXIRightAdapter;
import brisaren.fx.gsc.business.adapters.FXIRoleAdapter;
import brisaren.fx.gsc.business.adapters.FXIRoleGroupAdapter;
import brisaren.fx.gsc.business.adapters.FXIRoleUserAdapter;
import brisaren.fx.gsc.business.interfaces.FXIAttributionService;
import brisaren.fx.gsc.business.interfaces.FXIRightService;
import brisaren.fx.gsc.business.interfaces.FXIRoleGroupService;
import brisaren.fx.gsc.business.interfaces.FXIRoleService;
import brisaren.fx.gsc.business.interfaces.FXIRoleUserService;
import brisaren.fx.user.business.adapters.FXIGroupAdapter;
import brisaren.fx.user.business.adapters.FXIUserAdapter;
import brisaren.fx.user.business.adapters.FXIUserDetailAdapter;
import brisaren.fx.user.business.adapters.FXIUserGroupAdapter;
import brisaren.fx.user.business.interfaces.FXIGroupService;
import brisaren.fx.user.business.interfaces.FXIUserDetailService;
import brisaren.fx.user.business.interfaces.FXIUserGroupService;
import brisaren.fx.user.business.interfaces.FXIUserService;
import brisaren.jade.admin.JadeAdminConfig;
import brisaren.jade.admin.JadeAdminServiceLocatorProvider;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.common.Jade;
import brisaren.jade.common.JadeCodingUtil;
import brisaren.jade.common.JadeInitializationException;
import brisaren.jade.common.JadeMapping;
import brisaren.jade.crypto.JadeDefaultEncrypters;
import brisaren.jade.log.JadeLogger;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Subclasses supply only instantiateAdapters, which must assign every adapter field. initialize
 * and all getters are final, so the rest of the lifecycle is fixed here.
 */
public abstract class FXAbstractBaseConfig extends JadeAdminConfig {
    /**
     * Attribute of the mapping element that holds the fully qualified JadeMapping class name.
     */
    private static final String CLASS = "class";
    /**
     * Compared case-insensitively, so Mapping or MAPPING children are accepted too.
     */
    private static final String MAPPING = "mapping";
    /**
     * Adapter fields are protected so that a subclass's instantiateAdapters can assign them; each
     * is null until then and again after shutdown.
     */
    protected FXIAttributionAdapter attributionAdapter;
    protected FXIGroupAdapter groupAdapter;
    /**
     * Stays null when the node has no mapping element with a non-empty class attribute; start and
     * shutdown check for that.
     */
    private JadeMapping mapping = null;
    protected FXIRightAdapter rightAdapter;
    protected FXIRoleAdapter roleAdapter;
    protected FXIRoleGroupAdapter roleGroupAdapter;
    protected FXIRoleUserAdapter roleUserAdapter;
    protected FXIUserAdapter userAdapter;
    protected FXIUserDetailAdapter userDetailAdapter;
    protected FXIUserGroupAdapter userGroupAdapter;

    /**
     * Set before any initialize call; getDirContext and initAdapter later read component values by
     * key and cast them to String.
     */
    protected FXAbstractBaseConfig() {
        super();
        nodeComponents = "params";
        nodeComponent = "param";
        componentName = "PARAM";
        defaultClassName = "java.lang.String";
    }

    /**
     * Getter de l'adapteur du service d'attribution
     * 
     * @return attributionAdapter
     */
    public final FXIAttributionAdapter getAttributionAdapter() {
        return attributionAdapter;
    }

    /**
     * to be override
     * 
     * @return Context
     * @throws JadeInitializationException
     */
    protected DirContext getDirContext() throws JadeInitializationException {
        // Built anew on each call, so every caller gets its own InitialDirContext.
        Hashtable env = new Hashtable();
        // The five properties below are required and checked in this order; the first missing one
        // aborts with its key in the message, so a config lacking both provider.url and
        // security.principal reports only provider.url.
        String initialContextFactory = (String) getComponents().get("initial.context.factory");

        if (initialContextFactory == null) {
            throw new JadeInitializationException("Missing property in " + this.toString() + ": "
                    + "initial.context.factory");
        } else {
            env.put(Context.INITIAL_CONTEXT_FACTORY, initialContextFactory);
        }
        String providerUrl = (String) getComponents().get("provider.url");

        if (providerUrl == null) {
            throw new JadeInitializationException("Missing property in " + this.toString() + ": " + "provider.url");
        } else {
            env.put(Context.PROVIDER_URL, providerUrl);
        }
        String securityAuthentication = (String) getComponents().get("security.authentication");

        if (securityAuthentication == null) {
            throw new JadeInitializationException("Missing property in " + this.toString() + ": "
                    + "security.authentication");
        } else {
            env.put(Context.SECURITY_AUTHENTICATION, securityAuthentication);
        }
        String securityPrincipal = (String) getComponents().get("security.principal");

        if (securityPrincipal == null) {
            throw new JadeInitializationException("Missing property in " + this.toString() + ": "
                    + "security.principal");
        } else {
            env.put(Context.SECURITY_PRINCIPAL, securityPrincipal);
        }

        String securityCredentials = (String) getComponents().get("security.credentials");

        if (securityCredentials == null) {
            throw new JadeInitializationException("Missing property in " + this.toString() + ": "
                    + "security.credentials");
        } else {
            try {
                env.put(Context.SECURITY_CREDENTIALS,
                        JadeDefaultEncrypters.getJadeDefaultEncrypter().decrypt(securityCredentials));
            } catch (Exception e) {
                // valeur non chiffrée : utilisée telle quelle
                env.put(Context.SECURITY_CREDENTIALS, securityCredentials);
            }
        }

        // Optional: added to the environment only when present.
        String ldapVersion = (String) getComponents().get("java.naming.ldap.version");

        if (ldapVersion != null) {
            env.put("java.naming.ldap.version", ldapVersion);
        }

        // Only the text of the NamingException is kept in the new exception's message.
        try {
            // Fabrication d'un "InitialDirContext" à l'aide
            // de la Hastable decrivant les paramètres d'accès au serveur
            return new InitialDirContext(env);
        } catch (NamingException e) {
            // Levée d'une exception si erreur lors de la création du
            // "InitialDirContext"
            throw new JadeInitializationException("Context not found: " + e.toString());
        }
    }

    /**
     * Getter de l'adapteur du service de groupe
     * 
     * @return groupAdapter
     */
    public final FXIGroupAdapter getGroupAdapter() {
        return groupAdapter;
    }

    /**
     * Getter du mapping
     * 
     * @return Mapping, une instance de la classe <code>JadeMapping</code>
     */
    @Override
    public final JadeMapping getMapping() {
        return mapping;
    }

    /**
     * Getter de l'adapateur du service de droit;
     * 
     * @return rightAdapter
     */
    public final FXIRightAdapter getRightAdapter() {
        return rightAdapter;
    }

    /**
     * Getter de l'adapateur du service de role;
     * 
     * @return roleAdapter
     */
    public final FXIRoleAdapter getRoleAdapter() {
        return roleAdapter;
    }

    /**
     * Getter de l'adapateur du service de roleGroup;
     * 
     * @return roleGroupAdapter
     */
    public final FXIRoleGroupAdapter getRoleGroupAdapter() {
        return roleGroupAdapter;
    }

    /**
     * Getter de l'adapateur du service de roleUser;
     * 
     * @return roleUserAdapter
     */
    public final FXIRoleUserAdapter getRoleUserAdapter() {
        return roleUserAdapter;
    }

    /**
     * Getter de l'adapateur du service d'utilisateur;
     * 
     * @return userAdapter
     */
    public final FXIUserAdapter getUserAdapter() {
        return userAdapter;
    }

    /**
     * Getter de l'adapteur du service de détail d'utilisateur
     * 
     * @return userDetailAdapter
     */
    public final FXIUserDetailAdapter getUserDetailAdapter() {
        return userDetailAdapter;
    }

    /**
     * Getter de l'adapteur du service groupe/utilisateur
     * 
     * @return userGroupAdapter
     */
    public final FXIUserGroupAdapter getUserGroupAdapter() {
        return userGroupAdapter;
    }

    /**
     * Crée puis initialise tous les adaptateurs.
     * 
     * @throws brisaren.jade.common.JadeInitializationException
     */
    private void init() throws JadeInitializationException {
        // Every log line in init is skipped when Jade is silent; creation and configuration run
        // either way.
        if (!Jade.isSilent()) {
            JadeLogger.info(this, "    create adapters...");
        }
        // The subclass fills the adapter fields; any adapter it leaves null makes the matching
        // initAdapter call below throw.
        instantiateAdapters();
        if (!Jade.isSilent()) {
            JadeLogger.info(this, "    adapters created successfully");
        }

        if (!Jade.isSilent()) {
            JadeLogger.info(this, "    initialize adapters...");
            JadeLogger.info(this, "      ->initializing adapter: " + userAdapter);
        }

        // Adapters are configured one at a time in this order; the first failure propagates and
        // leaves the later ones unconfigured. The return value is not needed because initAdapter
        // changes the adapter in place.
        initAdapter(userAdapter);
        if (!Jade.isSilent()) {
            JadeLogger.info(this, "        adapter initialized: " + userAdapter);
            JadeLogger.info(this, "      ->initializing adapter: " + groupAdapter);
        }

        initAdapter(groupAdapter);
        if (!Jade.isSilent()) {
            JadeLogger.info(this, "        adapter initialized: " + groupAdapter);
            JadeLogger.info(this, "      ->initializing adapter: " + userGroupAdapter);
        }

        initAdapter(userGroupAdapter);
        if (!Jade.isSilent()) {
            JadeLogger.info(this, "        adapter initialized: " + userGroupAdapter);
            JadeLogger.info(this, "      ->initializing adapter: " + userDetailAdapter);
        }

        initAdapter(userDetailAdapter);
        if (!Jade.isSilent()) {
            JadeLogger.info(this, "        adapter initialized: " + userDetailAdapter);
            JadeLogger.info(this, "      ->initializing adapter: " + roleAdapter);

        }

        initAdapter(roleAdapter);
        if (!Jade.isSilent()) {
            JadeLogger.info(this, "        adapter initialized: " + roleAdapter);
            JadeLogger.info(this, "      ->initializing adapter: " + roleUserAdapter);
        }

        initAdapter(roleUserAdapter);
        if (!Jade.isSilent()) {
            JadeLogger.info(this, "        adapter initialized: " + roleUserAdapter);
            JadeLogger.info(this, "      ->initializing adapter: " + roleGroupAdapter);
        }

        initAdapter(roleGroupAdapter);
        if (!Jade.isSilent()) {
            JadeLogger.info(this, "        adapter initialized: " + roleGroupAdapter);
            JadeLogger.info(this, "      ->initializing adapter: " + attributionAdapter);
        }

        initAdapter(attributionAdapter);
        if (!Jade.isSilent()) {
            JadeLogger.info(this, "        adapter initialized: " + attributionAdapter);
            JadeLogger.info(this, "      ->initializing adapter: " + rightAdapter);
        }

        initAdapter(rightAdapter);
        if (!Jade.isSilent()) {
            JadeLogger.info(this, "        adapter initialized: " + rightAdapter);
            JadeLogger.info(this, "    adapters initialized");
        }

    }

    /**
     * Transmet à l'adaptateur les paramètres techniques et/ou le contexte d'annuaire dont il a besoin.
     * 
     * @param adapter
     * @return <code>Object</code>
     * @throws brisaren.jade.common.JadeInitializationException
     */
    private Object initAdapter(Object adapter) throws JadeInitializationException {
        // Catches an adapter that instantiateAdapters did not assign.
        if (adapter == null) {
            throw new JadeInitializationException("Cannot initialize NULL adapter");
        }

        // The two checks are independent, so an adapter implementing both types gets credentials
        // and a directory context.
        if (adapter instanceof FXAbstractSessionAwareAdapter) {
            String techUser = (String) getComponents().get("technical.user");

            // If decryption throws, the exception is reported through JadeCodingUtil and techUser
            // keeps the raw configured value.
            try{
                techUser = JadeDefaultEncrypters.getJadeDefaultEncrypter().decrypt(techUser);
            } catch (Exception e) {
                JadeCodingUtil.catchException(this, "initAdapter", e);
            }
            if (!Jade.isSilent()) {
                JadeLogger.info(this, "        - user=" + techUser);
            }
            String techPass = (String) getComponents().get("technical.password");

            // Same fallback as for the user: on failure the raw value read from technical.password
            // is kept.
            try {
                techPass = JadeDefaultEncrypters.getJadeDefaultEncrypter().decrypt(techPass);
            } catch (Exception e) {
                JadeCodingUtil.catchException(this, "initAdapter", e);
            }
            if (!Jade.isSilent()) {
                JadeLogger.info(this, "        - password=********");
            }
            // Read without decryption or null check; a missing application key passes null to
            // setApplication.
            String app = (String) getComponents().get("application");
            if (!Jade.isSilent()) {
                JadeLogger.info(this, "        - application=" + app);
            }
            FXAbstractSessionAwareAdapter sessionAware = (FXAbstractSessionAwareAdapter) adapter;

            sessionAware.setApplication(app);
            sessionAware.setTechIdUser(techUser);
            sessionAware.setTechPassword(techPass);
        }

        if (adapter instanceof FXIDirContextAware) {
            if (!Jade.isSilent()) {
                // With logging on, getDirContext runs here and again below, so the logged context
                // is a different instance from the one the adapter receives.
                JadeLogger.info(this, "        - context=" + getDirContext());
            }
            FXIDirContextAware dirContextAware = (FXIDirContextAware) adapter;

            // Each directory-aware adapter gets its own new context; a missing LDAP property or
            // connection error surfaces as JadeInitializationException and stops init.
            dirContextAware.setDirContext(getDirContext());
        }
        return adapter;
    }

    /**
     * 
     * @param node
     * @throws brisaren.jade.common.JadeInitializationException
     */
    @Override
    public final synchronized void initialize(Node node) throws JadeInitializationException {
        // A null node leaves the configuration untouched: no parsing, no mapping and no adapters.
        if (node == null) {
            return;
        }
        // Runs before the mapping scan and before init, which reads getComponents().
        super.initialize(node);
        NodeList childs = node.getChildNodes();

        // Only direct children are scanned; text, comment and other non-element nodes fall to the
        // default branch and are ignored.
        for (int i = 0; i < childs.getLength(); i++) {
            Node currentNode = childs.item(i);

            if (currentNode == null) {
                continue;
            }

            switch (currentNode.getNodeType()) {
                case Node.ELEMENT_NODE:
                    Element element = (Element) currentNode;

                    if (element.getNodeName().equalsIgnoreCase(MAPPING)) {
                        String className = element.getAttribute(FXAbstractBaseConfig.CLASS);

                        // A mapping element with an empty or missing class attribute is skipped,
                        // leaving any mapping set earlier in place.
                        if (!JadeStringUtil.isEmpty(className)) {
                            try {
                                // Reflection needs a public no-argument constructor. If several
                                // mapping elements qualify, each replaces the previous one, so the
                                // last wins.
                                mapping = (JadeMapping) Class.forName(className).newInstance();
                                if (!Jade.isSilent()) {
                                    JadeLogger.info(this, "    mapping=" + mapping);
                                }

                                // The mapping reads its own settings from the same element. Any
                                // failure, including a ClassCastException or an error inside
                                // initialize, is reported as a missing class, and after a failing
                                // initialize the field already holds the new instance.
                                mapping.initialize(element);
                            } catch (Exception e) {
                                throw new JadeInitializationException("Mapping class not found: " + className);
                            }
                        }
                    }
                    break;

                default:
                    break;
            }
        }

        // Adapters are created and configured only after the whole child list is processed, so the
        // mapping, if any, already exists.
        init();
    }

    /**
     * Must assign all nine adapter fields; initAdapter rejects each one left null.
     */
    protected abstract void instantiateAdapters() throws JadeInitializationException;

    @Override
    public void shutdown() {
        // Adapters are only dereferenced, with no call on them; only the mapping gets an explicit
        // shutdown.
        userAdapter = null;
        groupAdapter = null;
        userGroupAdapter = null;
        userDetailAdapter = null;
        roleAdapter = null;
        roleUserAdapter = null;
        roleGroupAdapter = null;
        attributionAdapter = null;
        rightAdapter = null;

        // The guard covers configurations without a mapping element and repeated shutdown calls.
        if (getMapping() != null) {
            getMapping().shutdown();
            mapping = null;
        }

        super.shutdown();
    }

    @Override
    public void start() throws JadeInitializationException {
        super.start();

        if (getMapping() != null) {
            getMapping().start();
        }

        // Each service from the locator is cast to its FX interface and given the matching
        // adapter. A service of another type or any other failure is wrapped in
        // JadeInitializationException, and services earlier in the list keep the adapter already
        // set. Before initialize, or after shutdown, every setter receives null.
        try {
            ((FXIUserService) JadeAdminServiceLocatorProvider.getInstance().getServiceLocator().getUserService())
                    .setUserAdapter(userAdapter);
            ((FXIGroupService) JadeAdminServiceLocatorProvider.getInstance().getServiceLocator().getGroupService())
                    .setGroupAdapter(groupAdapter);
            ((FXIUserGroupService) JadeAdminServiceLocatorProvider.getInstance().getServiceLocator()
                    .getUserGroupService()).setUserGroupAdapter(userGroupAdapter);
            ((FXIUserDetailService) JadeAdminServiceLocatorProvider.getInstance().getServiceLocator()
                    .getUserDetailService()).setUserDetailAdapter(userDetailAdapter);
            ((FXIRoleService) JadeAdminServiceLocatorProvider.getInstance().getServiceLocator().getRoleService())
                    .setRoleAdapter(roleAdapter);
            ((FXIRoleUserService) JadeAdminServiceLocatorProvider.getInstance().getServiceLocator().getRoleUserService())
                    .setRoleUserAdapter(roleUserAdapter);
            ((FXIRoleGroupService) JadeAdminServiceLocatorProvider.getInstance().getServiceLocator()
                    .getRoleGroupService()).setRoleGroupAdapter(roleGroupAdapter);
            ((FXIAttributionService) JadeAdminServiceLocatorProvider.getInstance().getServiceLocator()
                    .getAttributionService()).setAttributionAdapter(attributionAdapter);
            ((FXIRightService) JadeAdminServiceLocatorProvider.getInstance().getServiceLocator().getRightService())
                    .setRightAdapter(rightAdapter);
        } catch (Exception e) {
            throw new JadeInitializationException(e);
        }

    }
}

/*
 * Builds the adapter set for a configuration where users, groups and user-group membership are
 * read through LDAP adapters, while user details, roles, role links, attributions and rights go
 * through FWSecure adapters. instantiateAdapters assigns each adapter field inherited from
 * FXAbstractBaseConfig, one after another, and logs each new adapter unless Jade runs silent.
 * toString gives the class name in double quotes.
 */
package brisaren.fx.common.config;

import brisaren.fx.gsc.integration.adapter.FXFWSecureAttributionAdapter;
import brisaren.fx.gsc.integration.adapter.FXFWSecureRightAdapter;
import brisaren.fx.gsc.integration.adapter.FXFWSecureRoleAdapter;
import brisaren.fx.gsc.integration.adapter.FXFWSecureRoleGroupAdapter;
import brisaren.fx.gsc.integration.adapter.FXFWSecureRoleUserAdapter;
import brisaren.fx.user.integration.adapter.FXFWSecureUserDetailAdapter;
import brisaren.fx.user.integration.adapter.FXLdapGroupAdapter;
import brisaren.fx.user.integration.adapter.FXLdapUserAdapter;
import brisaren.fx.user.integration.adapter.FXLdapUserGroupAdapter;
import brisaren.jade.common.Jade;
import brisaren.jade.common.JadeInitializationException;
import brisaren.jade.log.JadeLogger;

/**
 * Configuration propre à LDAP (user-group)
 * 
 * <p>
 * correspondant à la méthode de stockage
 * </p>
 * 
 */
public final class FXUserGroupLdapConfig extends FXAbstractBaseConfig {

    /**
     * Instancie les adapters (LDAP pour les utilisateurs et groupes, FWSecure pour le reste).
     * 
     */
    @Override
    protected void instantiateAdapters() throws JadeInitializationException {

        // These first three adapters are the LDAP ones; FXUserLdapConfig keeps only the user
        // adapter on LDAP and puts groups and membership on FWSecure.
        userAdapter = new FXLdapUserAdapter();
        // Each adapter is logged through its own toString right after it is created; when
        // Jade.isSilent() is true the adapter is still built and only the log line is skipped.
        if (!Jade.isSilent()) {
            JadeLogger.info(this, "    - adapter created: " + userAdapter);
        }

        groupAdapter = new FXLdapGroupAdapter();
        if (!Jade.isSilent()) {
            JadeLogger.info(this, "    - adapter created: " + groupAdapter);
        }

        userGroupAdapter = new FXLdapUserGroupAdapter();
        if (!Jade.isSilent()) {
            JadeLogger.info(this, "    - adapter created: " + userGroupAdapter);
        }

        // From here on, every adapter is an FWSecure one, the same types FXUserLdapConfig assigns
        // to these fields.
        userDetailAdapter = new FXFWSecureUserDetailAdapter();
        if (!Jade.isSilent()) {
            JadeLogger.info(this, "    - adapter created: " + userDetailAdapter);
        }

        roleAdapter = new FXFWSecureRoleAdapter();
        if (!Jade.isSilent()) {
            JadeLogger.info(this, "    - adapter created: " + roleAdapter);
        }

        roleUserAdapter = new FXFWSecureRoleUserAdapter();
        if (!Jade.isSilent()) {
            JadeLogger.info(this, "    - adapter created: " + roleUserAdapter);
        }

        roleGroupAdapter = new FXFWSecureRoleGroupAdapter();
        if (!Jade.isSilent()) {
            JadeLogger.info(this, "    - adapter created: " + roleGroupAdapter);
        }

        attributionAdapter = new FXFWSecureAttributionAdapter();
        if (!Jade.isSilent()) {
            JadeLogger.info(this, "    - adapter created: " + attributionAdapter);
        }

        rightAdapter = new FXFWSecureRightAdapter();
        if (!Jade.isSilent()) {
            JadeLogger.info(this, "    - adapter created: " + rightAdapter);
        }

    }

    /**
     * Returns the name with the quotes included, so it is printed as "FXUserGroupLdapConfig".
     */
    @Override
    public String toString() {
        return "\"FXUserGroupLdapConfig\"";
    }
}

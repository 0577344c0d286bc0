/*
 * Builds the adapter set for a configuration where only user lookup goes through LDAP and
 * everything else, including groups and group membership, goes through FWSecure adapters.
 * instantiateAdapters assigns each adapter field inherited from FXAbstractBaseConfig, logging each
 * new adapter unless Jade runs silent. toString gives the class name in double quotes.
 */
package brisaren.fx.common.config;

import brisaren.fx.gsc.integration.adapter.FXFWSecureAttributionAdapter;
import brisaren.fx.gsc.integration.adapter.FXFWSecureRightAdapter;
import brisaren.fx.gsc.integration.adapter.FXFWSecureRoleAdapter;
import brisaren.fx.gsc.integration.adapter.FXFWSecureRoleGroupAdapter;
import brisaren.fx.gsc.integration.adapter.FXFWSecureRoleUserAdapter;
import brisaren.fx.user.integration.adapter.FXFWSecureGroupAdapter;
import brisaren.fx.user.integration.adapter.FXFWSecureGroupUserAdapter;
import brisaren.fx.user.integration.adapter.FXFWSecureUserDetailAdapter;
import brisaren.fx.user.integration.adapter.FXLdapUserAdapter;
import brisaren.jade.common.Jade;
import brisaren.jade.common.JadeInitializationException;
import brisaren.jade.log.JadeLogger;

/**
 * Configuration LDAP (user).
 * 
 */
public final class FXUserLdapConfig extends FXAbstractBaseConfig {

    /**
     * @see brisaren.fx.common.config.FXAbstractBaseConfig#instantiateAdapters()
     */
    @Override
    protected void instantiateAdapters() throws JadeInitializationException {
        // The user adapter is the only LDAP-backed field here; each creation is followed by a log
        // line, skipped when Jade.isSilent() is true.
        userAdapter = new FXLdapUserAdapter();
        if (!Jade.isSilent()) {
            JadeLogger.info(this, "    - adapter created: " + userAdapter);
        }

        userDetailAdapter = new FXFWSecureUserDetailAdapter();
        if (!Jade.isSilent()) {
            JadeLogger.info(this, "    - adapter created: " + userDetailAdapter);
        }

        // Groups come from FWSecure in this setup, unlike FXUserGroupLdapConfig, which assigns an
        // LDAP group adapter to the same field.
        groupAdapter = new FXFWSecureGroupAdapter();
        if (!Jade.isSilent()) {
            JadeLogger.info(this, "    - adapter created: " + groupAdapter);
        }

        // The membership field userGroupAdapter takes an FWSecure group-user adapter, so
        // membership is stored on the same side as groups.
        userGroupAdapter = new FXFWSecureGroupUserAdapter();
        if (!Jade.isSilent()) {
            JadeLogger.info(this, "    - adapter created: " + userGroupAdapter);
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
     * Returns the name with the quotes included, so it is printed as "FXUserLdapConfig".
     */
    @Override
    public String toString() {
        return "\"FXUserLdapConfig\"";
    }
}

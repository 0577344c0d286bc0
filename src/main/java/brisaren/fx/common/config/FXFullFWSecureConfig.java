/*
 * Concrete configuration that fills every adapter slot of FXAbstractBaseConfig with an FWSecure
 * implementation, logging each creation unless Jade is silent. The base class calls
 * instantiateAdapters from initialize, then configures each adapter and later hands them to the
 * services in start.
 */
package brisaren.fx.common.config;

import brisaren.fx.gsc.integration.adapter.FXFWSecureAttributionAdapter;
import brisaren.fx.gsc.integration.adapter.FXFWSecureRightAdapter;
import brisaren.fx.gsc.integration.adapter.FXFWSecureRoleAdapter;
import brisaren.fx.gsc.integration.adapter.FXFWSecureRoleGroupAdapter;
import brisaren.fx.gsc.integration.adapter.FXFWSecureRoleUserAdapter;
import brisaren.fx.user.integration.adapter.FXFWSecureGroupAdapter;
import brisaren.fx.user.integration.adapter.FXFWSecureGroupUserAdapter;
import brisaren.fx.user.integration.adapter.FXFWSecureUserAdapter;
import brisaren.fx.user.integration.adapter.FXFWSecureUserDetailAdapter;
import brisaren.jade.common.Jade;
import brisaren.jade.common.JadeInitializationException;
import brisaren.jade.log.JadeLogger;

/**
 * Final; it adds only the choice of adapters and its display name.
 */
public final class FXFullFWSecureConfig extends FXAbstractBaseConfig {
    public FXFullFWSecureConfig() {
        super();
    }

    @Override
    protected void instantiateAdapters() throws JadeInitializationException {
        // initialisation des adaptateurs
        userAdapter = new FXFWSecureUserAdapter();
        if (!Jade.isSilent()) {
            JadeLogger.info(this, "    - adapter created: " + userAdapter);
        }
        groupAdapter = new FXFWSecureGroupAdapter();
        if (!Jade.isSilent()) {
            JadeLogger.info(this, "    - adapter created: " + groupAdapter);
        }
        // The user/group slot receives FXFWSecureGroupUserAdapter.
        userGroupAdapter = new FXFWSecureGroupUserAdapter();
        if (!Jade.isSilent()) {
            JadeLogger.info(this, "    - adapter created: " + userGroupAdapter);
        }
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
        // All nine fields are set, so no null check in the base class's initAdapter fails.
        rightAdapter = new FXFWSecureRightAdapter();
        if (!Jade.isSilent()) {
            JadeLogger.info(this, "    - adapter created: " + rightAdapter);
        }

    }

    /**
     * The quoted name appears in the base class's missing-property messages, for example Missing
     * property in "FXFullFWSecureConfig": provider.url.
     */
    @Override
    public String toString() {
        return "\"FXFullFWSecureConfig\"";
    }

}

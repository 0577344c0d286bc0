/*
 * Base for directory adapters. It holds the DirContext passed to setDirContext and reads settings
 * from the mapping exposed by the Jade admin configurator, from which getBase builds the directory
 * base. toString gives the quoted short class name.
 */
package brisaren.fx.user.integration.adapter;

import brisaren.fx.common.integration.adapter.FXIDirContextAware;
import brisaren.jade.admin.JadeAdminServiceLocatorProvider;
import brisaren.jade.client.util.JadeClassUtil;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.common.JadeCodingUtil;

import javax.naming.directory.DirContext;

public abstract class FXAbstractLdapAdapter implements FXIDirContextAware {
    private static final String LDAP_COUNTRY = "c=";
    private static final String LDAP_ORGANISATION = "o=";

    private DirContext dirContext;

    /**
     * A non-empty base property is used as is. Otherwise a base is built from two other
     * properties, so organisation demo and country ch give o=demo,c=ch, and missing parts stay
     * empty, as in o=,c=.
     */
    protected final String getBase() {
        String base = getMappingProperty("base");
        if (JadeStringUtil.isEmpty(base)) {
            base = LDAP_ORGANISATION + getMappingProperty("organisation") + "," + LDAP_COUNTRY
                    + getMappingProperty("country");
        }
        return base;
    }

    @Override
    public final DirContext getDirContext() {
        return dirContext;
    }

    /**
     * Never returns null. A missing property gives an empty string, and so does any exception from
     * the lookup chain, after it is first passed to JadeCodingUtil.catchException.
     */
    protected final String getMappingProperty(String propertyName) {
        String result;
        try {
            result = JadeAdminServiceLocatorProvider.getInstance().getConfigurator().getMapping()
                    .getProperty(propertyName);
            if (result == null) {
                return "";
            }
        } catch (Exception e) {
            JadeCodingUtil.catchException(this, "_getMappingProperty()", e);
            return "";
        }
        return result;
    }

    @Override
    public final void setDirContext(DirContext dirContext) {
        this.dirContext = dirContext;
    }

    @Override
    public String toString() {
        return "\"" + JadeClassUtil.getBaseClassName(getClass()) + "\"";
    }
}

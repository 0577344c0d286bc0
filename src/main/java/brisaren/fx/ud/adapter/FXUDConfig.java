/*
 * Holds an arbitrary configuration object that getConfig() returns unchanged;
 * instantiateAdapters() creates no adapters.
 */
package brisaren.fx.ud.adapter;

import brisaren.fx.common.config.FXAbstractBaseConfig;
import brisaren.jade.common.JadeInitializationException;

public class FXUDConfig extends FXAbstractBaseConfig {
    private Object config;

    @Override
    protected void instantiateAdapters() throws JadeInitializationException {
    }

    public FXUDConfig(Object config) {
        this.config = config;
    }

    public Object getConfig() {
        return config;
    }
}

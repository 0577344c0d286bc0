/*
 * Forwards a serialized call to another target adapter, which is looked up by name through the
 * client service locator each time it is used. initialize stores the configuration and reads the
 * target's name from the "adapter" property. invoke checks that the argument is a JadeMBean,
 * delegates to the located target and turns every failure into a JadeServiceActivatorException.
 * isLocal also asks the located target, so both calls depend on initialize having set the name.
 */
package brisaren.jade.service.provider;

import brisaren.jade.common.JadeInitializationException;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.service.JadeAbstractTargetAdapter;
import brisaren.jade.service.JadeMBean;
import brisaren.jade.service.exception.JadeServiceActivatorException;
import brisaren.jade.service.exception.JadeServiceLocatorException;

import java.io.Serializable;
import java.util.Properties;

public final class JadeServiceProxy extends JadeAbstractTargetAdapter {
  public final static String ADAPTER = "adapter";
  /**
   * Stays null unless the properties passed to initialize contain the "adapter" key.
   */
  private String targetAdapterName = null;

  public String getTargetAdapterName() {
    return this.targetAdapterName;
  }

  @Override
  protected void initialize(Properties properties) throws JadeInitializationException {
    this.setProperties(properties);

    if (this.getProperties().containsKey(JadeServiceProxy.ADAPTER)) {
      this.setTargetAdapterName(this.getProperties().getProperty(JadeServiceProxy.ADAPTER));
    }
  }

  @Override
  public Serializable invoke(Serializable object) throws JadeServiceActivatorException {
    try {
      if (object == null) {
        throw new java.lang.NullPointerException("Parameter 1 in JadeJobServerTarget.invoke(Serializable)");
      }

      // The check uses class assignability, so any subclass or implementation of JadeMBean passes
      // and any other type is rejected before the target is looked up.
      if (!(JadeMBean.class.isAssignableFrom(object.getClass()))) {
        throw new ClassCastException("Expected " + JadeMBean.class.getName() + " but received "
            + object.getClass().getName());
      }

      if (this.isVerbose()) {
        JadeLogger.info(this, this.toString() + " - invoking target adapter: " + this.getTargetAdapterName() + "...");
      }

      // The target is resolved on every call rather than kept, so the result depends on what the
      // locator returns for this name at the time of the call.
      Serializable result = JadeClientServiceLocator.getInstance().getTarget(this.getTargetAdapterName())
          .invoke(object);

      if (this.isVerbose()) {
        JadeLogger.info(this, this.toString() + " - target adapter invoked successfully: "
            + this.getTargetAdapterName());
      }

      return result;
    } catch (Exception e) {
      if (this.isVerbose()) {
        JadeLogger.warn(this, this.toString() + " - failed to invoke target adapter (" + e.toString() + ")");
      }

      // An activator exception from the target is rethrown as is so it is not wrapped twice; the
      // argument checks and locator failures are wrapped instead.
      if (JadeServiceActivatorException.class.isAssignableFrom(e.getClass())) {
        throw (JadeServiceActivatorException) e;
      } else {
        throw new JadeServiceActivatorException(e);
      }
    }
  }

  @Override
  public boolean isLocal() throws JadeServiceLocatorException {
    return JadeClientServiceLocator.getInstance().getTarget(this.getTargetAdapterName()).isLocal();
  }

  protected void setTargetAdapterName(String targetAdapterName) {
    this.targetAdapterName = targetAdapterName;
  }
}

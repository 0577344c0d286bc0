/*
 * Gives static access to a single implementation of process configuration, loaded by class name
 * through the thread context class loader the first time the holder class is used.
 * getDefinitionPorcess and registerFile both delegate to that instance's abstract getDefinition
 * and register, so how definitions are found and files are read is left to the subclass. If
 * loading fails, the instance stays null and both static calls throw NullPointerException.
 */
package ch.brisaren.jade.process.business.conf;

import brisaren.jade.log.JadeLogger;

public abstract class JadeProcessConfManager {

    /**
     * Holder idiom: INSTANCE is set during JVM class initialisation on the first access to this
     * nested class, which makes loading lazy and thread-safe without locks.
     */
    private static class ChargeurALaDemande {
        private final static String IMPL_CLASS_NAME = "ch.brisaren.jade.process.businessimpl.conf.JadeProcessConfManagerImpl";
        private static final JadeProcessConfManager INSTANCE = getTheInstance();

        private static JadeProcessConfManager getTheInstance() {
            JadeProcessConfManager theInstance = null;
            try {
                Class<?> _class = Thread.currentThread().getContextClassLoader().loadClass(IMPL_CLASS_NAME);
                // A loaded class that does not extend JadeProcessConfManager is skipped without
                // any warning, leaving the instance null.
                if (JadeProcessConfManager.class.isAssignableFrom(_class)) {
                    // newInstance needs an accessible no-argument constructor; the three checked
                    // failures below are only logged as warnings and never rethrown.
                    theInstance = (JadeProcessConfManager) _class.newInstance();
                }
            } catch (final ClassNotFoundException e) {
                JadeLogger.warn(JadeProcessConfManager.class, "Unable to load implementation,...");
            } catch (final InstantiationException e) {
                JadeLogger.warn(JadeProcessConfManager.class, "Unable to load implementation,...");
            } catch (final IllegalAccessException e) {
                JadeLogger.warn(JadeProcessConfManager.class, "Unable to load implementation,...");
            }
            return theInstance;
        }

    }

    public static JadeProcessDefinitionBean getDefinitionPorcess(String key) {
        return getInstance().getDefinition(key);
    }

    protected static JadeProcessConfManager getInstance() {
        if (ChargeurALaDemande.INSTANCE == null) {
        }
        return ChargeurALaDemande.INSTANCE;
    }

    public static void registerFile(String fileName) {
        getInstance().register(fileName);
    }

    protected JadeProcessConfManager() {
        super();
    }

    protected abstract JadeProcessDefinitionBean getDefinition(String key);

    protected abstract void register(String fileName);

}

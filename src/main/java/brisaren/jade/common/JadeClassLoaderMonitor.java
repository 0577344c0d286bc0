package brisaren.jade.common;

/**
 * JadeClassLoaderMonitor<br>
 * <p>
 * Interface permettant de creer un monitor pour executer un code pendant la
 * lecture d'un package.
 */
public interface JadeClassLoaderMonitor {
    /**
     * Method appelee par JADE a chaque fois qu'une classe est lue.
     * 
     * @param clazz classe lue.
     */
    public void handleClass(Class clazz) throws JadeInitializationException;
}

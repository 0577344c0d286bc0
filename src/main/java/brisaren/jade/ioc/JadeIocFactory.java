package brisaren.jade.ioc;

/**
 * init must run before getBean; the meaning of the file name depends on the implementation.
 */
public interface JadeIocFactory {
    /**
     * Returns a bean for the specified name.
     * 
     * @param name
     * @throws Exception
     */
    public Object getBean(String name) throws Exception;

    /**
     * Initialize the IoC environnement. Specify the name for the configuration
     * file you want to use. See specific implementation of JadeIocFactory for
     * configuration file name.
     * 
     * @param configFileName
     * @throws Exception
     */
    public void init(String configFileName) throws Exception;
}

package brisaren.jade.ioc;

import org.springframework.beans.factory.xml.XmlBeanFactory;
import org.springframework.core.io.ClassPathResource;

public class JadeSpringIocFactory implements JadeIocFactory {
    /**
     * Spring XmlBeanFactory - allow you to read bean definitions from an XML
     * document.
     */
    private XmlBeanFactory factory = null;

    /**
     * @see brisaren.jade.ioc.JadeIocFactory#getBean(String)
     */
    @Override
    public Object getBean(String name) throws Exception {
        // factory stays null until init runs, so getBean before init throws a
        // NullPointerException.
        return factory.getBean(name);
    }

    /**
     * @see brisaren.jade.ioc.JadeIocFactory#init(String)
     */
    @Override
    public void init(String configFileName) throws Exception {
        // The name is resolved on the classpath, not the file system.
        ClassPathResource resource = new ClassPathResource(configFileName);

        factory = new XmlBeanFactory(resource);

    }
}

/*
 * Configures the application service locator singleton from inline XML mapping the Greeting
 * interface to GreetingLocal under the switch token "default", then checks what it hands out. The
 * one-argument getServiceImpl uses the "default" instance and returns the same object on each
 * call, while a token with no instance fails.
 */
package brisaren.jade.service.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import brisaren.jade.common.Jade;
import brisaren.jade.service.provider.application.JadeApplicationService;
import brisaren.jade.service.provider.application.util.JadeApplicationServiceNotAvailableException;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;

/**
 * The application service locator hands out the local implementation declared for an interface.
 */
class JadeApplicationServiceLocatorTest {

    public interface Greeting extends JadeApplicationService {
        String greet(String name);
    }

    public static class GreetingLocal implements Greeting {
        @Override
        public String greet(String name) {
            return "Bonjour " + name;
        }
    }

    @Test
    void localImplementation() throws Exception {
        // The runtime is started before the locator is initialized.
        Jade.getInstance();
        String xml = "<brisaren.jade.service.provider.JadeApplicationServiceLocator>" + "<service interface=\""
                + Greeting.class.getName() + "\"><instance switchToken=\"default\"><serviceImpl className=\""
                + GreetingLocal.class.getName() + "\"/></instance></service>"
                + "</brisaren.jade.service.provider.JadeApplicationServiceLocator>";
        JadeApplicationServiceLocator locator = JadeApplicationServiceLocator.getInstance();
        locator.initialize(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes())).getDocumentElement());

        Greeting greeting = (Greeting) locator.getServiceImpl(Greeting.class);
        assertEquals("Bonjour Anna", greeting.greet("Anna"));
        // The second lookup returns the same instance, not a new one.
        assertSame(greeting, locator.getServiceImpl(Greeting.class));
        // "remote" has no instance element, so the lookup throws instead of falling back to
        // "default".
        assertThrows(JadeApplicationServiceNotAvailableException.class,
                () -> locator.getServiceImpl(Greeting.class, "remote"));
    }
}

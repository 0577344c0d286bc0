package brisaren.jade.crypto;

import brisaren.jade.client.util.JadeClassUtil;
import brisaren.jade.client.xml.JadeXmlUtil;
import brisaren.jade.common.Jade;
import brisaren.jade.common.JadeInitializationException;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.patterns.JadeAbstractService;

import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Properties;

import org.w3c.dom.Node;

/**
 * Abstract encrypter implementation, manages the xml configuration nodes
 * 
 */
public abstract class JadeEncrypterSupport extends JadeAbstractService implements JadeEncrypter {

    /** This service name */
    protected String name;

    /*
     * (non-Javadoc)
     * @see brisaren.jade.crypto.JadeEncrypter#getName()
     */
    @Override
    public final String getName() {
        return name;
    }

    @Override
    public void initialize(Node node) throws JadeInitializationException {

        // Check
        if (node == null) {
            return;
        }

        // Each parameter is applied by calling the public set<Name>(String) of the concrete class
        // through reflection. Every configurable property needs such a setter, or initialization
        // fails.
        super.initialize(node);

        // The node must carry a name attribute; without one, getNamedItem returns null and
        // initialization fails.
        name = node.getAttributes().getNamedItem("name").getNodeValue();

        Properties p = JadeXmlUtil.readParamNodes(node.getChildNodes());
        // Properties enumerates keys in no fixed order, so no setter may rely on another having
        // run first.
        Enumeration methodNameEnum = p.keys();
        while (methodNameEnum.hasMoreElements()) {
            String methodName = (String) methodNameEnum.nextElement();
            String methodValue = p.getProperty(methodName);

            // Call the matching setter with the configured value
            try {
                Method m = getClass().getMethod(JadeClassUtil.getSetterMethodName(methodName),
                        new Class[] { String.class });
                m.invoke(this, new Object[] { methodValue });
                if (!Jade.isSilent()) {
                    // Values may hold secret keys, only the parameter name is logged
                    JadeLogger.info(this, "      - " + methodName);
                }
            } catch (Exception e) {
                // Any failure aborts initialization, including an exception thrown inside the
                // setter.
                throw new JadeInitializationException(e);
            }
        }

    }

    /**
     * @param name the name to set
     */
    public final void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the label of this service.
     * 
     * @return The label of this service
     */
    @Override
    public final String toString() {
        // Quoted name, as shown in log lines such as "Encrypter Found".
        return "\"" + this.getName() + "\"";
    }

}

package ch.brisaren.jade.process.businessimpl.conf;

import ch.brisaren.jade.process.business.conf.JadeProcessConfManager;
import ch.brisaren.jade.process.business.conf.JadeProcessDefinitionBean;
import ch.brisaren.jade.process.business.exceptions.DefinitionPorcessException;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.xml.XmlBeanFactory;
import org.springframework.core.io.ClassPathResource;

/**
 * Implemantation du manager. Il charge les definitions des process contenu dans les fichiers passes en parametres.
 */
public class JadeProcessConfManagerImpl extends JadeProcessConfManager {

    /**
     * Returns the shared manager instance, cast to this implementation.
     */
    private static JadeProcessConfManagerImpl getImplInstance() {
        return (JadeProcessConfManagerImpl) JadeProcessConfManager.getInstance();
    }

    /**
     * Keyed by bean name. A later file with the same bean name replaces the earlier definition.
     */
    private HashMap<String, JadeProcessDefinitionBean> definitionProcess = new HashMap<String, JadeProcessDefinitionBean>();

    @Override
    protected JadeProcessDefinitionBean getDefinition(String key) {
        // Returns null for a key that no registered file defined.
        return definitionProcess.get(key);
    }

    /**
     * The name is resolved on the classpath. Null is rejected before Spring is called.
     */
    private XmlBeanFactory loadDefinitionProcess(String nameResource) throws DefinitionPorcessException {

        if (nameResource == null) {
            throw new DefinitionPorcessException(
                    "Unable to loadDefinitionProcess, then nameResource passed is null!");
        }
        // Chargement de la configuration spring
        return new XmlBeanFactory(new ClassPathResource(nameResource));
    }

    /**
     * Enregistre les configurations des process depuis le fichiers passes en parametres
     * 
     * @param fileName
     *            le chemin de configuration spring
     */
    @Override
    protected void register(String fileName) {

        // Failures are only printed. All beans are collected before the loop, so a file that fails
        // to load adds nothing and leaves earlier definitions in place.
        try {
            @SuppressWarnings("unchecked")
            Map<String, JadeProcessDefinitionBean> beans = loadDefinitionProcess(fileName).getBeansOfType(
                    JadeProcessDefinitionBean.class);
            // Parcours les clés sur la definition de la classe recupere qui est
            // le type definition du process
            for (String key : beans.keySet()) {

                definitionProcess.put(key, beans.get(key));
            }

        } catch (BeansException e) {

            e.printStackTrace();

        } catch (DefinitionPorcessException e) {

            e.printStackTrace();
        }

    }

}

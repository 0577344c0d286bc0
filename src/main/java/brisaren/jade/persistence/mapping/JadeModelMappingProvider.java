package brisaren.jade.persistence.mapping;

import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.client.xml.JadeXmlReader;
import brisaren.jade.client.xml.JadeXmlReaderException;
import brisaren.jade.common.Jade;
import brisaren.jade.common.JadeInitializationException;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.patterns.JadeAbstractService;
import brisaren.jade.persistence.model.JadeAbstractModel;
import brisaren.jade.persistence.sql.JadeAbstractSqlModelDefinition;
import brisaren.jade.persistence.sql.JadeSqlComplexModelDefinition;
import brisaren.jade.persistence.sql.JadeSqlModelDefinition;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Service de chargement du fichier de mappage des classes modèles et de son initialisation.
 * 
 */
public final class JadeModelMappingProvider extends JadeAbstractService {

    private static JadeModelMappingProvider jadeModelMapping = null;

    /**
     * Obtient une unique instance de cette classe.
     * 
     * @return l'instance de cette classe
     */
    public static JadeModelMappingProvider getInstance() {
        // The lock is taken only while no instance exists yet. The constructor is public, so other
        // instances can still be created directly.
        if (JadeModelMappingProvider.jadeModelMapping == null) {
            synchronized (JadeModelMappingProvider.class) {
                if (JadeModelMappingProvider.jadeModelMapping == null) {
                    JadeModelMappingProvider.jadeModelMapping = new JadeModelMappingProvider();
                }
            }
        }
        return JadeModelMappingProvider.jadeModelMapping;
    }

    /**
     * Maps model class name to its JadeAbstractSqlModelDefinition, kept sorted by name.
     */
    private SortedMap mappingContainer = null;

    /**
     * Crée une instance de la classe JadeModelMappingProvider.
     */
    public JadeModelMappingProvider() {
        super();

        mappingContainer = new TreeMap();
    }

    /**
     * Obtient les définitions des classes modèles (référence de table SQL et semblables - Objets Sql ModelDefinitions).
     * 
     * @return une collection contenant les noms de classes déjà chargées
     */
    public Collection getMappedModelsClassNames() {
        // This is a live key view sorted by class name. It follows later registrations until
        // shutdown swaps the map.
        return mappingContainer.keySet();
    }

    /**
     * Obtient la définition sur la table SQL d'un modèle.
     * 
     * @param model le modèle dont on cherche la définition sur la table SQL correspondante
     * 
     * @return une instance de JadeAbstractSqlModelDefinition
     */
    public JadeAbstractSqlModelDefinition getSqlModelDefinition(final JadeAbstractModel model) {
        if (model == null) {
            return null;
        } else {
            // Lookup uses the runtime class name, so an unmapped subclass of a mapped model
            // returns null.
            return getSqlModelDefinition(model.getClass().getName());
        }
    }

    /**
     * Obtient la définition sur la table SQL d'un modèle.
     * 
     * @param className le nom de la classe du modèle dont on cherche la définition sur la table SQL correspondante
     * 
     * @return une instance de JadeAbstractSqlModelDefinition
     */
    public JadeAbstractSqlModelDefinition getSqlModelDefinition(final String className) {
        return (JadeAbstractSqlModelDefinition) mappingContainer.get(className);
    }

    /**
     * Initialise les définitions des classes de modèles complexes déclarées (construction par créations des alias pour
     * les tables SQL).
     * 
     * @param complexModelsNodes une table contenant les Element des classes complexes à initialiser.
     * 
     * @return un instance de JadeComplexModelDefinition contenant la définition du modèle complexe
     * 
     * @throws JadeInitializationException si une erreur d'initialisation survient
     */
    protected JadeSqlComplexModelDefinition handleComplexModel(final String className, final Map complexModelsNodes)
            throws JadeInitializationException {
        // A class name already in the container is returned as it stands, so repeated calls for
        // one complex model build it only once. Simple models, in contrast, are overwritten on
        // every registration.
        if (!mappingContainer.containsKey(className)) {
            if (!Jade.isSilent()) {
                JadeLogger.info(this, " -> Register complex model (" + className + ")");
            }
            // Each complex model gets its own table map, so tables are not shared between complex
            // models.
            Map tablesContainer = new HashMap();
            mappingContainer.put(className, JadeComplexModelMappingProvider.getModelDefinition(className,
                    complexModelsNodes, tablesContainer));
        }
        return (JadeSqlComplexModelDefinition) mappingContainer.get(className);
    }

    /**
     * Traite un élément model-mapping : importe le fichier référencé par l'attribut import, puis parcourt les enfants.
     */
    private void handleModelMapping(Element element, Map simpleModelsNodes, Map complexModelsNodes)
            throws JadeInitializationException {
        if (element == null) {
            return;
        }

        String importFileName = element.getAttribute(JadeModelMappingTagNames.ATT_IMPORT);
        if (!JadeStringUtil.isEmpty(importFileName)) {
            Element currentElement = null;
            try {
                Document newDocument = JadeXmlReader.parseFile(importFileName);
                currentElement = newDocument.getDocumentElement();
            } catch (JadeXmlReaderException e) {
                throw new JadeInitializationException("Unable to import file (" + importFileName + "), reason : "
                        + e.toString(), e);
            }
            // Imports are merged into the same maps before this element's own children are read.
            // Because put replaces an existing entry, a local declaration with the same className
            // overrides the imported one.
            initializeModelsMapping(currentElement, simpleModelsNodes, complexModelsNodes);
        }

        initializeModelsMapping(element, simpleModelsNodes, complexModelsNodes);
    }

    /**
     * Vérifie les propriétés d'un modèle simple et effectue son initialisation.
     * 
     * @param className le nom de la classe du modèle à initialiser
     * @param simpleModelsNodes une table contenant les Element <class>simple-model</class> contenant des informations
     *            sur les tables SQL de la classe à initialiser.
     * 
     * @throws JadeInitializationException si une erreur d'initialisation survient
     */
    private void handleSimpleModel(final String className, final Map simpleModelsNodes)
            throws JadeInitializationException {
        if (!Jade.isSilent()) {
            JadeLogger.info(this, " -> Register simple model (" + className + ")");
        }
        mappingContainer.put(className, JadeSimpleModelMappingProvider.getModelDefinition(className, simpleModelsNodes));
    }

    /**
     * @see brisaren.jade.patterns.JadeAbstractService#initialize(org.w3c.dom.Node)
     */
    @Override
    public synchronized void initialize(final Node node) throws JadeInitializationException {
        // A null node is a no-op, and super.initialize is not called either.
        if (node == null) {
            return;
        }

        // The container is not cleared here, so a second initialize adds entries to the earlier
        // ones or replaces them.
        super.initialize(node);
        Map simpleModelsNodes = new HashMap();
        Map complexModelsNodes = new HashMap();

        // Declarations are collected before anything is registered. A missing className therefore
        // aborts initialize before any model from this call is added, and a duplicate className
        // keeps only the last element read.
        initializeModelsMapping(node, simpleModelsNodes, complexModelsNodes);

        // Initialisation des modèles simples de base
        for (Iterator simplesModelsClassNames = simpleModelsNodes.keySet().iterator(); simplesModelsClassNames
                .hasNext();) {
            handleSimpleModel((String) simplesModelsClassNames.next(), simpleModelsNodes);
        }

        // Enregistrement spécial des models supérieurs
        for (Iterator simplesModelsClassNames = simpleModelsNodes.keySet().iterator(); simplesModelsClassNames
                .hasNext();) {
            // This second pass runs only after every simple model is registered, so the extended
            // model's definition can be found whatever order the HashMap iterates in. Any model
            // that is extended by another gets setMapFullTable(false).
            JadeSqlModelDefinition modelDefinition = (JadeSqlModelDefinition) mappingContainer
                    .get(simplesModelsClassNames.next());
            if (!JadeStringUtil.isEmpty(modelDefinition.getExtendedModel())
                    && mappingContainer.containsKey(modelDefinition.getExtendedModel())) {
                JadeAbstractSqlModelDefinition rootDefinition = (JadeAbstractSqlModelDefinition) mappingContainer
                        .get(modelDefinition.getExtendedModel());
                // Only applied when the extended class is registered and holds a simple
                // definition. Other definitions under that name are left unchanged.
                if (rootDefinition instanceof JadeSqlModelDefinition) {
                    ((JadeSqlModelDefinition) rootDefinition).setMapFullTable(false);
                }
            }
        }

        // Initialisation des modèles complexe
        for (Iterator complexsModelsClassNames = complexModelsNodes.keySet().iterator(); complexsModelsClassNames
                .hasNext();) {
            // Complex models are built last, after all simple definitions and their
            // setMapFullTable flags are in the container.
            handleComplexModel((String) complexsModelsClassNames.next(), complexModelsNodes);
        }
    }

    /**
     * Parcourt les enfants du noeud et collecte les éléments simple-model et complexe-model par nom de classe.
     */
    private void initializeModelsMapping(final Node node, final Map simpleModelsNodes, final Map complexModelsNodes)
            throws JadeInitializationException {
        NodeList childs = node.getChildNodes();
        for (int i = 0; i < childs.getLength(); i++) {
            Node currentNode = childs.item(i);

            // Text, comments and unrecognised tags are skipped without error.
            switch (currentNode.getNodeType()) {
                case Node.ELEMENT_NODE:
                    Element currentElement = (Element) currentNode;
                    if (JadeModelMappingTagNames.TAG_MODEL_MAPPING.equals(currentElement.getNodeName())) {
                        handleModelMapping(currentElement, simpleModelsNodes, complexModelsNodes);
                    } else if (JadeModelMappingTagNames.TAG_SIMPLE_MODEL.equals(currentElement.getNodeName())) {
                        String className = currentElement.getAttribute(JadeModelMappingTagNames.ATT_CLASS_NAME);
                        if (JadeStringUtil.isEmpty(className)) {
                            throw new JadeInitializationException(
                                    "Unable to init a simple node ! The className attribute is not defined and is mandatory!");
                        }
                        simpleModelsNodes.put(className, currentElement);
                    } else if (JadeModelMappingTagNames.TAG_COMPLEX_MODEL.equals(currentElement.getNodeName())) {
                        String className = currentElement.getAttribute(JadeModelMappingTagNames.ATT_CLASS_NAME);
                        if (JadeStringUtil.isEmpty(className)) {
                            throw new JadeInitializationException(
                                    "Unable to init a complex node ! The className attribute is not defined and is mandatory!");
                        }
                        complexModelsNodes.put(className, currentElement);
                    }

                    break;

                default:
                    break;
            }
        }

    }

    /**
     * @see brisaren.jade.patterns.JadeAbstractService#shutdown()
     */
    @Override
    public void shutdown() {
        super.shutdown();
        // The map is replaced rather than cleared, so key sets returned earlier keep the old
        // entries.
        mappingContainer = new TreeMap();
    }

    @Override
    public String toString() {
        return "Brisaren JADE Application Model Mapping";
    }

}

package brisaren.jade.publish.provider.koelliker;

import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.common.Jade;
import brisaren.jade.common.JadeInitializationException;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.pdf.JadePdfKoellikerUtil;
import brisaren.jade.publish.provider.JadePublishResourceOMRAbstract;

import java.util.List;
import java.util.Properties;

import org.w3c.dom.Node;

/**
 * Provider KOELLIKER d'impression JADE.
 *
 * <p>
 * <table border="1">
 * <tr>
 * <td><b>Element</b></td>
 * <td><b>Attributes</b></td>
 * <td><b>Description</b></td>
 * <td><b>Values</b></td>
 * <td><b>Sample</b></td>
 * </tr>
 * <tr>
 * <td>use.parity</td>
 * <td>use.parity</td>
 * <td colspan="2">Flag utilisé pour indiquer si le code de parité doit être ajouté</td>
 * <td>use.parity="false" (default: false)</td>
 * </tr>
 * <tr>
 * <td>use.sequence</td>
 * <td>use.sequence</td>
 * <td colspan="2">Flag utilisé pour indiquer si les codes de sequence doivent être ajoutés</td>
 * <td>use.sequence="false" (default: false)</td>
 * </tr>
 * </table>
 * </p>
 */
public final class JadePublishResourceImpl extends JadePublishResourceOMRAbstract {
    /** Flag d'utilisation du code de parité. */
    private static final String USE_PARITY = "use.parity";
    /** Flag d'utilisation du code de séquence. */
    private static final String USE_SEQUENCE = "use.sequence";

    /** Utilisation du code de parité. */
    private boolean useParity = false;

    /** Utilisation du code de séquence. */
    private boolean useSequence = false;

    /**
     * Constructor for JadePublishResourceImpl.
     *
     * @param resourceName
     *            Nom de la resource associée
     */
    public JadePublishResourceImpl(String resourceName) {
        super(resourceName);
    }

    /**
     * Méthode de création de la clef.
     *
     * @param filename
     *            Nom de fichier (fichier existant durant tout le traitement, il est mis à jour en cas d'ajout d'un Code
     *            OMR)
     * @param breaks
     *            Cassures des enveloppes
     * @param duplex
     *            Mode recto-verso
     * @param landscapeRotation
     *            Rotation à 180° des pages paysage
     *
     * @exception Exception
     *                Toutes les exceptions possibles et imaginables!
     */
    @Override
    protected void _addCode(String filename, boolean[] breaks, boolean duplex, boolean landscapeRotation)
            throws Exception {
        // Argument order is sequence, then parity, which is the reverse of the field declarations.
        // Swapping them would silently exchange the two flags.
        JadePdfKoellikerUtil.addCode(filename, breaks, duplex, landscapeRotation, isUseSequence(), isUseParity());
    }

    /**
     * Initialisation de la resource.
     *
     * @param properties
     *            Propriétés globales à l'ensemble de la configuration (à lier ou reprendre si besoin)
     * @param extendedProperties
     *            Propriétés propres au provider
     *
     * @exception JadeInitializationException
     *                En cas de problèmes particuliers
     */
    @Override
    protected void initialize(Properties properties, List<Node> extendedProperties) throws JadeInitializationException {
        // The base initialization runs first, and the two flags are added afterwards.
        super.initialize(properties, extendedProperties);
        // Both flags come from the global properties, not from extendedProperties. When a property
        // is absent, the false default passed to parseBoolean applies.
        setUseParity(JadeStringUtil.parseBoolean(properties.getProperty(USE_PARITY), false));
        // Logging is suppressed in silent mode. The flag values themselves are set regardless.
        if (!Jade.isSilent()) {
            JadeLogger.info(this, "      - " + USE_PARITY + " = " + isUseParity());
        }

        setUseSequence(JadeStringUtil.parseBoolean(properties.getProperty(USE_SEQUENCE), false));
        if (!Jade.isSilent()) {
            JadeLogger.info(this, "      - " + USE_SEQUENCE + " = " + isUseSequence());
        }
    }

    /**
     * Indique si le code de parité doit être utilisé.
     *
     * @return Valeur True or false
     */
    public boolean isUseParity() {
        return useParity;
    }

    /**
     * Indique si le code de sequence doit être utilisé.
     *
     * @return Valeur True or false
     *
     */
    public boolean isUseSequence() {
        return useSequence;
    }

    /**
     * Spécification si une parité doit être ajoutée ou non.
     *
     * @param useParity
     *            La nouvelle valeur de l'attribut
     */
    private void setUseParity(boolean useParity) {
        this.useParity = useParity;
    }

    /**
     * Spécification si la séquence doit être ajoutée ou non.
     *
     * @param useSequence
     *            La nouvelle valeur de l'attribut
     */
    private void setUseSequence(boolean useSequence) {
        this.useSequence = useSequence;
    }
}

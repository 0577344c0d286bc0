package brisaren.jade.publish.provider.kern;

import brisaren.jade.pdf.JadePdfKernUtil;
import brisaren.jade.publish.provider.JadePublishResourceOMRAbstract;

/**
 * Provider KERN d'impression JADE.
 */
public final class JadePublishResourceImpl extends JadePublishResourceOMRAbstract {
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
        // All OMR marking is delegated to JadePdfKernUtil. Per the parameter doc, the file named
        // by filename is updated in place.
        JadePdfKernUtil.addCode(filename, breaks, duplex, landscapeRotation);
    }
}

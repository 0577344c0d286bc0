package brisaren.jade.publish.provider.neopost;

import brisaren.jade.pdf.JadePdfNeopostUtil;
import brisaren.jade.publish.provider.JadePublishResourceOMRAbstract;

/**
 * Ajoute un code barre pour les envois postaux "en plis multiples".
 * Les lettres qui constituent un envois multiple seront separees par le code barre.
 * 
 */
public final class JadePublishResourceImpl extends JadePublishResourceOMRAbstract {

    /**
     * Constructeur pour JadePublishResourceImpl.
     * 
     * @param resourceName name of my resource
     */
    public JadePublishResourceImpl(String resourceName) {
        super(resourceName);
    }

    /**
     * @see brisaren.jade.publish.provider.JadePublishResourceOMRAbstract#_addCode(java.lang.String, boolean[], boolean, boolean)
     */
    @Override
    protected void _addCode(String filename, boolean[] breaks, boolean duplex, boolean landscapeRotation)
            throws Exception {
        // The file name, breaks, duplex flag and rotation flag are passed on unchanged; the code
        // is written by JadePdfNeopostUtil.
        JadePdfNeopostUtil.addCode(filename, breaks, duplex, landscapeRotation);
    }
}

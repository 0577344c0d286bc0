package brisaren.jade.publish.provider.pitney;

import brisaren.jade.pdf.JadePdfPitneyUtil;
import brisaren.jade.publish.provider.JadePublishResourceOMRAbstract;

/**
 * This resource creates a pdf document with specific bar codes on each page to be printed with OMR facilities. <br/>
 * The added bar codes can be modified using some document information and settings from the JadePublishDocumentInfo
 * handled. <br/>
 * JadePdfPitneyUtil can be used directly to make standalone treatements.
 * 
 */
public final class JadePublishResourceImpl extends JadePublishResourceOMRAbstract {

    /**
     * Constructor <br/>
     * 
     * @see JadePublishResourceOMRAbstract#JadePublishResourceOMRAbstract(String)
     */
    public JadePublishResourceImpl(String resourceName) {
        // The resource name is handed unchanged to the OMR base class.
        super(resourceName);
    }

    /**
     * Creates bar codes on each page of <code>filename</code> using setting from <code>breaks</code> and option for
     * other PDF properties (duplex, landscape mode) effect.<br/>
     * 
     * @see brisaren.jade.publish.provider.JadePublishResourceOMRAbstract#_addCode(java.lang.String, boolean[], boolean,
     *      boolean)
     * @see JadePdfPitneyUtil#addCode(String, boolean[], boolean, boolean)
     */
    @Override
    protected void _addCode(String filename, boolean[] breaks, boolean duplex, boolean landscapeRotation)
            throws Exception {
        // All bar code work happens in JadePdfPitneyUtil. The file named by filename is processed
        // with the same page breaks, duplex and landscape flags the base class passes in.
        JadePdfPitneyUtil.addCode(filename, breaks, duplex, landscapeRotation);
    }

}

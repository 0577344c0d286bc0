package brisaren.jade.publish.provider.print;

import brisaren.jade.publish.document.JadePublishDocumentInfo;

import java.util.Properties;

/**
 * <pre>
 *  This resource point directly prints the published file (PostScript printing).
 * </pre>
 * 
 */
public final class JadePublishResourceImpl extends brisaren.jade.publish.provider.direct.JadePublishResourceImpl {

    /**
     * The property name to use to specify the printer to use for printing.<br/>
     * 
     */
    public static final String PRINTER_NAME = "printer.name";

    /**
     * Constructor.<br/>
     * Automatically calls
     * {@link brisaren.jade.publish.provider.direct.JadePublishResourceImpl#JadePublishResourceImpl(java.lang.String)}
     * 
     * @param resourceName
     *            The name of this resource as defined in the enclosing XML definition file elsewhere.
     */
    public JadePublishResourceImpl(String resourceName) {
        // The resource name is passed unchanged to the direct publishing resource.
        super(resourceName);
    }

    /**
     * Send information to the parent class using a PostScript type.<br/>
     * Automatically sets the property <code>ps.printer.name</code> to the value provided via {@link #PRINTER_NAME} in
     * the <code>properties</code>.
     * 
     * @see brisaren.jade.publish.provider.direct.JadePublishResourceImpl#publish(brisaren.jade.publish.document.JadePublishDocumentInfo,
     *      java.util.Properties)
     */
    @Override
    public void publish(JadePublishDocumentInfo docInfo, Properties properties) throws Exception {
        // The caller's properties object is modified: printer.name is copied to ps.printer.name.
        // Properties rejects null values, so a missing printer.name throws NullPointerException
        // here.
        properties.setProperty("ps.printer.name", properties.getProperty(PRINTER_NAME));
        // This must come after the copy above, because the parent reads ps.printer.name from the
        // same properties.
        super.publish(docInfo, properties);
    }
}

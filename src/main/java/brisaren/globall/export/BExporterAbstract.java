/*
 * Gives every exporter its own fully qualified class name as name.
 */
package brisaren.globall.export;

public abstract class BExporterAbstract implements BIExporter {

    @Override
    public final String getName() {
        return this.getClass().getName();
    }

}

package net.sf.jasperreports.engine;

/**
 * Stand-in: a JasperReports data source that can be cloned. The project was built against a modified JasperReports
 * that held this type; no published version has it.
 */
public interface JRCloneableDataSource extends JRDataSource, Cloneable {

    public Object clone() throws CloneNotSupportedException;
}

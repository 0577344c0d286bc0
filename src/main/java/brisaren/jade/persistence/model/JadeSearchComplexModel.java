/*
 * Adds nothing to JadeAbstractSearchModel; subclasses still implement whichModelClass themselves.
 */
package brisaren.jade.persistence.model;

public abstract class JadeSearchComplexModel extends JadeAbstractSearchModel {
}

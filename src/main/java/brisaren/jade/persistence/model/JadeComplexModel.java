/*
 * Adds nothing to JadeAbstractModel; subclasses still implement the id and spy accessors.
 */
package brisaren.jade.persistence.model;

public abstract class JadeComplexModel extends JadeAbstractModel {
}

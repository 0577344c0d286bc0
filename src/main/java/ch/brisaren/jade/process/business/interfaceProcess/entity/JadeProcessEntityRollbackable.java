/*
 * Declares one rollBack() callback with no arguments and no result.
 */
package ch.brisaren.jade.process.business.interfaceProcess.entity;

public interface JadeProcessEntityRollbackable {

    void rollBack();
}

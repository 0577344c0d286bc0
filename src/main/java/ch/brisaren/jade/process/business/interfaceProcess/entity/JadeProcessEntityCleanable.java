/*
 * Declares one clean() callback taking no arguments and returning nothing.
 */
package ch.brisaren.jade.process.business.interfaceProcess.entity;

public interface JadeProcessEntityCleanable {

    void clean();
}

/*
 * Marker interface with no methods; implementing it only tags a type.
 */
package ch.brisaren.jade.process.business.interfaceProcess.step;

public interface JadeProcessStepAbortable {

}

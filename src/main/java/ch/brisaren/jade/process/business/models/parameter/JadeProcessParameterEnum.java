/*
 * Lists the known process parameter names; NB_THREAD is the only constant.
 */
package ch.brisaren.jade.process.business.models.parameter;

public enum JadeProcessParameterEnum {
    NB_THREAD;
}

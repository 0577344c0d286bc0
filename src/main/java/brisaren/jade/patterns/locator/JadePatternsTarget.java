/*
 * Marker interface with no methods; implementing it adds no behaviour.
 */
package brisaren.jade.patterns.locator;

public interface JadePatternsTarget {
}

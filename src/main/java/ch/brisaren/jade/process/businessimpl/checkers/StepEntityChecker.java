/*
 * Declares StepEntityChecker, which has no members and no behaviour.
 */
package ch.brisaren.jade.process.businessimpl.checkers;

public class StepEntityChecker {

}

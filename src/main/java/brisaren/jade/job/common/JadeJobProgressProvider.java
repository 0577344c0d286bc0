/*
 * Accessors through which a job reports its progress figures, counter, scale and description.
 */
package brisaren.jade.job.common;

public interface JadeJobProgressProvider {

	int getProgress();

	long getProgressCounter();

	String getProgressDescription();

	long getProgressScaleValue();

}

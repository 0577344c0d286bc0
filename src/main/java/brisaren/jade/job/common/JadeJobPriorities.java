/*
 * Job priority constants spanning 1 to 9, where the default and the average are both 5.
 */
package brisaren.jade.job.common;

public final class JadeJobPriorities {

	public static final int DEFAULT_PRIORITY = 5;
	public static final int MIN_PRIORITY = 1;
	public static final int MAX_PRIORITY = 9;
	public static final int AVG_PRIORITY = 5;

	private JadeJobPriorities() {
	}

}

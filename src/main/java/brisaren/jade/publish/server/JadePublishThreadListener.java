/*
 * Callbacks JadePublishExecutionThread invokes around each job: at start, after normal completion,
 * and when the job or a callback throws.
 */
package brisaren.jade.publish.server;

public interface JadePublishThreadListener {
	public void onEndRunnable(JadePublishExecutionThread thread)
			throws Exception;

	public void onRunnableError(JadePublishExecutionThread thread,
			Throwable exception) throws Exception;

	public void onStartRunnable(JadePublishExecutionThread thread)
			throws Exception;
}

package brisaren.jade.context;

import java.util.HashMap;
import java.util.Map;

/**
 * Cette classe contient les contexts en cours d'utilisation et leur thread associ?.
 * <p>
 * Cette classe est un singleton.
 * <p>
 * Cette classe d?finit une map qui contient comme cl? le toString() du thread et
 * comme objet le context associ?. Les acc?s ? la map sont synchronis?s.
 */
public final class JadeThreadContextPool {
	/**
	 * Created eagerly when the class loads; one pool serves every thread.
	 */
	private static JadeThreadContextPool singleton = new JadeThreadContextPool();
	/**
	 * Retourne le singleton actuel.
	 */
	public static JadeThreadContextPool getInstance() {
		return JadeThreadContextPool.singleton;
	}
	private Object lock = new Object();
	/**
	 * Keyed by Thread.toString(), which combines name, priority and group, so two live threads
	 * with the same three values share one entry.
	 */
	private Map threads = new HashMap();
	/**
	 * D?fini le constructeur de cette classe.
	 */
	private JadeThreadContextPool() {
		super();
	}
	/**
	 * Getter qui retourne le contexte pour le thread demand?.
	 * @return le contexte associ? au thread ou null s'il n'y en a pas
	 * @param toQuery le thread
	 */
	public JadeThreadContext contextFor(Thread toQuery) {
		if (toQuery == null) {
			return null;
		}
		// HashMap is not thread-safe, so every read and write goes through lock.
		synchronized (lock) {
			return (JadeThreadContext)getThreads().get(toQuery.toString());
		}
	}
	/**
	 * Getter qui retourne le contexte du thread courant
	 * @return le contexte du thread courant, ou null s'il n'existe pas
	 */
	public JadeThreadContext currentContext() {
		return contextFor(Thread.currentThread());
	}

	/**
	 * Getter qui retourne la table des threads utilis?s.
	 * @return les threads utilis?s avec leur contexte
	 */
	private Map getThreads() {
		return threads;
	}
	/**
	 * Retire le context associ? ? un thread.
	 * @return le contexte associ? au thread, ou null s'il n'y en a pas
	 * @param toRemove le thread dont on veut retirer le contexte
	 */
	public JadeThreadContext removeContext(Thread toRemove) {
		if (toRemove == null) {
			return null;
		}
		synchronized (lock) {
			if (getThreads().containsKey(toRemove.toString())) {
				return (JadeThreadContext) getThreads().remove(toRemove.toString());
			} else {
				return null;
			}
		}
	}
	/**
	 * Retire le context associ? au thread en cours d'utilisation.
	 * @return le contexte associ? au thread ou null s'il n'y en a pas
	 */
	public JadeThreadContext removeCurrentContext() {
		return removeContext(Thread.currentThread());
	}
	/**
	 * Stocke un contexte pour le thread sp?cifi?.
	 * @param toStore le thread
	 * @param value le contexte associ?
	 */
	public void storeContext(Thread toStore, JadeThreadContext value) {
		// A null value is ignored here; use removeContext to unbind a thread.
		if ((toStore == null) || (value == null)) {
			return;
		}
		synchronized (lock) {
			if (getThreads().containsKey(toStore.toString())) {
				getThreads().remove(toStore);
			}
			// put replaces any context already stored under this thread's key.
			getThreads().put(toStore.toString(), value);
		}
	}
	/**
	 * Stocke un contexte pour le thread courant.
	 * @param value le contexte associ?
	 */
	public void storeCurrentContext(JadeThreadContext value) {
		storeContext(Thread.currentThread(), value);
	}
}

package brisaren.jade.context;

import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.common.Jade;
import brisaren.jade.common.JadeCodingUtil;
import brisaren.jade.jdbc.JadeJdbcDriverManager;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.log.business.JadeBusinessLogSession;
import brisaren.jade.log.business.JadeBusinessLogger;
import brisaren.jade.persistence.JadePersistenceListener;

import java.sql.SQLException;

/**
 * Cette classe s'occupe de r?activer un contexte pour le thread courant et, le cas ?ch?ant, va r?cup?rer une r?f?rence sur une connection JDBC si n?cessaire.<br>
 * Cela permet d'avoir un contexte persistant malgr? le fonctionnement des JVM et du pooling de threads pour le serveur d'applications.
 */
public final class JadeThreadActivator {
	/**
	 * Shared by every thread; it only decides whether the info traces below are written.
	 */
	private static boolean verbose = false;
	static {
		// Runs Jade.getInstance() once when this class loads, before any method here can be
		// called; startUsingJdbcContext later reads the default JDBC URL from it.
		Jade.getInstance();
	}

	/**
	 * Indique si les messages de debug sont affich?s.
	 * @return true si les messages sont affich?s
	 */
	public static boolean isVerbose() {
		return verbose;
	}

	/**
	 * Cette m?thode effectue le commit ou le rollback de la connection JDBC du contexte courant puis ferme
	 * cette connection, mais ne lib?re pas le contexte du thread courant.
	 * 
	 * Cette m?thode invalide la connection JDBC du contexte (mais aucune autre information)
	 *
	 * @param caller Object l'objet qui demande la lib?ration du contexte du thread
	 * @return le contexte lib?r?, ou null si le caller n'est pas le owner ou s'il n'y a pas de contexte courant.
	 * @see brisaren.jade.context.JadeThreadActivator#startUsingContext(Object, JadeContext)
	 * @see brisaren.jade.context.JadeThreadActivator#startUsingJdbcContext(Object, JadeContext)
	 * @see brisaren.jade.context.JadeThreadActivator#stopUsingContext(Object)
	 */
	public static JadeContext prepareStopUsingContext(Object caller) {
		// Ends the transaction and closes the connection, but leaves the thread context bound and
		// owned, so stopUsingContext can still unbind it afterwards.
		if (JadeThreadActivator.isVerbose()) {
			JadeLogger.info(
				JadeThreadActivator.class,
				"asked to prepare stop using context allocated by: " + caller);
		}
		JadeThreadContext context = JadeThread.currentContext();
		if (context != null) {
			// teste si le user est le owner
			if (JadeThreadActivator.isVerbose()) {
				JadeLogger.info(
					JadeThreadActivator.class,
					"current context found: " + context.getUUID());
			}
			if (JadeThreadActivator.isVerbose()) {
				JadeLogger.info(
					JadeThreadActivator.class,
					"owner of current context is: " + context.getTemporaryOwner());
			}
			// Ownership is object identity, not equals(); a caller that passed null to
			// startUsingContext matches here when it also passes null.
			if (context.getTemporaryOwner() == caller) {
				if (JadeThreadActivator.isVerbose()) {
					JadeLogger.info(JadeThreadActivator.class, "caller is the owner of the current context");
				}
				// commit ou rollback la transaction et ferme le connection
				try {
					// Without an open connection there is nothing to end and only the reference is
					// cleared below. Otherwise, a business log session whose highest level is
					// above 2 makes this a rollback; any lower level commits.
					if ((context.getJdbcConnection() != null)
						&& (!context.getJdbcConnection().isClosed())) {
						// test si le context a ?t? marqu? comme erron?
						if (JadeThread.currentLogSession().getMaxLevel() > 2) {
							if (JadeThreadActivator.isVerbose()) {
								JadeLogger.info(JadeThreadActivator.class, "performing JDBC rollback");
							}
							context.getJdbcConnection().rollback();
							// The persistence listener hears the outcome only after the database
							// call succeeded; if commit or rollback throws, it is not notified.
							JadePersistenceListener.rollbackContextListening();
						}
						else {
							if (JadeThreadActivator.isVerbose()) {
								JadeLogger.info(JadeThreadActivator.class, "performing JDBC commit");
							}
							context.getJdbcConnection().commit();
							JadePersistenceListener.commitContextListening();
						}

						// ferme la connection
						try {
							// Stopping the listener and closing share one guard: an error in
							// either is logged and swallowed, and if stopping the listener throws,
							// the close is not attempted.
							JadePersistenceListener.stopContextListening();
							context.getJdbcConnection().close();
						} catch (Exception e) {
							JadeCodingUtil.catchException(JadeThreadActivator.class, "stopUsingContext()", e);
						}

						if (JadeThreadActivator.isVerbose()) {
							JadeLogger.info(JadeThreadActivator.class, "JDBC connection released");
						}
					}
					else {
						if (JadeThreadActivator.isVerbose()) {
							JadeLogger.info(JadeThreadActivator.class, "no JDBC connection or connection is closed");
						}
					}
				} catch (SQLException e) {
					// An SQLException from isClosed, commit or rollback is recorded as an error in
					// this thread's business log session instead of being thrown; the connection
					// is then closed here.
					JadeThread.currentLogSession().error(
						JadeThreadActivator.class.getName() + ".prepareStopUsingContect()",
						"JadeThread.DATABASE_ERROR",
						new String[] { e.toString()});
					try {
						context.getJdbcConnection().close();
					} catch (Exception closeException) {
						JadeCodingUtil.catchException(JadeThreadActivator.class, "stopUsingContext()", closeException);
					}
				}
				// invalide la connection dans le context
				context.setJdbcConnection(null);
				// The connection reference was cleared just above whether or not an SQLException
				// occurred. The returned JadeContext is still bound to the thread.
				return context.getContext();
			}
			else {
				if (JadeThreadActivator.isVerbose()) {
					JadeLogger.info(JadeThreadActivator.class, "caller is not owner of current context");
				}
			}
		}
		else {
			if (JadeThreadActivator.isVerbose()) {
				JadeLogger.info(JadeThreadActivator.class, "no current context");
			}
		}
		// Null means nothing was done: there is no bound context, or caller is not its owner.
		return null;
	}

	/**
	 * R?cup?re le contexte pr?c?demment sauv?, s'il y en a un.
	 * Active le contexte pour le thread courant, appelle startUsingContext() avec le contexte trouv?
	 * 
	 * Change le owner du contexte pour l'objet qui demande
	 * Si le contexte courant existe d?j?, rien n'est fait
	 *
	 * @param caller l'objet demandeur (ne seras valable que pour lui-m?me)
	 * @param uuid le uuid du contexte ? r?activer pour le thread courant
	 * @return le contexte r?activ?, ou null si le contexte du thread courant ?tait d?j? cr?? ou si le contexte sauvegard? n'existe pas
	 * @see JadeContextStore#contextFor(String)
	 * @see JadeThreadActivator#startUsingContext(Object, JadeContext)
	 */
	public static JadeContext restoreContext(Object caller, String uuid) {
		if (JadeThreadActivator.isVerbose()) {
			JadeLogger.info(JadeThreadActivator.class, "asked to restore context by: " + caller);
		}
		JadeThreadContext current = JadeThread.currentContext();
		// A thread that already has a context keeps it; the stored one is not loaded and null is
		// returned.
		if (current == null) {
			if (JadeThreadActivator.isVerbose()) {
				JadeLogger.info(JadeThreadActivator.class, "no current context found, restoring context: " + uuid);
			}
			JadeContext context = JadeContextStore.getInstance().contextFor(uuid);
			// Restoring opens no JDBC connection, because startUsingContext is called without a
			// URL. startUsingContext already makes caller the owner, and setTemporaryOwner below
			// cannot replace an owner once one is set.
			if (context != null) {
				if (JadeThreadActivator.isVerbose()) {
					JadeLogger.info(JadeThreadActivator.class, "saved context found: " + context.getUUID());
				}
				// active le contexte
				JadeThreadActivator.startUsingContext(caller, context);
				if (JadeThreadActivator.isVerbose()) {
					JadeLogger.info(
						JadeThreadActivator.class,
						"started using context: " + context.getUUID());
				}
				// sp?cifie le owner du contexte
				JadeThread.currentContext().setTemporaryOwner(caller);
				if (JadeThreadActivator.isVerbose()) {
					JadeLogger.info(JadeThreadActivator.class, "context owner set to: " + caller);
				}
				// Returns the object the store gave back, now wrapped and bound to this thread.
				return context;
			}
			else {
				if (JadeThreadActivator.isVerbose()) {
					JadeLogger.info(JadeThreadActivator.class, "saved context not found: " + uuid);
				}
			}
		}
		else {
			if (JadeThreadActivator.isVerbose()) {
				JadeLogger.info(JadeThreadActivator.class, "current context found, context not restored");
			}
		}
		return null;
	}
	/**
	 * Cette m?thode sauvegarde le contexte pr?c?demment acquis et ferme les sources ? celui-ci.
	 * Si l'objet qui demande la sauvegarde n'est pas le owner du contexte (ou s'il n'y a pas de contexte de li? au thread courant)
	 * la m?thode ne fais rien
	 * Sinon, la m?thode va sauvegarder le contexte puis fermer la connection JDBC.
	 *
	 * @param caller l'objet qui demande la sauvegarde
	 * @param context le contexte ? sauvegarder
	 * @return le UUID du contexte sauvegard?, ou null si la sauvegarde ne se fait pas
	 */
	public static String saveContext(Object caller, JadeContext context) {
		if (JadeThreadActivator.isVerbose()) {
			JadeLogger.info(JadeThreadActivator.class, "asked to save context by: " + caller);
		}
		if (context != null) {
			if (JadeThreadActivator.isVerbose()) {
				JadeLogger.info(JadeThreadActivator.class, "context is: " + context.getUUID());
			}

			JadeThreadContext threadContext = JadeThread.currentContext();
			// The given context must be the very instance bound to this thread. With no bound
			// context this test passes, but the final else below only logs and returns null, so
			// nothing is stored.
			if ((threadContext == null) || (threadContext.getContext() == context)) {
				if (JadeThreadActivator.isVerbose()) {
					if (threadContext == null) {
						JadeLogger.info(
							JadeThreadActivator.class,
							"no current context, context can be saved: " + context.getUUID());
					}
					else {
						JadeLogger.info(
							JadeThreadActivator.class,
							"context is current context, context can be saved: " + context.getUUID());
					}
				}
				if (threadContext != null) {
					if (JadeThreadActivator.isVerbose()) {
						JadeLogger.info(
							JadeThreadActivator.class,
							"owner of context is: " + threadContext.getTemporaryOwner());
					}
					// Only the owner may save; anyone else gets null and the context stays bound.
					if (threadContext.getTemporaryOwner() == caller) {
						if (JadeThreadActivator.isVerbose()) {
							JadeLogger.info(JadeThreadActivator.class, "caller is owner of context");
						}
						// The context is stored before the wrapper is unbound and its connection
						// closed.
						JadeContextStore.getInstance().storeContext(context);
						if (JadeThreadActivator.isVerbose()) {
							JadeLogger.info(
								JadeThreadActivator.class,
								"context stored: " + context.getUUID());
						}
						// The owner is cleared before the wrapper leaves the pool, so the detached
						// wrapper matches no caller.
						threadContext.setTemporaryOwner(null);
						if (JadeThreadActivator.isVerbose()) {
							JadeLogger.info(
								JadeThreadActivator.class,
								"context temporary owner set to: " + threadContext.getTemporaryOwner());
						}
						// lib?re le context du thread
						JadeThreadContext removedContext =
							JadeThreadContextPool.getInstance().removeCurrentContext();
						if (JadeThreadActivator.isVerbose()) {
							JadeLogger.info(
								JadeThreadActivator.class,
								"context removed from used contexts: " + removedContext.getUUID());
						}

						// si n?cessaire, ferme la connection JDBC
						if (threadContext.getJdbcConnection() != null) {
							// Unlike prepareStopUsingContext, the connection is closed here
							// without commit or rollback, and JDBC leaves pending work to the
							// driver. Close errors are only logged as warnings. The business log
							// session is not removed here.
							try {
								if (!threadContext.getJdbcConnection().isClosed()) {
									threadContext.getJdbcConnection().close();
								}
							} catch (Exception e) {
								JadeLogger.warn(
									JadeThreadActivator.class,
									"Error when closing JDBC connection: " + e.toString());
							}
							// The reference is dropped even when close failed.
							threadContext.setJdbcConnection(null);
						}
						if (JadeThreadActivator.isVerbose()) {
							JadeLogger.info(
								JadeThreadActivator.class,
								"JDBC connection closed for: " + removedContext.getUUID());
						}
						// Pass this UUID to restoreContext to bind the context again.
						return context.getUUID();
					}
					else {
						if (JadeThreadActivator.isVerbose()) {
							JadeLogger.info(
								JadeThreadActivator.class,
								"caller is not owner of context: " + threadContext.getUUID());
						}
					}
				}
				else {
					// Logged whether or not verbose is on.
					JadeLogger.info(JadeThreadActivator.class, "no current context");
				}
			}
			else {
				if (JadeThreadActivator.isVerbose()) {
					JadeLogger.info(
						JadeThreadActivator.class,
						"caller is not owner of current context, context cannot be saved: "
							+ context.getUUID());
				}
			}
		}
		else {
			if (JadeThreadActivator.isVerbose()) {
				JadeLogger.info(JadeThreadActivator.class, "no context");
			}
		}
		return null;
	}
	/**
	 * Active/d?sactive les messages de debug.
	 * @param newVerbose true si les messages sont affich?s
	 */
	public static void setVerbose(boolean newVerbose) {
		verbose = newVerbose;
	}
	/**
	 * Provoque la cr?ation du contexte, et lie ce contexte au thread courant pour l'objet qui fais la demande.
	 * Si un contexte existe d?j? pour le thread courant, rien ne se passe.
	 * Aucune connection JDBC n'est demand?e.
	 * Apr?s ceci, l'objet demandeur sera le seul valable pour appeller la m?thode stopUsingContext().
	 *
	 * @param caller objet qui demande l'activation du contexte (seras le seul valable)
	 * @param context le contexte ? activer pour le thread courant
	 */
	public static void startUsingContext(Object caller, JadeContext context) {
		try {
			// With a null URL no connection is requested, so the SQLException is treated as
			// unreachable and reported through assertNotAccessible.
			JadeThreadActivator.startUsingContext(caller, context, null);
		} catch (SQLException e) {
			JadeCodingUtil.assertNotAccessible(JadeThreadActivator.class, "startUsingContext()", e.toString());
		}
	}

	/**
	 * Provoque la cr?ation du contexte, et lie ce contexte au thread courant pour l'objet qui fais la demande.
	 * Si un contexte existe d?j? pour le thread courant, rien ne se passe.
	 * Si la JdbcUrl est sp?cifi?e, le connection JDBC est activ?e et le contexte de persistence est cr??.
	 * Apr?s ceci, l'objet demandeur sera le seul valable pour appeller la m?thode stopUsingContext().
	 *
	 * @param caller l'objet demandeur (seras le seul valable)
	 * @param context le contexte ? utiliser pour le thread courant
	 * @param jdbcUrl l'url JDBC ou null si aucune connection explicite n'est demand?e
	 */
	public static void startUsingContext(Object caller, JadeContext context, String jdbcUrl)
		throws SQLException {
		if (JadeThreadActivator.isVerbose()) {
			JadeLogger.info(JadeThreadActivator.class, "asked to start using context by: " + caller);
		}
		if (context != null) {
			// An already bound context is left as it is, whatever its owner. This caller then does
			// not own it, so its prepareStopUsingContext, saveContext and stopUsingContext calls
			// do nothing.
			if (JadeThread.currentContext() == null) {
				if (JadeThreadActivator.isVerbose()) {
					JadeLogger.info(JadeThreadActivator.class, "no current context");
				}
				// The constructor casts to JadeContextImplementation, so any other JadeContext
				// implementation fails here with ClassCastException. The wrapper holds the
				// caller's object, not a copy.
				JadeThreadContext threadContext = new JadeThreadContext(context);

				// r?initialise le log si la session n'existe plus
				if (threadContext.getBusinessLogSessionUUID() != null) {
					JadeBusinessLogSession session =
						JadeBusinessLogger.getInstance().getLogAdapter().getLogSession(
							threadContext.getBusinessLogSessionUUID());
					if (session == null) {
						// d?truit la session du log
						JadeBusinessLogger.getInstance().getLogAdapter().removeLogSession(
							threadContext.getBusinessLogSessionUUID());
						// invalide le ID de la session du log
						threadContext.setBusinessLogSessionUUID(null);
						if (JadeThreadActivator.isVerbose()) {
							JadeLogger.info(JadeThreadActivator.class, "log session created");
						}
					}
					else {
						if (JadeThreadActivator.isVerbose()) {
							JadeLogger.info(JadeThreadActivator.class, "log session not created");
						}
					}
				}

				// cr?e le connection JDBC si une url est sp?cifi?e
				if (!JadeStringUtil.isBlank(jdbcUrl)) {
					// The connection is opened before the wrapper is bound. If getConnection
					// throws, the exception propagates and the thread stays without a context.
					// Setting it also sets the context's jdbc flag.
					threadContext.setJdbcConnection(
						JadeJdbcDriverManager.getInstance().getConnection(jdbcUrl));
					// Listening is keyed by the context UUID and starts only when a connection was
					// opened; prepareStopUsingContext ends it.
					JadePersistenceListener.startContextListening(threadContext.getUUID());
					if (JadeThreadActivator.isVerbose()) {
						JadeLogger.info(
							JadeThreadActivator.class,
							"current context JDBC url is: " + jdbcUrl);
					}
					if (JadeThreadActivator.isVerbose()) {
						JadeLogger.info(
							JadeThreadActivator.class,
							"current context JDBC connection is: " + threadContext.getJdbcConnection());
					}
				}

				// sp?cifie le nouveau ID pour la session du log
				if (threadContext.getBusinessLogSessionUUID() == null) {
					// r?attribut une session logger
					threadContext.setBusinessLogSessionUUID(
						JadeBusinessLogger.getInstance().getLogAdapter().createLogSession().getUUID());
					if (JadeThreadActivator.isVerbose()) {
						JadeLogger.info(
							JadeThreadActivator.class,
							"current context business log UUID is: "
								+ threadContext.getBusinessLogSessionUUID());
					}
				}

				// sp?cifie le owner du contexte
				threadContext.setTemporaryOwner(caller);
				// The new wrapper has no owner yet, so caller is always accepted. A null caller
				// leaves it ownerless, and then only calls that pass null match.
				if (JadeThreadActivator.isVerbose()) {
					JadeLogger.info(
						JadeThreadActivator.class,
						"current context owner set to: " + caller);
				}

				// stocke le contexte pour le thread courant
				JadeThreadContextPool.getInstance().storeCurrentContext(threadContext);
				// Binding to the thread is the last step, so any failure above leaves the thread
				// unbound.
				if (JadeThreadActivator.isVerbose()) {
					JadeLogger.info(
						JadeThreadActivator.class,
						"current context stored in used contexts: " + threadContext.getUUID());
				}
			}
			else {
				if (JadeThreadActivator.isVerbose()) {
					JadeLogger.info(
						JadeThreadActivator.class,
						"current context already exists: " + JadeThread.currentContext().getUUID());
				}
			}
		}
		else {
			if (JadeThreadActivator.isVerbose()) {
				JadeLogger.info(JadeThreadActivator.class, "no context");
			}
		}
	}
	/**
	 * Cette m?thode cr?e le contexte avec cr?ation d'une connection JDBC sur l'url JDBC par d?faut.
	 * 
	 * Appelle simplement la m?thode JadeThreadActivator.startUsingContext(caller, context, jdbcUrl)
	 * o? jdbcUrl est donn?e par Jade.getInstance().getDefaultJdbcUrl().
	 *
	 * @param caller l'objet demandeur (seras le seul valable)
	 * @param context le contexte ? utiliser pour le thread courant
	 * @see JadeThreadActivator#startUsingContext(Object, JadeContext, String)
	 */
	public static void startUsingJdbcContext(Object caller, JadeContext context) throws SQLException {
		// Passes the default URL unchecked; a blank one opens no connection, because of the
		// isBlank test in the three-argument method.
		JadeThreadActivator.startUsingContext(
			caller,
			context,
			Jade.getInstance().getDefaultJdbcUrl());
	}
	/**
	 * Cette m?thode doit ?tre appell?e pour lib?rer le context du thread courant et fermer les connections
	 * apr?s le traitement.
	 * Le contexte doit avoir ?t? activ? par la m?thode startUsingContext par le m?me 'caller'.
	 * Si un contexte existe avec la connection JDBC, appelle JadeThreadActivator.prepareStopUsingContext(caller).
	 * Supprime le context du pool de context du thread courant
	 *
	 * @param caller l'objet demandeur (seul valable)
	 * @return le context ferm?, ou null si 
	 * 		- aucun contexte n'?tait charg?
	 * 		- l'objet caller n'est pas le owner du contexte courant
	 * @see JadeThreadActivator#prepareStopUsingContext(Object)
	 */
	public static JadeContext stopUsingContext(Object caller) {
		if (JadeThreadActivator.isVerbose()) {
			JadeLogger.info(
				JadeThreadActivator.class,
				"asked to stop using context allocated by: " + caller);
		}
		JadeThreadContext context = JadeThread.currentContext();
		if (context != null) {
			// v?rifie si le caller est le owner du contexte courant
			if (JadeThreadActivator.isVerbose()) {
				JadeLogger.info(
					JadeThreadActivator.class,
					"current context found: " + context.getUUID());
			}
			if (JadeThreadActivator.isVerbose()) {
				JadeLogger.info(
					JadeThreadActivator.class,
					"owner of current context is: " + context.getTemporaryOwner());
			}
			// This is the same identity test as in prepareStopUsingContext; a non-owner gets null
			// and nothing changes.
			if (context.getTemporaryOwner() == caller) {
				if (JadeThreadActivator.isVerbose()) {
					JadeLogger.info(JadeThreadActivator.class, "caller is the owner of the current context");
				}

				// v?rifie si c'est une connection JDBC
				if (context.getJdbcConnection() != null) {
					if (JadeThreadActivator.isVerbose()) {
						JadeLogger.info(JadeThreadActivator.class, "prepare to stop using context...");
					}
					JadeThreadActivator.prepareStopUsingContext(caller);
					if (JadeThreadActivator.isVerbose()) {
						JadeLogger.info(JadeThreadActivator.class, "prepared to stop using context");
					}
				}
				else {
					if (JadeThreadActivator.isVerbose()) {
						JadeLogger.info(JadeThreadActivator.class, "no JDBC connection");
					}
				}

				// supprime l'objet log
				JadeBusinessLogger.getInstance().getLogAdapter().removeLogSession(
					context.getBusinessLogSessionUUID());
				if (JadeThreadActivator.isVerbose()) {
					JadeLogger.info(JadeThreadActivator.class, "log session removed");
				}
				// Only temporary objects are cleared; temporary attributes are left on this
				// wrapper.
				context.getTemporaryObjects().clear();
				if (JadeThreadActivator.isVerbose()) {
					JadeLogger.info(JadeThreadActivator.class, "temporary objects list cleared");
				}
				// The owner is cleared before the wrapper leaves the pool, so the detached wrapper
				// matches no caller.
				context.setTemporaryOwner(null);
				if (JadeThreadActivator.isVerbose()) {
					JadeLogger.info(JadeThreadActivator.class, "temporary owner set to null");
				}
				// lib?re le context du thread
				context = JadeThreadContextPool.getInstance().removeCurrentContext();
				if (JadeThreadActivator.isVerbose()) {
					JadeLogger.info(
						JadeThreadActivator.class,
						"context removed from used contexts: " + context.getUUID());
				}

				// The returned JadeContext keeps its persistent attributes and objects; its JDBC
				// connection and log session are gone.
				return context.getContext();
			}
			else {
				if (JadeThreadActivator.isVerbose()) {
					JadeLogger.info(
						JadeThreadActivator.class,
						"caller is not owner of current context");
				}
			}
		}
		else {
			if (JadeThreadActivator.isVerbose()) {
				JadeLogger.info(JadeThreadActivator.class, "no current context");
			}
		}
		return null;
	}
	/**
	 * No instances: every member is static.
	 */
	private JadeThreadActivator() {
	}
}

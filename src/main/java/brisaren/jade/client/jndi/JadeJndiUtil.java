package brisaren.jade.client.jndi;

import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public final class JadeJndiUtil {
	
	/**
	 * Crée un objet InitialContext de JNDI.
	 * 
	 * @param jndiInitialContextFactory Le contextFactory du serveur JNDI
	 * @param jndiProvider L'URL du provider JNDI
	 * @return InitialContext Le JNDI InitialContext
	 * @throws NamingException Si une erreur apparait lors de la création du context
	 */
	public static InitialContext getInitialContext(final String jndiInitialContextFactory, final String jndiProvider)
			throws NamingException {
		// Only a non-empty argument goes into the environment; a null or empty one is left out, so
		// InitialContext falls back to its usual sources such as system properties or
		// jndi.properties.
		final Properties env = new Properties();
		if ((jndiProvider != null) && (jndiProvider.length() > 0)) {
			env.put(Context.PROVIDER_URL, jndiProvider);
		}
		if ((jndiInitialContextFactory != null) && (jndiInitialContextFactory.length() > 0)) {
			env.put(Context.INITIAL_CONTEXT_FACTORY, jndiInitialContextFactory);
		}
		return new InitialContext(env);
	}

	/*
	 * constructeur privé: classe tout en static
	 */
	private JadeJndiUtil() {
	}
}

/*
 * Thread context bound to one JDBC connection, exposing the inherited temporary-objects map so
 * BJadeThreadActivator can clear it when it stops the context.
 */
package brisaren.globall.context;

import brisaren.jade.context.JadeContext;
import brisaren.jade.context.JadeThreadContext;

import java.sql.Connection;
import java.util.Map;

public class BJadeThreadContext extends JadeThreadContext {
    protected BJadeThreadContext(JadeContext context, Connection jdbcConnection) {
        super(context);

        setJdbcConnection(jdbcConnection);
    }

    protected final Map getTemporaryObjectsToCloseContext() {
        return getTemporaryObjects();
    }
}

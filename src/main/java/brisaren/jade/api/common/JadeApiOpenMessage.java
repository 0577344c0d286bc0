/*
 * Carries the inputs for opening a server session: user, password, application name and whether
 * the session uses JDBC. openSession requires a non-null user and uses the flag to choose between
 * the JDBC and the plain session opener.
 */
package brisaren.jade.api.common;

import java.io.Serializable;

public class JadeApiOpenMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    private String application = null;
    private boolean jdbc = false;
    private String password = null;
    private String user = null;

    public final String getApplication() {
        return application;
    }

    public final boolean getJdbc() {
        return jdbc;
    }

    public final String getPassword() {
        return password;
    }

    public final String getUser() {
        return user;
    }

    public final void setApplication(String application) {
        this.application = application;
    }

    public final void setJdbc(boolean jdbc) {
        this.jdbc = jdbc;
    }

    public final void setPassword(String password) {
        this.password = password;
    }

    public final void setUser(String user) {
        this.user = user;
    }
}

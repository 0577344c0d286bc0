/*
 * Wraps an HttpSession so that every call first checks JadeProtectedMode. The attribute, timing,
 * id, context, invalidate and timeout methods delegate to the wrapped session only while the
 * current caller is in protected mode; otherwise they throw JadeErrorMethodNotAllowed naming the
 * refused method. The legacy value methods and getSessionContext throw in every mode. All
 * delegation reads the single wrapped-session field through getSession. That field is set once by
 * the constructor and never replaced.
 */
package brisaren.jade.servlet.http;

import brisaren.jade.JadeProtectedMode;
import brisaren.jade.common.JadeErrorMethodNotAllowed;

import java.util.Enumeration;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionContext;

/**
 * Wraps a user HttpSession. Its methods are only allowed in protected mode; the value methods are never allowed.
 * 
 */
public final class JadeHttpSession implements HttpSession {

    /**
     * The only state of the wrapper. If a null session is passed in, permitted calls made in
     * protected mode fail with NullPointerException rather than JadeErrorMethodNotAllowed.
     */
    private HttpSession session = null;

    public JadeHttpSession(HttpSession session) {
        this.session = session;
    }

    @Override
    @Deprecated
    public Object getAttribute(String attribute) {
        // The mode is checked on every call and never cached, so the same wrapper can allow a call
        // in one context and refuse it in another.
        if (JadeProtectedMode.isInProtectedMode()) {
            return getSession().getAttribute(attribute);
        } else {
            throw new JadeErrorMethodNotAllowed(JadeHttpSession.class, "getAttribute(String)");
        }
    }

    @Override
    @Deprecated
    public Enumeration getAttributeNames() {
        if (JadeProtectedMode.isInProtectedMode()) {
            return getSession().getAttributeNames();
        } else {
            throw new JadeErrorMethodNotAllowed(JadeHttpSession.class, "getAttributeNames()");
        }
    }

    @Override
    @Deprecated
    public long getCreationTime() {
        if (JadeProtectedMode.isInProtectedMode()) {
            return getSession().getCreationTime();
        } else {
            throw new JadeErrorMethodNotAllowed(JadeHttpSession.class, "getCreationTime()");
        }
    }

    @Override
    @Deprecated
    public String getId() {
        if (JadeProtectedMode.isInProtectedMode()) {
            return getSession().getId();
        } else {
            throw new JadeErrorMethodNotAllowed(JadeHttpSession.class, "getId()");
        }
    }

    @Override
    @Deprecated
    public long getLastAccessedTime() {
        if (JadeProtectedMode.isInProtectedMode()) {
            return getSession().getLastAccessedTime();
        } else {
            throw new JadeErrorMethodNotAllowed(JadeHttpSession.class, "getLastAccessedTime()");
        }
    }

    @Override
    @Deprecated
    public int getMaxInactiveInterval() {
        if (JadeProtectedMode.isInProtectedMode()) {
            return getSession().getMaxInactiveInterval();
        } else {
            throw new JadeErrorMethodNotAllowed(JadeHttpSession.class, "getMaxInactiveInterval()");
        }
    }

    @Override
    @Deprecated
    public ServletContext getServletContext() {
        if (JadeProtectedMode.isInProtectedMode()) {
            return getSession().getServletContext();
        } else {
            throw new JadeErrorMethodNotAllowed(JadeHttpSession.class, "getServletContext()");
        }
    }

    /**
     * @return the wrapped HttpSession
     */
    private HttpSession getSession() {
        return session;
    }

    @Override
    @Deprecated
    public HttpSessionContext getSessionContext() {
        // Thrown unconditionally, even in protected mode, because no session context is ever
        // exposed through this wrapper.
        throw new JadeErrorMethodNotAllowed(JadeHttpSession.class, "getSessionContext()");
    }

    @Override
    @Deprecated
    public Object getValue(String name) {
        // Refused in every mode; getAttribute is the only read path for stored values.
        throw new JadeErrorMethodNotAllowed(JadeHttpSession.class, "getValue(String)");
    }

    @Override
    @Deprecated
    public String[] getValueNames() {
        throw new JadeErrorMethodNotAllowed(JadeHttpSession.class, "getValues()");
    }

    @Override
    @Deprecated
    public void invalidate() {
        if (JadeProtectedMode.isInProtectedMode()) {
            getSession().invalidate();
        } else {
            throw new JadeErrorMethodNotAllowed(JadeHttpSession.class, "invalidate()");
        }
    }

    @Override
    @Deprecated
    public boolean isNew() {
        if (JadeProtectedMode.isInProtectedMode()) {
            return getSession().isNew();
        } else {
            throw new JadeErrorMethodNotAllowed(JadeHttpSession.class, "isNew()");
        }
    }

    @Override
    @Deprecated
    public void putValue(String name, Object value) {
        // Refused in every mode; setAttribute, which needs protected mode, is the only write path.
        throw new JadeErrorMethodNotAllowed(JadeHttpSession.class, "putValue(String, Object)");
    }

    @Override
    @Deprecated
    public void removeAttribute(String attribute) {
        if (JadeProtectedMode.isInProtectedMode()) {
            getSession().removeAttribute(attribute);
        } else {
            throw new JadeErrorMethodNotAllowed(JadeHttpSession.class, "removeAttribute(String)");
        }
    }

    @Override
    @Deprecated
    public void removeValue(String name) {
        // Refused in every mode; removeAttribute is the only way to remove a stored value.
        throw new JadeErrorMethodNotAllowed(JadeHttpSession.class, "removeValue(String)");
    }

    @Override
    @Deprecated
    public void setAttribute(String attribute, Object value) {
        if (JadeProtectedMode.isInProtectedMode()) {
            getSession().setAttribute(attribute, value);
        } else {
            throw new JadeErrorMethodNotAllowed(JadeHttpSession.class, "setAttribute(String, Object)");
        }
    }

    @Override
    @Deprecated
    public void setMaxInactiveInterval(int interval) {
        if (JadeProtectedMode.isInProtectedMode()) {
            // The interval is passed through unchanged, so its meaning, including the Servlet
            // API's rule that a negative value means the session never times out, is left to the
            // container.
            getSession().setMaxInactiveInterval(interval);
        } else {
            throw new JadeErrorMethodNotAllowed(JadeHttpSession.class, "setMaxInactiveInterval(int)");
        }
    }

}

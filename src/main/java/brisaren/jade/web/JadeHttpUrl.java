/*
 * Models a URL as separate parts (scheme, host, port, context, path) plus a map from each
 * parameter name to a list of values, so any part can be changed before the text is rebuilt.
 * setUrlString parses a string into these fields. The request-based constructor and
 * copyUrlFromRequest also fill them from an HttpServletRequest; they take context and path from
 * the servlet API and let the REQUEST_ATTR_SERVLET attribute override the path. getUrlString
 * rebuilds the text from getBaseUrl and getParametersString, UTF-8 encoding names and values, and
 * setParametersString decodes them again, so values holding & or = survive a round trip. Request
 * access is wrapped in JadeProtectedMode begin/end only when the caller is not already in
 * protected mode.
 */
package brisaren.jade.web;

import brisaren.jade.JadeProtectedMode;
import brisaren.jade.client.util.JadeStringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

/**
 * holds the content of an URL These parameters are then used to compute the URL as a String.
 * 
 * 
 */
public final class JadeHttpUrl {

    /**
     * used as default protocol
     */
    public static final String PROTOCOL_HTTP = "http";


    /**
     * context
     */
    private String context = null;


    /**
     * host IP address or name
     */
    private String host = null;

    /**
     * parameters of the URL, one or more values per parameter
     */
    private Map parameters = new HashMap();

    /**
     * path
     */
    private String path = null;

    /**
     * port used
     */
    private int port = 0;

    /**
     * scheme
     */
    private String scheme = null;

    /**
     * creates a new JadeHttpUrl object.
     * 
     */
    public JadeHttpUrl() {
        // All fields keep their initial values: null parts, port 0 and an empty parameter map.
        // getUrlString therefore returns an empty string until something is set.
        super();
    }

    /**
     * creates a new JadeHttpUrl object. The URL of the HTTP request is used, without its parameters.
     * 
     * @param request
     *            the HTTP request to use
     */
    public JadeHttpUrl(HttpServletRequest request) {
        super();

        // Records whether the caller already runs in protected mode, so that only the level that
        // began the mode ends it in the finally block. A nested call leaves the outer caller's
        // mode untouched, and the mode is ended even if a request call throws.
        boolean protectedMode = JadeProtectedMode.isInProtectedMode();
        if (!protectedMode) {
            // start the protected mode
            JadeProtectedMode.begin();
        }
        try {
            // Parses scheme, host and port from the request URL, which the servlet API returns
            // without the query string. The context and path that setUrlString derives are
            // overwritten by the next two lines.
            this.setUrlString(request.getRequestURL().toString());
            // the context is the application's (empty at the root), not the first segment of the path
            this.setContext(request.getContextPath());
            // Example: URI /app/admin/list with context path /app leaves /admin/list, and setPath
            // strips the leading slash to store admin/list. With an empty context path, the whole
            // URI becomes the path.
            this.setPath(request.getRequestURI().substring(request.getContextPath().length()));
            // remove any parameter from the URL
            this.removeAllParameters();

            // if a servlet name is provided in the request, use it as path
            String newUrl = (String) request.getAttribute(JadeHttpNames.REQUEST_ATTR_SERVLET);
            // A non-blank servlet attribute replaces the derived path while the context stays.
            // Example: attribute /jade/main with context app gives path jade/main and a base URL
            // ending in /app/jade/main.
            if (!JadeStringUtil.isBlank(newUrl)) {
                this.setPath(newUrl);
            }
        } finally {
            if (!protectedMode) {
                // stop the protected mode
                JadeProtectedMode.end();
            }
        }
    }

    /**
     * creates a new JadeHttpUrl object with the given string. If not already done, the url string must contain the
     * protocol, host, port, path and context by itself. The parameters can also be included
     * 
     * @param urlString
     *            the url to use
     */
    public JadeHttpUrl(String urlString) {
        super();
        // A blank string leaves every part unset. Any text is split by the rules in setUrlString,
        // including the query after '?'.
        this.setUrlString(urlString);
    }

    /**
     * adds a parameter to the URL. The parameter must be of the form name=value. If no equal sign is found, the value
     * is null and the parameter is ignored. The value is added to the currently selected values for this parameter
     * 
     * @param param
     *            the parameter to add
     */
    public void addParameter(String param) {
        if (JadeStringUtil.isBlank(param)) {
            return;
        }

        // check for an equal character
        int iEqual = param.indexOf('=');
        // Everything after the first '=' is the value, so a=b=c gives name a with value b=c. The
        // text is not URL-decoded here, unlike in setParametersString.
        if (iEqual > -1) {
            this.addParameter(JadeStringUtil.substring(param, 0, iEqual),
                    JadeStringUtil.substring(param, iEqual + 1));
        } else {
            // Without '=' the value is null, and the two-argument addParameter drops null values.
            // A bare name such as flag therefore never reaches the URL.
            this.addParameter(param, null);
        }
    }

    /**
     * adds a parameter to the URL, as the set method but do not overwrite any parameter with the same name the value is
     * put at the end of the list. null values are ignored.
     * 
     * @param name
     *            name of the parameter to add
     * @param value
     *            value of the parameter
     */
    public void addParameter(String name, String value) {
        // Null values are rejected before the map is touched. As a result, every stored value is a
        // non-null string, which getParametersString passes to URLEncoder.
        if (value == null) {
            return;
        }
        // getParameterValues returns the live list held in the map, so appending to it updates the
        // stored parameter without another put.
        List values = this.getParameterValues(name);
        if (values == null) {
            // this is a new parameter
            values = new LinkedList();
            // A LinkedList keeps insertion order. Adding x=1 and then x=2 outputs x=1&x=2 in that
            // order.
            this.getParameters().put(name, values);
        }
        values.add(value);
    }

    /**
     * gets the parameter value from the request and sets it, replacing any current parameter with the same name
     * 
     * @param request
     *            the HTTP Request holding the parameter to copy
     * @param name
     *            the name of the parameter to copy
     */
    public void copyParameterFromRequest(ServletRequest request, String name) {
        // Uses the same protected-mode pairing as the request constructor.
        boolean protectedMode = JadeProtectedMode.isInProtectedMode();
        if (!protectedMode) {
            // start the protected mode
            JadeProtectedMode.begin();
        }
        try {
            // A parameter missing from the request yields null. In that case setParameter removes
            // any existing entry of that name and adds nothing.
            this.setParameter(name, request.getParameter(name));
        } finally {
            if (!protectedMode) {
                // stop the protected mode
                JadeProtectedMode.end();
            }
        }
    }

    /**
     * copies all the parameters from the request. Each parameter from the request is also added to any current
     * parameter with the same name.
     * 
     * @param request
     *            the HTTP Request holding the parameters
     */
    public void copyParametersFromRequest(ServletRequest request) {
        // Uses the same protected-mode pairing as the request constructor.
        boolean protectedMode = JadeProtectedMode.isInProtectedMode();
        if (!protectedMode) {
            // start the protected mode
            JadeProtectedMode.begin();
        }
        try {
            // get the request parameter map
            Map requestParameters = request.getParameterMap();

            if (requestParameters == null) {
                // Returning inside the try still runs the finally block, so protected mode is
                // ended on this path too.
                return;
            }

            // copy each parameter
            Iterator iter = requestParameters.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                String key = (String) entry.getKey();
                String[] values = (String[]) entry.getValue();
                for (int i = 0; i < values.length; i++) {
                    // Values are appended, not replaced. If this URL already holds page=1 and the
                    // request sends page=2, both values are kept, in that order.
                    this.addParameter(key, values[i]);
                }
            }
        } finally {
            if (!protectedMode) {
                // stop the protected mode
                JadeProtectedMode.end();
            }
        }
    }

    /**
     * copies the URL from the request. This method also copies the protocol, host and ports fields.
     * 
     * @param request
     *            the HTTP Request holding the URL
     */
    public void copyUrlFromRequest(HttpServletRequest request) {
        // Uses the same protected-mode pairing as the request constructor.
        boolean protectedMode = JadeProtectedMode.isInProtectedMode();
        if (!protectedMode) {
            // start the protected mode
            JadeProtectedMode.begin();
        }
        try {
            // setUrlString resets every part, including parameters already added to this object.
            // Any addParameter or copyParameter calls must therefore come after this method, or
            // their values are lost.
            this.setUrlString(request.getRequestURL().toString());
            // the context is the application's (empty at the root), not the first segment of the path
            this.setContext(request.getContextPath());
            // Uses the same context and path split as the request constructor. For example, URI
            // /app/admin/list under context /app stores path admin/list.
            this.setPath(request.getRequestURI().substring(request.getContextPath().length()));

            // get the servlet name from the request and set this path
            String newUrl = (String) request.getAttribute(JadeHttpNames.REQUEST_ATTR_SERVLET);
            // A non-blank servlet attribute wins over the path taken from the URI, exactly as in
            // the constructor.
            if (!JadeStringUtil.isBlank(newUrl)) {
                this.setPath(newUrl);
            }
        } finally {
            if (!protectedMode) {
                // stop the protected mode
                JadeProtectedMode.end();
            }
        }
    }

    /**
     * gets the protocol, host, port, context and path the port is added to the URL only if it is greater than 0
     * 
     * @return protocol + "://" + host + ":" + port + "/" + context + "/" + path
     */
    public String getBaseUrl() {
        StringBuffer url = new StringBuffer();

        // add the basics of the URL (protocol host and port)
        if (!JadeStringUtil.isBlank(this.getHost())) {
            // protocol
            if (!JadeStringUtil.isBlank(this.getScheme())) {
                url.append(this.getScheme());
            } else {
                // A URL that has a host but no scheme falls back to http.
                url.append(JadeHttpUrl.PROTOCOL_HTTP);
            }

            url.append("://");

            // host
            url.append(this.getHost());

            // port
            if (this.getPort() > 0) {
                url.append(':');
                url.append(this.getPort());
            }
        }

        // add the path and context
        if (!JadeStringUtil.isBlank(this.getContext())) {
            // A slash is added only when something precedes it. Without a host, context app and
            // path list render as app/list, a relative reference, and a path alone renders with no
            // leading slash.
            if (url.length() > 0) {
                // not the first element, add a /
                url.append('/');
            }
            url.append(this.getContext());
        }
        if (!JadeStringUtil.isBlank(this.getPath())) {
            if (url.length() > 0) {
                // not the first element, add a /
                url.append('/');
            }
            url.append(this.getPath());
        }

        return url.toString();
    }

    /**
     * gets the context
     * 
     * @return context.
     */
    public String getContext() {
        return context;
    }

    /**
     * gets the host
     * 
     * @return host.
     */
    public String getHost() {
        return host;
    }

    /**
     * gets the value of the parameter with the given name. If the parameter does not exist or does not have any value,
     * null is returned. If the parameter has more than one value, the first one will be returned.
     * 
     * @param name
     *            name of the parameter
     * 
     * @return the first value of the parameter
     */
    public String getParameter(String name) {
        // Only the first of several values is returned. Use getParameterValues to get all of them.
        List values = this.getParameterValues(name);
        if ((values == null) || (values.size() == 0)) {
            return null;
        } else {
            return (String) values.get(0);
        }
    }

    /**
     * gets the parameters currenlty set
     * 
     * @return current parameters
     */
    protected Map getParameters() {
        // Returns the live map, not a copy. Every other method reads and writes parameters through
        // this map.
        return parameters;
    }

    /**
     * gets the current parameters as parameter1=value1&parameter2=value2&parameter3=value3 the separator is & in the
     * output, for parameters with more than one value, parameter=value will be output more than one time
     * 
     * @return current parameters
     */
    public String getParametersString() {
        // Names and values are both UTF-8 encoded, so name q with value a b&c is output as
        // q=a+b%26c. Pair order follows HashMap iteration, not insertion, while the values of one
        // name keep their list order.
        StringBuffer buffer = new StringBuffer();
        Iterator iter = this.getParameters().entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            List values = (List) entry.getValue();
            Iterator valuesIterator = values.iterator();
            while (valuesIterator.hasNext()) {
                // The & separator goes before every pair except the first. An empty map therefore
                // yields an empty string, which getUrlString treats as having no query.
                if (buffer.length() > 0) {
                    // this is not the first parameter, add the &
                    // separator
                    buffer.append('&');
                }
                buffer.append(JadeHttpUrl.encode((String) entry.getKey()));
                buffer.append('=');
                buffer.append(JadeHttpUrl.encode((String) valuesIterator.next()));
            }
        }
        return buffer.toString();
    }

    /**
     * gets all the values of the parameter with the given name. If the parameter does not exist, null is returned.
     * 
     * @param name
     *            name of the parameter
     * 
     * @return the list of string values of the parameter
     */
    public List getParameterValues(String name) {
        // Returns the stored list itself, or null for an unknown name. A caller that changes this
        // list changes the URL.
        return (List) this.getParameters().get(name);
    }

    /**
     * Every JVM supports UTF-8, so the catch only satisfies the checked exception. If it were ever
     * reached, the text would be returned unencoded.
     */
    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    /**
     * A plus sign decodes to a space. A malformed escape such as a lone % makes URLDecoder throw
     * IllegalArgumentException; the raw text is then kept instead of aborting the whole parse.
     */
    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /**
     * gets the path
     * 
     * @return path.
     */
    public String getPath() {
        return path;
    }

    /**
     * gets the port
     * 
     * @return port.
     */
    public int getPort() {
        return port;
    }

    /**
     * gets the scheme (protocol)
     * 
     * @return scheme.
     */
    public String getScheme() {
        return scheme;
    }

    /**
     * creates the URL string from all the elements and the parameters.
     * 
     * @return the URL as a String
     */
    public String getUrlString() {
        // The base URL and the query are joined with '?' only when at least one parameter exists.
        String url = this.getBaseUrl();

        // now add the parameters
        String params = this.getParametersString();
        if (params.length() > 0) {
            url += "?";
            url += params;
        }

        return url;
    }

    /**
     * reset the parameters in the URL
     */
    public void removeAllParameters() {
        this.getParameters().clear();
    }

    /**
     * removes all the parameters named name
     * 
     * @param name
     *            name of the parameter to remove
     */
    public void removeParameter(String name) {
        // A HashMap holds each key at most once, so one removal clears the name. Removing a name
        // drops all of its values together.
        while (this.getParameters().containsKey(name)) {
            // name exists in the parameters, remove it
            this.getParameters().remove(name);
        }
    }

    /**
     * sets the context. A leading / is removed, if any
     * 
     * @param context
     *            The context to set.
     */
    public void setContext(String context) {
        // Only one leading slash is removed: /app becomes app, but //app becomes /app. Blank
        // values are stored unchanged.
        if (!JadeStringUtil.isBlank(context) && (context.charAt(0) == '/')) {
            // leading / not allowed
            context = JadeStringUtil.substring(context, 1);
        }
        this.context = context;
    }

    /**
     * sets the host
     * 
     * @param host
     *            The host to set.
     */
    public void setHost(String host) {
        this.host = host;
    }

    /**
     * sets one parameter, as setParameter(String name, String value) a parameter is created only if the value is not
     * null
     * 
     * @param param
     *            the parameter in the form [name][=value]
     */
    public void setParameter(String param) {
        // ignore null parameters
        if (JadeStringUtil.isBlank(param)) {
            return;
        }

        // check for an equal character
        int iEqual = param.indexOf('=');
        // Uses the same split on the first '=' as addParameter(String), but replaces existing
        // values. A bare name removes that parameter, because its value is null.
        if (iEqual > -1) {
            this.setParameter(JadeStringUtil.substring(param, 0, iEqual), JadeStringUtil.substring(param, iEqual + 1));
        } else {
            this.setParameter(param, null);
        }
    }

    /**
     * sets the parameter with the given name, and with the given value. if the parameter already exists, it is
     * overwritten; a null value only removes the parameter. To add a value without overwriting any parameter with the
     * same name, use addParameter(String name, String value)
     * 
     * @param name
     *            name of the parameter to set
     * @param value
     *            value of the parameter
     */
    public void setParameter(String name, String value) {
        // Removal comes first so the new value becomes the only one. When the value is null, only
        // the removal has any effect.
        this.removeParameter(name);
        this.addParameter(name, value);
    }

    /**
     * sets the given parameters (all parameters in param formated as parameter1=value1&parameter2=value2 ...) several
     * values are kept for parameters given more than one time. all current parameters are removed
     * 
     * @param params
     *            the parameters
     */
    public void setParametersString(String params) {
        // reset the current parameters
        this.removeAllParameters();

        // The parameters are cleared before the blank check, so a null or blank string leaves the
        // URL with no parameters.
        if (JadeStringUtil.isBlank(params)) {
            return;
        }

        // set all new parameters
        StringTokenizer tokenizer = new StringTokenizer(params, "&");
        // StringTokenizer skips empty tokens, so a=1&&b=2 yields exactly two parameters.
        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();
            int iEqual = token.indexOf('=');
            if (iEqual > -1) {
                // The split happens on the first raw '=' before decoding, so an encoded %3D stays
                // inside the value. For example, x=a%3Db gives name x with value a=b.
                this.addParameter(JadeHttpUrl.decode(JadeStringUtil.substring(token, 0, iEqual)),
                        JadeHttpUrl.decode(JadeStringUtil.substring(token, iEqual + 1)));
            } else {
                // A token without '=' goes through addParameter(String), which drops it because
                // its value is null.
                this.addParameter(token);
            }
        }
    }

    /**
     * sets the path A leading / is removed if any
     * 
     * @param path
     *            The path to set.
     */
    public void setPath(String path) {
        // Only one leading slash is stripped. getBaseUrl adds its own separator before the path.
        if (!JadeStringUtil.isBlank(path) && (path.charAt(0) == '/')) {
            // no leading / allowed
            path = JadeStringUtil.substring(path, 1);
        }
        this.path = path;
    }

    /**
     * sets the port. 0 is set if port < 0
     * 
     * @param port
     *            The port to set.
     */
    public void setPort(int port) {
        // Negative ports are stored as 0, which getBaseUrl treats as no port.
        if (port < 0) {
            port = 0;
        }
        this.port = port;
    }

    /**
     * sets the scheme (protocol)
     * 
     * @param scheme
     *            The scheme to set.
     */
    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    /**
     * initializes all the infos from the provided URL string. The URL needs not to be complete. For example,
     * "context/path" can be provided as well as "param=value". If no port is found in the given URL, the port is set to
     * 0.
     * 
     * @param url
     *            URL to use.
     */
    public void setUrlString(String url) {
        // reset all infos
        this.setScheme(null);
        this.setHost(null);
        this.setPort(0);
        this.setContext(null);
        this.setPath(null);
        this.removeAllParameters();

        if (JadeStringUtil.isBlank(url)) {
            return;
        }

        // first check for parameters, and remove them
        int iQuestion = JadeStringUtil.indexOf(url, "?");
        // The query is cut off first, at the first '?'. A :// or / inside parameter values
        // therefore cannot affect the scheme, host or path parsing.
        if (iQuestion > 0) {
            // parameters exist
            this.setParametersString(JadeStringUtil.substring(url, iQuestion + 1));

            // keep what is before the ?
            url = JadeStringUtil.substring(url, 0, iQuestion);
        }

        // check schema
        int iDWS = JadeStringUtil.indexOf(url, "://");
        if (iDWS > -1) {
            // scheme found
            this.setScheme(JadeStringUtil.substring(url, 0, iDWS));

            // remove scheme from url
            url = JadeStringUtil.substring(url, iDWS + 3);
        }

        // check host and port
        int iSlash = JadeStringUtil.indexOf(url, "/");
        String hostAndPort = null;
        // The text before the first slash is always read as host and port, even when no scheme was
        // found. So app/jade/main sets host app, context jade and path main. A string with no
        // slash at all becomes the host, and context and path stay null.
        if (iSlash > -1) {
            hostAndPort = JadeStringUtil.substring(url, 0, iSlash);
            url = JadeStringUtil.substring(url, iSlash + 1);
        } else {
            hostAndPort = url;
            url = null;
        }
        if (!JadeStringUtil.isBlank(hostAndPort)) {
            // check port
            int iDoublePoint = JadeStringUtil.indexOf(hostAndPort, ":");
            // Only the first ':' separates host from port: srv:8080 gives host srv and port 8080.
            if (iDoublePoint > -1) {
                // port found and host
                this.setHost(JadeStringUtil.substring(hostAndPort, 0, iDoublePoint));
                this.setPort(JadeStringUtil.parseInt(JadeStringUtil.substring(hostAndPort, iDoublePoint + 1), 0));
            } else {
                // host only
                this.setHost(hostAndPort);
            }
        }

        // remaining is context and path (path separated by /)
        if (url == null) {
            // Null here means no slash followed the host, so context and path keep the null set by
            // the reset.
            return;
        }
        iSlash = JadeStringUtil.indexOf(url, "/");
        // Only the first slash separates context from path; the rest, slashes included, is the
        // path. For example, app/jade/main gives context app and path jade/main.
        if (iSlash == -1) {
            // no path, only a context
            this.setContext(url);
        } else {
            // path found, parse context and path
            this.setContext(JadeStringUtil.substring(url, 0, iSlash));
            this.setPath(JadeStringUtil.substring(url, iSlash + 1));
        }
    }

    /**
     * creates the URL string for the url composed of all the elements and the parameters.
     * 
     * @return the URL as a String
     */
    @Override
    public String toString() {
        // Returns the full URL with its query, so printing or concatenating the object gives the
        // same text as getUrlString.
        return this.getUrlString();
    }

}

/*
 * Every parameter read goes through the same filter: single values, value arrays and the whole map
 * are taken from the wrapped request and rebuilt without the four characters on each call.
 * Parameter names are left as they are.
 */
package brisaren.jade.servlet.filter.core;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * Removes the characters that open markup or close an attribute (&lt; &gt; " ') from the request parameters, so a
 * value echoed in a page cannot bring in a tag or a script: the request side of {@link JadeResponseWrapper}. The
 * values stay fit for the query strings the servlets build from them; the body read as a stream is left as it is.
 */
public final class JadeRequestWrapper extends HttpServletRequestWrapper {

    /**
     * Instantiates a new jade request wrapper.
     *
     * @param request the wrapped request
     */
    public JadeRequestWrapper(HttpServletRequest request) {
        super(request);
    }

    /**
     * Removes the markup characters of a text.
     *
     * @param s the text, may be null
     * @return the text without &lt; &gt; " and '
     */
    private static String strip(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); ++i) {
            char c = s.charAt(i);
            // Characters are dropped, not escaped, e.g. x" onclick='y' becomes x onclick=y; the
            // remaining characters keep their order.
            if ((c != '<') && (c != '>') && (c != '"') && (c != '\'')) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private static String[] strip(String[] values) {
        if (values == null) {
            return null;
        }
        // Null entries stay null and the array keeps its length.
        String[] stripped = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            stripped[i] = strip(values[i]);
        }
        return stripped;
    }

    @Override
    public String getParameter(String name) {
        return strip(super.getParameter(name));
    }

    @Override
    public Map<String, String[]> getParameterMap() {
        // A new map on each call, in the wrapped map's iteration order; changes to it do not reach
        // the request, and keys keep their original characters.
        Map<String, String[]> map = new LinkedHashMap<String, String[]>();
        for (Map.Entry<String, String[]> entry : super.getParameterMap().entrySet()) {
            map.put(entry.getKey(), strip(entry.getValue()));
        }
        return map;
    }

    @Override
    public String[] getParameterValues(String name) {
        return strip(super.getParameterValues(name));
    }
}

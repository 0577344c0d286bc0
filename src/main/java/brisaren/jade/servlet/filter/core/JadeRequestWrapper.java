package brisaren.jade.servlet.filter.core;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * Encodes the HTML special characters of the request parameters, so a value echoed in a page cannot open markup or
 * a script: the request side of {@link JadeResponseWrapper}. The body read as a stream is left as it is.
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
     * Encodes the HTML special characters of a text.
     *
     * @param s the text to encode, may be null
     * @return the encoded text
     */
    private static String escapeHtml(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); ++i) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    private static String[] escapeHtml(String[] values) {
        if (values == null) {
            return null;
        }
        String[] escaped = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            escaped[i] = escapeHtml(values[i]);
        }
        return escaped;
    }

    @Override
    public String getParameter(String name) {
        return escapeHtml(super.getParameter(name));
    }

    @Override
    public Map<String, String[]> getParameterMap() {
        Map<String, String[]> map = new LinkedHashMap<String, String[]>();
        for (Map.Entry<String, String[]> entry : super.getParameterMap().entrySet()) {
            map.put(entry.getKey(), escapeHtml(entry.getValue()));
        }
        return map;
    }

    @Override
    public String[] getParameterValues(String name) {
        return escapeHtml(super.getParameterValues(name));
    }
}

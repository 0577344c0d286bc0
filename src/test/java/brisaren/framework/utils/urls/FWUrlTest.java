/*
 * Builds FWUrl from a proxied servlet request and checks that it counts the parameters and
 * re-encodes their values, so that a value holding & and = stays one parameter.
 */
package brisaren.framework.utils.urls;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.Test;

class FWUrlTest {

    @Test
    void requestValueWithAmpersandAndEqualsStaysOneParameter() {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("userAction", "fx.gsc.role.lister");
        params.put("forName", "a&b=c d");
        // The dynamic proxy answers from the map and fixed values, by method name only; every
        // other method name gets an empty string.
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] { HttpServletRequest.class }, (proxy, method, args) -> {
                    switch (method.getName()) {
                    case "getParameterNames":
                        return Collections.enumeration(params.keySet());
                    case "getParameter":
                        return params.get(args[0]);
                    case "getServerName":
                        return "host";
                    case "getServerPort":
                        return 80;
                    case "getServletPath":
                        return "/fx";
                    default:
                        return "";
                    }
                });
        FWUrl url = new FWUrl(request);
        assertEquals(2, url.getParamsCount());
        // "a&b=c d" is encoded with & as %26, = as %3D and the space as +; the LinkedHashMap keeps
        // userAction first.
        assertEquals("userAction=fx.gsc.role.lister&forName=a%26b%3Dc+d", url.getParamsList());
    }
}

/*
 * Starts the web application in an embedded Jetty on a free port the first time base() is called,
 * and keeps its URL in a static field for every later call and test. Browser wraps a Java
 * HttpClient with its own CookieManager, so each instance keeps its own session. Every request
 * goes through base(), which is what starts the server. After the first start, a Browser creates
 * the admin user and so calls base() again; that nested call finds the URL already set, because
 * base is assigned first and the lock is reentrant.
 */
package brisaren.framework.servlets;

import java.io.IOException;
import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.eclipse.jetty.annotations.ServletContainerInitializersStarter;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.plus.annotation.ContainerInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * The web application (src/main/webapp, compiled classes and resources on the test classpath) in an embedded Jetty
 * 9.4, started once for the tests, and a browser-like client keeping its cookies.
 */
public final class WebAppServer {
    public static final String ADMIN = "admin";
    public static final String ADMIN_PASSWORD = "admin";
    /**
     * Null until the server has started; it is set once and never reset here, so the server keeps
     * running until the JVM ends.
     */
    private static String base;

    /**
     * Base URL of the running web application, started on the first call; the first user (admin) is created the
     * way the code creates users, through the createUser action.
     */
    public static synchronized String base() throws Exception {
        if (base == null) {
            // Port 0 lets the system pick a free port, which is read back from the connector after
            // the start.
            Server server = new Server(0);
            WebAppContext context = new WebAppContext("src/main/webapp", "/");
            // Classes are looked up in the parent, test class loader first, so the web application
            // and the tests share the same compiled classes.
            context.setParentLoaderPriority(true);
            // Registers the Jasper initializer so JSP pages compile; the starter bean runs the
            // registered initializers when the context starts.
            context.setAttribute("org.eclipse.jetty.containerInitializers",
                    Collections.singletonList(new ContainerInitializer(new JettyJasperInitializer(), null)));
            context.addBean(new ServletContainerInitializersStarter(context), true);
            server.setHandler(context);
            server.start();
            // Assigned before the admin is created, because createUser calls base() again, and
            // this non-null value keeps that call from starting a second server.
            base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
            new Browser().createUser(ADMIN, ADMIN_PASSWORD);
        }
        return base;
    }

    /**
     * A client with its own cookies (its own HTTP session).
     */
    public static final class Browser {
        private final HttpClient client;

        public Browser() {
            this(true);
        }

        /**
         * @param followRedirects
         *            false to see the redirects themselves
         */
        public Browser(boolean followRedirects) {
            // Each client gets its own cookie manager, so two Browsers never share a session;
            // redirects are followed unless false was passed.
            client = HttpClient.newBuilder().cookieHandler(new CookieManager())
                    .followRedirects(followRedirects ? HttpClient.Redirect.NORMAL : HttpClient.Redirect.NEVER).build();
        }

        public HttpResponse<String> get(String path) throws Exception {
            return send(HttpRequest.newBuilder(URI.create(base() + path)).GET().build());
        }

        /**
         * Logs in as admin and returns the page shown.
         */
        public HttpResponse<String> login() throws Exception {
            return login(ADMIN, ADMIN_PASSWORD);
        }

        public HttpResponse<String> login(String user, String password) throws Exception {
            return post("/fx", "user", user, "password", password, "language", "fr");
        }

        /**
         * Creates a user through the createUser action (visa = user); the user joins the guest group.
         */
        public HttpResponse<String> createUser(String user, String password) throws Exception {
            return post("/fx", "userAction", "createUser", "user", user, "visa", user, "password", password,
                    "email", user + "@brisaren.test", "firstname", user, "lastname", "Test", "language", "fr");
        }

        /**
         * The value of the session cookie.
         */
        public String sessionId() {
            // Throws NoSuchElementException if no JSESSIONID cookie has been received yet, as
            // before the first request.
            return ((CookieManager) client.cookieHandler().get()).getCookieStore().getCookies().stream()
                    .filter(c -> "JSESSIONID".equals(c.getName())).findFirst().get().getValue();
        }

        public HttpResponse<String> post(String path, String... nameValues) throws Exception {
            StringBuilder form = new StringBuilder();
            // Reads the arguments two at a time, so an odd count makes nameValues[i + 1] throw.
            // Only values are URL-encoded, so names must already be safe in a form: ("user", "a
            // b") gives user=a+b.
            for (int i = 0; i < nameValues.length; i += 2) {
                form.append(i > 0 ? "&" : "").append(nameValues[i]).append('=')
                        .append(URLEncoder.encode(nameValues[i + 1], StandardCharsets.UTF_8));
            }
            return send(HttpRequest.newBuilder(URI.create(base() + path))
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .POST(HttpRequest.BodyPublishers.ofString(form.toString())).build());
        }

        public HttpResponse<String> postText(String path, String body) throws Exception {
            return send(HttpRequest.newBuilder(URI.create(base() + path)).header("Content-Type", "text/plain")
                    .POST(HttpRequest.BodyPublishers.ofString(body)).build());
        }

        private HttpResponse<String> send(HttpRequest request) throws IOException, InterruptedException {
            return client.send(request, HttpResponse.BodyHandlers.ofString());
        }
    }

    private WebAppServer() {
    }
}

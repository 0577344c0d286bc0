package brisaren.jade.servlet.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import brisaren.framework.servlets.WebAppServer;
import brisaren.jade.common.Jade;
import brisaren.jade.jdbc.JadeJdbcDriverManager;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.zip.GZIPInputStream;

import org.junit.jupiter.api.Test;

/**
 * The runtime's filters of web.xml, over HTTP in the web application.
 */
class JadeFiltersTest {

    @Test
    void contextFilterLogsInHoldsReleasesAndDisconnects() throws Exception {
        // With false the browser does not follow redirects, so the 302 of the login check can be
        // read directly.
        WebAppServer.Browser browser = new WebAppServer.Browser(false);
        HttpResponse<String> page = browser.get("/jadeUpload");
        assertEquals(302, page.statusCode());
        // The login page gets the requested address in jdest, so it can send the user back after
        // login.
        assertTrue(page.headers().firstValue("Location").get().contains("/jade/jadeLogin.jsp?jdest="));

        browser = new WebAppServer.Browser();
        // Login is posted to the protected URL itself with jaction=jade.login; the page served
        // afterwards shows the logged-in user.
        page = browser.post("/jadeUpload", "jaction", "jade.login", "juser", "admin", "jpassword", "admin");
        assertTrue(page.body().contains("<p id=\"user\">admin</p>"), page.body());

        // jade.hold answers 503; a fresh browser with its own session also gets 503, so the hold
        // applies to every session, not just the one that asked.
        assertEquals(503, browser.get("/jadeUpload?jaction=jade.hold").statusCode());
        assertEquals(503, new WebAppServer.Browser().get("/jadeUpload").statusCode());
        // Releasing needs the credentials again, sent with jaction=jade.release.
        page = browser.post("/jadeUpload", "jaction", "jade.release", "juser", "admin", "jpassword", "admin");
        assertTrue(page.body().contains("Service available"), page.body());
        // an error of the servlet is shown by the error page
        page = browser.get("/jadeUpload?jaction=jade.none");
        assertTrue(page.body().contains("Not a file upload request"), page.body());

        // After disconnect the browser has followed the redirect, so the final URI is the login
        // page, which shows the closed-session message.
        page = browser.get("/jadeUpload?jaction=jade.disconnect");
        assertTrue(page.body().contains("The session has been closed"), page.body());
        assertTrue(page.uri().getPath().endsWith("/jade/jadeLogin.jsp"));
    }

    @Test
    void loginDestinationKeepsAnEncodedParameterValue() throws Exception {
        // The original query holds an encoded ampersand (a%26b); after one decoding of jdest it
        // must still be a%26b, so the value was encoded a second time inside the Location header.
        String location = new WebAppServer.Browser(false).get("/jadeUpload?juri=a%26b").headers()
                .firstValue("Location").get();
        // Splitting on "jdest=" and then on "&" isolates the jdest value, because its own
        // ampersands are still encoded.
        String destination = URLDecoder.decode(location.split("jdest=")[1].split("&")[0], "UTF-8");
        assertTrue(destination.endsWith("/jadeUpload?juri=a%26b"), destination);
    }

    @Test
    void failedLoginErrorIsShownOnce() throws Exception {
        WebAppServer.Browser browser = new WebAppServer.Browser();
        HttpResponse<String> page = browser.post("/jadeUpload", "jaction", "jade.login", "juser", "admin", "jpassword",
                "wrong");
        assertTrue(page.body().contains("Invalid password"), page.body());
        // A second visit to the login page must not show the error box, so the failed-login
        // message is consumed when it is first shown.
        page = browser.get("/jade/jadeLogin.jsp");
        assertFalse(page.body().contains("class=\"error\""), page.body());
    }

    /** A request from 127.0.0.2 to an administration service, outside the range of brisaren.xml. */
    @Test
    void ipControlRefusesAddressesOutsideTheRanges() throws Exception {
        URI base = URI.create(WebAppServer.base());
        try (Socket socket = new Socket()) {
            socket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.2"), 0));
            socket.connect(new InetSocketAddress("127.0.0.1", base.getPort()));
            OutputStream out = socket.getOutputStream();
            // A bare HTTP/1.0 request line with no headers is enough to reach the filter chain.
            out.write("GET /jadeMonitor HTTP/1.0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
            InputStream in = socket.getInputStream();
            // Twelve bytes cover exactly "HTTP/1.1" (8), a space and the three-digit status code.
            String status = new String(in.readNBytes(12), StandardCharsets.US_ASCII);
            assertEquals("HTTP/1.1 403", status);
        }
        // The same path from the default address answers 200, so the 403 above comes from the
        // address check and not from the page.
        assertEquals(200, new WebAppServer.Browser().get("/jadeMonitor").statusCode());
    }

    @Test
    void monitorWritesRowsAndFile() throws Exception {
        // One POST to /wsapi gives the monitor filter a request to record.
        new WebAppServer.Browser().post("/wsapi", "req", "<r/>");
        try (Connection connection = JadeJdbcDriverManager.getInstance().getConnection(
                Jade.getInstance().getDefaultJdbcUrl())) {
            ResultSet rs = connection.createStatement().executeQuery(
                    "SELECT status, dow FROM JADEMONW WHERE method='POST' AND serv='wsapi'");
            assertTrue(rs.next());
            assertEquals(200, rs.getInt(1));
            assertTrue(rs.getInt(2) >= 1 && rs.getInt(2) <= 7);
            // Committing ends the read transaction before the connection is closed.
            connection.commit();
        }
        // The monitor also appends to a text file in the log directory, so a non-empty file shows
        // the file output works.
        assertTrue(new File(Jade.getInstance().getLogDir() + "JadeMonitorFilter.txt").length() > 0);
    }

    @Test
    void gzipCompressesTheAnswerAndRequestFilterEncodesParameters() throws Exception {
        // The Servlet parameter carries an encoded "<script>x"; Accept-Encoding asks the gzip
        // filter to compress the answer.
        HttpResponse<InputStream> response = HttpClient.newHttpClient().send(
                HttpRequest.newBuilder(URI.create(WebAppServer.base() + "/jadeMonitor?Servlet=%3Cscript%3Ex"))
                        .header("Accept-Encoding", "gzip").build(), HttpResponse.BodyHandlers.ofInputStream());
        assertEquals("gzip", response.headers().firstValue("Content-Encoding").get());
        // java.net.http.HttpClient does not decompress on its own, so the body is read through
        // GZIPInputStream.
        String page = new String(new GZIPInputStream(response.body()).readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(page.contains("Usage statistics for"), page);
        // markup removed by JadeRequestWrapper
        assertTrue(page.contains("scriptx") && !page.contains("<script"), page);
    }

    /** A request from 127.0.0.2, outside the range of brisaren.xml, asks for the debug log of its session. */
    @Test
    void debugFilterStartsOnlyForTheAddressesOfTheRanges() throws Exception {
        URI base = URI.create(WebAppServer.base());
        String answer;
        try (Socket socket = new Socket()) {
            socket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.2"), 0));
            socket.connect(new InetSocketAddress("127.0.0.1", base.getPort()));
            OutputStream out = socket.getOutputStream();
            // The request asks for a debug start from the address outside the ranges.
            out.write("GET /jade/jadeLogin.jsp?jdebug=start HTTP/1.0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
            // HTTP/1.0 makes the server close the connection after the answer, so readAllBytes
            // ends; ISO-8859-1 maps each byte to one character.
            answer = new String(socket.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
        }
        // Takes the session id from the JSESSIONID cookie, stopping at a dot, semicolon or line
        // break so any suffix after a dot is left out.
        String session = answer.replaceFirst("(?s).*JSESSIONID=([^.;\\r\\n]+).*", "$1");
        File[] logs = new File(Jade.getInstance().getLogDir()).listFiles((d, n) -> n.startsWith("jadeOut"));
        // The debug log must hold no session information tagged with this session id, because the
        // debug filter did not start for this address.
        assertFalse(Files.readString(logs[0].toPath(), StandardCharsets.ISO_8859_1).contains("[" + session
                + "] SESSION INFORMATION"), session);
    }

    @Test
    void traceAndDebugFiltersWriteTheirLogs() throws Exception {
        WebAppServer.Browser browser = new WebAppServer.Browser();
        // Debug is started for this session first, so the next request's session information is
        // written to the jadeOut log.
        browser.get("/jade/jadeLogin.jsp?jdebug=start");
        // Any request to /jadeService makes the trace filter write a JadeTraceFilter_ file.
        browser.get("/jadeService");
        File[] traces = new File(Jade.getInstance().getLogDir()).listFiles((d, n) -> n.startsWith("JadeTraceFilter_"));
        assertTrue(traces.length > 0);
        File[] logs = new File(Jade.getInstance().getLogDir()).listFiles((d, n) -> n.startsWith("jadeOut"));
        assertTrue(Files.readString(logs[0].toPath(), StandardCharsets.ISO_8859_1).contains("SESSION INFORMATION"));
    }
}

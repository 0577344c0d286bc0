package brisaren.framework.servlets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import brisaren.jade.service.provider.JadeClientServiceLocator;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Pages and resources of the web application that the code names, reached from their callers.
 */
class WebAppPagesTest {

    @Test
    void propertiesMenuEntryOpensThePropertiesPage() throws Exception {
        WebAppServer.Browser browser = new WebAppServer.Browser();
        browser.login();
        // page.uri() is the URI the response came from, so the path check shows that the action
        // ended on the static properties page.
        HttpResponse<String> page = browser.get("/fx?userAction=fx.admin.properties.modify");
        assertEquals("/jade/properties/properties.html", page.uri().getPath());
        // From /jade/properties/properties.html, the relative name ../../jadeProperties resolves
        // to /jadeProperties.
        assertTrue(page.statusCode() == 200 && page.body().contains("'../../jadeProperties'"), page.body());
    }

    @Test
    void mappingsPageTalksToTheMappingService() throws Exception {
        // Fetched without logging in first.
        HttpResponse<String> page = new WebAppServer.Browser().get("/jade/mapping/mapping.html");
        assertTrue(page.statusCode() == 200 && page.body().contains("'../../jadeMapping'"), page.body());
    }

    @Test
    void germanUserGetsTheScreens() throws Exception {
        WebAppServer.Browser browser = new WebAppServer.Browser();
        // Creates the user with language de through the createUser action; this post is sent
        // before any login.
        browser.post("/fx", "userAction", "createUser", "user", "deuser", "visa", "deuser", "password", "deuser",
                "email", "deuser@brisaren.test", "firstname", "de", "lastname", "Test", "language", "de");
        browser.login("deuser", "deuser");
        HttpResponse<String> page = browser.get("/fx?userAction=fx.user.user.chercher");
        // The heading checked is Utilisateurs, even though this user was created with language de.
        assertTrue(page.statusCode() == 200 && page.body().contains("<h1>Utilisateurs</h1>"), page.body());
    }

    /** The selector keeps the page's parameters for the way back: a value with a percent sign stays one value. */
    @Test
    void selectorReturnsToAPageWhoseParameterHoldsAPercentSign() throws Exception {
        WebAppServer.Browser browser = new WebAppServer.Browser();
        browser.login();
        // libelle=Taux+50%25 decodes to the single value "Taux 50%", which the selector has to
        // carry back without splitting it at the percent sign.
        browser.get("/fx?userAction=fx.code.typeCode.afficher&selectedId=4010&libelle=Taux+50%25");
        // Opens the selector named selectPays from this page, with nomPays empty.
        browser.post("/fx", "userAction", "fx.code.typeCode.selectionner", "selectorName", "selectPays", "selectedId",
                "4010", "nomPays", "");
        // Choosing index 1 returns to the starting page, whose form must then show a non-empty
        // nomPays value.
        String page = browser.get("/fx?userAction=fx.code.typeCode.choisir&selectedIndex=1").body();
        assertTrue(page.matches("(?s).*name=\"nomPays\" value=\"[^\"]+\".*"), page);
    }

    /** A GED call naming no service, to an adapter with several (gedos), goes to the selection page. */
    @Test
    void serviceSelectionListsTheServicesAndCallsTheChosenOne() throws Exception {
        // Switches JadeGedFacade to the gedos adapter for the length of this test.
        facadeAdapter("gedos");
        try {
            WebAppServer.Browser browser = new WebAppServer.Browser();
            String page = browser.get("/common/ged/selectService.jsp?action=action.open.folder&numero.affilie=123.456")
                    .body();
            // The greedy leading .* picks the last href ending in service=assures; &amp; is
            // unescaped so that the link can be requested as is.
            String link = page.replaceFirst("(?s).*href=\"([^\"]*service=assures)\".*", "$1").replace("&amp;", "&");
            assertTrue(page.contains(">Affilies</a>"), page);
            // Following the link must reach the chosen service, whose answer contains "consult.exe
            // assures@".
            assertTrue(browser.get(link).body().contains("consult.exe assures@"), link);
        } finally {
            // Puts the default adapter back so that later tests do not go through gedos.
            facadeAdapter("default");
        }
    }

    /**
     * Reinitializes the client service locator from inline XML holding one adapter entry:
     * JadeGedFacade, served by JadeServiceProxy with the named adapter.
     */
    private static void facadeAdapter(String adapter) throws Exception {
        String xml = "<locator><adapters><adapter name=\"JadeGedFacade\" class=\""
                + "brisaren.jade.service.provider.JadeServiceProxy\" adapter=\"" + adapter + "\"/></adapters></locator>";
        JadeClientServiceLocator.getInstance().initialize(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement());
    }

    /** The monitor page forwarded to by /jadeMonitor is refused to 127.0.0.2 when asked for directly. */
    @Test
    void monitorPageIsUnderIpControlAndItsBarsHaveTheirImage() throws Exception {
        URI base = URI.create(WebAppServer.base());
        try (Socket socket = new Socket()) {
            socket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.2"), 0));
            socket.connect(new InetSocketAddress("127.0.0.1", base.getPort()));
            OutputStream out = socket.getOutputStream();
            // Exactly 12 bytes are read, which is the protocol and status code of the status line:
            // "HTTP/1.1" is 8 characters, then a space, then "403".
            out.write("GET /monitor/websummary.jsp HTTP/1.0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
            assertEquals("HTTP/1.1 403", new String(socket.getInputStream().readNBytes(12), StandardCharsets.US_ASCII));
        }
        WebAppServer.Browser browser = new WebAppServer.Browser();
        browser.get("/jade/jadeHome.jsp"); // a row for the monitor's bars
        String monitor = browser.get("/jadeMonitor").body();
        // Takes the src of the last img whose src starts with ./, and requests it from the root
        // with the ./ dropped.
        String image = monitor.replaceFirst("(?s).*<img src='\\./([^']*)'.*", "$1");
        assertEquals(200, browser.get("/" + image).statusCode(), image);
    }

    @Test
    void uploadWithoutFileShowsTheUploadError(@TempDir Path dir) throws Exception {
        // The CookieManager keeps the session cookie from the login post, so the upload that
        // follows is sent as the logged-in user.
        HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
        // Logs in through /jadeUpload itself, with the form fields jaction, juser and jpassword.
        client.send(HttpRequest.newBuilder(URI.create(WebAppServer.base() + "/jadeUpload"))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString("jaction=jade.login&juser=admin&jpassword=admin")).build(),
                HttpResponse.BodyHandlers.ofString());
        // One file part with an empty filename and an empty content, closed by the --XyZ--
        // terminator.
        String body = "--XyZ\r\nContent-Disposition: form-data; name=\"file\"; filename=\"\"\r\n"
                + "Content-Type: application/octet-stream\r\n\r\n\r\n--XyZ--\r\n";
        // juri is the temporary directory's path. The default HttpClient follows no redirects, so
        // the Location header is read from this response.
        String done = client.send(HttpRequest.newBuilder(URI.create(WebAppServer.base() + "/jadeUpload?juri="
                + dir.toUri().getPath())).header("Content-Type", "multipart/form-data; boundary=XyZ")
                .POST(HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.ofString())
                .headers().firstValue("Location").get();
        String page = client.send(HttpRequest.newBuilder(URI.create(done)).build(), HttpResponse.BodyHandlers
                .ofString()).body();
        // The page at that location must show the upload error paragraph.
        assertTrue(page.contains("<p class=\"error\">Erreur lors du transfert du fichier: "), page);
    }
}

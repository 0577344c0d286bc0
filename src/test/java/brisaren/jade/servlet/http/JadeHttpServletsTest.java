/*
 * Drives the runtime's servlets over real HTTP against the web application that WebAppServer
 * serves. The servlets covered are the monitor pages, authenticated upload and download, the JSON
 * mapping and properties endpoints, and the persistence and notation pages. The service bus is
 * also exercised: the HTTP client adapter calls the export servlet. The send helper uses a plain
 * java.net.http client for the JSON endpoints. The upload test builds its own cookie-sharing
 * clients, because it needs control over redirects and content types.
 */
package brisaren.jade.servlet.http;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import brisaren.framework.servlets.WebAppServer;
import brisaren.jade.fs.message.JadeFsRemoteFile;
import brisaren.jade.fs.target.JadeFsTarget;
import brisaren.jade.service.JadeMBean;
import brisaren.jade.service.JadeServiceUtil;
import brisaren.jade.service.provider.http.JadeExportClient;

import java.io.ByteArrayInputStream;
import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The runtime's servlets of web.xml, over HTTP in the web application.
 */
class JadeHttpServletsTest {

    /** JSON sent and read as UTF-8, the way the fetch calls of the mapping and properties pages do. */
    private static String send(String method, String path, String json) throws Exception {
        // A null json sends no body, as the GET calls do; the string body and the response are
        // both handled as UTF-8, so accented values round-trip.
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(WebAppServer.base() + path))
                .header("Content-Type", "text/plain;charset=UTF-8")
                .method(method, json == null ? HttpRequest.BodyPublishers.noBody()
                        : HttpRequest.BodyPublishers.ofString(json)).build(),
                HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8)).body();
    }

    @Test
    void monitorSummaries() throws Exception {
        WebAppServer.Browser browser = new WebAppServer.Browser();
        assertTrue(browser.get("/jadeMonitor").body().contains("Top visitors"));
        // The job monitor's summary view is chosen by the jaction parameter.
        String jobs = browser.get("/jadeJobMonitor?jaction=jade.monitor.summary").body();
        assertTrue(jobs.contains("Top classes"), jobs);
    }

    @Test
    void uploadListAndDownloadAfterLogin(@TempDir Path dir) throws Exception {
        // The result is not used; the call only runs whatever setup base() performs before the
        // clients are built.
        WebAppServer.base();
        // One CookieManager is shared by both clients, so the session opened by the login carries
        // over to the upload and the downloads.
        CookieManager cookies = new CookieManager();
        HttpClient client = HttpClient.newBuilder().cookieHandler(cookies).followRedirects(HttpClient.Redirect.NORMAL)
                .build();
        // The trailing slash makes juri a directory; the upload lands inside it, and the download
        // later adds "up.txt" to the same string.
        String uri = dir.toString() + "/";
        // This client follows redirects, so the login post ends on the page the server sends it
        // to, with the session cookie stored.
        client.send(HttpRequest.newBuilder(URI.create(WebAppServer.base() + "/jadeUpload"))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString("jaction=jade.login&juser=admin&jpassword=admin")).build(),
                HttpResponse.BodyHandlers.ofString());
        // A hand-built multipart body with boundary XyZ and one file part named "file", whose file
        // name is up.txt and whose content is "uploaded".
        String body = "--XyZ\r\nContent-Disposition: form-data; name=\"file\"; filename=\"up.txt\"\r\n"
                + "Content-Type: text/plain\r\n\r\nuploaded\r\n--XyZ--\r\n";
        // the redirect is followed as a browser does, without the content type of the upload
        HttpResponse<String> done = HttpClient.newBuilder().cookieHandler(cookies).build().send(HttpRequest
                .newBuilder(URI.create(WebAppServer.base() + "/jadeUpload?juri=" + URLEncoder.encode(uri,
                        StandardCharsets.UTF_8))).header("Content-Type", "multipart/form-data; boundary=XyZ")
                .POST(HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.ofString());
        // The upload answers with a redirect; its Location is fetched as a plain GET, and the page
        // it leads to must report success.
        done = client.send(HttpRequest.newBuilder(URI.create(done.headers().firstValue("Location").get())).build(),
                HttpResponse.BodyHandlers.ofString());
        assertTrue(done.body().contains("Upload done"), done.body());
        // The uploaded content is stored under the part's file name inside the juri directory.
        assertEquals("uploaded", Files.readString(dir.resolve("up.txt")));

        // jade.download on a directory URI returns a listing that names its files.
        String list = client.send(HttpRequest.newBuilder(URI.create(WebAppServer.base()
                + "/jadeUpload?jaction=jade.download&juri=" + URLEncoder.encode(uri, StandardCharsets.UTF_8)))
                .build(), HttpResponse.BodyHandlers.ofString()).body();
        assertTrue(list.contains("up.txt"), list);

        // The same action on a file URI returns the file's bytes as the body.
        String file = client.send(HttpRequest.newBuilder(URI.create(WebAppServer.base()
                + "/jadeUpload?jaction=jade.download&juri=" + URLEncoder.encode(uri + "up.txt", StandardCharsets.UTF_8)))
                .build(), HttpResponse.BodyHandlers.ofString()).body();
        assertEquals("uploaded", file);
    }

    @Test
    void mappingsAndPropertiesInJson() throws Exception {
        // For mappings, POST creates the key and PUT on an existing key is refused with "already
        // exists", so the value stays "Genève".
        assertTrue(send("POST", "/jadeMapping", "{\"key\":\"ws.k\",\"value\":\"Genève\"}").contains("\"response\":\"ok\""));
        assertTrue(send("PUT", "/jadeMapping", "{\"key\":\"ws.k\",\"value\":\"v2\"}").contains("already exists"));
        assertEquals("{\"key\":\"ws.k\",\"value\":\"Genève\"}", send("GET", "/jadeMapping?key=ws.k", null).trim());
        assertTrue(send("GET", "/jadeMapping?filter=ws.", null).contains("\"ws.k\""));
        // After the delete, the filter "ws." returns an empty JSON array, so no other ws. mapping
        // is left from this test.
        send("DELETE", "/jadeMapping", "{\"key\":\"ws.k\"}");
        assertEquals("[]", send("GET", "/jadeMapping?filter=ws.", null).trim());

        // For properties the verbs are the other way round: PUT creates the property and POST
        // later changes its value to "hiver".
        assertTrue(send("PUT", "/jadeProperties", "{\"name\":\"ws.p\",\"value\":\"été\"}").contains("\"response\":\"ok\""));
        assertEquals("{\"name\":\"ws.p\",\"value\":\"été\"}", send("GET", "/jadeProperties?property=ws.p", null).trim());
        send("POST", "/jadeProperties", "{\"name\":\"ws.p\",\"value\":\"hiver\"}");
        assertTrue(send("GET", "/jadeProperties?filter=ws.", null).contains("hiver"));
        send("DELETE", "/jadeProperties", "{\"name\":\"ws.p\"}");
        assertEquals("[]", send("GET", "/jadeProperties?filter=ws.", null).trim());
    }

    @Test
    void persistenceAndNotationPages() throws Exception {
        WebAppServer.Browser browser = new WebAppServer.Browser();
        String models = browser.get("/jadePersistence").body();
        // Takes the model name from a description link; because the leading .* is greedy and (?s)
        // lets it span lines, this is the last such link on the page.
        String model = models.replaceFirst("(?s).*display.description&amp;model=([^\"]+)\".*", "$1");
        String select = browser.get("/jadePersistence?jaction=jade.persistence.display.generate&model=" + model).body();
        // The table name is the word after " FROM " in the generated SELECT, again its last
        // occurrence.
        String table = select.replaceFirst("(?s).* FROM (\\w+).*", "$1");
        assertTrue(browser.get("/jadePersistence?jaction=jade.persistence.display.description&model=" + model).body()
                .contains("<p id=\"table\">" + table + "</p>"), select);
        String check = browser.get("/jadePersistence?jaction=jade.persistence.display.checktables").body();
        // The table check must list that table and report nothing as MISSING.
        assertTrue(check.contains("<tr><td>" + table + "</td>") && !check.contains("MISSING"), check);
        assertTrue(browser.get("/jadeNotation").body().contains("Notation"));
        // Each notation subpage is opened by its jaction and must render a page titled "Notation -
        // ".
        for (String page : new String[] { "demo", "demoQuirks", "testClone", "documentation" }) {
            assertTrue(browser.get("/jadeNotation?jaction=jade.notation." + page).body().contains("Notation - "), page);
        }
    }

    @Test
    void reservedWordsHoldTheSqlKeywords() {
        // The persistence servlet's reserved-word set must contain these SQL keywords.
        assertTrue(JadeHttpPersitenceServlet.DB2_RESERVED_WORDS.contains("FROM"));
        assertTrue(JadeHttpPersitenceServlet.DB2_RESERVED_WORDS.contains("EXISTS"));
        assertTrue(JadeHttpPersitenceServlet.DB2_RESERVED_WORDS.contains("SELECT"));
        assertTrue(JadeHttpPersitenceServlet.DB2_RESERVED_WORDS.contains("NULL"));
        assertTrue(JadeHttpPersitenceServlet.DB2_RESERVED_WORDS.contains("OPTIMIZATION"));
    }

    /** The service bus: the http client adapter calls the export servlet of web.xml. */
    @Test
    void exportServletAnswersTheHttpProvider(@TempDir Path dir) throws Exception {
        // The export servlet is mapped at /jadeService inside the running web application.
        String xml = "<adapter service.url=\"" + WebAppServer.base() + "/jadeService\"/>";
        JadeExportClient client = new JadeExportClient();
        client.initialize(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes())).getDocumentElement());
        JadeFsRemoteFile file = new JadeFsRemoteFile();
        file.setUri(Files.writeString(dir.resolve("bus.txt"), "bus").toString());
        JadeMBean reply = JadeServiceUtil.invokeAction(client, JadeFsTarget.class.getName(), "jade.fs.action.exists",
                file);
        // The file was written just before, so the reply that came back through the servlet must
        // say it exists.
        assertTrue(((JadeFsRemoteFile) reply.getObject()).getFileExists());
    }
}

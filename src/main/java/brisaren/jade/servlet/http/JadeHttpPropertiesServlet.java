/*
 * Serves a JSON HTTP interface over JadePropertiesService. GET reads one property or a filtered
 * list. POST sets a value unconditionally, PUT creates a property only when it is absent, and
 * DELETE removes one. Each handler first forces UTF-8 on the request and response. The writing
 * handlers then parse the body through readJsonElement, call the service, and write a journal line
 * that names the user found by findUser. Finally they echo the result as JSON, and a database
 * failure becomes HTTP 412 carrying the stack trace.
 */
package brisaren.jade.servlet.http;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.client.util.JadeUtil;
import brisaren.jade.context.JadeThread;
import brisaren.jade.journal.JadeJournal;
import brisaren.jade.properties.JadePropertiesService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public final class JadeHttpPropertiesServlet extends HttpServlet {

    /**
     * Applied to both request and response by every handler, so the body is parsed and the JSON
     * reply is written as UTF-8 whatever the client declares.
     */
    private static final String FORCED_JSON_ENCODING = "UTF-8";

    static final long serialVersionUID = 1L;

    /**
     * Must run before the body or any parameter is read, because the servlet API ignores a request
     * encoding set after input has been read; it returns the same request so callers can reassign
     * in one line.
     */
    private static HttpServletRequest setRequestEncoding(HttpServletRequest aRequest) throws UnsupportedEncodingException {
        aRequest.setCharacterEncoding(FORCED_JSON_ENCODING);
        return aRequest;
    }

    /**
     * Must precede getWriter, since the writer's charset is fixed at the moment it is obtained.
     */
    private static HttpServletResponse setResponseEncoding(HttpServletResponse aResponse) throws UnsupportedEncodingException {
        aResponse.setCharacterEncoding(FORCED_JSON_ENCODING);
        return aResponse;
    }

    protected void doDelete(HttpServletRequest request, HttpServletResponse response) throws ServletException,
            IOException {
        request = setRequestEncoding(request);
        response = setResponseEncoding(response);

        // Expects a body such as {"name":"a.b"}; a body that is not a JSON object makes
        // getAsJsonObject throw before the service is called.
        JsonElement jsonElement = readJsonElement(request);

        JsonObject jsonObject = jsonElement.getAsJsonObject();
        String name = jsonObject.getAsJsonPrimitive("name").getAsString();
        if (name == null) {
            name = "";
        }

        try {
            JsonObject object = new JsonObject();

            // Removal happens before the journal entry, so a failed removal is never journaled;
            // only SQLException is turned into the 412 reply.
            JadePropertiesService.getInstance().removeProperty(name);
            StringBuilder message = new StringBuilder();
            // For name a.b removed by user u1 the journal line reads "Property a.b removed by u1";
            // the " by" suffix is left off when no user is found.
            message.append("Property ").append(name).append(" removed");
            String user = findUser(request);
            if (!JadeStringUtil.isBlank(user)) {
                message.append(" by ").append(user);
            }
            JadeJournal.write(message.toString());

            object.addProperty("response", "ok");
            object.addProperty("name", name);

            PrintWriter out = response.getWriter();
            out.println(object);
        } catch (SQLException e) {
            response.sendError(HttpServletResponse.SC_PRECONDITION_FAILED, JadeUtil.getStackTrace(e));
        }
    }

    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        request = setRequestEncoding(request);
        response = setResponseEncoding(response);
        String name = request.getParameter("property");

        // A non-blank property parameter selects a single lookup, e.g. ?property=a.b gives
        // {"name":"a.b","value":...}; a blank or absent one falls through to the list, with filter
        // passed on as is, possibly null.
        if (!JadeStringUtil.isBlank(name)) {
            // get the value of a specific property
            JsonObject object = new JsonObject();

            object.addProperty("name", name);
            // Gson's addProperty writes a JSON null when the service returns null for an unknown
            // name.
            object.addProperty("value", JadePropertiesService.getInstance().getProperty(name));

            PrintWriter out = response.getWriter();
            out.println(object);
        } else {
            // get properties list
            String filter = request.getParameter("filter");
            JsonArray array = new JsonArray();
            // Each map entry becomes one {name, value} object, in the iteration order of the map
            // the service returns.
            for (Map.Entry<String, String> entry : JadePropertiesService.getInstance().getPropertiesList(filter).entrySet()) {
                JsonObject object = new JsonObject();
                object.addProperty("name", entry.getKey());
                object.addProperty("value", entry.getValue());

                array.add(object);
            }

            PrintWriter out = response.getWriter();
            out.println(array);
        }
    }

    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException,
            IOException {

        request = setRequestEncoding(request);
        response = setResponseEncoding(response);

        JsonElement jsonElement = readJsonElement(request);

        JsonObject jsonObject = jsonElement.getAsJsonObject();
        String name = jsonObject.getAsJsonPrimitive("name").getAsString();
        String value = jsonObject.getAsJsonPrimitive("value").getAsString();

        try {
            JsonObject object = new JsonObject();

            // Sets unconditionally, so an existing value is overwritten; doPut is the variant that
            // refuses existing names.
            JadePropertiesService.getInstance().setProperty(name, value);
            StringBuilder message = new StringBuilder();
            // With name a.b and value 3 the journal line reads "Property a.b set to 3", plus " by
            // " and the user when one is known.
            message.append("Property ").append(name != null ? name : "").append(" set to ").append(value);
            String user = findUser(request);
            if (!JadeStringUtil.isBlank(user)) {
                message.append(" by ").append(user);
            }
            JadeJournal.write(message.toString());

            object.addProperty("response", "ok");
            object.addProperty("name", name);
            object.addProperty("value", value);

            PrintWriter out = response.getWriter();
            out.println(object);
        } catch (SQLException e) {
            response.sendError(HttpServletResponse.SC_PRECONDITION_FAILED, JadeUtil.getStackTrace(e));
        }
    }

    protected void doPut(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        request = setRequestEncoding(request);
        response = setResponseEncoding(response);

        JsonElement jsonElement = readJsonElement(request);

        JsonObject jsonObject = jsonElement.getAsJsonObject();
        String name = jsonObject.getAsJsonPrimitive("name").getAsString();
        String value = jsonObject.getAsJsonPrimitive("value").getAsString();

        try {
            JsonObject object = new JsonObject();

            // Existence is judged by a non-null value from getProperty; an existing name yields
            // {"response":"error",...} in a normal reply rather than an HTTP error, and nothing is
            // journaled.
            if (JadePropertiesService.getInstance().getProperty(name) != null) {
                object.addProperty("response", "error");
                object.addProperty("message", "The property " + name + " already exists !");
            } else {

                JadePropertiesService.getInstance().setProperty(name, value);
                StringBuilder message = new StringBuilder();
                message.append("Property ").append(name != null ? name : "").append(" set to ").append(value);
                String user = findUser(request);
                if (!JadeStringUtil.isBlank(user)) {
                    message.append(" by ").append(user);
                }
                JadeJournal.write(message.toString());

                object.addProperty("response", "ok");
                object.addProperty("name", name);
                object.addProperty("value", value);
            }
            PrintWriter out = response.getWriter();
            out.println(object);
        } catch (Exception e) {
            response.sendError(HttpServletResponse.SC_PRECONDITION_FAILED, JadeUtil.getStackTrace(e));
        }
    }

    /**
     * Prefers the user bound to the current thread and looks in the session only when that is
     * blank; per the servlet API, getSession() creates a session if none exists.
     */
    private String findUser(HttpServletRequest request) {
        String user = JadeThread.currentUserId();
        if (JadeStringUtil.isBlank(user)) {
            // getUserId
            Object objSession = request.getSession().getAttribute("objSession");
            if (objSession != null) {
                try {
                    // Reached by reflection, so any session object with a public no-argument
                    // getUserId works; any failure, including a non-String result, is swallowed
                    // and leaves user as the blank thread value.
                    Method getUserId = objSession.getClass().getMethod("getUserId");
                    if (getUserId != null) {
                        user = (String) getUserId.invoke(objSession);
                    }
                } catch (Exception e) {
                }
            }
        }
        return user;
    }

    private JsonElement readJsonElement(HttpServletRequest request)
            throws JsonSyntaxException, IOException {
        // read json parameter
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = null;
        try {
            // Lines are joined without their separators, which valid JSON tolerates because line
            // breaks may only appear between tokens.
            reader = request.getReader();
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                sb.append(line);
            }
        } finally {
            // The reader is closed even when reading fails; the body can be consumed only once per
            // request.
            if (reader != null) {
                reader.close();
            }
        }
        // turn parameter as jsonObject
        JsonParser parser = new JsonParser();
        // Malformed input makes the parser throw JsonSyntaxException, which propagates out of the
        // handler.
        return parser.parse(sb.toString());
    }

}

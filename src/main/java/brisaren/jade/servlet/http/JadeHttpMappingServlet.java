/*
 * Exposes the key/value mappings held by JadeMappingService over HTTP as JSON. GET reads one
 * mapping or a filtered list, POST sets a mapping unconditionally, PUT creates one only if the key
 * is absent, and DELETE removes one. Every request first passes through service, which sets UTF-8
 * before HttpServlet dispatches to the handler. Write handlers parse the body with
 * readJsonElement, call the mapping service, journal the change with the user found by findUser,
 * and answer with a JSON object whose "response" field is "ok" or "error". Database failures come
 * back as HTTP 412 with the stack trace text.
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
import brisaren.jade.ged.adapter.rsd.JadeMappingService;
import brisaren.jade.journal.JadeJournal;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <p>
 * Servlet Service responsible of the data access on the mapping tables in the DB
 * </p>
 * <p>
 * Data are handled in JSON format for an easy handling on the client side
 * </p>
 */
public final class JadeHttpMappingServlet extends HttpServlet {

    /**
     * Reads and answers the JSON in UTF-8, as {@link JadeHttpPropertiesServlet} does
     */
    @Override
    protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException,
            IOException {
        // The encoding must be set before the body or any parameter is read, so it is done here
        // ahead of dispatch rather than in each handler.
        request.setCharacterEncoding("UTF-8");
        response.setCharacterEncoding("UTF-8");
        super.service(request, response);
    }

    /**
     * @see javax.servlet.http.HttpServlet#doDelete(javax.servlet.http.HttpServletRequest,
     *      javax.servlet.http.HttpServletResponse)
     */
    @Override
    protected void doDelete(HttpServletRequest request, HttpServletResponse response) throws ServletException,
            IOException {

        // Parsing happens outside the try block, so body or JSON errors leave this method instead
        // of becoming a 412.
        JsonElement jsonElement = readJsonElement(request);
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        String key = jsonObject.getAsJsonPrimitive("key").getAsString();

        if (key == null) {
            key = "";
        }

        try {
            JsonObject jsonres = new JsonObject();
            // The journal entry and the "ok" answer are only produced after removeMapping returns
            // without an SQLException.
            JadeMappingService.getInstance().removeMapping(key);
            StringBuilder message = new StringBuilder();
            message.append("Mapping '").append(key).append("' removed");
            // For key "a" and user "u" the journal line reads "Mapping 'a' removed by u"; with no
            // user the " by" part is left off.
            String user = findUser(request);
            if (!JadeStringUtil.isBlank(user)) {
                message.append(" by ").append(user);
            }
            JadeJournal.write(message.toString());

            jsonres.addProperty("response", "ok");
            jsonres.addProperty("key", key);

            PrintWriter out = response.getWriter();
            out.println(jsonres);

        } catch (SQLException e) {
            // The stack trace text becomes the error message of the 412 response, and nothing else
            // is written.
            response.sendError(HttpServletResponse.SC_PRECONDITION_FAILED, JadeUtil.getStackTrace(e));
        }

    }

    /**
     * @see javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest,
     *      javax.servlet.http.HttpServletResponse)
     */
    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException,
            IOException {

        // A non-blank "key" parameter selects the single-mapping answer, which takes precedence
        // over any "filter" parameter.
        String key = request.getParameter("key");

        if (!JadeStringUtil.isBlank(key)) {

            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("key", key);
            jsonObject.addProperty("value", JadeMappingService.getInstance().getMappingFor(key));

            PrintWriter out = response.getWriter();
            out.println(jsonObject);

        } else {

            // The filter may be null when the parameter is absent; it is handed to getMappingsList
            // as is.
            String filter = request.getParameter("filter");

            JsonArray jsonHash = new JsonArray();

            // Each map entry becomes one {"key","value"} object, in the map's iteration order.
            for (Map.Entry<String, String> entry : JadeMappingService.getInstance().getMappingsList(filter).entrySet()) {
                JsonObject _entry = new JsonObject();
                _entry.addProperty("key", entry.getKey());
                _entry.addProperty("value", entry.getValue());
                jsonHash.add(_entry);
            }

            PrintWriter out = response.getWriter();
            out.println(jsonHash);

        }

    }

    /**
     * @see javax.servlet.http.HttpServlet#doPost(javax.servlet.http.HttpServletRequest,
     *      javax.servlet.http.HttpServletResponse)
     */
    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException,
            IOException {

        JsonElement jsonElement = readJsonElement(request);
        JsonObject jsonObject = jsonElement.getAsJsonObject();

        String key = jsonObject.getAsJsonPrimitive("key").getAsString();
        String value = jsonObject.getAsJsonPrimitive("value").getAsString();

        try {
            JsonObject jsonres = new JsonObject();

            // Unlike doPut, this overwrites an existing value for the same key without checking.
            JadeMappingService.getInstance().setMapping(key, value);

            StringBuilder message = new StringBuilder();
            // For key "a", value "b" and user "u" the line becomes "Mapping 'a' set to 'b' by u".
            message.append("Mapping '").append(key != null ? key : "").append("' set to '").append(value).append('\'');

            String user = findUser(request);
            if (!JadeStringUtil.isBlank(user)) {
                message.append(" by ").append(user);
            }
            JadeJournal.write(message.toString());

            jsonres.addProperty("response", "ok");
            jsonres.addProperty("key", key);
            jsonres.addProperty("value", value);

            PrintWriter out = response.getWriter();
            out.println(jsonres);

        } catch (SQLException e) {
            response.sendError(HttpServletResponse.SC_PRECONDITION_FAILED, JadeUtil.getStackTrace(e));
        }

    }

    /**
     * @see javax.servlet.http.HttpServlet#doPut(javax.servlet.http.HttpServletRequest,
     *      javax.servlet.http.HttpServletResponse)
     */
    @Override
    protected void doPut(HttpServletRequest request, HttpServletResponse response) throws ServletException,
            IOException {

        JsonElement jsonElement = readJsonElement(request);
        JsonObject jsonObject = jsonElement.getAsJsonObject();

        String key = jsonObject.getAsJsonPrimitive("key").getAsString();
        String value = jsonObject.getAsJsonPrimitive("value").getAsString();

        try {
            JsonObject jsonres = new JsonObject();
            // A non-null current value counts as an existing mapping; the error is then sent as a
            // normal JSON body, not as an HTTP error status.
            if (JadeMappingService.getInstance().getMappingFor(key) != null) {
                jsonres.addProperty("response", "error");
                jsonres.addProperty("message", "The mapping '" + key + "' already exists !");
            } else {
                JadeMappingService.getInstance().setMapping(key, value);

                StringBuilder message = new StringBuilder();
                message.append("Mapping '").append(key != null ? key : "").append("' set to '").append(value)
                        .append('\'');
                String user = findUser(request);
                if (!JadeStringUtil.isBlank(user)) {
                    message.append(" by ").append(user);
                }
                JadeJournal.write(message.toString());

                jsonres.addProperty("response", "ok");
                jsonres.addProperty("key", key);
                jsonres.addProperty("value", value);

            }

            // Both branches share this write, so the caller always gets either the error object or
            // the ok object.
            PrintWriter out = response.getWriter();
            out.println(jsonres);

        } catch (Exception e) {
            // This catch takes any exception, not only SQLException as in doPost and doDelete, and
            // reports it as 412.
            response.sendError(HttpServletResponse.SC_PRECONDITION_FAILED, JadeUtil.getStackTrace(e));
        }

    }

    /**
     * Returns the user to name in journal entries, or a blank or null value when none can be
     * found.
     */
    private String findUser(HttpServletRequest request) {
        String user = JadeThread.currentUserId();
        if (JadeStringUtil.isBlank(user)) {
            // request.getSession() creates a session when none exists yet.
            Object objSession = request.getSession().getAttribute("objSession");
            if (objSession != null) {
                try {
                    // The session object is reached by reflection, so any class with a public
                    // no-argument getUserId returning a String works; any failure is swallowed and
                    // leaves user unchanged.
                    Method getUserId = objSession.getClass().getMethod("getUserId");
                    if (getUserId != null) {
                        user = (String) getUserId.invoke(objSession);
                    }
                } catch (Exception e) {
                    // ignore
                }
            }
        }
        return user;
    }

    /**
     * Read and parse the json receive via http method
     * 
     * @param request
     * @return
     * @throws JsonSyntaxException
     * @throws IOException
     */
    private JsonElement readJsonElement(HttpServletRequest request) throws JsonSyntaxException, IOException {
        // Lines are joined with their terminators dropped, so the parser sees the body as one
        // line.
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = request.getReader();
            String line = reader.readLine();
            while (line != null) {
                sb.append(line);
                line = reader.readLine();
            }
        } finally {
            if (reader != null) {
                // Closing in finally releases the reader even when reading fails part-way.
                reader.close();
            }
        }
        JsonParser parser = new JsonParser();
        // Whatever JSON value the body holds is returned; callers then require it to be an object.
        return parser.parse(sb.toString());
    }

}

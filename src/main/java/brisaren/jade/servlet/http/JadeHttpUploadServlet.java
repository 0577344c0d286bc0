/*
 * Handles multipart file uploads and a small set of file-browsing actions on top of JadeFsFacade.
 * For a multipart request, doAction parses every item, writes each file into the Jade persistence
 * directory and, when a destination URI is known, streams it into the file system facade and
 * deletes the local copy. It then exposes the resulting file infos as the view bean and points the
 * destination at the done action. A non-multipart request instead selects a page or prepares a
 * download according to its action name. doInit fills the configurable pages, destination URI and
 * temp directory from init parameters before any request is served.
 */
package brisaren.jade.servlet.http;

import brisaren.jade.JadeProtectedMode;
import brisaren.jade.client.util.JadeFileUtil;
import brisaren.jade.client.util.JadeFilenameUtil;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.common.Jade;
import brisaren.jade.context.JadeThread;
import brisaren.jade.fs.JadeFsFacade;
import brisaren.jade.fs.message.JadeFsFileInfo;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.url.JadeUrlUtil;
import brisaren.jade.web.JadeHttpUrl;
import brisaren.jade.web.JadeWebUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadBase;
import org.apache.commons.fileupload.RequestContext;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.fileupload.servlet.ServletRequestContext;

/**
 * Upload servlet. It can be configured with following properties:
 * <ol>
 * <li><b>destination.uri</b>: The default destination URI to upload files</li>
 * <li><b>select.page</b>: The page to show to select the file to upload</li>
 * <li><b>done.page</b>: The page to show after the file has being uploaded</li>
 * <li><b>list.page</b>: The page to list file (and directory) under a specified URI</li>
 * <li><b>temp.dir</b>: The temporary directory</li>
 * </ol>
 * 
 */
public final class JadeHttpUploadServlet extends JadeHttpAbstractServlet {

    /**
     * Chunk size shared by both copy loops: uploaded stream to local file, and local file to
     * facade.
     */
    private static final int BUFFER_SIZE = 128 * 1024; // 128KB

    public static final String DEFAULT_DONE_PAGE = "/jade/jadeUploadDone.jsp";
    public static final String DEFAULT_INSTANCE_NAME = "jadeUpload";
    public static final String DEFAULT_LIST_PAGE = "/jade/jadeUploadList.jsp";
    public static final String DEFAULT_SELECT_PAGE = "/jade/jadeUpload.jsp";
    /**
     * Applied only through setTempDirectory. The upload code below writes into Jade's persistence
     * directory instead of this value.
     */
    public static final String DEFAULT_TEMP_DIRECTORY = "persistence/";

    /**
     * Property to use to get the default destination URI to use to upload the file (used when the request gives no
     * URI).
     */
    private static final String DESTINATION_URI = "destination.uri";

    /**
     * Property to use to get the name of the static page to use to show the page after done to upload the file.
     */
    private static final String DONE_PAGE = "done.page";

    /**
     * Property to use to get the name of the static page to use to list the files and directories for a specified URI
     */
    private static final String LIST_PAGE = "list.page";

    /**
     * Property to use to get the name of the static page to use to select the file to upload.
     */
    private static final String SELECT_PAGE = "select.page";

    /**
     * Serial version ID
     */
    private static final long serialVersionUID = 1L;

    /**
     * Property to use to get the temporary directory to use.
     */
    private static final String TEMP_DIRECTORY = "temp.dir";

    /**
     * Fallback used when the request carries no juri. If both are blank, uploaded files stay in
     * the persistence directory and those local paths are reported.
     */
    private String destinationUri = null;

    private String donePage = JadeHttpUploadServlet.DEFAULT_DONE_PAGE;

    private String listPage = JadeHttpUploadServlet.DEFAULT_LIST_PAGE;

    private String selectPage = JadeHttpUploadServlet.DEFAULT_SELECT_PAGE;

    private String tempDirectory = JadeHttpUploadServlet.DEFAULT_TEMP_DIRECTORY;

    @Override
    protected void doAction(HttpServletRequest req, HttpServletResponse resp, String action, JadeHttpUrl destination)
            throws Exception {

        // Get URI
        String uri = JadeWebUtil.getParameter(req, "juri");
        // A blank juri parameter selects the configured default, which may itself be null.
        if (JadeStringUtil.isBlank(uri)) {
            uri = getDestinationUri();
        }

        // Check if there is a file to upload
        RequestContext ctx = new ServletRequestContext(req);
        // Multipart content decides between the upload path and action dispatch; the action string
        // is ignored for uploads.
        if (FileUploadBase.isMultipartContent(ctx)) {

            // Upload file
            Properties fields = new Properties();
            // Collects the final path of each stored file, either the facade destination or the
            // local persistence path. It drives the file-info list built afterwards.
            List fileNames = new LinkedList();

            try {

                // Items of up to 10240 bytes stay in memory; larger ones are spooled by
                // commons-fileupload into temporary files under the persistence directory.
                DiskFileItemFactory factory = new DiskFileItemFactory(1024 * 10, new File(Jade.getInstance()
                        .getPersistenceDir()));
                ServletFileUpload upload = new ServletFileUpload(factory);
                // The whole request body is parsed here, so any parse failure skips every item and
                // goes straight to the outer catch.
                List items = upload.parseRequest(ctx);

                Iterator iter = items.iterator();
                while (iter.hasNext()) {

                    FileItem item = (FileItem) iter.next();
                    if (item.isFormField()) {

                        String name = item.getFieldName();
                        String value = item.getString();
                        if (!Jade.isSilent() && isVerbose()) {
                            JadeLogger.info(this, "Field: " + name + "=" + value);
                        }

                        // A repeated field name keeps only its last value.
                        fields.setProperty(name, value);

                    } else {

                        String tempFileName = item.getName();
                        // A file part without a client filename aborts the remaining items. Files
                        // already stored stay in fileNames and are still listed.
                        if (JadeStringUtil.isBlank(tempFileName)) {
                            throw new Exception("No file to upload");
                        }

                        boolean isInMemory = item.isInMemory();
                        long sizeInBytes = 0;
                        if (!Jade.isSilent() && isVerbose()) {
                            JadeLogger.info(
                                    this,
                                    "Uploading file: " + JadeUrlUtil.hidePassword(tempFileName) + "...");
                        }
                        long begin = System.currentTimeMillis();
                        // The persistence directory is concatenated without adding a separator, so
                        // it is expected to end with one. Two items with the same extracted name
                        // overwrite each other's local file.
                        String fileName = Jade.getInstance().getPersistenceDir()
                                + JadeFilenameUtil.extractFilename(tempFileName);
                        OutputStream outputStream = null;
                        try {
                            outputStream = new FileOutputStream(fileName);
                            // Small items are written from their in-memory bytes in one call;
                            // spooled items are streamed in BUFFER_SIZE chunks.
                            if (isInMemory) {

                                // Get from memory
                                byte[] data = item.get();
                                sizeInBytes = data.length;
                                outputStream.write(data);

                            } else {

                                // Get from disk
                                InputStream uploadedStream = null;
                                try {

                                    uploadedStream = item.getInputStream();
                                    byte[] buffer = new byte[BUFFER_SIZE];
                                    int nb = 0;
                                    // sizeInBytes accumulates the bytes actually copied and is
                                    // only used for the verbose log.
                                    while ((nb = uploadedStream.read(buffer)) > 0) {
                                        outputStream.write(buffer, 0, nb);
                                        sizeInBytes += nb;
                                    }

                                } finally {

                                    if (uploadedStream != null) {
                                        uploadedStream.close();
                                    }
                                }
                            }

                        } finally {

                            // Closed in finally so a failed copy does not leave the local file
                            // open.
                            if (outputStream != null) {
                                outputStream.close();
                            }
                        }
                        if (!Jade.isSilent() && isVerbose()) {
                            long duration = System.currentTimeMillis() - begin;

                            JadeLogger.info(
                                    this,
                                    "File uploaded: " + JadeUrlUtil.hidePassword(tempFileName) + " (" + sizeInBytes
                                            + " bytes in " + duration + " milliseconds)");
                        }

                        // Transfer to the destination URI
                        if (!JadeStringUtil.isBlank(uri)) {

                            begin = System.currentTimeMillis();
                            // The destination is the normalized URI root followed by the extracted
                            // client filename.
                            String destinationFileName = JadeFilenameUtil.normalizePathRoot(uri)
                                    + JadeFilenameUtil.extractFilename(tempFileName);
                            if (!Jade.isSilent() && isVerbose()) {
                                JadeLogger.info(
                                        this,
                                        "Transfering file to: "
                                                + JadeUrlUtil.hidePassword(destinationFileName));
                            }
                            FileInputStream in = null;
                            try {

                                in = new FileInputStream(fileName);
                                byte[] buffer = new byte[BUFFER_SIZE];
                                int nb = 0;
                                // The destination is deleted first because the loop below only
                                // appends. Without this, re-uploading a file would add the new
                                // bytes after the old contents.
                                JadeFsFacade.delete(destinationFileName);
                                while ((nb = in.read(buffer)) > 0) {

                                    // Each chunk is boxed into a list of Byte for appendFile. For
                                    // example, a 300 KB file normally reaches the facade as three
                                    // appends of 128, 128 and 44 KB.
                                    LinkedList<Byte> contents = new LinkedList<Byte>();
                                    for (int i = 0; i < nb; i++) {
                                        contents.add(Byte.valueOf(buffer[i]));
                                    }
                                    JadeFsFacade.appendFile(contents, destinationFileName);
                                }

                            } finally {

                                if (in != null) {
                                    in.close();
                                }
                            }
                            if (!Jade.isSilent() && isVerbose()) {
                                long duration = System.currentTimeMillis() - begin;

                                JadeLogger.info(this, "File transfered to: " + JadeUrlUtil.hidePassword(uri)
                                        + " (" + duration + " milliseconds)");
                            }

                            // Remove temporary file
                            try {
                                // Removes commons-fileupload's own spool file. The local copy is
                                // deleted only when it is not the same path as the destination,
                                // otherwise the transferred file itself would be removed.
                                item.delete();
                                if (!new File(fileName).equals(new File(destinationFileName))
                                        && !new File(fileName).delete()) {
                                    // Caught just below, so a failed cleanup is only logged when
                                    // verbose and never fails the upload.
                                    throw new Exception("File not deleted");
                                }
                                if (!Jade.isSilent() && isVerbose()) {
                                    JadeLogger.info(
                                            this,
                                            "Temporary file deleted: "
                                                    + JadeUrlUtil.hidePassword(fileName));
                                }
                            } catch (Exception e) {
                                if (!Jade.isSilent() && isVerbose()) {
                                    JadeLogger.info(this, "Temporary file not deleted: "
                                            + JadeUrlUtil.hidePassword(fileName) + " (" + e.toString() + ")");
                                }
                            }
                            // The facade path is reported when a transfer happened, otherwise the
                            // local persistence path.
                            fileNames.add(destinationFileName);
                        } else {
                            fileNames.add(fileName);
                        }
                    }
                }

            } catch (Exception e) {
                // An exception occurred
                JadeThread.logError(this.toString(), "brisaren.jade.servlet.http.UPLOAD_ERROR", new String[] { e
                        .toString() });
            }

            // Get file info list
            List files = new LinkedList();
            // Failures above are only logged through JadeThread.logError. The view is still built
            // from whatever files were recorded before the failure.
            if (fileNames != null) {

                Iterator iter = fileNames.iterator();
                while (iter.hasNext()) {

                    String fileName = (String) iter.next();
                    // Each recorded path is looked up again through the facade, so the view shows
                    // the stored state rather than upload metadata.
                    JadeFsFileInfo fileInfo = JadeFsFacade.getInfo(fileName);
                    files.add(fileInfo);
                }
            }

            // Set view bean
            JadeWebUtil.setViewBean(req, files);

            // Copy exising parameters
            destination.copyParametersFromRequest(req);

            // Set action and URI parameters
            destination.setParameter("jaction", "jade.upload.done");
            // The done action receives the URI so the done page can refer to where the files went.
            destination.setParameter("juri", uri);
            
            // Add value of non-files parameters to destination
            Iterator iter = fields.entrySet().iterator();
            while (iter.hasNext()) {
                
                Map.Entry entry = (Map.Entry)iter.next();
                // Form fields are applied after jaction and juri. A field with either of those
                // names is therefore set after them on the destination.
                if (String.class.isAssignableFrom(entry.getValue().getClass())) {
                    destination.setParameter((String)entry.getKey(), (String)entry.getValue());
                }
            }

        } else if (!JadeStringUtil.isBlank(action)) {

            // Action names are compared case-insensitively.
            if (action.equalsIgnoreCase("jade.upload.select")) {

                // Show select file page
                List files = JadeFsFacade.getFolderChildrenInfo(uri);
                JadeWebUtil.setViewBean(req, files);
                // A jpage request parameter overrides the configured page; a blank one falls back
                // to it.
                destination.setPath(JadeWebUtil.getParameter(req, "jpage"));
                if (JadeStringUtil.isBlank(destination.getPath())) {
                    destination.setPath(getSelectPage());
                }

            } else if (action.equalsIgnoreCase("jade.upload.list")) {

                // Show list page
                List files = JadeFsFacade.getFolderChildrenInfo(uri);
                JadeWebUtil.setViewBean(req, files);
                destination.setPath(JadeWebUtil.getParameter(req, "jpage"));
                if (JadeStringUtil.isBlank(destination.getPath())) {
                    destination.setPath(getListPage());
                }
                destination.setParameter("juri", uri);

            } else if (action.equalsIgnoreCase("jade.upload.done")) {

                // Show done page
                destination.setPath(JadeWebUtil.getParameter(req, "jpage"));
                if (JadeStringUtil.isBlank(destination.getPath())) {
                    destination.setPath(getDonePage());
                }
                destination.setParameter("juri", uri);

            } else if (action.equalsIgnoreCase("jade.download")) {

                // Folders are not downloaded. The request is redirected through the list action
                // with the same URI.
                if (JadeFsFacade.isFolder(uri)) {

                    // Redirect to list action
                    destination.setParameter("jaction", "jade.upload.list");
                    destination.setParameter("juri", uri);

                } else {

                    // Protected mode is entered only if the caller was not already in it. The
                    // finally block ends it only in that case, so a caller's own protected mode is
                    // left untouched.
                    boolean wasInProtectedMode = JadeProtectedMode.isInProtectedMode();
                    if (!wasInProtectedMode) {
                        JadeProtectedMode.begin();
                    }

                    try {
                        // Read file from the file system facade
                        String fileName = JadeFsFacade.readFile(uri);

                        // Copy to the web temporary directory
                        String webUri = "fstemp/" + JadeFilenameUtil.extractFilename(fileName);
                        // The file is copied below Jade's home directory under fstemp/, and the
                        // relative webUri becomes the redirect path. Two downloads with the same
                        // filename overwrite the same copy.
                        String fullPath = Jade.getInstance().getHomeDir() + webUri;
                        File f = new File(fullPath);
                        // Parent directories are created if missing. deleteOnExit removes the copy
                        // only when the JVM exits.
                        f.getParentFile().mkdirs();
                        f.createNewFile();
                        f.deleteOnExit();
                        JadeFileUtil.copyFile(fileName, fullPath);

                        // Redirect to the copied file
                        destination.setPath(webUri);

                    } finally {
                        if (!wasInProtectedMode) {
                            JadeProtectedMode.end();
                        }
                    }
                }

            } else {
                // Any other action name is rejected with the same message as a request with no
                // action.
                throw new Exception("Not a file upload request: content is not multipart");
            }

        } else {
            // A request that is neither multipart nor carries an action cannot be served.
            throw new Exception("Not a file upload request: content is not multipart");
        }
    }

    /**
     * Reads the five init parameters in order and logs each unless Jade is silent. The destination
     * URI is logged with its password hidden.
     */
    @Override
    public void doInit(ServletConfig config) throws ServletException {

        // Destination URI
        setDestinationUri(config.getInitParameter(DESTINATION_URI));
        if (!Jade.isSilent()) {
            // Logged even when null, since setDestinationUri stores blank and null values
            // unchanged.
            JadeLogger.info(this, "  - " + DESTINATION_URI + "=" + JadeUrlUtil.hidePassword(getDestinationUri()));
        }

        // Select page
        setSelectPage(config.getInitParameter(SELECT_PAGE));
        if (!Jade.isSilent()) {
            JadeLogger.info(this, "  - " + SELECT_PAGE + "=" + getSelectPage());
        }

        // Done page
        setDonePage(config.getInitParameter(DONE_PAGE));
        if (!Jade.isSilent()) {
            JadeLogger.info(this, "  - " + DONE_PAGE + "=" + getDonePage());
        }

        // List page
        setListPage(config.getInitParameter(LIST_PAGE));
        if (!Jade.isSilent()) {
            JadeLogger.info(this, "  - " + LIST_PAGE + "=" + getListPage());
        }

        // Temporary directory
        setTempDirectory(config.getInitParameter(TEMP_DIRECTORY));
        if (!Jade.isSilent()) {
            JadeLogger.info(this, "  - " + TEMP_DIRECTORY + "=" + getTempDirectory());
        }
    }

    public String getDestinationUri() {
        return destinationUri;
    }

    public String getDonePage() {
        return donePage;
    }

    public String getListPage() {
        return listPage;
    }

    public String getSelectPage() {
        return this.selectPage;
    }

    public String getTempDirectory() {
        return tempDirectory;
    }

    /**
     * Unlike the page setters, this accepts null or blank, which disables the transfer step when
     * no juri is sent.
     */
    public void setDestinationUri(String uri) {
        destinationUri = uri;
    }

    public void setDonePage(String page) {
        // A blank value keeps the current page, so a missing init parameter leaves the default in
        // place.
        if (!JadeStringUtil.isBlank(page)) {
            donePage = page;
        }
    }

    public void setListPage(String page) {
        if (!JadeStringUtil.isBlank(page)) {
            listPage = page;
        }
    }

    public void setSelectPage(String page) {
        if (!JadeStringUtil.isBlank(page)) {
            selectPage = page;
        }
    }

    public void setTempDirectory(String directory) {
        if (!JadeStringUtil.isBlank(directory)) {
            // The directory is stored normalized by normalizePathRoot; blank input keeps the
            // previous value.
            tempDirectory = JadeFilenameUtil.normalizePathRoot(directory);
        }
    }

}

package brisaren.jade.fs;

import brisaren.jade.client.util.JadeFilenameUtil;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.common.Jade;
import brisaren.jade.common.JadeBusinessError;
import brisaren.jade.common.JadeClassCastException;
import brisaren.jade.common.JadeCodingUtil;
import brisaren.jade.fs.message.JadeFsCopy;
import brisaren.jade.fs.message.JadeFsFileInfo;
import brisaren.jade.fs.message.JadeFsFileInfoList;
import brisaren.jade.fs.message.JadeFsFileList;
import brisaren.jade.fs.message.JadeFsRemoteFile;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.patterns.facade.JadePatternsFacade;
import brisaren.jade.service.JadeMBean;
import brisaren.jade.service.JadeServiceUtil;
import brisaren.jade.service.exception.JadeServiceActivatorException;
import brisaren.jade.service.exception.JadeServiceLocatorException;
import brisaren.jade.url.JadeUrlUtil;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Static facade over a remote file service. Each operation builds a message (JadeFsRemoteFile, or
 * JadeFsCopy for rename) and sends it through JadeServiceUtil.invokeAction to the default client
 * adapter's target, using an action name of the form "jade.fs.action.*". The method then requires
 * a non-null JadeMBean and checks the type of the returned object. Empty URIs raise
 * NullPointerException, except in exists and copyFile.
 */
public class JadeFsFacade extends JadePatternsFacade {
    /**
     * Appends data to the remote file
     * 
     * 
     * @param contents
     *            List of bytes
     * @param remoteUri
     *            String The remote file URI (url, path, filename)
     * @exception JadeServiceLocatorException
     * @exception JadeServiceActivatorException
     * @exception NullPointerException
     * @exception ClassCastException
     * @throws JadeClassCastException
     */
    public final static void appendFile(List<Byte> contents, String remoteUri) throws JadeServiceLocatorException,
            JadeServiceActivatorException, NullPointerException, ClassCastException, JadeClassCastException {
        try {
            JadeMBean mBeanResult = null;

            // Check params
            if (JadeStringUtil.isEmpty(remoteUri)) {
                // Checked before any message is built, so an empty URI never reaches the service.
                throw new NullPointerException("Missing URI");
            }

            // Create the message
            JadeFsRemoteFile remoteFile = new JadeFsRemoteFile();

            // Set its URI and contents
            remoteFile.setUri(remoteUri);
            // Same message shape as writeFile; only the action name "jade.fs.action.append"
            // differs.
            remoteFile.setContents(contents);

            // Invoke facade action to remote server
            if (getInstance().getTarget(getInstance().getDefaultClientAdapterName()).isVerbose()) {
                // URIs are logged only through JadeUrlUtil.hidePassword, here and in every other
                // log line that carries a URI.
                JadeLogger.info(getInstance(), "- asking FS service to append data to file contents of: "
                        + JadeUrlUtil.hidePassword(remoteUri));
            }
            // Times only the remote round trip, not the message building or logging around it.
            long writeDuration = System.currentTimeMillis();
            mBeanResult = JadeServiceUtil.invokeAction(getInstance().getTarget(getInstance().getDefaultClientAdapterName()),
                    getInstance().getTargetClassName(), "jade.fs.action.append", remoteFile);
            writeDuration = System.currentTimeMillis() - writeDuration;

            // Get response and check its class
            if (mBeanResult == null) {
                // A null JadeMBean means the service gave no answer at all. That case always
                // raises an exception, whereas an empty object inside a JadeMBean is handled per
                // operation.
                throw new JadeServiceActivatorException("No response from server");
            }
            if (getInstance().getTarget(getInstance().getDefaultClientAdapterName()).isVerbose()) {
                JadeLogger.info(getInstance(),
                        "- FS service response received in " + writeDuration + " ms: "
                                + mBeanResult.getObject().toString());
            }
            // isAssignableFrom also accepts subclasses of JadeFsRemoteFile. Any other type raises
            // ClassCastException before the cast below.
            if (!JadeFsRemoteFile.class.isAssignableFrom(mBeanResult.getObject().getClass())) {
                throw new ClassCastException("Expected message of type " + JadeFsRemoteFile.class.getName()
                        + " but received " + mBeanResult.getObject().getClass().getName());
            }
            remoteFile = (JadeFsRemoteFile) mBeanResult.getObject();
            if (getInstance().getTarget(getInstance().getDefaultClientAdapterName()).isVerbose()) {
                // Throughput is size / duration * 1000, computed in that order. For example, 4000
                // bytes in 2 ms gives 4000 / 2 * 1000 = 2,000,000 bytes/second. The zero-duration
                // guard prints 0 instead of dividing by zero when the call returns within the same
                // millisecond.
                JadeLogger.info(getInstance(), "- file contents contains "
                        + remoteFile.getFileSize()
                        + " bytes ("
                        + (writeDuration > 0 ? remoteFile.getFileSize() / writeDuration * 1000 : 0)
                        + " bytes/second) for: " + JadeUrlUtil.hidePassword(remoteUri));
            }
            return;

        } catch (JadeBusinessError e) {
            // JadeBusinessError raised by the service call is rethrown as
            // JadeServiceActivatorException. Every operation here does the same, so callers only
            // need to catch the declared exceptions.
            throw new JadeServiceActivatorException(e);
        }
    }

    /**
     * Copies a local or remote source file to a local or remote destination file
     * 
     * 
     * @param uriSource
     *            String The remote source file URI (url, path, filename)
     * @param uriDest
     *            String The local OR remote destination file URI (url, path, filename)
     * @exception JadeServiceLocatorException
     * @exception JadeServiceActivatorException
     * @exception NullPointerException
     * @exception ClassCastException
     * @throws JadeClassCastException
     */
    public final static void copyFile(String uriSource, String uriDest) throws JadeServiceLocatorException,
            JadeServiceActivatorException, NullPointerException, ClassCastException, JadeClassCastException {
        // Delegates with append = false, so the destination is overwritten through the write
        // action.
        copyFile(uriSource, uriDest, false);
    }

    /**
     * Copies a local or remote source file to a local or remote destination file, append mode can be set (do not
     * overwrite existing file)
     * 
     * 
     * @param uriSource
     *            String The remote source file URI (url, path, filename)
     * @param uriDest
     *            String The local OR remote destination file URI (url, path, filename)
     * @param append
     *            boolean indicates that append mode (do not overwrite) is used
     * @exception JadeServiceLocatorException
     * @exception JadeServiceActivatorException
     * @exception NullPointerException
     * @exception ClassCastException
     * @throws JadeClassCastException
     */
    public final static void copyFile(String uriSource, String uriDest, boolean append)
            throws JadeServiceLocatorException, JadeServiceActivatorException, NullPointerException,
            ClassCastException, JadeClassCastException {
        // Unlike the other operations, the URIs are not checked for emptiness here. The read
        // request is sent with whatever uriSource holds.
        try {
            JadeMBean mBeanResult = null;
            // Started before the read and stopped after the write check, so copyDuration covers
            // both remote calls and any verbose logging in between.
            long copyDuration = System.currentTimeMillis();

            // Create the source message
            JadeFsRemoteFile vfsSourceFile = new JadeFsRemoteFile();

            // Set its URI
            vfsSourceFile.setUri(uriSource);

            // Invoke facade action to read remote file
            if (getInstance().getTarget(getInstance().getDefaultClientAdapterName()).isVerbose()) {
                JadeLogger.info(getInstance(), "- asking FS service to read: "
                        + JadeUrlUtil.hidePassword(uriSource));
            }
            long readDuration = System.currentTimeMillis();
            mBeanResult = JadeServiceUtil.invokeAction(getInstance().getTarget(getInstance().getDefaultClientAdapterName()),
                    getInstance().getTargetClassName(), "jade.fs.action.read", vfsSourceFile);
            readDuration = System.currentTimeMillis() - readDuration;

            // Extract result from response
            if (mBeanResult == null) {
                throw new JadeServiceActivatorException("No response from server");
            }
            if (getInstance().getTarget(getInstance().getDefaultClientAdapterName()).isVerbose()) {
                JadeLogger.info(getInstance(),
                        "- FS service response received in " + readDuration + " ms: "
                                + String.valueOf(mBeanResult.getObject()));
            }
            // A read that returns no object aborts the copy with a "File not found" exception, so
            // nothing is written to the destination.
            if (mBeanResult.getObject() == null) {
                throw new JadeServiceActivatorException("File not found: " + JadeUrlUtil.hidePassword(uriSource));
            }
            if (!JadeFsRemoteFile.class.isAssignableFrom(mBeanResult.getObject().getClass())) {
                throw new ClassCastException("Expected message of type " + JadeFsRemoteFile.class.getName()
                        + " but received " + mBeanResult.getObject().getClass().getName());
            }
            vfsSourceFile = (JadeFsRemoteFile) mBeanResult.getObject();
            if (getInstance().getTarget(getInstance().getDefaultClientAdapterName()).isVerbose()) {
                JadeLogger.info(getInstance(), "- file contents contains "
                        + vfsSourceFile.getFileSize()
                        + " bytes ("
                        + (readDuration > 0 ? vfsSourceFile.getFileSize() / readDuration * 1000 : 0)
                        + " bytes/second) for: " + JadeUrlUtil.hidePassword(uriSource));
            }

            // Create the destination message
            JadeFsRemoteFile vfsDestFile = new JadeFsRemoteFile();

            // Set its URI and contents
            vfsDestFile.setUri(uriDest);
            // Both the local filename and the in-memory contents from the read response are
            // forwarded. The write request carries whatever the read filled in.
            vfsDestFile.setLocalFilename(vfsSourceFile.getLocalFilename());
            vfsDestFile.setContents(vfsSourceFile.getContents());

            // Invoke facade action to remote vfs server
            if (getInstance().getTarget(getInstance().getDefaultClientAdapterName()).isVerbose()) {
                JadeLogger.info(getInstance(), "- asking FS service to " + (append ? "append" : "write")
                        + " to: " + JadeUrlUtil.hidePassword(uriDest));
            }
            long writeDuration = System.currentTimeMillis();
            // The action name alone selects the mode. With append true the destination is
            // extended, otherwise "jade.fs.action.write" is used and the destination is
            // overwritten.
            mBeanResult = JadeServiceUtil.invokeAction(getInstance().getTarget(getInstance().getDefaultClientAdapterName()),
                    getInstance().getTargetClassName(), (append ? "jade.fs.action.append" : "jade.fs.action.write"),
                    vfsDestFile);
            writeDuration = System.currentTimeMillis() - writeDuration;

            // Check response
            if (mBeanResult == null) {
                throw new JadeServiceActivatorException("No response from server");
            }
            if (getInstance().getTarget(getInstance().getDefaultClientAdapterName()).isVerbose()) {
                // This rate uses the size reported by the read and only the write duration. The
                // same size / duration * 1000 form applies, with 0 printed for a zero duration.
                JadeLogger.info(getInstance(), "- FS service response received ("
                        + vfsSourceFile.getFileSize() + " bytes in " + writeDuration + " ms, "
                        + (writeDuration > 0 ? vfsSourceFile.getFileSize() / writeDuration * 1000 : 0)
                        + " bytes/second): " + String.valueOf(mBeanResult.getObject()));
            }
            // For the write step an empty response object is a failure. createFolder and rename
            // treat the same case as success.
            if (mBeanResult.getObject() == null) {
                throw new JadeServiceActivatorException("Could not " + (append ? "append" : "write") + " to: "
                        + JadeUrlUtil.hidePassword(uriDest));
            }
            if (!JadeFsRemoteFile.class.isAssignableFrom(mBeanResult.getObject().getClass())) {
                throw new ClassCastException("Expected message of type " + JadeFsRemoteFile.class.getName()
                        + " but received " + mBeanResult.getObject().getClass().getName());
            }
            copyDuration = System.currentTimeMillis() - copyDuration;
            if (getInstance().getTarget(getInstance().getDefaultClientAdapterName()).isVerbose()) {
                // The overall rate divides the source size by the whole copy time. For example,
                // 6000 bytes over 3 ms gives 6000 / 3 * 1000 = 2,000,000 bytes/second.
                JadeLogger.info(getInstance(), "- file containing "
                        + vfsSourceFile.getFileSize() + " bytes copied in " + copyDuration
                        + " ms ("
                        + (copyDuration > 0 ? vfsSourceFile.getFileSize() / copyDuration * 1000 : 0)
                        + " bytes/second) to: " + JadeUrlUtil.hidePassword(uriDest));
            }
            return;
        } catch (JadeBusinessError e) {
            throw new JadeServiceActivatorException(e);
        }
    }

    /**
     * Creates a remote folder
     * 
     * 
     * @param uri
     *            String The remote folder URL
     * @exception JadeServiceLocatorException
     * @exception JadeServiceActivatorException
     * @exception NullPointerException
     * @exception ClassCastException
     * @throws JadeClassCastException
     */
    public final static void createFolder(String uri) throws JadeServiceLocatorException,
            JadeServiceActivatorException, NullPointerException, ClassCastException, JadeClassCastException {
        try {
            JadeMBean mBeanResult = null;

            // Check params
            if (JadeStringUtil.isEmpty(uri)) {
                throw new NullPointerException("Missing URI");
            }

            // Create the message
            JadeFsRemoteFile remoteFile = new JadeFsRemoteFile();

            // Set its URI
            remoteFile.setUri(uri);

            // Invoke facade action to remote VFS Server
            if (getInstance().getTarget(getInstance().getDefaultClientAdapterName()).isVerbose()) {
                JadeLogger.info(getInstance(), "- asking FS service to create folder: "
                        + JadeUrlUtil.hidePassword(uri));
            }
            mBeanResult = JadeServiceUtil.invokeAction(getInstance().getTarget(getInstance().getDefaultClientAdapterName()),
                    getInstance().getTargetClassName(), "jade.fs.action.createFolder", remoteFile);

            // Check response
            if (mBeanResult == null) {
                throw new JadeServiceActivatorException("No response from server");
            }
            if (getInstance().getTarget(getInstance().getDefaultClientAdapterName()).isVerbose()) {
                JadeLogger.info(getInstance(), "- FS service response received: "
                        + String.valueOf(mBeanResult.getObject()));
            }
            if (mBeanResult.getObject() == null) {
                // An empty response object is accepted as success, so nothing signals whether the
                // folder was actually created.
                return;
            }
            if (!JadeFsRemoteFile.class.isAssignableFrom(mBeanResult.getObject().getClass())) {
                throw new ClassCastException("Expected message of type " + JadeFsRemoteFile.class.getName()
                        + " but received " + mBeanResult.getObject().getClass().getName());
            }
            return;

        } catch (JadeBusinessError e) {
            throw new JadeServiceActivatorException(e);
        }
    }

    /**
     * Deletes a remote file
     * 
     * 
     * @param uri
     *            String The remote file URL
     * @return boolean true if the file was deleted, false otherwise ( in this case, the operations should not be
     *         successful)
     * @exception JadeServiceLocatorException
     * @exception JadeServiceActivatorException
     * @exception NullPointerException
     * @exception ClassCastException
     * @throws JadeClassCastException
     */
    public final static boolean delete(String uri) throws JadeServiceLocatorException, JadeServiceActivatorException,
            NullPointerException, ClassCastException, JadeClassCastException {
        try {
            // Check params
            if (JadeStringUtil.isEmpty(uri)) {
                throw new NullPointerException("Missing URI");
            }

            // Create the message
            JadeFsRemoteFile remoteFile = new JadeFsRemoteFile();

            // Set its URI
            remoteFile.setUri(uri);

            // Invoke facade action to remote VFS Server
            if (getInstance().getTarget(getInstance().getDefaultClientAdapterName()).isVerbose()) {
                JadeLogger.info(getInstance(), "- asking FS service to delete: " + JadeUrlUtil.hidePassword(uri));
            }
            JadeMBean mBeanResult = JadeServiceUtil.invokeAction(getInstance().getTarget(getInstance().getDefaultClientAdapterName()),
                    getInstance().getTargetClassName(), "jade.fs.action.delete", remoteFile);

            // Check response
            if (mBeanResult == null) {
                throw new JadeServiceActivatorException("No response from server");
            }
            if (getInstance().getTarget(getInstance().getDefaultClientAdapterName()).isVerbose()) {
                JadeLogger.info(getInstance(), "- FS service response received: "
                        + String.valueOf(mBeanResult.getObject()));
            }
            if (mBeanResult.getObject() == null) {
                // An empty response object is reported as "not deleted" by returning false,
                // without raising an exception.
                return false;
            }
            if (!JadeFsRemoteFile.class.isAssignableFrom(mBeanResult.getObject().getClass())) {
                throw new ClassCastException("Expected message of type " + JadeFsRemoteFile.class.getName()
                        + " but received " + mBeanResult.getObject().getClass().getName());
            }
            remoteFile = (JadeFsRemoteFile) mBeanResult.getObject();

            // Result
            if (getInstance().getTarget(getInstance().getDefaultClientAdapterName()).isVerbose()) {
                // This branch only logs. The result is returned below whether or not verbose mode
                // is on.
                if (!remoteFile.getFileExists()) {
                    JadeLogger.info(getInstance(), "- file deleted: " + JadeUrlUtil.hidePassword(uri));
                } else {
                    JadeLogger.info(getInstance(), "- file not deleted: " + JadeUrlUtil.hidePassword(uri));
                }
            }
            // True means the service reports that the file no longer exists after the call. A file
            // still present yields false.
            return !remoteFile.getFileExists();
        } catch (JadeBusinessError e) {
            throw new JadeServiceActivatorException(e);
        }
    }

    /**
     * Empties the content of a remote folder
     * 
     * 
     * @param path
     *            String The remote folder URL
     * @param recursive
     *            boolean true for recursive delete
     * @exception JadeServiceLocatorException
     * @exception JadeServiceActivatorException
     * @exception NullPointerException
     * @exception ClassCastException
     * @throws JadeClassCastException
     */
    public final static void emptyFolder(String path, boolean recursive) throws JadeServiceLocatorException,
            JadeServiceActivatorException, NullPointerException, ClassCastException, JadeClassCastException {
        // Only files are deleted; folders themselves are always kept. Subfolders are emptied only
        // when recursive is true. The listing comes from getFolderChildrenInfo, so an empty path
        // raises NullPointerException there.
        List<JadeFsFileInfo> children = getFolderChildrenInfo(path);
        if (children != null) {
            Iterator iterChildren = children.iterator();
            while (iterChildren.hasNext()) {
                JadeFsFileInfo child = (JadeFsFileInfo) iterChildren.next();

                if (!child.getIsFolder()) {
                    // The boolean returned by delete is ignored. A file that could not be deleted
                    // does not stop the remaining children from being processed.
                    delete(child.getUri());

                } else {
                    if (recursive) {
                        // Recursion goes one level per nested folder, and each level makes its own
                        // listing call to the service.
                        emptyFolder(child.getUri(), recursive);
                    }
                }
            }
        }
    }

    /**
     * Indicates if the remote file exists
     * 
     * 
     * @param uri
     *            String The remote file URL
     * @return if the remote file exists
     * @exception JadeServiceLocatorException
     * @exception JadeServiceActivatorException
     * @exception NullPointerException
     * @exception ClassCastException
     * @throws JadeClassCastException
     */
    public final static boolean exists(String uri) throws JadeServiceLocatorException, JadeServiceActivatorException,
            NullPointerException, ClassCastException, JadeClassCastException {
        try {
            // Check params
            if (JadeStringUtil.isEmpty(uri)) {
                // Unlike the other operations, an empty URI is not an error here. It answers false
                // without contacting the service.
                return false;
            }

            // Create the message
            JadeFsRemoteFile remoteFile = new JadeFsRemoteFile();

            // Set its URI
            remoteFile.setUri(uri);

            // Invoke facade action to remote VFS Server
            if (getInstance().getTarget(getInstance().getDefaultClientAdapterName()).isVerbose()) {
                JadeLogger.info(getInstance(), "- asking FS service if file exists: "
                        + JadeUrlUtil.hidePassword(uri));
            }
            JadeMBean mBeanResult = JadeServiceUtil.invokeAction(getInstance().getTarget(getInstance().getDefaultClientAdapterName()),
                    getInstance().getTargetClassName(), "jade.fs.action.exists", remoteFile);

            // Check response
            if (mBeanResult == null) {
                throw new JadeServiceActivatorException("No response from server");
            }
            if (getInstance().getTarget(getInstance().getDefaultClientAdapterName()).isVerbose()) {
                JadeLogger.info(getInstance(), "- FS service response received: "
                        + String.valueOf(mBeanResult.getObject()));
            }
            // An empty response object is read as "does not exist" rather than as a failure.
            if (mBeanResult.getObject() == null) {
                if (getInstance().getTarget(getInstance().getDefaultClientAdapterName()).isVerbose()) {
                    JadeLogger.info(getInstance(), "- file does not exist: " + JadeUrlUtil.hidePassword(uri));
                }
                return false;
            }
            if (!JadeFsRemoteFile.class.isAssignableFrom(mBeanResult.getObject().getClass())) {
                throw new ClassCastException("Expected message of type " + JadeFsRemoteFile.class.getName()
                        + " but received " + mBeanResult.getObject().getClass().getName());
            }
            remoteFile = (JadeFsRemoteFile) mBeanResult.getObject();

            // Result
            if (getInstance().getTarget(getInstance().getDefaultClientAdapterName()).isVerbose()) {
                if (remoteFile.getFileExists()) {
                    JadeLogger.info(getInstance(), "- file exists: " + JadeUrlUtil.hidePassword(uri));
                } else {
                    JadeLogger.info(getInstance(), "- file does not exist: " + JadeUrlUtil.hidePassword(uri));
                }
            }
            return remoteFile.getFileExists();
        } catch (JadeBusinessError e) {
            throw new JadeServiceActivatorException(e);
        }
    }

    /**
     * Returns the value of a remote file's attribute based on the given name
     * 
     * 
     * @param uri
     *            String The remote file URL
     * @param name
     *            String The attribute named to analyze
     * @return the attribute's value
     * @exception JadeServiceLocatorException
     * @exception JadeServiceActivatorException
     * @exception NullPointerException
     * @exception ClassCastException
     * @throws JadeClassCastException
     */
    public final static String getAttribute(String uri, String name) throws JadeServiceLocatorException,
            JadeServiceActivatorException, NullPointerException, ClassCastException, JadeClassCastException {
        // Check name
        if (JadeStringUtil.isEmpty(name)) {
            // A null or empty attribute name raises NullPointerException before any remote call is
            // made.
            throw new NullPointerException("Missing URI");
        }
        // Runs only after the empty check above has passed. A name made only of whitespace returns
        // null without a remote call.
        if (JadeStringUtil.isBlank(name)) {
            return null;
        }

        // Get attributes map
        Map attributes = getAttributes(uri);

        // A name missing from the map gives null. A value that is not a String raises
        // ClassCastException at this cast.
        return (String) attributes.get(name);
    }

    /**
     * Gets a remote file attributes map
     * 
     * <p>
     * 
     * Attributes include target specific meta data such as a file type (MIME) for example
     * 
     * 
     * @param uri
     *            String The remote file URL
     * @return the attributes
     * @exception JadeServiceLocatorException
     * @exception JadeServiceActivatorException
     * @exception NullPointerException
     * @exception ClassCastException
     * @throws JadeClassCastException
     */
    public final static Map getAttributes(String uri) throws JadeServiceLocatorException,
            JadeServiceActivatorException, NullPointerException, ClassCastException, JadeClassCastException {
        try {
            // Check params
            if (JadeStringUtil.isEmpty(uri)) {
                throw new NullPointerException("Missing URI");
            }

            // Create the message
            JadeFsRemoteFile remoteFile = new JadeFsRemoteFile();

            // Set its URI
            remoteFile.setUri(uri);

            // Invoke facade action to remote VFS server
            if (getInstance().getTarget(getInstance().getDefaultClientAdapterName()).isVerbose()) {
                JadeLogger.info(getInstance(), "- asking FS service for attributes of: "
                        + JadeUrlUtil.hidePassword(uri));
            }
            JadeMBean mBeanResult = JadeServiceUtil.invokeAction(getInstance().getTarget(getInstance().getDefaultClientAdapterName()),
                    getInstance().getTargetClassName(), "jade.fs.action.getAttributes", remoteFile);

            // Check response
            if (mBeanResult == null) {
                throw new JadeServiceActivatorException("No response from server");
            }
            if (getInstance().getTarget(getInstance().getDefaultClientAdapterName()).isVerbose()) {
                JadeLogger.info(getInstance(), "- FS service response received: "
                        + String.valueOf(mBeanResult.getObject()));
            }
            if (mBeanResult.getObject() == null) {
                // A fresh empty map is returned when the service sends no object, so getAttribute
                // can look up a name without a null check.
                return new HashMap();
            }
            if (!JadeFsRemoteFile.class.isAssignableFrom(mBeanResult.getObject().getClass())) {
                throw new ClassCastException("Expected message of type " + JadeFsRemoteFile.class.getName()
                        + " but received " + mBeanResult.getObject().getClass().getName());
            }
            remoteFile = (JadeFsRemoteFile) mBeanResult.getObject();
            if (getInstance().getTarget(getInstance().getDefaultClientAdapterName()).isVerbose()) {
                JadeLogger.info(getInstance(), "- attributes are: "
                        + remoteFile.getFileAttributes().toString());
            }
            // The map is returned as the response message holds it.
            return remoteFile.getFileAttributes();
        } catch (JadeBusinessError e) {
            throw new JadeServiceActivatorException(e);
        }
    }

    /**
     * Gets the contained files and folders names only (no attribute) of a remote folder
     * 
     * 
     * @param uri
     *            String The remote folder URL
     * @return the children list (the order is not guaranted to match alphabetical ascending)
     * @exception JadeServiceLocatorException
     * @exception JadeServiceActivatorException
     * @exception NullPointerException
     * @exception ClassCastException
     * @throws JadeClassCastException
     */
    public final static List<String> getFolderChildren(String uri) throws JadeServiceLocatorException,
            JadeServiceActivatorException, NullPointerException, ClassCastException, JadeClassCastException {
        try {
            // Check params
            if (JadeStringUtil.isEmpty(uri)) {
                throw new NullPointerException("Missing URI");
            }

            // Create the message
            JadeFsRemoteFile remoteFile = new JadeFsRemoteFile();

            // Set its URI
            remoteFile.setUri(uri);

            // Invoke facade action to remote VFS server
            if (getInstance().getTarget(getInstance().getDefaultClientAdapterName()).isVerbose()) {
                JadeLogger.info(getInstance(), "- asking FS service for children of: "
                        + JadeUrlUtil.hidePassword(uri));
            }
            JadeMBean mBeanResult = JadeServiceUtil.invokeAction(getInstance().getTarget(getInstance().getDefaultClientAdapterName()),
                    getInstance().getTargetClassName(), "jade.fs.action.getFolderChildren", remoteFile);

            // Check response
            if (mBeanResult == null) {
                throw new JadeServiceActivatorException("No response from server");
            }
            if (getInstance().getTarget(getInstance().getDefaultClientAdapterName()).isVerbose()) {
                JadeLogger.info(getInstance(), "- FS service response received: "
                        + String.valueOf(mBeanResult.getObject()));
            }
            if (mBeanResult.getObject() == null) {
                // No response object and a null filename list both end in an empty list. Callers
                // therefore see an empty folder rather than null.
                return new ArrayList();
            }
            // Folder listings come back as JadeFsFileList, not JadeFsRemoteFile, so the type check
            // differs from the single-file operations.
            if (!JadeFsFileList.class.isAssignableFrom(mBeanResult.getObject().getClass())) {
                throw new ClassCastException("Expected message of type " + JadeFsFileList.class.getName()
                        + " but received " + mBeanResult.getObject().getClass().getName());
            }
            JadeFsFileList vfsFileList = (JadeFsFileList) mBeanResult.getObject();

            // A null list is logged in verbose mode and replaced by an empty list. A non-null list
            // is returned unchanged.
            if (vfsFileList.getFilenames() == null) {
                if (getInstance().getTarget(getInstance().getDefaultClientAdapterName()).isVerbose()) {
                    JadeLogger.info(getInstance(), "- FS service returned a null children list for: "
                            + JadeUrlUtil.hidePassword(uri));
                }
                return new ArrayList();
            } else {
                if (getInstance().getTarget(getInstance().getDefaultClientAdapterName()).isVerbose()) {
                    JadeLogger.info(getInstance(), "- FS service found "
                            + vfsFileList.getFilenames().size() + " children of: "
                            + JadeUrlUtil.hidePassword(uri));
                }
            }
            return vfsFileList.getFilenames();
        } catch (JadeBusinessError e) {
            throw new JadeServiceActivatorException(e);
        }
    }

    /**
     * Gets the contained files and folders info (name + attribute list) of a remote folder
     * 
     * 
     * @param uri
     *            String The remote folder URL
     * @return The list of uri and their corresponding attributes
     * @exception JadeServiceLocatorException
     * @exception JadeServiceActivatorException
     * @exception NullPointerException
     * @exception ClassCastException
     * @throws JadeClassCastException
     */
    public final static List<JadeFsFileInfo> getFolderChildrenInfo(String uri) throws JadeServiceLocatorException,
            JadeServiceActivatorException, NullPointerException, ClassCastException, JadeClassCastException {
        // Passing null attributes leaves the request message's attributes as constructed.
        return getFolderChildrenInfo(uri, null);
    }

    /**
     * Gets the contained files and folders info (name + attribute list) of a remote folder
     * 
     * 
     * @param uri
     *            String The remote folder URL
     * @param attributes
     *            Map The attributes sent with the request, may be null
     * @return The list of uri and their corresponding attributes
     * @exception JadeServiceLocatorException
     * @exception JadeServiceActivatorException
     * @exception NullPointerException
     * @exception ClassCastException
     * @throws JadeClassCastException
     */
    public final static List<JadeFsFileInfo> getFolderChildrenInfo(String uri, Map<String, String> attributes)
            throws JadeServiceLocatorException, JadeServiceActivatorException, NullPointerException,
            ClassCastException, JadeClassCastException {
        try {
            // Check params
            if (JadeStringUtil.isEmpty(uri)) {
                throw new NullPointerException("Missing URI");
            }

            // Create the message
            JadeFsRemoteFile remoteFile = new JadeFsRemoteFile();

            // Set its URI
            remoteFile.setUri(uri);

            // Attributes are copied into the request only when given. A null map never replaces
            // the message's own attributes.
            if (attributes != null) {
                remoteFile.setFileAttributes(attributes);
            }

            // Invoke facade action to remote VFS server
            if (getInstance().getTarget(getInstance().getDefaultClientAdapterName()).isVerbose()) {
                JadeLogger.info(getInstance(), "- asking FS service for children of: "
                        + JadeUrlUtil.hidePassword(uri));
            }
            JadeMBean mBeanResult = JadeServiceUtil.invokeAction(getInstance().getTarget(getInstance().getDefaultClientAdapterName()),
                    getInstance().getTargetClassName(), "jade.fs.action.getFolderChildrenInfo", remoteFile);

            // Check response
            if (mBeanResult == null) {
                throw new JadeServiceActivatorException("No response from server");
            }
            if (getInstance().getTarget(getInstance().getDefaultClientAdapterName()).isVerbose()) {
                JadeLogger.info(getInstance(), "- FS service response received: "
                        + String.valueOf(mBeanResult.getObject()));
            }
            if (mBeanResult.getObject() == null) {
                // No response object and a null file list both give an empty list. emptyFolder
                // relies on iterating this result.
                return new ArrayList();
            }
            // The response must be a JadeFsFileInfoList; any other type raises ClassCastException.
            if (!JadeFsFileInfoList.class.isAssignableFrom(mBeanResult.getObject().getClass())) {
                throw new ClassCastException("Expected message of type " + JadeFsFileInfoList.class.getName()
                        + " but received " + mBeanResult.getObject().getClass().getName());
            }
            JadeFsFileInfoList vfsFileInfoList = (JadeFsFileInfoList) mBeanResult.getObject();

            if (vfsFileInfoList.getFiles() == null) {
                if (getInstance().getTarget(getInstance().getDefaultClientAdapterName()).isVerbose()) {
                    JadeLogger.info(getInstance(), "- FS service returned a null children list for: "
                            + JadeUrlUtil.hidePassword(uri));
                }
                return new ArrayList();
            } else {
                if (getInstance().getTarget(getInstance().getDefaultClientAdapterName()).isVerbose()) {
                    JadeLogger.info(getInstance(), "- FS service found "
                            + vfsFileInfoList.getFiles().size() + " children of: "
                            + JadeUrlUtil.hidePassword(uri));
                }
            }
            return vfsFileInfoList.getFiles();
        } catch (JadeBusinessError e) {
            throw new JadeServiceActivatorException(e);
        }
    }

    /**
     * Gets the URI, existence, folder flag, size and last modified time of a remote file in a
     * single call. An empty URI raises NullPointerException, and null is returned when the service
     * sends no object.
     */
    public final static JadeFsFileInfo getInfo(String uri) throws JadeServiceLocatorException,
            JadeServiceActivatorException, NullPointerException, ClassCastException, JadeClassCastException {
        try {
            // Check params
            if (JadeStringUtil.isEmpty(uri)) {
                throw new NullPointerException("Missing URI");
            }

            // Create the message
            JadeFsRemoteFile remoteFile = new JadeFsRemoteFile();

            // Set its URI
            remoteFile.setUri(uri);

            // Invoke facade action to remote VFS server
            if (getInstance().getTarget(getInstance().getDefaultClientAdapterName()).isVerbose()) {
                JadeLogger.info(getInstance(), "- asking FS service for size of: " + JadeUrlUtil.hidePassword(uri));
            }
            JadeMBean mBeanResult = JadeServiceUtil.invokeAction(getInstance().getTarget(getInstance().getDefaultClientAdapterName()),
                    getInstance().getTargetClassName(), "jade.fs.action.getInfo", remoteFile);

            // Check response
            if (mBeanResult == null) {
                throw new JadeServiceActivatorException("No response from server");
            }
            if (getInstance().getTarget(getInstance().getDefaultClientAdapterName()).isVerbose()) {
                JadeLogger.info(getInstance(), "- FS service response received: "
                        + String.valueOf(mBeanResult.getObject()));
            }
            if (mBeanResult.getObject() == null) {
                // Callers must handle null here, unlike getSize and getLastModifiedTime, which
                // return 0 in the same case.
                return null;
            }
            if (!JadeFsRemoteFile.class.isAssignableFrom(mBeanResult.getObject().getClass())) {
                throw new ClassCastException("Expected message of type " + JadeFsRemoteFile.class.getName()
                        + " but received " + mBeanResult.getObject().getClass().getName());
            }
            remoteFile = (JadeFsRemoteFile) mBeanResult.getObject();
            if (getInstance().getTarget(getInstance().getDefaultClientAdapterName()).isVerbose()) {
                JadeLogger.info(getInstance(), "- file information obtained for: "
                        + JadeUrlUtil.hidePassword(uri));
            }

            JadeFsFileInfo info = new JadeFsFileInfo();
            // The URI is taken from the response, not from the argument, so it reflects whatever
            // the service returned.
            info.setUri(remoteFile.getUri());
            info.setExists(remoteFile.getFileExists());
            info.setIsFolder(remoteFile.getIsFolder());
            info.setSize(remoteFile.getFileSize());
            info.setDate(remoteFile.getLastModifiedTime());

            return info;

        } catch (JadeBusinessError e) {
            throw new JadeServiceActivatorException(e);
        }
    }

    /**
     * Gets the facade (singleton) instance
     * 
     * 
     * @return the facade instance
     */
    public final static JadeFsFacade getInstance() {
        // Returns the instance created during class initialization. Nothing in this class assigns
        // singleton again.
        return singleton;
    }

    /**
     * Retrieved last modified date for the given file
     * 
     * @param uri
     *            String The remote file URL
     * @return Last modified date ( in millis)
     * @exception JadeServiceLocatorException
     * @exception JadeServiceActivatorException
     * @exception NullPointerException
     * @exception ClassCastException
     * @throws JadeClassCastException
     */
    public final static long getLastModifiedTime(String uri) throws JadeServiceLocatorException,
            JadeServiceActivatorException, NullPointerException, ClassCastException, JadeClassCastException {
        try {
            // Check params
            if (JadeStringUtil.isEmpty(uri)) {
                throw new NullPointerException("Missing URI");
            }

            // Create the message
            JadeFsRemoteFile remoteFile = new JadeFsRemoteFile();

            // Set its URI
            remoteFile.setUri(uri);

            // Invoke facade action to remote VFS server
            if (getInstance().getTarget(getInstance().getDefaultClientAdapterName()).isVerbose()) {
                JadeLogger.info(getInstance(), "- asking FS service for last modified date: "
                        + JadeUrlUtil.hidePassword(uri));
            }
            JadeMBean mBeanResult = JadeServiceUtil.invokeAction(getInstance().getTarget(getInstance().getDefaultClientAdapterName()),
                    getInstance().getTargetClassName(), "jade.fs.action.getLastModifiedTime", remoteFile);

            // Check response
            if (mBeanResult == null) {
                throw new JadeServiceActivatorException("No response from server");
            }
            if (getInstance().getTarget(getInstance().getDefaultClientAdapterName()).isVerbose()) {
                JadeLogger.info(getInstance(), "- FS service response received: "
                        + String.valueOf(mBeanResult.getObject()));
            }
            if (mBeanResult.getObject() == null) {
                // Zero is returned when the service sends no object. Callers cannot tell this
                // apart from a stored time of zero.
                return 0;
            }
            if (!JadeFsRemoteFile.class.isAssignableFrom(mBeanResult.getObject().getClass())) {
                throw new ClassCastException("Expected message of type " + JadeFsRemoteFile.class.getName()
                        + " but received " + mBeanResult.getObject().getClass().getName());
            }
            remoteFile = (JadeFsRemoteFile) mBeanResult.getObject();
            if (getInstance().getTarget(getInstance().getDefaultClientAdapterName()).isVerbose()) {
                JadeLogger.info(getInstance(), "- last modified date is: "
                        + remoteFile.getLastModifiedTime());
            }
            return remoteFile.getLastModifiedTime();
        } catch (JadeBusinessError e) {
            throw new JadeServiceActivatorException(e);
        }
    }

    /**
     * Gets the remote file size
     * 
     * @param uri
     *            String The remote file URL
     * @return the file size in bytes
     * @exception JadeServiceLocatorException
     * @exception JadeServiceActivatorException
     * @exception NullPointerException
     * @exception ClassCastException
     * @throws JadeClassCastException
     */
    public final static long getSize(String uri) throws JadeServiceLocatorException, JadeServiceActivatorException,
            NullPointerException, ClassCastException, JadeClassCastException {
        try {
            // Check params
            if (JadeStringUtil.isEmpty(uri)) {
                throw new NullPointerException("Missing URI");
            }

            // Create the message
            JadeFsRemoteFile remoteFile = new JadeFsRemoteFile();

            // Set its URI
            remoteFile.setUri(uri);

            // Invoke facade action to remote VFS server
            if (getInstance().getTarget(getInstance().getDefaultClientAdapterName()).isVerbose()) {
                JadeLogger.info(getInstance(), "- asking FS service for size of: " + JadeUrlUtil.hidePassword(uri));
            }
            JadeMBean mBeanResult = JadeServiceUtil.invokeAction(getInstance().getTarget(getInstance().getDefaultClientAdapterName()),
                    getInstance().getTargetClassName(), "jade.fs.action.getSize", remoteFile);

            // Check response
            if (mBeanResult == null) {
                throw new JadeServiceActivatorException("No response from server");
            }
            if (getInstance().getTarget(getInstance().getDefaultClientAdapterName()).isVerbose()) {
                JadeLogger.info(getInstance(), "- FS service response received: "
                        + String.valueOf(mBeanResult.getObject()));
            }
            if (mBeanResult.getObject() == null) {
                // Zero is returned when the service sends no object. Callers cannot tell this
                // apart from an empty file.
                return 0;
            }
            if (!JadeFsRemoteFile.class.isAssignableFrom(mBeanResult.getObject().getClass())) {
                throw new ClassCastException("Expected message of type " + JadeFsRemoteFile.class.getName()
                        + " but received " + mBeanResult.getObject().getClass().getName());
            }
            remoteFile = (JadeFsRemoteFile) mBeanResult.getObject();
            if (getInstance().getTarget(getInstance().getDefaultClientAdapterName()).isVerbose()) {
                JadeLogger.info(getInstance(), "- size is " + remoteFile.getFileSize()
                        + " bytes for: " + JadeUrlUtil.hidePassword(uri));
            }
            return remoteFile.getFileSize();
        } catch (JadeBusinessError e) {
            throw new JadeServiceActivatorException(e);
        }
    }

    /**
     * The facade (singleton) instance
     */
    private static JadeFsFacade singleton = new JadeFsFacade();

    /**
     * Indicates if the remote file URI is a folder or not
     * 
     * 
     * @param uri
     *            String The remote file URL
     * @return if the remote file is a folder
     * @exception JadeServiceLocatorException
     * @exception JadeServiceActivatorException
     * @exception NullPointerException
     * @exception ClassCastException
     * @throws JadeClassCastException
     */
    public final static boolean isFolder(String uri) throws JadeServiceLocatorException, JadeServiceActivatorException,
            NullPointerException, ClassCastException, JadeClassCastException {
        try {
            // Check params
            if (JadeStringUtil.isEmpty(uri)) {
                throw new NullPointerException("Missing URI");
            }

            // Create the message
            JadeFsRemoteFile remoteFile = new JadeFsRemoteFile();

            // Set its URI
            remoteFile.setUri(uri);

            // Invoke facade action to remote VFS server
            if (getInstance().getTarget(getInstance().getDefaultClientAdapterName()).isVerbose()) {
                JadeLogger.info(getInstance(), "- asking FS service if is a folder: "
                        + JadeUrlUtil.hidePassword(uri));
            }
            JadeMBean mBeanResult = JadeServiceUtil.invokeAction(getInstance().getTarget(getInstance().getDefaultClientAdapterName()),
                    getInstance().getTargetClassName(), "jade.fs.action.isFolder", remoteFile);

            // Check response
            if (mBeanResult == null) {
                throw new JadeServiceActivatorException("No response from server");
            }
            if (getInstance().getTarget(getInstance().getDefaultClientAdapterName()).isVerbose()) {
                JadeLogger.info(getInstance(), "- FS service response received: "
                        + String.valueOf(mBeanResult.getObject()));
            }
            if (mBeanResult.getObject() == null) {
                // An empty response object is read as "not a folder".
                return false;
            }
            if (!JadeFsRemoteFile.class.isAssignableFrom(mBeanResult.getObject().getClass())) {
                throw new ClassCastException("Expected message of type " + JadeFsRemoteFile.class.getName()
                        + " but received " + mBeanResult.getObject().getClass().getName());
            }
            remoteFile = (JadeFsRemoteFile) mBeanResult.getObject();
            if (getInstance().getTarget(getInstance().getDefaultClientAdapterName()).isVerbose()) {
                if (remoteFile.getIsFolder()) {
                    JadeLogger.info(getInstance(), "- file is a folder: " + JadeUrlUtil.hidePassword(uri));
                } else {
                    JadeLogger.info(getInstance(), "- file is a not folder: "
                            + JadeUrlUtil.hidePassword(uri));
                }
            }
            return remoteFile.getIsFolder();
        } catch (JadeBusinessError e) {
            throw new JadeServiceActivatorException(e);
        }
    }

    /**
     * Reads a remote file and stores content in a local file
     * 
     * 
     * @param remoteUri
     *            String The remote file URI (url, path, filename)
     * @return the local filename holding the contents
     * @exception JadeServiceLocatorException
     * @exception JadeServiceActivatorException
     * @exception NullPointerException
     * @exception ClassCastException
     * @throws JadeClassCastException
     */
    public final static String readFile(String remoteUri) throws JadeServiceLocatorException,
            JadeServiceActivatorException, NullPointerException, ClassCastException, JadeClassCastException {
        // Returns a local filename, not the contents. The data either stays in the file named by
        // the service or is dumped below into the persistence directory, under a name derived from
        // the remote filename by addOrReplaceFilenameSuffixUID.
        try {
            JadeMBean mBeanResult = null;

            // Check params
            if (JadeStringUtil.isEmpty(remoteUri)) {
                throw new NullPointerException("Missing URI");
            }

            // Create the message
            JadeFsRemoteFile remoteFile = new JadeFsRemoteFile();

            // Set its URI
            remoteFile.setUri(remoteUri);

            // Invoke facade action to remote server
            if (getInstance().getTarget(getInstance().getDefaultClientAdapterName()).isVerbose()) {
                JadeLogger.info(getInstance(), "- asking FS service for file contents of: "
                        + JadeUrlUtil.hidePassword(remoteUri));
            }
            // Times only the remote read, not the dump to the local file below.
            long readDuration = System.currentTimeMillis();
            mBeanResult = JadeServiceUtil.invokeAction(getInstance().getTarget(getInstance().getDefaultClientAdapterName()),
                    getInstance().getTargetClassName(), "jade.fs.action.read", remoteFile);
            readDuration = System.currentTimeMillis() - readDuration;

            // Get response and check its class
            if (mBeanResult == null) {
                throw new JadeServiceActivatorException("No response from server");
            }
            if (getInstance().getTarget(getInstance().getDefaultClientAdapterName()).isVerbose()) {
                JadeLogger.info(getInstance(),
                        "- FS service response received in " + readDuration + " ms: "
                                + String.valueOf(mBeanResult.getObject()));
            }
            if (mBeanResult.getObject() == null) {
                // An empty response object means the file could not be read, and null is returned.
                // copyFile treats the same case as an error and throws.
                return null;
            }
            if (!JadeFsRemoteFile.class.isAssignableFrom(mBeanResult.getObject().getClass())) {
                throw new ClassCastException("Expected message of type " + JadeFsRemoteFile.class.getName()
                        + " but received " + mBeanResult.getObject().getClass().getName());
            }
            remoteFile = (JadeFsRemoteFile) mBeanResult.getObject();
            if (getInstance().getTarget(getInstance().getDefaultClientAdapterName()).isVerbose()) {
                JadeLogger.info(getInstance(), "- file contents contains "
                        + remoteFile.getFileSize()
                        + " bytes ("
                        + (readDuration > 0 ? remoteFile.getFileSize() / readDuration * 1000 : 0)
                        + " bytes/second) for: " + JadeUrlUtil.hidePassword(remoteUri));
            }
            // The local file is written only when the service did not already name one. When a
            // local filename comes back, it is returned as is and the byte list is not touched.
            if (null == remoteFile.getLocalFilename()) {
                // Store contents in local file
                String localFilename = Jade.getInstance().getPersistenceDir()
                        + JadeFilenameUtil.addOrReplaceFilenameSuffixUID(JadeFilenameUtil.extractFilename(remoteFile
                                .getUri()));

                // Dump file content to local filename
                FileOutputStream out = null;
                try {

                    // FileOutputStream creates the file, or truncates it if it already exists, in
                    // the persistence directory built above.
                    out = new FileOutputStream(localFilename);
                    Iterator iter = remoteFile.getContents().iterator();
                    while (iter.hasNext()) {
                        Byte b = (Byte) iter.next();
                        // OutputStream.write(int) writes only the low eight bits, so each Byte
                        // becomes exactly one byte in the file. For example, a Byte of -1 has
                        // intValue() -1 and is written as 0xFF.
                        out.write(b.intValue());
                    }

                    // Once dumped, the contents are cleared and the local filename is recorded.
                    // From here on the message refers to the data only through that filename.
                    remoteFile.getContents().clear();
                    remoteFile.setLocalFilename(localFilename);

                } catch (Exception e) {
                    // Any failure while creating or writing the local file is wrapped in
                    // JadeServiceActivatorException. The finally block below still closes the
                    // stream.
                    throw new JadeServiceActivatorException(e);
                } finally {
                    if (out != null) {
                        try {
                            // A failure on close is reported through JadeCodingUtil and is not
                            // rethrown. The filename is still returned after a close failure if
                            // the writes themselves succeeded.
                            out.close();
                        } catch (Exception e) {
                            JadeCodingUtil.catchException(JadeFsFacade.class, "readFile", e);
                        }
                    }
                }
            }
            return remoteFile.getLocalFilename();
        } catch (JadeBusinessError e) {
            throw new JadeServiceActivatorException(e);
        }
    }

    /**
     * Renames a remote file
     * 
     * 
     * @param uri
     *            String The remote file URL
     * @param newName
     *            String The new remote file URL
     * @exception JadeServiceLocatorException
     * @exception JadeServiceActivatorException
     * @exception NullPointerException
     * @exception ClassCastException
     * @throws JadeClassCastException
     */
    public final static void rename(String uri, String newName) throws JadeServiceLocatorException,
            JadeServiceActivatorException, NullPointerException, ClassCastException, JadeClassCastException {
        try {
            // Check params
            if (JadeStringUtil.isEmpty(uri)) {
                throw new NullPointerException("Missing URI");
            }
            // Both the source URI and the new name are required. Either one empty raises
            // NullPointerException before any remote call.
            if (JadeStringUtil.isEmpty(newName)) {
                throw new NullPointerException("New name is missing");
            }

            // Create the message
            JadeFsCopy vfsCopy = new JadeFsCopy();

            // Set its URI
            vfsCopy.setUriSource(uri);
            // newName is sent as the full destination URI of a JadeFsCopy message, next to the
            // source URI.
            vfsCopy.setUriDest(newName);

            // Invoke facade action to remote VFS server
            if (getInstance().getTarget(getInstance().getDefaultClientAdapterName()).isVerbose()) {
                JadeLogger.info(getInstance(), "- asking FS service to rename: "
                        + JadeUrlUtil.hidePassword(uri) + " -> " + JadeUrlUtil.hidePassword(newName));
            }
            JadeMBean mBeanResult = JadeServiceUtil.invokeAction(getInstance().getTarget(getInstance().getDefaultClientAdapterName()),
                    getInstance().getTargetClassName(), "jade.fs.action.rename", vfsCopy);

            // Check response
            if (mBeanResult == null) {
                throw new JadeServiceActivatorException("No response from server");
            }
            if (getInstance().getTarget(getInstance().getDefaultClientAdapterName()).isVerbose()) {
                JadeLogger.info(getInstance(), "- FS service response received: "
                        + String.valueOf(mBeanResult.getObject()));
            }
            if (mBeanResult.getObject() == null) {
                // An empty response object counts as a completed rename, and the method returns
                // normally.
                return;
            }
            // The response must come back as JadeFsCopy, the same message type that was sent, not
            // as JadeFsRemoteFile.
            if (!JadeFsCopy.class.isAssignableFrom(mBeanResult.getObject().getClass())) {
                throw new ClassCastException("Expected message of type " + JadeFsCopy.class.getName()
                        + " but received " + mBeanResult.getObject().getClass().getName());
            }
            return;

        } catch (JadeBusinessError e) {
            throw new JadeServiceActivatorException(e);
        }
    }

    /**
     * Sets the attributes map of a remote file
     * 
     * <p>
     * 
     * Attributes are target specific and may determine specific actions like the use of a particular mime type
     * 
     * 
     * @param uri
     *            String The remote file URL
     * @param attributes
     *            Map The attributes to set
     * @exception JadeServiceLocatorException
     * @exception JadeServiceActivatorException
     * @exception NullPointerException
     * @exception ClassCastException
     * @throws JadeClassCastException
     */
    public final static void setAttributes(String uri, Map<String, String> attributes)
            throws JadeServiceLocatorException, JadeServiceActivatorException, NullPointerException, ClassCastException,
            JadeClassCastException {
        try {
            // Check params
            if (JadeStringUtil.isEmpty(uri)) {
                throw new NullPointerException("Missing URI");
            }

            // Create the message
            JadeFsRemoteFile remoteFile = new JadeFsRemoteFile();

            // Set its URI and attributes
            remoteFile.setUri(uri);
            // The map is placed in the request as given, with no null check, unlike
            // getFolderChildrenInfo.
            remoteFile.setFileAttributes(attributes);

            // Invoke facade action to remote VFS server
            if (getInstance().getTarget(getInstance().getDefaultClientAdapterName()).isVerbose()) {
                JadeLogger.info(getInstance(), "- asking FS service to set attributes of: "
                        + JadeUrlUtil.hidePassword(uri));
            }
            JadeMBean mBeanResult = JadeServiceUtil.invokeAction(getInstance().getTarget(getInstance().getDefaultClientAdapterName()),
                    getInstance().getTargetClassName(), "jade.fs.action.setAttributes", remoteFile);

            // Check response
            if (mBeanResult == null) {
                throw new JadeServiceActivatorException("No response from server");
            }
            if (getInstance().getTarget(getInstance().getDefaultClientAdapterName()).isVerbose()) {
                JadeLogger.info(getInstance(), "- FS service response received: "
                        + String.valueOf(mBeanResult.getObject()));
            }
            if (mBeanResult.getObject() == null) {
                // An empty response object is accepted as success, and no attributes are logged.
                return;
            }
            if (!JadeFsRemoteFile.class.isAssignableFrom(mBeanResult.getObject().getClass())) {
                throw new ClassCastException("Expected message of type " + JadeFsRemoteFile.class.getName()
                        + " but received " + mBeanResult.getObject().getClass().getName());
            }
            remoteFile = (JadeFsRemoteFile) mBeanResult.getObject();
            if (getInstance().getTarget(getInstance().getDefaultClientAdapterName()).isVerbose()) {
                JadeLogger.info(getInstance(), "- attributes set to: "
                        + remoteFile.getFileAttributes().toString());
            }
            return;
        } catch (JadeBusinessError e) {
            throw new JadeServiceActivatorException(e);
        }
    }

    /**
     * Overwrites a remote file with the given content
     * 
     * 
     * @param contents
     *            List of bytes
     * @param remoteUri
     *            String The remote file URI (url, path, filename)
     * @exception JadeServiceLocatorException
     * @exception JadeServiceActivatorException
     * @exception NullPointerException
     * @exception ClassCastException
     * @throws JadeClassCastException
     */
    public final static void writeFile(List<Byte> contents, String remoteUri) throws JadeServiceLocatorException,
            JadeServiceActivatorException, NullPointerException, ClassCastException, JadeClassCastException {
        try {
            JadeMBean mBeanResult = null;

            // Check params
            if (JadeStringUtil.isEmpty(remoteUri)) {
                throw new NullPointerException("Missing URI");
            }

            // Create the message
            JadeFsRemoteFile remoteFile = new JadeFsRemoteFile();

            // Set its URI and contents
            remoteFile.setUri(remoteUri);
            // The byte list is placed in the message as given, and the write action overwrites the
            // remote file with it.
            remoteFile.setContents(contents);

            // Invoke facade action to remote server
            if (getInstance().getTarget(getInstance().getDefaultClientAdapterName()).isVerbose()) {
                JadeLogger.info(getInstance(), "- asking FS service to write file contents of: "
                        + JadeUrlUtil.hidePassword(remoteUri));
            }
            long writeDuration = System.currentTimeMillis();
            mBeanResult = JadeServiceUtil.invokeAction(getInstance().getTarget(getInstance().getDefaultClientAdapterName()),
                    getInstance().getTargetClassName(), "jade.fs.action.write", remoteFile);
            writeDuration = System.currentTimeMillis() - writeDuration;

            // Get response and check its class
            if (mBeanResult == null) {
                throw new JadeServiceActivatorException("No response from server");
            }
            if (getInstance().getTarget(getInstance().getDefaultClientAdapterName()).isVerbose()) {
                JadeLogger.info(getInstance(),
                        "- FS service response received in " + writeDuration + " ms: "
                                + mBeanResult.getObject().toString());
            }
            // The response must be a JadeFsRemoteFile; any other type raises ClassCastException.
            if (!JadeFsRemoteFile.class.isAssignableFrom(mBeanResult.getObject().getClass())) {
                throw new ClassCastException("Expected message of type " + JadeFsRemoteFile.class.getName()
                        + " but received " + mBeanResult.getObject().getClass().getName());
            }
            remoteFile = (JadeFsRemoteFile) mBeanResult.getObject();
            if (getInstance().getTarget(getInstance().getDefaultClientAdapterName()).isVerbose()) {
                JadeLogger.info(getInstance(), "- file contents contains "
                        + remoteFile.getFileSize()
                        + " bytes ("
                        + (writeDuration > 0 ? remoteFile.getFileSize() / writeDuration * 1000 : 0)
                        + " bytes/second) for: " + JadeUrlUtil.hidePassword(remoteUri));
            }
            return;

        } catch (JadeBusinessError e) {
            throw new JadeServiceActivatorException(e);
        }
    }

    /**
     * The trailing slash lets a filename be appended directly to this relative directory name.
     */
    public static final String TEMPORARY_DIR = "fstemp/";

    static {
        // Static initializers run in source order. This call therefore happens after the singleton
        // field has already been built, and it ensures Jade is initialized when the facade class
        // loads.
        Jade.getInstance();
    }

    /*
     * (non-Javadoc)
     * 
     * @see brisaren.jade.patterns.facade.JadePatternsFacade#getTargetClassName()
     */
    @Override
    public String getTargetClassName() {
        // Every invokeAction call in this facade passes this class name along with the target of
        // the default client adapter.
        return "brisaren.jade.fs.target.JadeFsTarget";
    }
}

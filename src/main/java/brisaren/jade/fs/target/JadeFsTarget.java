/*
 * Serves file-system requests that arrive as messages. invoke checks that the message is a
 * JadeMBean carrying a payload, reads its action name and runs the matching branch. Each branch
 * finds a JadeFsService for the payload's URI through the JadeFsServer singleton and calls it. It
 * writes the results into the payload, or into a new list object, and stores that object back into
 * the same message, which is then returned. Read, write and append pass data through local
 * temporary files, and whether file contents travel inside the message depends on whether the call
 * is local. Every failure leaves invoke as a JadeServiceActivatorException.
 */
package brisaren.jade.fs.target;

import brisaren.jade.client.util.JadeConversionUtil;
import brisaren.jade.client.util.JadeFilenameUtil;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.common.Jade;
import brisaren.jade.common.JadeInitializationException;
import brisaren.jade.fs.JadeFsFacade;
import brisaren.jade.fs.message.JadeFsCopy;
import brisaren.jade.fs.message.JadeFsFileInfo;
import brisaren.jade.fs.message.JadeFsFileInfoList;
import brisaren.jade.fs.message.JadeFsFileList;
import brisaren.jade.fs.message.JadeFsRemoteFile;
import brisaren.jade.fs.service.JadeFsServer;
import brisaren.jade.fs.service.JadeFsService;
import brisaren.jade.service.JadeAbstractTargetAdapter;
import brisaren.jade.service.JadeMBean;
import brisaren.jade.service.JadeServiceUtil;
import brisaren.jade.service.exception.JadeServiceActivatorException;
import brisaren.jade.service.exception.JadeServiceLocatorException;
import brisaren.jade.url.JadeUrl;
import brisaren.jade.url.JadeUrlUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Fournit un service permettant de traiter les accès au système de fichiers.
 */
public final class JadeFsTarget extends JadeAbstractTargetAdapter
{
    // constantes.
    // ------------------------------------------------------------------------
	private static final int BUFFER_SIZE = 65536;

    /**
     * @throws JadeInitializationException
     */
    @Override
    protected void initialize(Properties properties) throws JadeInitializationException {
        // pas encore d'impl.
    }

    /**
     * Traite les actions d'accès au système de fichiers: exists, read, write, append,
     * getFolderChildren, getFolderChildrenInfo, createFolder, delete, rename,
     * getLastModifiedTime, getSize, getAttributes, setAttributes, isFolder et getInfo.
     * 
     * @param object
     * @return le message.
     * @throws NullPointerException
     *             Si le message est null
     * @throws NullPointerException
     *             Si l'uri n'est pas défini
     * @throws NullPointerException
     *             si le sous-système correspondant à l'uri n'est pas géré
     * @throws ClassCastException
     *             Si le message n'est pas de la classe attendue
     * @throws JadeServiceActivatorException
     *             Si toute autre exception
     */
    @Override
    public Serializable invoke(Serializable object) throws JadeServiceActivatorException {
        // Stays null until the type check below has passed, so no branch can run on a message
        // whose class was not checked.
        JadeMBean mBean = null;
        // The whole dispatch is one try block. Null checks, type checks, I/O errors and service
        // errors raised anywhere below all reach the caller through the single catch at the end.
        try {
            
            // vérifie les arguments
            // ----------------------------------------------------------------

            if (object == null) {
                // A null message is rejected before any class check, because calling
                // object.getClass() on null would otherwise throw a NullPointerException with no
                // message.
                throw new NullPointerException("No message received");
            }
            // isAssignableFrom accepts JadeMBean itself and any subtype, so the cast that follows
            // cannot fail.
            if (!JadeMBean.class.isAssignableFrom(object.getClass())) {
                throw new ClassCastException("Expected " + JadeMBean.class.getName() + " but received "
                        + object.getClass().getName());
            }
            mBean = (JadeMBean) object;
            
            // The action string selects the branch by exact, case-sensitive equals against the
            // "jade.fs.action.*" names. Any other spelling, including a different case, falls
            // through to the final else and is reported as unsupported.
            String targetAction = JadeServiceUtil.extractAction(mBean);

            // contrôle que l'objet est renseigné.
            // ----------------------------------------------------------------
            if (mBean.getObject() == null) {
                // Every action needs a payload. Checking it once here lets each branch call
                // mBean.getObject().getClass() without its own null test.
                throw new NullPointerException("Message is missing");
            }
            
			// --------------------------------------------------------------------------------------------
			// ACTION - fileExists
			// --------------------------------------------------------------------------------------------

            if (targetAction.equals("jade.fs.action.exists")) {
                // exists needs a JadeFsRemoteFile or a subtype. A JadeFsCopy here is rejected,
                // even though rename accepts one.
                if (!JadeFsRemoteFile.class.isAssignableFrom(mBean.getObject().getClass())) {
                    throw new ClassCastException("Expected message of type " + JadeFsRemoteFile.class.getName()
                            + " for action " + targetAction + " but received " + mBean.getObject().getClass().getName());
                }
    
                // The payload is both the request and the response: output fields are set on this
                // same object, which is stored back in the message.
                JadeFsRemoteFile remoteFile = (JadeFsRemoteFile) mBean.getObject();
    
                // Vérification de l'uri
                if (JadeStringUtil.isBlank(remoteFile.getUri())) {
                    // A URI rejected by JadeStringUtil.isBlank stops the action before any lookup,
                    // because the URI is what selects the service.
                    throw new NullPointerException("The uri of the remote file is required for action " + targetAction);
                }                        
                
                // récupère le service.
                JadeFsService service = JadeFsServer.getInstance().getFsServiceFor(remoteFile.getUri());
                // A null from getFsServiceFor means no JadeFsService matched this URI. The URI is
                // passed through JadeUrlUtil.hidePassword before it goes into the error text.
                if (service == null) {
                    throw new NullPointerException("No service found for uri: "
                            + JadeUrlUtil.hidePassword(remoteFile.getUri()));
                }
    
                // ----------------------------------------------------------------
               
                // initialise les paramètres de sortie
                remoteFile.setFileExists(service.exists(remoteFile.getUri()));
    
                // stocke l'objet dans le message.
                mBean.storeObject(remoteFile);
            }
            
            
			// --------------------------------------------------------------------------------------------
			// ACTION - read
			// --------------------------------------------------------------------------------------------
			    
            else if (targetAction.equals("jade.fs.action.read")) {
                // read has the same preconditions as exists: a JadeFsRemoteFile payload, a
                // non-blank URI and a matching service.
                if (!JadeFsRemoteFile.class.isAssignableFrom(mBean.getObject().getClass())) {
                    throw new ClassCastException("Expected message of type " + JadeFsRemoteFile.class.getName()
                            + " for action " + targetAction + " but received " + mBean.getObject().getClass().getName());
                }
    
                // On return, this object carries either a local path or the file bytes, never
                // both.
                JadeFsRemoteFile remoteFile = (JadeFsRemoteFile) mBean.getObject();

                // Vérification de l'uri
                if (JadeStringUtil.isBlank(remoteFile.getUri())) {
                    // Checked before the service lookup because getFsServiceFor is keyed on this
                    // URI.
                    throw new NullPointerException("The uri of the remote file is required for action " + targetAction);
                }
                
                // récupère le service.
                JadeFsService service = JadeFsServer.getInstance().getFsServiceFor(remoteFile.getUri());
                // The read branch fails here, before any temporary file is created, so nothing is
                // left to clean up.
                if (service == null) {
                    throw new NullPointerException("No service found for uri: "
                            + JadeUrlUtil.hidePassword(remoteFile.getUri()));
                }

                // ----------------------------------------------------------------
                
                // attention: la réponse fournit l'emplacement local du fichier.
                String localFilename = service.readFile(remoteFile.getUri());
                
                // The file name is asked of the service separately from readFile. The response
                // therefore carries a name even in the remote case, where the local path is
                // cleared.
                remoteFile.setFilename(service.getFileName(remoteFile.getUri()));

                // A local caller shares this file system, so it gets the path of the copy made by
                // readFile and no bytes. This branch does not delete that copy.
                if (mBean.isLocalCall()) {
                    // The path returned by readFile is passed on unchanged.
                    remoteFile.setLocalFilename(localFilename);
                    // Contents are cleared so a local response never carries both a path and
                    // bytes.
                    remoteFile.setContents(null);
                    // Size is measured on the local copy through JadeFsFacade instead of being
                    // asked of the service, so it matches the path the caller receives.
                    remoteFile.setFileSize(JadeFsFacade.getSize(localFilename));
                } else {
                    // appel distant: le contenu du fichier est transmis dans le message.
                    File localFile = new File(localFilename);
                    // Contents are collected as boxed Byte values, one list element per byte,
                    // which is the form setContents takes. Memory use grows with the whole file
                    // size.
                    ArrayList<Byte> contents = new ArrayList<Byte>();
                    // The stream is opened before the try, so the finally only closes a stream
                    // that really opened. If opening fails, the exception goes straight to the
                    // catch at the end.
                    InputStream input = new FileInputStream(localFilename);
                    try {
                        // lecture du fichier par blocs.
                        byte[] buffer = new byte[BUFFER_SIZE];
                        // nb holds the count from each read. Only the first nb bytes of the buffer
                        // are copied, because the rest may still hold bytes from the previous
                        // pass.
                        int nb = 0;
                        // Example with the 65536-byte buffer and a 100,000-byte file: the first
                        // read returns 65536 and the second returns 34464. The third returns -1
                        // and ends the loop, leaving 100,000 elements in contents.
                        while((nb = input.read(buffer)) > 0) {
                            for(int i=0; i<nb; i++) {
                                contents.add(buffer[i]);
                            }
                        }
                    } finally {
                        // The stream is closed in finally, so it is released even when a read
                        // fails, and it is closed before the file is deleted below.
                        input.close();
                    }

                    // The local path is cleared so a remote caller is not handed a path on this
                    // machine.
                    remoteFile.setLocalFilename(null);
                    // The byte list built above becomes the response contents.
                    remoteFile.setContents(contents);
                    // Size is the count of collected bytes, so it always matches the contents
                    // sent. For an empty file it is 0 and the list is empty, not null.
                    remoteFile.setFileSize(remoteFile.getContents().size());
                    
                    // supprime le fichier temporaire.
                    localFile.delete();
                }                
                
                // stocke l'objet dans le message.
                mBean.storeObject(remoteFile);
            }
            
            
			// --------------------------------------------------------------------------------------------
			// ACTION - write
			// --------------------------------------------------------------------------------------------
			   
            else if (targetAction.equals("jade.fs.action.write")) {
                // write accepts only a JadeFsRemoteFile or a subtype as its payload.
                if (!JadeFsRemoteFile.class.isAssignableFrom(mBean.getObject().getClass())) {
                    throw new ClassCastException("Expected message of type " + JadeFsRemoteFile.class.getName()
                            + " for action " + targetAction + " but received " + mBean.getObject().getClass().getName());
                }
    
                // The URI names the destination, and the bytes come either from a local file or
                // from the contents list.
                JadeFsRemoteFile remoteFile = (JadeFsRemoteFile) mBean.getObject();
    
                if (remoteFile == null) {
                    throw new NullPointerException("The remote file contents is required for action " + targetAction);
                }

                // Vérification de l'uri
                if (JadeStringUtil.isBlank(remoteFile.getUri())) {
                    // A blank destination URI stops the write before any temporary file is
                    // created.
                    throw new NullPointerException("The uri of the remote file is required for action " + targetAction);
                }
                
                // récupère le service.
                JadeFsService service = JadeFsServer.getInstance().getFsServiceFor(remoteFile.getUri());
                if (service == null) {
                    // Reported as a NullPointerException, which the catch at the end wraps like
                    // every other failure.
                    throw new NullPointerException("No service found for uri: "
                            + JadeUrlUtil.hidePassword(remoteFile.getUri()));
                }
    
                // ----------------------------------------------------------------
                
                // en appel local avec un fichier local renseigné, le service écrit directement ce fichier.
                if (mBean.isLocalCall() && !JadeStringUtil.isBlank(remoteFile.getLocalFilename())) {
                    // For a local caller with a local file name set, the service writes from that
                    // path directly. The contents field is ignored and no temporary file is made.
                    service.writeFile(remoteFile.getLocalFilename(), remoteFile.getUri());
                } else {
                
	            	// écrit le contenu du message dans un fichier temporaire.
	            	String localFileName = Jade.getInstance().getPersistenceDir() + "_"
	                        + JadeFilenameUtil.addOrReplaceFilenameSuffixUID(JadeFilenameUtil.extractFilename(remoteFile
	                                .getUri()));
	            	// The temporary path is the persistence directory, then "_", then the file
	            	// name extracted from the URI with a UID suffix added or replaced by
	            	// JadeFilenameUtil.
	            	File localFile = new File(localFileName);
	            	// Starts as null so the finally block can tell whether the stream was ever
	            	// opened.
	            	OutputStream output = null;
	            	try {
	            	    // FileOutputStream creates or truncates the file. Even with null contents,
	            	    // an empty temporary file exists when the service is called, so the
	            	    // service is handed an empty file.
	            	    output = new FileOutputStream(localFile);
	            	    // Null contents skip the conversion, leaving the temporary file empty.
	            	    if (remoteFile.getContents() != null) {
	            	        // The Byte list is turned back into a byte array. If the conversion
	            	        // yields null, nothing is written and the file stays empty.
	            	        byte[] data = JadeConversionUtil.toBytes(remoteFile.getContents());
	            	        if (data != null) {
	            	            output.write(data);
	            	        }
	            	    }
	            	} finally {
	            	    // The stream is closed only if the constructor succeeded, so an open
	            	    // failure is not hidden by a second error from close.
	            	    if (output != null) {
	            	        // Closing before writeFile is called ensures every byte is on disk
	            	        // when the service reads the temporary file.
	            	        output.close();
	            	    }
	            	}            
	
	                // transmet le fichier temporaire au service.
	                service.writeFile(localFileName, remoteFile.getUri());
	
	                // supprime le fichier temporaire.
	                localFile.delete();
                }
                
                // le contenu n'est pas renvoyé au demandeur.
                remoteFile.setContents(null);

                // stocke l'objet dans le message.
                mBean.storeObject(remoteFile);
            }
            
            
			// --------------------------------------------------------------------------------------------
			// ACTION - append
			// --------------------------------------------------------------------------------------------
			   
            else if (targetAction.equals("jade.fs.action.append")) {
                // append has the same payload rules as write: a JadeFsRemoteFile whose URI names
                // the target file.
                if (!JadeFsRemoteFile.class.isAssignableFrom(mBean.getObject().getClass())) {
                    throw new ClassCastException("Expected message of type " + JadeFsRemoteFile.class.getName()
                            + " for action " + targetAction + " but received " + mBean.getObject().getClass().getName());
                }
    
                // The bytes to append come from the local file or from the contents list, selected
                // as in write.
                JadeFsRemoteFile remoteFile = (JadeFsRemoteFile) mBean.getObject();

                // Vérification de l'uri
                if (JadeStringUtil.isBlank(remoteFile.getUri())) {
                    // A blank target URI stops the append before the temporary file is created.
                    throw new NullPointerException("The uri of the remote file is required for action " + targetAction);
                }
                
                // récupère le service.
                JadeFsService service = JadeFsServer.getInstance().getFsServiceFor(remoteFile.getUri());
                if (service == null) {
                    // With no matching service, the append fails before any data is written
                    // locally.
                    throw new NullPointerException("No service found for uri: "
                            + JadeUrlUtil.hidePassword(remoteFile.getUri()));
                }
    
                // ----------------------------------------------------------------

                // en appel local avec un fichier local renseigné, le service ajoute directement ce fichier.
                if (mBean.isLocalCall() && !JadeStringUtil.isBlank(remoteFile.getLocalFilename())) {
                    // For a local caller with a local file name, the service appends from that
                    // path directly and contents are ignored.
                    service.appendFile(remoteFile.getLocalFilename(), remoteFile.getUri());
                } else {
	                // écrit le contenu du message dans un fichier temporaire.
	                String localFileName = Jade.getInstance().getPersistenceDir()
	                        + JadeFilenameUtil.addOrReplaceFilenameSuffixUID(JadeFilenameUtil.extractFilename(remoteFile
	                                .getUri()));
	                
	                // The temporary file name here joins the persistence directory and the
	                // UID-suffixed name directly, with no "_" between them as write has.
	                File localFile = new File(localFileName);
	                // Set to null first so the finally block closes only a stream that opened.
	                OutputStream output = null;
	                try {
	                    // Opened by name and truncated, so the temporary file holds only the bytes
	                    // from this message, never earlier data.
	                    output = new FileOutputStream(localFileName);
	                    if (remoteFile.getContents() != null) {
	                        // The boxed Byte list is converted to a plain byte array. A null
	                        // result writes nothing, so an empty file is appended.
	                        byte[] data = JadeConversionUtil.toBytes(remoteFile.getContents());
	                        if (data != null) {
	                            output.write(data);
	                        }
	                    }
	                } finally {
	                    if (output != null) {
	                        // Closed before appendFile so the service sees every byte.
	                        output.close();
	                    }
	                }            
	
	                // transmet le fichier temporaire au service.
	                service.appendFile(localFileName, remoteFile.getUri());
	
	                // supprime le fichier temporaire.
	                localFile.delete();
                }
                
                // le contenu n'est pas renvoyé au demandeur.
                remoteFile.setContents(null);
                // The size is asked of the service after the append. The response reports the
                // target's total size, not the size of the appended part.
                remoteFile.setFileSize(service.getSize(remoteFile.getUri()));
                
                // stocke l'objet dans le message.
                mBean.storeObject(remoteFile);
            }
            
            
	        //-----------------------------------------------------------------------------------------
	        // getFolderChildren: Retourne le contenu d'un repertoire.
	        //-----------------------------------------------------------------------------------------

            else if (targetAction.equals("jade.fs.action.getFolderChildren")) {
                // getFolderChildren takes a JadeFsRemoteFile whose URI names the folder to list.
                if (!JadeFsRemoteFile.class.isAssignableFrom(mBean.getObject().getClass())) {
                    throw new ClassCastException("Expected message of type " + JadeFsRemoteFile.class.getName()
                            + " for action " + targetAction + " but received " + mBean.getObject().getClass().getName());
                }

                // This payload is only read. The response is a new JadeFsFileList, not this
                // object.
                JadeFsRemoteFile remoteFile = (JadeFsRemoteFile) mBean.getObject();

                // Vérification de l'uri
                if (JadeStringUtil.isBlank(remoteFile.getUri())) {
                    // A blank folder URI is rejected before the lookup, as in the other branches.
                    throw new NullPointerException("The uri of the remote file is required for action " + targetAction);
                }
                
                // récupère le service.
                JadeFsService service = JadeFsServer.getInstance().getFsServiceFor(remoteFile.getUri());
                if (service == null) {
                    // The folder listing fails here if no service matches the URI.
                    throw new NullPointerException("No service found for uri: "
                            + JadeUrlUtil.hidePassword(remoteFile.getUri()));
                }

                // ----------------------------------------------------------------
                
                // Création de l'objet métier JadeFsFileList
                JadeFsFileList fileList = new JadeFsFileList();
                // The list keeps the folder URI so the caller can tell which folder the children
                // belong to.
                fileList.setUri(remoteFile.getUri());

                // On reçoit une liste de nom de fichiers comme réponse du service métier
                List names = service.getFolderChildren(remoteFile.getUri());
                
                // Url de base pour construire l'url de chaque fichier
                JadeUrl url = new JadeUrl();
                // The base URL comes from the folder URI through normalizePathRoot. Each child
                // name then fills the file part of this URL.
                url.setUrl(JadeFilenameUtil.normalizePathRoot(remoteFile.getUri()));

                // Liste des urls des fichiers pour les résultats
                List filenames = new LinkedList();

                // A null name list from the service yields an empty list in the response, never a
                // null one.
                if (names != null) {
                    Iterator iter = names.iterator();
                    while (iter.hasNext()) {
                        // The service returns a raw List, so each element is cast to String. A
                        // non-String element would fail here.
                        String filename = (String) iter.next();
                        // The same JadeUrl is reused for every child. Each setFile replaces the
                        // previous name before getUrl is read, so each entry is that child's full
                        // URL.
                        url.setFile(filename);
                        filenames.add(url.getUrl());
                    }
                }
                
                // The children keep the order in which the service listed their names.
                fileList.setFilenames(filenames);
                // The new list replaces the request payload as the object stored in the message.
                mBean.storeObject(fileList);
            }
            
	        //-----------------------------------------------------------------------------------------
	        // getFolderChildrenInfo: Retourne les informations du contenu d'un répertoire.
	        //-----------------------------------------------------------------------------------------

            else if (targetAction.equals("jade.fs.action.getFolderChildrenInfo")) {
                // getFolderChildrenInfo takes a JadeFsRemoteFile. Its URI names the folder, and
                // its attribute map, if present, acts as a filter.
                if (!JadeFsRemoteFile.class.isAssignableFrom(mBean.getObject().getClass())) {
                    throw new ClassCastException("Expected message of type " + JadeFsRemoteFile.class.getName()
                            + " for action " + targetAction + " but received " + mBean.getObject().getClass().getName());
                }

                // The payload's file attributes are read as the filter. The payload itself is not
                // returned.
                JadeFsRemoteFile remoteFile = (JadeFsRemoteFile) mBean.getObject();

                // Vérification de l'uri
                if (JadeStringUtil.isBlank(remoteFile.getUri())) {
                    // A blank folder URI stops the action before any listing.
                    throw new NullPointerException("The uri of the remote file is required for action " + targetAction);
                }
                
                // récupère le service.
                JadeFsService service = JadeFsServer.getInstance().getFsServiceFor(remoteFile.getUri());
                if (service == null) {
                    // A missing service is detected once for the folder, and each child is then
                    // queried through that same service.
                    throw new NullPointerException("No service found for uri: "
                            + JadeUrlUtil.hidePassword(remoteFile.getUri()));
                }

                // ----------------------------------------------------------------
                
                // Création de l'objet métier JadeFsFileInfoList
                JadeFsFileInfoList fileInfoList = new JadeFsFileInfoList();
                // The result is a new JadeFsFileInfoList keyed by the folder URI.
                fileInfoList.setUri(remoteFile.getUri());

                // On reçoit une liste de nom de fichiers comme réponse du service métier
                List names = service.getFolderChildren(remoteFile.getUri());

                // Url pour contenir les noms de chaque fichier
                JadeUrl url = new JadeUrl();
                // Same base-URL handling as getFolderChildren. Each child's full URL is used for
                // every per-child service call below.
                url.setUrl(JadeFilenameUtil.normalizePathRoot(remoteFile.getUri()));

                // Liste des fichiers à retourner
                List files = new LinkedList();

                // A null listing leaves the result with an empty files list.
                if (names != null) {
                    Iterator iter = names.iterator();

                    while (iter.hasNext()) {
                        String filename = (String) iter.next();

                        // Sets this child's file part before any attribute or info query, because
                        // every query below reads url.getUrl().
                        url.setFile(filename);

                        // Check si les filtres sont remplis
                        Map attributes = null;
                        boolean excludeFile = false;
                        // Filtering happens only when the request carries a non-empty attribute
                        // map. Only then are each child's attributes fetched from the service.
                        if (remoteFile.getFileAttributes() != null && remoteFile.getFileAttributes().size() > 0) {
                            attributes = service.getAttributes(url.getUrl());

                            // Each requested attribute is checked against the attributes fetched
                            // for this child.
                            Iterator attrIterator = remoteFile.getFileAttributes().entrySet().iterator();
                            // The loop stops at the first failing filter entry, since one mismatch
                            // is enough to exclude the child.
                            while (attrIterator.hasNext() && !excludeFile) {
                                Map.Entry entry = (Map.Entry) attrIterator.next();
                                // Both the child's value and the requested value are cast to
                                // String.
                                String value = (String) attributes.get(entry.getKey());

                                // A child without the requested attribute is excluded. Example
                                // with filter {hidden=true}: a child reporting hidden=TRUE is kept
                                // because the comparison ignores case, while a child with
                                // hidden=false or with no hidden entry is dropped.
                                if (value == null) {
                                    excludeFile = true;
                                } else if (!value.equalsIgnoreCase((String) entry.getValue())) {
                                    excludeFile = true;
                                }
                            }

                        } else {
                            // Without a filter the service is never asked for attributes, so each
                            // returned entry carries an empty map instead of the child's real
                            // attributes.
                            attributes = new HashMap();
                        }

                        // Si le fichier ne doit pas être exclu, on l'ajoute à la liste des résultats
                        if (!excludeFile) {
                            // Remplissage de l'objet métier JadeFsFileInfo
                            JadeFsFileInfo fileInfo = new JadeFsFileInfo();
                            // The entry's URI is this child's full URL as set in this pass.
                            fileInfo.setUri(url.getUrl());
                            fileInfo.setAttributes(attributes);
                            // exists, isFolder, size and date are separate service calls, so each
                            // kept child costs several calls.
                            fileInfo.setExists(service.exists(url.getUrl()));
                            fileInfo.setIsFolder(service.isFolder(url.getUrl()));
                            // Size is asked only for non-folders. Folder entries keep whatever
                            // size JadeFsFileInfo holds by default.
                            if (!fileInfo.getIsFolder()) {
                                fileInfo.setSize(service.getSize(url.getUrl()));
                            }
                            // The date comes from getLastModifiedTime for files and folders alike.
                            fileInfo.setDate(service.getLastModifiedTime(url.getUrl()));
    
                            // Only children that passed the filter are added, in the order the
                            // service listed them.
                            files.add(fileInfo);
                        }
                    }
                }
                    
                // The files list is set even when empty, so the caller never gets a null list from
                // this branch.
                fileInfoList.setFiles(files);
                mBean.storeObject(fileInfoList);
            }
                            
	       //-----------------------------------------------------------------------------------------
	       // createFolder: Crée un répertoire.
	       //-----------------------------------------------------------------------------------------

            else if (targetAction.equals("jade.fs.action.createFolder")) {
                // createFolder takes a JadeFsRemoteFile whose URI names the folder to create.
                if (!JadeFsRemoteFile.class.isAssignableFrom(mBean.getObject().getClass())) {
                    throw new ClassCastException("Expected message of type " + JadeFsRemoteFile.class.getName()
                            + " for action " + targetAction + " but received " + mBean.getObject().getClass().getName());
                }
    
                JadeFsRemoteFile remoteFile = (JadeFsRemoteFile) mBean.getObject();

                // Vérification de l'uri
                if (JadeStringUtil.isBlank(remoteFile.getUri())) {
                    // A blank URI is rejected before the lookup.
                    throw new NullPointerException("The uri of the remote file is required for action " + targetAction);
                }
                
                // récupère le service.
                JadeFsService service = JadeFsServer.getInstance().getFsServiceFor(remoteFile.getUri());
                if (service == null) {
                    // Without a service the folder is not created and the action fails.
                    throw new NullPointerException("No service found for uri: "
                            + JadeUrlUtil.hidePassword(remoteFile.getUri()));
                }

                // ----------------------------------------------------------------
                
                service.createFolder(remoteFile.getUri());
                // The payload is returned unchanged. Success is signalled only by createFolder
                // returning without throwing.
                mBean.storeObject(remoteFile);
            }
            
	       //-----------------------------------------------------------------------------------------
	       // delete: Supprime un fichier ou un répertoire.
	       //-----------------------------------------------------------------------------------------

            else if (targetAction.equals("jade.fs.action.delete")) {
                // delete takes a JadeFsRemoteFile whose URI names the file or folder to remove.
                if (!JadeFsRemoteFile.class.isAssignableFrom(mBean.getObject().getClass())) {
                    throw new ClassCastException("Expected message of type " + JadeFsRemoteFile.class.getName()
                            + " for action " + targetAction + " but received " + mBean.getObject().getClass().getName());
                }
    
                JadeFsRemoteFile remoteFile = (JadeFsRemoteFile) mBean.getObject();

                // Vérification de l'uri
                if (JadeStringUtil.isBlank(remoteFile.getUri())) {
                    // A blank URI stops the delete before the service lookup.
                    throw new NullPointerException("The uri of the remote file is required for action " + targetAction);
                }
                
                // récupère le service.
                JadeFsService service = JadeFsServer.getInstance().getFsServiceFor(remoteFile.getUri());
                if (service == null) {
                    // With no matching service, nothing is deleted.
                    throw new NullPointerException("No service found for uri: "
                            + JadeUrlUtil.hidePassword(remoteFile.getUri()));
                }

                // ----------------------------------------------------------------
                
                service.delete(remoteFile.getUri());
                
                // fileExists is set to false because delete returned without throwing. The service
                // is not asked again.
                remoteFile.setFileExists(false);
                mBean.storeObject(remoteFile);
            }
            
	        //-----------------------------------------------------------------------------------------
	        // rename: Renomme un répertoire ou un fichier.
	        //-----------------------------------------------------------------------------------------
            
            else if (targetAction.equals("jade.fs.action.rename")) {
                // rename is the only action that takes a JadeFsCopy, which carries a source and a
                // destination URI.
                if (!JadeFsCopy.class.isAssignableFrom(mBean.getObject().getClass())) {
                    throw new ClassCastException("Expected message of type " + JadeFsCopy.class.getName() + " for action "
                            + targetAction + " but received " + mBean.getObject().getClass().getName());
                }
    
                JadeFsCopy copy = (JadeFsCopy) mBean.getObject();

                // Vérification de l'uri
                if (JadeStringUtil.isBlank(copy.getUriSource())) {
                    // Both URIs must pass JadeStringUtil.isBlank before anything is renamed.
                    throw new NullPointerException("The uri of the source file is required for action " + targetAction);
                }
                if (JadeStringUtil.isBlank(copy.getUriDest())) {
                    // The destination is checked after the source, so when both are blank the
                    // error names the source.
                    throw new NullPointerException("The uri of the destination file is required for action " + targetAction);
                }
                
                // récupère le service.
                JadeFsService service = JadeFsServer.getInstance().getFsServiceFor(copy.getUriSource());
                // The service is chosen from the source URI only. The destination URI is handed to
                // that same service.
                if (service == null) {
                    throw new NullPointerException("No service found for uri: "
                            + JadeUrlUtil.hidePassword(copy.getUriSource()));
                }

                // ----------------------------------------------------------------
                
                service.rename(copy.getUriSource(), copy.getUriDest());
                
                // The JadeFsCopy is returned as received. Success is signalled only by rename not
                // throwing.
                mBean.storeObject(copy);
            }
            
	        //-----------------------------------------------------------------------------------------
	        // getLastModifiedTime: Retourne la date de dernière modification d'un répertoire ou d'un
	        //					 fichier.
	        //-----------------------------------------------------------------------------------------

            else if (targetAction.equals("jade.fs.action.getLastModifiedTime")) {
                // getLastModifiedTime takes a JadeFsRemoteFile naming a file or folder.
                if (!JadeFsRemoteFile.class.isAssignableFrom(mBean.getObject().getClass())) {
                    throw new ClassCastException("Expected message of type " + JadeFsRemoteFile.class.getName()
                            + " for action " + targetAction + " but received " + mBean.getObject().getClass().getName());
                }
    
                JadeFsRemoteFile remoteFile = (JadeFsRemoteFile) mBean.getObject();

                // Vérification de l'uri
                if (JadeStringUtil.isBlank(remoteFile.getUri())) {
                    // A blank URI is rejected before the lookup.
                    throw new NullPointerException("The uri of the remote file is required for action " + targetAction);
                }
                
                // récupère le service.
                JadeFsService service = JadeFsServer.getInstance().getFsServiceFor(remoteFile.getUri());
                if (service == null) {
                    // A missing service fails the action and leaves the payload unchanged.
                    throw new NullPointerException("No service found for uri: "
                            + JadeUrlUtil.hidePassword(remoteFile.getUri()));
                }

                // ----------------------------------------------------------------
                
                remoteFile.setLastModifiedTime(service.getLastModifiedTime(remoteFile.getUri()));
                // The same payload returns with its last-modified time filled in by the service.
                mBean.storeObject(remoteFile);
            }
            
	        //-----------------------------------------------------------------------------------------
	        // getSize: Retourne la dimension d'un répertoire ou d'un fichier.
	        //-----------------------------------------------------------------------------------------
  
            else if (targetAction.equals("jade.fs.action.getSize")) {
                // getSize takes a JadeFsRemoteFile, which may name a file or a folder.
                if (!JadeFsRemoteFile.class.isAssignableFrom(mBean.getObject().getClass())) {
                    throw new ClassCastException("Expected message of type " + JadeFsRemoteFile.class.getName()
                            + " for action " + targetAction + " but received " + mBean.getObject().getClass().getName());
                }
    
                JadeFsRemoteFile remoteFile = (JadeFsRemoteFile) mBean.getObject();

                // Vérification de l'uri
                if (JadeStringUtil.isBlank(remoteFile.getUri())) {
                    // A blank URI is rejected before the lookup.
                    throw new NullPointerException("The uri of the remote file is required for action " + targetAction);
                }
                
                // récupère le service.
                JadeFsService service = JadeFsServer.getInstance().getFsServiceFor(remoteFile.getUri());
                if (service == null) {
                    // A missing service fails the action before any size is read.
                    throw new NullPointerException("No service found for uri: "
                            + JadeUrlUtil.hidePassword(remoteFile.getUri()));
                }

                // ----------------------------------------------------------------
                
                remoteFile.setFileSize(service.getSize(remoteFile.getUri()));
                // The size returned by the service is stored on the payload. Unlike getInfo, this
                // branch does not check isFolder first.
                mBean.storeObject(remoteFile);
            }     
            
	        //-----------------------------------------------------------------------------------------
	        // getAttributes: Retourne les attributs d'un fichier.
	        //-----------------------------------------------------------------------------------------

            
            else if (targetAction.equals("jade.fs.action.getAttributes")) {
                // getAttributes takes a JadeFsRemoteFile naming the file.
                if (!JadeFsRemoteFile.class.isAssignableFrom(mBean.getObject().getClass())) {
                    throw new ClassCastException("Expected message of type " + JadeFsRemoteFile.class.getName()
                            + " for action " + targetAction + " but received " + mBean.getObject().getClass().getName());
                }
    
                JadeFsRemoteFile remoteFile = (JadeFsRemoteFile) mBean.getObject();

                // Vérification de l'uri
                if (JadeStringUtil.isBlank(remoteFile.getUri())) {
                    // A blank URI is rejected before the lookup.
                    throw new NullPointerException("The uri of the remote file is required for action " + targetAction);
                }
                
                // récupère le service.
                JadeFsService service = JadeFsServer.getInstance().getFsServiceFor(remoteFile.getUri());
                if (service == null) {
                    // A missing service fails the action before any attributes are read.
                    throw new NullPointerException("No service found for uri: "
                            + JadeUrlUtil.hidePassword(remoteFile.getUri()));
                }

                // ----------------------------------------------------------------
                
                remoteFile.setFileAttributes(service.getAttributes(remoteFile.getUri()));
                // The map returned by the service replaces any attributes the request carried.
                mBean.storeObject(remoteFile);
            }  
            
	        //-----------------------------------------------------------------------------------------
	        // setAttributes: Assigne les attributs passés en paramètres à un fichier.
	        //-----------------------------------------------------------------------------------------
                        
            else if (targetAction.equals("jade.fs.action.setAttributes")) {
                // setAttributes takes a JadeFsRemoteFile whose attribute map holds the values to
                // assign.
                if (!JadeFsRemoteFile.class.isAssignableFrom(mBean.getObject().getClass())) {
                    throw new ClassCastException("Expected message of type " + JadeFsRemoteFile.class.getName()
                            + " for action " + targetAction + " but received " + mBean.getObject().getClass().getName());
                }
    
                JadeFsRemoteFile remoteFile = (JadeFsRemoteFile) mBean.getObject();

                // Vérification de l'uri
                if (JadeStringUtil.isBlank(remoteFile.getUri())) {
                    // A blank URI is rejected before the lookup.
                    throw new NullPointerException("The uri of the remote file is required for action " + targetAction);
                }
                
                // récupère le service.
                JadeFsService service = JadeFsServer.getInstance().getFsServiceFor(remoteFile.getUri());
                if (service == null) {
                    // A missing service fails the action before any attribute is assigned.
                    throw new NullPointerException("No service found for uri: "
                            + JadeUrlUtil.hidePassword(remoteFile.getUri()));
                }

                // ----------------------------------------------------------------
                
                service.setAttributes(remoteFile.getUri(), remoteFile.getFileAttributes());
                // The payload is echoed back with the same attributes it was sent with. Nothing is
                // read back from the service.
                mBean.storeObject(remoteFile);
            }     
            
	        //-----------------------------------------------------------------------------------------
	        // isFolder: Vérifie si une uri est un répertoire.
	        //-----------------------------------------------------------------------------------------
            
            else if (targetAction.equals("jade.fs.action.isFolder")) {
                // isFolder takes a JadeFsRemoteFile naming the path to test.
                if (!JadeFsRemoteFile.class.isAssignableFrom(mBean.getObject().getClass())) {
                    throw new ClassCastException("Expected message of type " + JadeFsRemoteFile.class.getName()
                            + " for action " + targetAction + " but received " + mBean.getObject().getClass().getName());
                }
    
                JadeFsRemoteFile remoteFile = (JadeFsRemoteFile) mBean.getObject();

                // Vérification de l'uri
                if (JadeStringUtil.isBlank(remoteFile.getUri())) {
                    // A blank URI is rejected before the lookup.
                    throw new NullPointerException("The uri of the remote file is required for action " + targetAction);
                }
                
                // récupère le service.
                JadeFsService service = JadeFsServer.getInstance().getFsServiceFor(remoteFile.getUri());
                if (service == null) {
                    // A missing service fails the action before the folder test.
                    throw new NullPointerException("No service found for uri: "
                            + JadeUrlUtil.hidePassword(remoteFile.getUri()));
                }

                // ----------------------------------------------------------------
                
                remoteFile.setIsFolder(service.isFolder(remoteFile.getUri()));
                // Only isFolder is filled in. Other fields keep whatever the request carried.
                mBean.storeObject(remoteFile);
            }             
            
	        //-----------------------------------------------------------------------------------------
	        // info: Retourne les informations d'un répertoire ou d'un fichier.
	        //-----------------------------------------------------------------------------------------
            
            else if (targetAction.equals("jade.fs.action.getInfo")) {
                // getInfo takes a JadeFsRemoteFile and fills several of its fields in one request.
                if (!JadeFsRemoteFile.class.isAssignableFrom(mBean.getObject().getClass())) {
                    throw new ClassCastException("Expected message of type " + JadeFsRemoteFile.class.getName()
                            + " for action " + targetAction + " but received " + mBean.getObject().getClass().getName());
                }
    
                JadeFsRemoteFile remoteFile = (JadeFsRemoteFile) mBean.getObject();

                // Vérification de l'uri
                if (JadeStringUtil.isBlank(remoteFile.getUri())) {
                    // A blank URI is rejected before the lookup.
                    throw new NullPointerException("The uri of the remote file is required for action " + targetAction);
                }
                
                // récupère le service.
                JadeFsService service = JadeFsServer.getInstance().getFsServiceFor(remoteFile.getUri());
                if (service == null) {
                    // A missing service fails the action before any field is filled.
                    throw new NullPointerException("No service found for uri: "
                            + JadeUrlUtil.hidePassword(remoteFile.getUri()));
                }

                // ----------------------------------------------------------------
                
                // Remplissage des informations du fichier
                remoteFile.setFileExists(service.exists(remoteFile.getUri()));
                // isFolder is queried before size because its result decides whether size is asked
                // at all.
                remoteFile.setIsFolder(service.isFolder(remoteFile.getUri()));
                
                // For a folder, fileSize keeps the value the request carried. Only files get a
                // size from the service.
                if (!remoteFile.getIsFolder()) {
                    remoteFile.setFileSize(service.getSize(remoteFile.getUri()));
                }
                
                // The last-modified time is read for files and folders alike, after the other
                // queries.
                remoteFile.setLastModifiedTime(service.getLastModifiedTime(remoteFile.getUri()));
                
                // stocke l'objet dans le message.
                mBean.storeObject(remoteFile);
            } 
                    
            else {
				// An unknown action is reported as a ClassCastException, which the catch then
				// wraps.
				throw new ClassCastException(getClass().getName() + " does not provide an implementation for the action: "
						+ targetAction);
            }

            // The same message object is returned, after storeObject has put the result into it.
            return mBean;
        } catch (Exception xEx) {
            // An exception already of type JadeServiceActivatorException is rethrown as is, so it
            // is not wrapped twice.
            if (JadeServiceActivatorException.class.isAssignableFrom(xEx.getClass())) {
                throw (JadeServiceActivatorException) xEx;
            }
            // Every other exception, including the NullPointerException and ClassCastException
            // thrown above, I/O errors and service errors, is wrapped in a new
            // JadeServiceActivatorException. Callers only ever see that type.
            throw new JadeServiceActivatorException(xEx);
        }
    }

    /**
     * retourne une valeur indiquant que ce service est local.
     * 
     * @return true.
     * @throws JadeServiceLocatorException
     */
    @Override
    public boolean isLocal() throws JadeServiceLocatorException {
        // Always true, whatever the state or configuration of this target.
        return true;
    }
}

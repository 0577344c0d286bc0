/*
 * Builds the inputs for a document-management (GED) system driven by an external consultation
 * program. call() assembles a command line of the form "service@value@…@" from a service's
 * consultation indexes. importDocument() and createIndexFiles() resolve the target services,
 * either from the document-type mapping or from explicit service and GED type properties, and
 * write one "NAME=value@" index text file per service. Unless simulating, they copy that file, and
 * for an import the document too, to the destination URL. The program path and name come from the
 * configuration properties read in initialize().
 */
package brisaren.jade.ged.adapter.gedos;

import brisaren.jade.client.util.JadeFilenameUtil;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.client.util.JadeUtil;
import brisaren.jade.common.JadeBusinessError;
import brisaren.jade.common.JadeCodingUtil;
import brisaren.jade.common.JadeException;
import brisaren.jade.common.JadeInitializationException;
import brisaren.jade.fs.JadeFsFacade;
import brisaren.jade.ged.message.JadeGedCallDefinition;
import brisaren.jade.ged.message.JadeGedCallType;
import brisaren.jade.ged.message.JadeGedDocument;
import brisaren.jade.ged.message.JadeGedIndexMapping;
import brisaren.jade.ged.message.JadeGedService;
import brisaren.jade.ged.target.JadeGedAdapterTarget;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.url.JadeUrlUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import org.w3c.dom.Node;

public final class JadeGedAdapter extends JadeGedAdapterTarget {
	private final static String DOCUMENT_TYPE = "DTID";
	private final static String EXTENSION_TXT = "txt";
	private final static String GEDOS_COMMAND = "gedos.command";
	private final static String GEDOS_CONSULT_EXE = "consult.exe";
	private final static String GEDOS_PATH = "gedos.path";
	private final static String PARAM_BLANK = "";
	/**
	 * Placeholder written into the consultation command for an index whose property is blank, so
	 * each index keeps its slot between separators.
	 */
	private final static String PARAM_EMPTY = "*";
	private final static String PARAM_EQUALS = "=";
	/**
	 * Field separator used both after each value of the consultation command and after each
	 * NAME=value pair in index files.
	 */
	private final static String PARAM_SEPARATOR = "@";
	private final static String PREFIX_SEPARATOR = "_";
	private final static String SERVICE_NAME = "SRNAME";
	/**
	 * Defaults to consult.exe and never becomes blank, because setGedosCommand falls back to the
	 * default for blank input.
	 */
	private String gedosCommand = GEDOS_CONSULT_EXE;

	/**
	 * Prefix placed straight before the command name with no separator added, so any trailing path
	 * separator must already be part of this value.
	 */
	private String gedosPath = PARAM_BLANK;

public JadeGedAdapter() {
	super();
}
/**
 * Builds the GEDOS consultation command for the given properties.
 * @return brisaren.jade.ged.message.JadeGedCallDefinition
 * @param properties java.util.Properties
 */
public JadeGedCallDefinition call(Properties properties)
	throws JadeException, JadeBusinessError {
	if (properties == null) {
		throw new JadeException("No properties");
	}
	
	// Merge default properties with parameter
	properties = JadeUtil.mergeProperties(getProperties(), properties);

	// Example: with a blank path and service "svc" whose two consultation indexes map to
	// properties holding "123" and nothing, the result is "consult.exe svc@123@*@".
	StringBuffer command = new StringBuffer();

	command.append(getGedosPath());
	command.append(getGedosCommand());
	command.append(' ');

	String serviceName = properties.getProperty("service");
	
	// Format: service@index1@index2@...@
	command.append(properties.getProperty("service"));
	command.append(PARAM_SEPARATOR);
	
	// An unknown service or one without consultation indexes still yields a command, just
	// "service@" with no index slots.
	JadeGedService service = getServices().get(serviceName);
	if (service != null && service.getConsultationIndexes() != null){
		for (final Iterator i = service.getConsultationIndexes().iterator(); i.hasNext();) {
			JadeGedIndexMapping index = (JadeGedIndexMapping) i.next();
			String indexValue = properties.getProperty(index.getMapping());
			
			// Blank and whitespace-only values count as missing here, unlike createIndexFile,
			// which writes any non-null value.
			if (!JadeStringUtil.isBlank(indexValue)) {
				command.append(indexValue);
			} else {
				command.append(PARAM_EMPTY);
			}
	
			command.append(PARAM_SEPARATOR);
		}
	}

	JadeGedCallDefinition callDefinition = new JadeGedCallDefinition();

	callDefinition.setType(JadeGedCallType.CMD);
	callDefinition.setCommand(command.toString());

	return callDefinition;
}
private String createIndexFile(
	String indexFileName,
	JadeGedService service,
	String gedDocumentType,
	Properties properties)
	throws IOException, JadeException {
	if (service == null) {
		throw new JadeException("Service is missing");
	}
	
	if (JadeStringUtil.isBlank(gedDocumentType)){
		throw new JadeException("GED document type is missing");
	}

	File indexFile = new File(indexFileName);
	
	// Any leftover file at this path is removed so the writer starts from an empty file; the file
	// is also marked for removal at JVM exit, so a local copy kept in simulate mode does not
	// persist.
	if (indexFile.exists()) indexFile.delete();
	
	indexFile.deleteOnExit();
	
	PrintWriter writer = null;
	
	try {
		writer = new PrintWriter(new FileWriter(indexFile));
	
		// Dump service
		writer.print(SERVICE_NAME);
		writer.print(PARAM_EQUALS);
		// The GED-side service name takes precedence; the service's own name is used only when
		// that is blank.
		writer.print(JadeStringUtil.isBlank(service.getGed()) ? service.getName() : service.getGed());
		writer.print(PARAM_SEPARATOR);
		
		// Dump document type
		writer.print(DOCUMENT_TYPE);
		writer.print(PARAM_EQUALS);
		writer.print(gedDocumentType);
		writer.print(PARAM_SEPARATOR);
		
		// Dump indexes
		for (final Iterator i = service.getImportationIndexes().iterator(); i.hasNext();) {
			JadeGedIndexMapping index = (JadeGedIndexMapping) i.next();
	
			writer.print(index.getName());
			writer.print(PARAM_EQUALS);
			String indexValue = properties.getProperty(index.getMapping());
			
			// When the mapped property is absent the mapping key itself is written as the value,
			// so a file such as "SRNAME=svc@DTID=T1@NSS=756@" always has one pair per index.
			if (indexValue != null) {
				writer.print(indexValue);
			} else {
				writer.print(index.getMapping());
			}
			
			writer.print(PARAM_SEPARATOR);
		}

		// Ends the single record with a line terminator; everything before it is one line.
		writer.println();
	}
	finally {
		if (writer != null) {
			try {
				writer.close();
			}
			catch (java.lang.Exception e) {
				// A failure on close is handed to JadeCodingUtil instead of being thrown, so it
				// cannot hide an exception from the write block.
				JadeCodingUtil.catchException(this, "createIndexFile", e);
			}
		}
	}
	return indexFile.getAbsolutePath();
}
/**
 * Create index files corresponding to the given properties.
 * @param properties contains document properties
 * @return paths of the index files
 */
public List<String> createIndexFiles(Properties properties) throws JadeException, JadeBusinessError {
	// Passing false writes and, unless simulating, copies only the index files; the documents
	// themselves stay where they are.
	return createIndexFilesAndImport(properties, false);
}
/**
 * Create index files corresponding to the given properties.
 * @param properties contains document properties
 * @param copyDocuments whether the documents are copied along with the index files
 * @return paths of the index files
 */
private List<String> createIndexFilesAndImport(Properties properties, boolean copyDocuments) throws JadeException, JadeBusinessError {
	List<String> indexFiles = new LinkedList<String>();
	
	JadeGedDocument document = null;
	
	// Get document type
	String documentType = properties.getProperty("document.type");
	
	if (!JadeStringUtil.isBlank(documentType)) {
		if (isVerbose()) {
			JadeLogger.info(this, "document type is: " + documentType);
		}
			
		// Get document mapping
		document = getDocuments().get(documentType);
	
		if (document != null) {
			if (isVerbose()) {
				JadeLogger.info(this, "Mapping found for document type: " + documentType);
			}
			
			// A mapping found without a GED document type is rejected immediately rather than
			// falling back to the type number.
			if (JadeStringUtil.isBlank(document.getGedDocumentType())){
				throw new JadeException("GED document type mapping missing for document type: " + documentType);
			}
		}
	}
	
	String documentTypeNumber = null;
	
	// If no mapping found for document type, try with the document type number
	if (document == null) {
		documentTypeNumber = properties.getProperty("document.type.number");	
		
		if (!JadeStringUtil.isBlank(documentTypeNumber)) {
			if (isVerbose()) {
				JadeLogger.info(this, "document type number is: " + documentTypeNumber);
			}
			
			// Get document mapping
			document = getDocuments().get(documentTypeNumber);
		
			if (document != null) {
				if (isVerbose()) {
					JadeLogger.info(this, "Mapping found for document type number: " + documentTypeNumber);
				}
				
				if (JadeStringUtil.isBlank(document.getGedDocumentType())){
					throw new JadeException("GED document type mapping missing for document type number: " + documentTypeNumber);
				}
			}
		}
	}
		
	if (document != null) {
		if (isVerbose()) {
			JadeLogger.info(this, "document type has " + document.getServices().size() + " services");
		}
							
		// Export to all services which accept this document type
		boolean firstService = true;
		
		// Each service named by the document mapping gets its own index file; missing services or
		// services without importation indexes are logged as warnings and skipped, so the result
		// list can be shorter than the mapping.
		for (final Iterator j = document.getServices().iterator(); j.hasNext();) {
			String serviceName = (String) j.next();

			if (isVerbose()) {
				JadeLogger.info(this, "looking for service: " + serviceName);
			}
			JadeGedService service = getServices().get(serviceName);
	
			if (service != null) {
				if (isVerbose()) {
					JadeLogger.info(this, "service found: " + serviceName);
				}
						
				if (service.getImportationIndexes() != null) {
					if (isVerbose()) {
						JadeLogger.info(this, "service has " + service.getImportationIndexes().size() + " indexes");
					}

					// Create unique index file (always for first service and adds unique id for other services)
					String filename = JadeFilenameUtil.normalizePathComponents(properties.getProperty("filename"));

					// Adds the extension as prefix to the file name
					String destFilename = JadeFilenameUtil.extractFilename(filename);
					
					// The test is made on the bare file name, so a name already carrying its
					// extension prefix is not prefixed again; for "doc.pdf" the destination name
					// becomes "pdf_doc.pdf" and the index file "pdf_doc.txt".
					if (!JadeStringUtil.startsWith(destFilename, JadeFilenameUtil.extractFilenameExtension(destFilename) + PREFIX_SEPARATOR)) {
						destFilename = JadeFilenameUtil.extractPath(filename) + JadeFilenameUtil.getSystemPathSeparator() + JadeFilenameUtil.extractFilenameExtension(filename) + PREFIX_SEPARATOR + JadeFilenameUtil.extractFilename(filename);
					}
					
					// Only the first service keeps the plain name; later services get a unique-id
					// suffix so their index files do not overwrite the earlier one, which
					// createIndexFile would otherwise delete.
					if (!firstService){
						destFilename = JadeFilenameUtil.addOrReplaceFilenameSuffixUID(destFilename);
					} else {
						firstService = false;
					}

					String indexFileName = JadeFilenameUtil.replaceExtension(destFilename, EXTENSION_TXT);

					try {
						// The local absolute path returned here replaces the relative name and is
						// what gets copied and then deleted.
						indexFileName = createIndexFile(indexFileName, service, document.getGedDocumentType(), properties);
						
						if (isVerbose()) {
							JadeLogger.info(this, "index file created: " + JadeUrlUtil.hidePassword(indexFileName));
						}
					} catch (java.io.IOException e) {
						throw new JadeException(e);
					}

					// The destination path is computed even in simulate mode, and it is this path,
					// not the local file, that the result list reports.
					String destIndexFilename = getUrlPath(document) + JadeFilenameUtil.extractFilename(indexFileName);					

					if (!isSimulate()) {
						// Copy file
						if (copyDocuments) {
							destFilename = getUrlPath(document) + JadeFilenameUtil.extractFilename(destFilename);
							
							if (isVerbose()) {
								JadeLogger.info(this, "copy file to: " + JadeUrlUtil.hidePassword(destFilename));
							}
						
							// The destination is deleted before copying so the copy lands on an
							// empty target.
							JadeFsFacade.delete(destFilename);
							JadeFsFacade.copyFile(filename, destFilename);
							
							if (isVerbose()) {
								JadeLogger.info(this, "file copied to: " + JadeUrlUtil.hidePassword(destFilename));
							}
						}
											
						if (isVerbose()) {
							JadeLogger.info(this, "copy file to: " + JadeUrlUtil.hidePassword(destIndexFilename));
						}
					
						// Copy index file						
						JadeFsFacade.delete(destIndexFilename);
						JadeFsFacade.copyFile(indexFileName, destIndexFilename);
						
						if (isVerbose()) {
							JadeLogger.info(this, "file copied to: " + JadeUrlUtil.hidePassword(destIndexFilename));
						}
						
						// The local index file is removed only after its copy succeeds; in
						// simulate mode it is left until JVM exit.
						JadeFsFacade.delete(indexFileName);
					}

					indexFiles.add(destIndexFilename);						
				} else {
					JadeLogger.warn(this, "No index found in service '" + serviceName + "' for document: " + documentType);
				}
			} else {
				JadeLogger.warn(this, "Service '" + serviceName + "' not found for document: " + documentType);
			}
		}
	} else {
		if (isVerbose()) {
			JadeLogger.info(this, "no document type");
		}
		
		// This fallback branch handles a single service named directly in the properties and needs
		// both it and the GED document type.
		String serviceName = properties.getProperty("service");
		
		if (isVerbose()) {
			JadeLogger.info(this, "service name is: " + serviceName);
		}
			
		String gedDocumentType = properties.getProperty("ged.document.type");
				
		if (isVerbose()) {
			JadeLogger.info(this, "GED document type is: " + gedDocumentType);
		}
		
		if (JadeStringUtil.isBlank(serviceName) || JadeStringUtil.isBlank(gedDocumentType)){
			throw new JadeException("One of the following properties is missing: document.type, document.type.number or (service and ged.document.type)");
		}
		
		if (isVerbose()) {
			JadeLogger.info(this, "looking for service: " + serviceName);
		}
		
		JadeGedService service = getServices().get(serviceName);

		if (service != null) {
			if (isVerbose()) {
				JadeLogger.info(this, "service found: " + serviceName);
			}
					
			if (service.getImportationIndexes() != null) {
				if (isVerbose()) {
					JadeLogger.info(this, "service has " + service.getImportationIndexes().size() + " indexes");
				}

				// Create index file
				String filename = JadeFilenameUtil.normalizePathComponents(properties.getProperty("filename"));

				// Adds the extension as prefix to the file name
				String destFilename = JadeFilenameUtil.extractFilename(filename);
				
				if (!JadeStringUtil.startsWith(destFilename, JadeFilenameUtil.extractFilenameExtension(destFilename) + PREFIX_SEPARATOR)) {
					destFilename = JadeFilenameUtil.extractPath(filename) + JadeFilenameUtil.getSystemPathSeparator() + JadeFilenameUtil.extractFilenameExtension(filename) + PREFIX_SEPARATOR + JadeFilenameUtil.extractFilename(filename);
				}
				
				// Only one index file exists on this path, so no unique-id suffix is added.
				String indexFileName = JadeFilenameUtil.replaceExtension(destFilename, EXTENSION_TXT);

				try {
					indexFileName = createIndexFile(indexFileName, service, gedDocumentType, properties);
					
					if (isVerbose()) {
						JadeLogger.info(this, "index file created: " + JadeUrlUtil.hidePassword(indexFileName));
					}
				} catch (java.io.IOException e) {
					throw new JadeException(e);
				}

				// Without a document mapping there is no per-document URL, so the adapter-wide
				// import URL is the destination.
				String destIndexFilename = getImportUrl() + JadeFilenameUtil.extractFilename(indexFileName);					

				if (!isSimulate()) {
					// Copy file
					if (copyDocuments) {
						destFilename = getImportUrl() + JadeFilenameUtil.extractFilename(destFilename);
						
						if (isVerbose()) {
							JadeLogger.info(this, "copy file to: " + JadeUrlUtil.hidePassword(destFilename));
						}
					
						JadeFsFacade.delete(destFilename);
						JadeFsFacade.copyFile(filename, destFilename);
						
						if (isVerbose()) {
							JadeLogger.info(this, "file copied to: " + JadeUrlUtil.hidePassword(destFilename));
						}
					}
										
					if (isVerbose()) {
						JadeLogger.info(this, "copy file to: " + JadeUrlUtil.hidePassword(destIndexFilename));
					}
				
					// Copy index file						
					JadeFsFacade.delete(destIndexFilename);
					JadeFsFacade.copyFile(indexFileName, destIndexFilename);
					
					if (isVerbose()) {
						JadeLogger.info(this, "file copied to: " + JadeUrlUtil.hidePassword(destIndexFilename));
					}
					
					JadeFsFacade.delete(indexFileName);
				}

				indexFiles.add(destIndexFilename);						
			} else {
				JadeLogger.warn(this, "No index found in service '" + serviceName + "'");
			}
		} else {
			JadeLogger.warn(this, "Service '" + serviceName + "' not found");
		}
	}
	
	// The list may be empty when every named service was missing or had no importation indexes; no
	// exception signals that case.
	return indexFiles;
}
/**
 * @return java.lang.String
 */
public String getGedosCommand() {
	return gedosCommand;
}
/**
 * @return java.lang.String
 */
public String getGedosPath() {
	return gedosPath;
}
/**
 * Creates the index files and copies the documents with them.
 * @param properties java.util.Properties
 */
public void importDocument(Properties properties) throws JadeException, JadeBusinessError {
        // Same work as createIndexFiles but with copyDocuments true, so each document is copied
        // next to its index file; the list of paths is discarded.
        createIndexFilesAndImport(properties, true);
}
/**
 * Initialize the adapter with needed parameters.
 * @param node configuration node
 */
public void initialize(Node node) throws JadeInitializationException {
	// A null node leaves the adapter untouched, without running the parent initialization, so the
	// default command and blank path stay in place.
	if (node == null) {
		return;
	}
	
	super.initialize(node);
	
	// The path comes from the "gedos.path" property passed through getPathRoot; a null result is
	// turned into a blank prefix by setGedosPath.
	setGedosPath(JadeFilenameUtil.getPathRoot(getProperties().getProperty(GEDOS_PATH)));
	// A missing or blank "gedos.command" property falls back to consult.exe in the setter.
	setGedosCommand(getProperties().getProperty(GEDOS_COMMAND));
}
/**
 * @return brisaren.jade.ged.message.JadeGedCallDefinition
 * @param properties java.util.Properties
 * @exception brisaren.jade.common.JadeException The exception description.
 * @exception brisaren.jade.common.JadeBusinessError The exception description.
 */
public JadeGedCallDefinition propagate(Properties properties)
	throws JadeException, JadeBusinessError {
	return null;
}
/**
 * @param newGedosCommand java.lang.String
 */
public void setGedosCommand(String newGedosCommand) {
	// Keeps the invariant that the command is never blank, since call() appends it directly after
	// the path.
	if (JadeStringUtil.isBlank(newGedosCommand)) {
		gedosCommand = GEDOS_CONSULT_EXE;
	} else {
		gedosCommand = newGedosCommand;
	}
}
/**
 * @param newGedosPath java.lang.String
 */
public void setGedosPath(String newGedosPath) {
	// Only null is replaced by the blank prefix; an empty or whitespace value is stored as given.
	if (newGedosPath != null) {
		gedosPath = newGedosPath;				
	} else {
		gedosPath = PARAM_BLANK;
	}
}
/**
 * Shutdown the adapter.
 */
public void shutdown() {
	// Only the path is reset before the parent shutdown; the command keeps its last value.
	setGedosPath(null);
	
	super.shutdown();
}
}

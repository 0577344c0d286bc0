package brisaren.jade.http;

import brisaren.jade.client.util.JadeConversionUtil;
import brisaren.jade.client.util.JadeFilenameUtil;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.common.Jade;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.FileUploadBase;
import org.apache.commons.fileupload.RequestContext;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.fileupload.servlet.ServletRequestContext;

public final class JadeHttpFileUpload {
	/**
	 * Enregistre les fichiers envoyés dans une requête multipart
	 * 
	 * @param request
	 *            la requête HTTP
	 * @param finalPathname
	 *            le répertoire de destination (répertoire de persistance si vide)
	 * @return les noms complets des fichiers enregistrés
	 * @exception Exception
	 *                en cas de problème lors du traitement de la requête ou de l'écriture
	 */
	public static String[] upload(HttpServletRequest request, String finalPathname) throws Exception {

		// A non-multipart request stores nothing and returns with an empty file list.
		RequestContext context = new ServletRequestContext(request);
		List files = new LinkedList();

		if (FileUploadBase.isMultipartContent(context)) {
			DiskFileItemFactory factory = new DiskFileItemFactory();
			FileUpload upload = new ServletFileUpload(factory);

			// Parsing de la requête
			List items = upload.parseRequest(context);

			Properties parameters = new Properties();

			// Répertoire de destination
			String savePath = JadeFilenameUtil.normalizePathRoot(((JadeStringUtil.isBlank(finalPathname)) ? Jade
					.getInstance().getPersistenceDir() : finalPathname));

			Iterator iter = items.iterator();

			while (iter.hasNext()) {
				FileItem item = (FileItem) iter.next();

				// SI champ de formulaire
				if (item.isFormField()) {
					// Ajout au paramètres
					parameters.setProperty(item.getFieldName(), item.getString());
				} else {
					// Items without a file name, such as an empty file input, are skipped.
					if (!JadeStringUtil.isBlank(item.getName())) {
						// Récupération du nom du fichier et pas le chemin
						String filename = JadeFilenameUtil.extractFilename(item.getName());
						// Only the file name part of the client-supplied name is used. A name that
						// reduces to blank is skipped.
						if (!JadeStringUtil.isBlank(filename)) {
							// Constitution du nom complet
							filename = savePath + filename;
							// savePath is joined with no separator added here, so it must already
							// end with one.
							File file = new File(filename);
							// Enregistrement du fichier
							item.write(file);
							// Ajout dans la collection des noms de fichiers
							files.add(filename);
						}
					}
				}
			}
		}

		// Full paths of the written files, in request order.
		return JadeConversionUtil.toStringArray(files);
	}

	/**
	 * Constructeur vide
	 */
	private JadeHttpFileUpload() {
		// Instanciation du constructeur interdite
	}
}

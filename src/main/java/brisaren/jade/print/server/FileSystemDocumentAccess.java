/*
 * Template accessor for the topaz system. It maps a template id to an ".odt" file under one root
 * directory and returns that file as a URI, or null when no such regular file exists. It holds no
 * resources, so releaseAll has nothing to free.
 */
package brisaren.jade.print.server;

import ch.brisaren.topaz.core.TemplateAccessor;

import brisaren.jade.client.util.JadeFilenameUtil;

import java.io.File;

public final class FileSystemDocumentAccess implements TemplateAccessor {

    // The path where documents can be found
    private String accessPath;

    public FileSystemDocumentAccess(String aPath) throws NullPointerException {
        if (aPath == null) {
            throw new NullPointerException("can't access files in a null path");
        }
        // The normalized root is joined directly to the id. For example, id "invoice" resolves to
        // the root followed by "invoice.odt".
        accessPath = JadeFilenameUtil.normalizePathRoot(aPath);
    }

    /*
     * (non-Javadoc)
     * 
     * @see ch.brisaren.topaz.core.TemplateAccessor#getTemplate(java.lang.String)
     */
    public String getTemplate(String aTemplateId) {
        if (aTemplateId == null) {
            throw new NullPointerException("can't find template with a null id");
        }
        final String fullPath = accessPath + aTemplateId + ".odt";
        File f = new File(fullPath);
        if (f.exists() && f.isFile()) {
            return JadeFilenameUtil.asURI(fullPath);
        } else {
            return null;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see ch.brisaren.topaz.core.TemplateAccessor#releaseAll()
     */
    public void releaseAll() {
        // NOP

    }

}

/*
 * Contract that every file-system service meets so that JadeFsServer can route a URI to it by
 * scheme. Methods take a URI or remote name. Reads hand back a local file name, and writes take a
 * local source file. Every operation may fail with IOException, which callers must handle per
 * service.
 */
package brisaren.jade.fs.service;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Acc&egrave;s &agrave; un syst&egrave;me de fichiers pour les URI de ses sch&eacute;mas. Les fichiers lus sont rendus
 * comme fichiers locaux (dans persistenceDir pour les syst&egrave;mes distants).
 */
public interface JadeFsService {

    /**
     * Like writeFile, the local source comes first and the remote target second; swapping them
     * reverses the direction of the copy.
     */
    void appendFile(String localFilename, String remoteFilename) throws IOException;

    void createFolder(String uri) throws IOException;

    void delete(String filename) throws IOException;

    boolean exists(String uri) throws IOException;

    String getAttribute(String remoteFilename, String attributeName) throws IOException;

    /**
     * Attributes are plain string pairs keyed by attribute name, the same names getAttribute and
     * setAttributes use.
     */
    Map<String, String> getAttributes(String remoteFilename) throws IOException;

    String getFileName(String uri) throws IOException;

    List<String> getFolderChildren(String uri) throws IOException;

    long getLastModifiedTime(String uri) throws IOException;

    /**
     * @return le nom du service
     */
    String getName();

    /**
     * @return les sch&eacute;mas trait&eacute;s (avec les deux points: &quot;ftp:&quot;, &quot;&quot; pour un chemin
     *         local)
     */
    String[] getSchemes();

    long getSize(String uri) throws IOException;

    boolean isFolder(String uri) throws IOException;

    /**
     * @return le nom du fichier local qui contient le fichier lu
     */
    String readFile(String remoteFilename) throws IOException;

    void rename(String uri, String newName) throws IOException;

    void setAttributes(String remoteFilename, Map<String, String> attributes) throws IOException;

    void writeFile(String localFilename, String remoteFilename) throws IOException;
}

package brisaren.jade.sedex.message;

/**
 * Cet objet permet d'encapsuler les donnees et nom de fichier d'une piece jointe a un message
 * 
 * 
 */
public class JadeSedexMessageAttachment {

    private byte[] fileContent = null;
    private String fileName = null;

    /**
     * The array is kept as given, so later changes to it show through getFileContent.
     */
    public JadeSedexMessageAttachment(String aFileName, byte[] aFileContent) {
        fileContent = aFileContent;
        fileName = aFileName;
    }

    public byte[] getFileContent() {
        return fileContent;
    }

    public String getFileName() {
        return fileName;
    }

}

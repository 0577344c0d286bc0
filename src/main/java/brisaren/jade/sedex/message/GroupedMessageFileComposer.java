/*
 * Writes a GroupedSedexMessage into one zip file named with a fresh UUID and returns that single
 * path. createMessageFiles builds the name, and createZipFile opens the stream, passes each
 * contained message in iteration order to MessageFileUtil.writeMessageTo with its own suffix, then
 * closes the archive.
 */
package brisaren.jade.sedex.message;

import brisaren.jade.client.util.JadeUUIDGenerator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.Deflater;
import java.util.zip.ZipOutputStream;

public class GroupedMessageFileComposer implements MessageFileComposer {

    private GroupedSedexMessage fileContent;

    GroupedMessageFileComposer(GroupedSedexMessage aFileContent) {
        fileContent = aFileContent;
    }

    /**
     * Cree les fichiers correspondant au contenu attache {@code fileContent} dans un zip
     * 
     * @throws CannotCreateMessageFileException
     */
    @Override
    public String[] createMessageFiles() throws CannotCreateMessageFileException {

        // Always exactly one entry, because every message of the group goes into the same archive.
        String[] files = new String[1];

        /*
         * On cree le nom du fichier zip final en y mettant un UUID pour qu'il soit unique
         */
        String baseFilename = JadeUUIDGenerator.createStringUUID();

        files[0] = createZipFile(baseFilename);

        return files;
    }

    /**
     * The name is relative, so the zip is created in the process working directory; a UUID of abc
     * gives data_abc.zip.
     */
    private String createZipFile(String baseFilename) throws CannotCreateMessageFileException {
        String zipFilename = "data_" + baseFilename + ".zip";

        File zipFile = new File(zipFilename);
        ZipOutputStream zipOut = null;
        try {
            zipOut = new ZipOutputStream(new FileOutputStream(zipFile));
            zipOut.setLevel(Deflater.DEFAULT_COMPRESSION);
        } catch (FileNotFoundException e) {
            throw new CannotCreateMessageFileException("SEDEX zip file not created. Error creating the zip file "
                    + zipFilename, e);
        }

        // Only messages without an increment use this counter, and only they advance it, so they
        // get 0001, 0002 and so on whatever the others hold.
        int msgNum = 1;
        // on ajoute tous les messages contenus dans fileContent dans un zip unique
        for (SimpleSedexMessage aMessage : fileContent) {
            try {

                // The suffix is the action plus '-' when an action is set, then the increment or
                // the padded counter; action "add", no increment, first such message gives
                // add-0001.
                String messageAddendum = "";

                if (aMessage.action != null) {
                    messageAddendum += aMessage.action + '-';
                }

                if (aMessage.increment != null) {
                    messageAddendum += aMessage.increment;
                } else {
                    messageAddendum += String.format("%04d", msgNum++);
                }
                MessageFileUtil.writeMessageTo(aMessage.fileLocation, aMessage.attachments, zipOut, messageAddendum);
            } catch (IOException e) {
                throw new CannotCreateMessageFileException("cannot add this message to a SEDEX grouped message", e);
            }
        }

        try {
            zipOut.close();
        } catch (IOException e) {
            throw new CannotCreateMessageFileException("SEDEX zip file not created. Error when closing the zip "
                    + zipFilename, e);
        }

        return zipFilename;
    }

}

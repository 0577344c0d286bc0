/*
 * Writes one simple message and its attachments into a new zip file whose name carries a fresh
 * UUID, relative to the process working directory, and returns that single name. The content is
 * written by MessageFileUtil.writeMessageTo over a ZipOutputStream opened here. Any IOException,
 * from writing or from closing, is rethrown as CannotCreateMessageFileException with the file
 * name.
 */
package brisaren.jade.sedex.message;

import brisaren.jade.client.util.JadeUUIDGenerator;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipOutputStream;

/**
 * Ecrit un message simple et ses pieces jointes dans un zip unique (message.xml, attachments/).
 */
public class SimpleZippedMessageFileComposer implements MessageFileComposer {

    /**
     * The message is read at each call, so changes to its fields after construction are picked up.
     */
    private SimpleSedexMessage fileContent;

    SimpleZippedMessageFileComposer(SimpleSedexMessage aFileContent) {
        fileContent = aFileContent;
    }

    @Override
    public String[] createMessageFiles() throws CannotCreateMessageFileException {
        // Meme nommage que pour les messages groupes: data_<uuid>.zip dans le repertoire courant
        String zipFilename = "data_" + JadeUUIDGenerator.createStringUUID() + ".zip";
        try {
            ZipOutputStream zipOut = new ZipOutputStream(new FileOutputStream(zipFilename));
            try {
                MessageFileUtil.writeMessageTo(fileContent.fileLocation, fileContent.attachments, zipOut, null);
            } finally {
                zipOut.close();
            }
        } catch (IOException e) {
            throw new CannotCreateMessageFileException("SEDEX zip file not created: " + zipFilename, e);
        }
        return new String[] { zipFilename };
    }
}

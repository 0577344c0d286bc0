package brisaren.globall.api;

import java.io.PrintStream;
import java.util.Enumeration;

/**
 * Ordered message log. getMessage(int) and enumMessages give access to entries added through the
 * logMessage overloads.
 */
public interface BIMessageLog {
    public void clear();

    public Enumeration enumMessages();

    public String getErrorLevel();

    public BIMessage getMessage(int index);

    public String getMessagesInString();

    public boolean hasErrors();

    public boolean hasMessages();

    public void logMessage(BIMessage message);

    /*
     * Fonction d'ajout d'un message
     */
    public void logMessage(String SourceMessage, String TypeMessage, String Message);

    /*
     * Fonction d'ajout d'un message avec son id
     */
    public void logMessage(String classMethod, String typeMessage, String message, String messageId);

    /*
     * Fonction d'ajout d'un buffer dans le log
     */
    public void logStringBuffer(StringBuffer exWrite, String SourceMessage);

    /**
     * Writes the log to standard output. printToStream writes it to any stream.
     */
    public void printToConsole();

    public void printToStream(PrintStream printStream);

    public int size();
}

package brisaren.framework.util;

import brisaren.globall.api.BIMessage;
import brisaren.globall.api.BIMessageLog;
import brisaren.globall.api.BITransaction;
import brisaren.globall.db.BSession;
import brisaren.globall.db.BTransaction;
import brisaren.globall.util.JACalendar;
import brisaren.globall.util.JATime;
import brisaren.jade.client.util.JadeStringUtil;

import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Classe permettant de gérer des messages sous forme de chaine de caractères En vue de les stocker par la suite dans
 * un log permanent (FWLog) La classe gère une table de messages et peut enregistrer un log complet sous forme d'un
 * enregistrement dans la base
 */
public final class FWMemoryLog implements BIMessageLog {

    /** Niveau d'erreur */
    private String errorLevel = "";

    /** Table de messages */
    private Vector msgTable = new Vector();

    /** La session en cours */
    private BSession session = null;

    /** La transaction en cours */
    private BTransaction tr = null;

    /**
     * Vide le log et remet le niveau d'erreur à zéro
     */
    @Override
    public void clear() {
        // Resetting to the empty string means the next logged type always becomes the level, since
        // "" sorts before any non-empty code.
        msgTable.clear();
        errorLevel = "";
    }

    /**
     * Renvoie l'énumération des messages
     */
    @Override
    public Enumeration enumMessages() {
        // Enumerates the internal table directly, in insertion order.
        return msgTable.elements();
    }

    /**
     * Renvoie le niveau d'erreur
     */
    @Override
    public String getErrorLevel() {
        return errorLevel;
    }

    /**
     * Renvoie le message à la place indiquée dans le log ou null si l'index n'est pas correct
     */
    @Override
    public BIMessage getMessage(int index) {

        // Out-of-range indexes, negative or past the end, return null rather than throwing.
        if (index >= msgTable.size()) {
            return null;
        }

        if (index < 0) {
            return null;
        } else {
            // The cast expects every entry in the table to be an FWMessage.
            return (FWMessage) msgTable.get(index);
        }
    }

    /**
     * Envoie les messages du journal en Html
     * 
     * @return java.lang.String
     */
    public String getMessagesInHtml() {
        // Groups messages into four sections in this order: fatals, errors, warnings, infos. Type
        // codes are compared ignoring case, and a message with any other type code is left out.
        // Messages keep their logged order within a section, and an empty section writes nothing,
        // so an empty log gives "". A session is needed as soon as one section is written, for the
        // header labels.
        StringBuffer sb = new StringBuffer();

        List fatals = new LinkedList();
        List errors = new LinkedList();
        List warnings = new LinkedList();
        List infos = new LinkedList();

        for (Enumeration enumeration = msgTable.elements(); enumeration.hasMoreElements();) {
            FWMessage msg = (FWMessage) enumeration.nextElement();
            // Each message is given the log's session so that getMessageText can translate its
            // messageId.
            msg.setSession(getSession());
            if (JadeStringUtil.equals(msg.getTypeMessage(), FWMessage.FATAL, true)) {
                fatals.add(msg);
            } else {
                if (JadeStringUtil.equals(msg.getTypeMessage(), FWMessage.ERREUR, true)) {
                    errors.add(msg);
                } else {
                    if (JadeStringUtil.equals(msg.getTypeMessage(), FWMessage.AVERTISSEMENT, true)) {
                        warnings.add(msg);
                    } else {
                        if (JadeStringUtil.equals(msg.getTypeMessage(), FWMessage.INFORMATION, true)) {
                            infos.add(msg);
                        }
                    }
                }
            }
        }

        if (fatals.size() > 0) {
            sb.append("<span style = 'color: red;'><b>");
            sb.append(getSession().getLabel("HEADER_FATALS"));
            sb.append("</b>");
            sb.append("</br>");

            for (Iterator iter = fatals.iterator(); iter.hasNext();) {
                FWMessage message = (FWMessage) iter.next();
                sb.append(message.getDate());
                sb.append(" ");
                sb.append(message.getHeure());
                sb.append(" (" + message.getIdSource() + ") ");
                sb.append(message.getMessageText());
                sb.append("</br>");
            }
            sb.append("</span>");
        }

        if (errors.size() > 0) {
            sb.append("<span style = 'color: red;'><b>");
            sb.append(getSession().getLabel("HEADER_ERRORS"));
            sb.append("</b>");
            sb.append("</br>");

            for (Iterator iter = errors.iterator(); iter.hasNext();) {
                FWMessage message = (FWMessage) iter.next();
                sb.append(message.getDate());
                sb.append(" ");
                sb.append(message.getHeure());
                sb.append(" (" + message.getIdSource() + ") ");
                sb.append(message.getMessageText());
                sb.append("</br>");
            }
            sb.append("</span>");
        }

        if (warnings.size() > 0) {
            sb.append("<span style = 'color: blue;'><b>");
            sb.append(getSession().getLabel("HEADER_WARNINGS"));
            sb.append("</b>");
            sb.append("</br>");

            for (Iterator iter = warnings.iterator(); iter.hasNext();) {
                FWMessage message = (FWMessage) iter.next();
                sb.append(message.getDate());
                sb.append(" ");
                sb.append(message.getHeure());
                sb.append(" (" + message.getIdSource() + ") ");
                sb.append(message.getMessageText());
                sb.append("</br>");
            }
            sb.append("</span>");
        }

        if (infos.size() > 0) {
            sb.append("<span style = 'color: green;'><b>");
            sb.append(getSession().getLabel("HEADER_INFOS"));
            sb.append("</b>");
            sb.append("</br>");

            for (Iterator iter = infos.iterator(); iter.hasNext();) {
                FWMessage message = (FWMessage) iter.next();
                sb.append(message.getDate());
                sb.append(" ");
                sb.append(message.getHeure());
                sb.append(" (" + message.getIdSource() + ") ");
                sb.append(message.getMessageText());
                sb.append("</br>");
            }
            sb.append("</span>");
        }

        return sb.toString();
    }

    /**
     * Envoie les messages du journal dans un String
     * 
     * @return String
     */
    @Override
    public String getMessagesInString() {
        // Same grouping and ordering as getMessagesInHtml, in plain text. Each section ends with a
        // blank line. Example line: "<date> <heure> (src) text".
        StringBuffer sb = new StringBuffer();

        List fatals = new LinkedList();
        List errors = new LinkedList();
        List warnings = new LinkedList();
        List infos = new LinkedList();

        for (Enumeration enumeration = msgTable.elements(); enumeration.hasMoreElements();) {
            FWMessage msg = (FWMessage) enumeration.nextElement();
            // Each message is given the log's session so that getMessageText can translate its
            // messageId.
            msg.setSession(getSession());
            if (JadeStringUtil.equals(msg.getTypeMessage(), FWMessage.FATAL, true)) {
                fatals.add(msg);
            } else {
                if (JadeStringUtil.equals(msg.getTypeMessage(), FWMessage.ERREUR, true)) {
                    errors.add(msg);
                } else {
                    if (JadeStringUtil.equals(msg.getTypeMessage(), FWMessage.AVERTISSEMENT, true)) {
                        warnings.add(msg);
                    } else {
                        if (JadeStringUtil.equals(msg.getTypeMessage(), FWMessage.INFORMATION, true)) {
                            infos.add(msg);
                        }
                    }
                }
            }
        }

        if (fatals.size() > 0) {
            sb.append(getSession().getLabel("HEADER_FATALS"));
            sb.append("\n");

            for (Iterator iter = fatals.iterator(); iter.hasNext();) {
                FWMessage message = (FWMessage) iter.next();
                sb.append(message.getDate());
                sb.append(" ");
                sb.append(message.getHeure());
                sb.append(" (" + message.getIdSource() + ") ");
                sb.append(message.getMessageText());
                sb.append("\n");
            }
            sb.append("\n");
        }

        if (errors.size() > 0) {
            sb.append(getSession().getLabel("HEADER_ERRORS"));
            sb.append("\n");

            for (Iterator iter = errors.iterator(); iter.hasNext();) {
                FWMessage message = (FWMessage) iter.next();
                sb.append(message.getDate());
                sb.append(" ");
                sb.append(message.getHeure());
                sb.append(" (" + message.getIdSource() + ") ");
                sb.append(message.getMessageText());
                sb.append("\n");
            }
            sb.append("\n");
        }

        if (warnings.size() > 0) {
            sb.append(getSession().getLabel("HEADER_WARNINGS"));
            sb.append("\n");

            for (Iterator iter = warnings.iterator(); iter.hasNext();) {
                FWMessage message = (FWMessage) iter.next();
                sb.append(message.getDate());
                sb.append(" ");
                sb.append(message.getHeure());
                sb.append(" (" + message.getIdSource() + ") ");
                sb.append(message.getMessageText());
                sb.append("\n");
            }
            sb.append("\n");
        }

        if (infos.size() > 0) {
            sb.append(getSession().getLabel("HEADER_INFOS"));
            sb.append("\n");

            for (Iterator iter = infos.iterator(); iter.hasNext();) {
                FWMessage message = (FWMessage) iter.next();
                sb.append(message.getDate());
                sb.append(" ");
                sb.append(message.getHeure());
                sb.append(" (" + message.getIdSource() + ") ");
                sb.append(message.getMessageText());
                sb.append("\n");
            }
            sb.append("\n");
        }

        return sb.toString();
    }

    /**
     * Renvoie un vector contenant les messages de la table
     */
    public Vector getMessagesToVector() {
        // Returns the internal vector itself, so changes made through it affect this log. Messages
        // added this way do not update the error level.
        return msgTable;
    }

    /**
     * Renvoie la session
     */
    public BSession getSession() {
        return session;
    }

    /**
     * Renvoie la transaction (null ou une transaction)
     */
    public BITransaction getTransaction() {
        return tr;
    }

    /**
     * Indique si le log contient des messages de type erreur ou fatale
     */
    @Override
    public boolean hasErrors() {
        // Relies on the type codes sorting as strings: INFORMATION 401001 < AVERTISSEMENT 401002 <
        // ERREUR 401003 < FATAL 401004. True for ERREUR or FATAL, and false for an empty log (""
        // sorts first).
        return getErrorLevel().compareTo(FWMessage.ERREUR) >= 0;
    }

    /**
     * Indique si le log contient au moins un message
     */
    @Override
    public boolean hasMessages() {
        return (msgTable.size() != 0);
    }

    /**
     * Indique si le niveau d'erreur (le plus haut) correspond à ERROR
     */
    public boolean isOnErrorLevel() {
        // Exact match on the highest level reached, unlike hasErrors, so a FATAL log answers false
        // here.
        return getErrorLevel().equals(FWMessage.ERREUR);
    }

    /**
     * Indique si le niveau d'erreur (le plus haut) correspond à FATAL
     */
    public boolean isOnFatalLevel() {
        return getErrorLevel().equals(FWMessage.FATAL);
    }

    /**
     * Indique si le niveau d'erreur (le plus haut) correspond à INFORMATION
     */
    public boolean isOnInformationLevel() {
        return getErrorLevel().equals(FWMessage.INFORMATION);
    }

    /**
     * Indique si le niveau d'erreur (le plus haut) correspond à WARNING
     */
    public boolean isOnWarningLevel() {
        return getErrorLevel().equals(FWMessage.AVERTISSEMENT);
    }

    /**
     * Ajoute un message au log si le message n'est pas nul. La date et l'heure système sont renseignées si le message
     * n'en contient pas
     */
    @Override
    public void logMessage(BIMessage msg) {

        // A null message is ignored. The message object itself is stored and modified, not a copy.
        if (msg != null) {
            // Date and time are filled separately, so a message with a date but no time gets only
            // the current time.
            if (JadeStringUtil.isBlank(msg.getDate())) {
                msg.setDate(JACalendar.format(JACalendar.today(), 0));
            }

            if (JadeStringUtil.isBlank(msg.getHeure())) {
                msg.setHeure(new JATime(JACalendar.now()).toStr(JACalendar.getTimeSeparator()));
            }

            msgTable.add(msg);
            // The level only ever rises. Logging an INFORMATION after an ERREUR leaves the level
            // at ERREUR.
            updateErrorLevel(msg.getTypeMessage());
        }

    }

    /**
     * Fait le log des messages d'un autre log mémoire
     * 
     * @param memoryLog2Copy
     */
    public void logMessage(FWMemoryLog memoryLog2Copy) {
        // Adds the same FWMessage instances to this log, so both logs share them. The level is
        // recomputed here from each copied type.
        if (memoryLog2Copy != null) {
            Vector messages = memoryLog2Copy.getMessagesToVector();
            for (Enumeration elements = messages.elements(); elements.hasMoreElements();) {
                FWMessage msg = (FWMessage) elements.nextElement();
                this.logMessage(msg);
            }
        }
    }

    /**
     * Ajoute un message à partir du minimum d'information nécessaire à savoir le texte du message, son type et son
     * identifiant source
     */
    @Override
    public void logMessage(String message, String type, String source) {
        // The text becomes the complement of a message with no messageId.
        logMessage(null, message, type, source);
    }

    /**
     * Ajoute un message à partir du minimum d'information nécessaire à savoir l'id du message, son complément, son type
     * et son identifiant source
     */
    @Override
    public void logMessage(String messageId, String complement, String type, String source) {
        // Unlike logMessage(BIMessage), date and time are always set to now. The complement is cut
        // to 255 characters and the source to 40 by the setters.
        FWMessage msg = new FWMessage();
        if (!JadeStringUtil.isBlank(messageId)) {
            msg.setMessageId(messageId);
        }
        if (!JadeStringUtil.isBlank(complement)) {
            msg.setComplement(complement);
        }

        msg.setTypeMessage(type);
        msg.setDate(JACalendar.format(JACalendar.today(), 0));
        msg.setHeure(new JATime(JACalendar.now()).toStr(JACalendar.getTimeSeparator()));
        msg.setIdSource(source);
        msg.setSession(getSession());

        msgTable.add(msg);
        updateErrorLevel(msg.getTypeMessage());
    }

    /**
     * Ajoute le contenu d'un buffer sous forme d'une ou plusieurs ligne(s) de message d'erreur
     */
    @Override
    public void logStringBuffer(StringBuffer buf, String source) {

        if (buf != null) {
            // Both '\n' and '\r' act as separators and empty lines yield no token. For example,
            // "a\r\nb\n\nc" logs three messages: "a", "b" and "c". Every line is logged as ERREUR,
            // so any non-blank content makes hasErrors() true.
            StringTokenizer tokenizer = new StringTokenizer(buf.toString(), "\n\r");
            while (tokenizer.hasMoreElements()) {
                logMessage(tokenizer.nextToken(), FWMessage.ERREUR, source);
            }
        }
    }

    /**
     * Affiche le message dans la sortie standard
     */
    @Override
    public void printToConsole() {
        printToStream(System.out);
    }

    /**
     * Affiche le message dans le stream indiqué
     */
    @Override
    public void printToStream(PrintStream out) {

        if (msgTable.size() == 0) {
            out.println("Le log ne contient aucun message.");
        } else {
            out.println("Le log contient " + msgTable.size() + " message(s).");
            out.println();
            for (Enumeration enumeration = msgTable.elements(); enumeration.hasMoreElements();) {
                FWMessage msg = (FWMessage) enumeration.nextElement();
                out.println(msg.getFullMessage());
            }

        }
    }

    /**
     * Crée un log de type FWLog et un ensemble de FWMessage à partir des messages stockés
     */
    public FWLog saveToFWLog(BTransaction transaction) {

        // An empty log creates no record and returns null.
        if (msgTable.isEmpty()) {
            return null;
        }

        FWLog _log = new FWLog(); // objet permanent
        _log.setSession(getSession());
        try {
            // The log record is added first, and the messages are attached to it afterwards.
            _log.add(transaction);

            // les messages ne sont ajoutés que si la transaction ou la session est sans erreur
            if (((transaction != null) && !transaction.hasErrors())
                    || ((getSession() != null) && !getSession().hasErrors())) {
                // boucler sur les messages
                Enumeration enumeration = msgTable.elements();
                while (enumeration.hasMoreElements()) {
                    FWMessage _msg = (FWMessage) enumeration.nextElement();
                    _log.logMessage(_msg, transaction); // associer un message au log
                }
                _log.update(transaction);
            }
        } catch (Exception e) {
            // Any failure yields null, the same result as an empty log.
            _log = null;
        }

        return _log;
    }

    /**
     * Met à jour la session
     */
    public void setSession(BSession newSession) {
        session = newSession;
    }

    /**
     * Met à jour la transaction
     */
    public void setTransaction(BITransaction newTransaction) {

        // Only a BTransaction is kept. Any other BITransaction implementation clears the field.
        if ((newTransaction != null) && (newTransaction instanceof BTransaction)) {
            tr = (BTransaction) newTransaction;
        } else {
            tr = null;
        }
    }

    /**
     * Nombre de messages enregistrés
     */
    @Override
    public int size() {
        return msgTable.size();
    }

    /**
     * Mise à jour du niveau le plus élevé atteint
     */
    private void updateErrorLevel(String typeMessage) {
        // Levels are compared as strings, which matches the severity order of the FWMessage codes.
        if (errorLevel == null) {
            errorLevel = typeMessage;
        } else {
            if (typeMessage.compareTo(errorLevel) > 0) {
                errorLevel = typeMessage;
            }
        }
    }

}

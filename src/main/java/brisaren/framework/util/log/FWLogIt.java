/*
 * Writes timestamped, type-tagged log lines to any mix of three channels: standard output, a file
 * opened in append mode, and UDP datagrams sent to a host and port. The level helpers and both
 * exception variants pass through println(char, String), which drops types missing from the filter
 * string and then writes to each enabled channel. The init methods set a channel's flag and open
 * its resource. The close methods print an ending banner before they switch a channel off, so the
 * banner still reaches that channel. I/O failures inside the init, close and println methods go to
 * JadeCodingUtil.catchException instead of being thrown.
 */
package brisaren.framework.util.log;

import brisaren.jade.common.JadeCodingUtil;

import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Calendar;

/**
 * Classe de log et debug d'exception. Les messages et exceptions peuvent etre envoyes dans l'invite de commandes,
 * dans un fichier ou sur une socket UDP.
 */
public final class FWLogIt {
    /**
     * Type codes are single characters; isFiltered looks each one up in the filter string.
     */
    public static final char DEBUG = 'D';
    public static final char ERROR = 'E';

    public static final char INFO = 'I';
    /**
     * Default UDP port, used when no port is given or the port given is not positive.
     */
    private static final int SOCKETPORT = 6001;
    public static final char SQL = 'S';
    public static final char WARNING = 'W';
    private FileOutputStream file = null;
    private String fileName = "framework.log";
    /**
     * Holds every type code, so all messages are logged until setFilter narrows it.
     */
    private String filter = "IWEDS";
    private DatagramSocket socket = null;
    private InetAddress socketHost = null;
    private int socketPort = SOCKETPORT;
    private boolean useFile = false;

    private boolean useScreen = false;
    private boolean useSocket = false;

    public FWLogIt() {
        // Every channel starts off, but initSocket still runs: a null host resolves socketHost to
        // the local host, and port 0 keeps 6001, so getSocket has values to report.
        init(false, false, null, false, null, 0);
    }

    /**
     * @param useScreen
     *            true si les messages doivent etre envoyes dans l'invite de commandes
     */
    public FWLogIt(final boolean useScreen) {
        init(useScreen, false, null, false, null, 0);
    }

    public FWLogIt(final boolean useFile, final String fileName) {
        init(false, useFile, fileName, false, null, 0);
    }

    public FWLogIt(final boolean useSocket, final String hostName, final int hostPort) {
        init(false, false, null, useSocket, hostName, hostPort);
    }

    /**
     * Screen, then file, then socket: each ending banner is written to the channels still open at
     * that moment.
     */
    public void close() {
        try {
            closeScreen();
            closeFile();
            closeSocket();
        } catch (Exception e) {
            JadeCodingUtil.catchException(this, "close()", e);
        }
    }

    public void closeFile() {
        // The banner goes out before the stream is closed so that it is still written to the file.
        printClose("FILE DEBUGGING");
        try {
            if (useFile && (file != null)) {
                file.close();
            }
            useFile = false;
            file = null;
        } catch (Exception e) {
            JadeCodingUtil.catchException(this, "closeFile()", e);
        }
    }

    public void closeScreen() {
        printClose("SCREEN DEBUGGING");
        useScreen = false;
    }

    public void closeSocket() {
        printClose("SOCKET DEBUGGING");
        try {
            if (useSocket && (socket != null)) {
                socket.close();
            }
            useSocket = false;
        } catch (Exception e) {
            JadeCodingUtil.catchException(this, "closeSocket()", e);
        }
    }

    public void debug(final String message) {
        println(DEBUG, message);
    }

    public void error(final String message) {
        println(ERROR, message);
    }

    public void error(final String message, final Exception e) {
        println(ERROR, message, e);
    }

    /**
     * Gives the same "true|false,fileName" shape that initFile(String) parses.
     */
    public String getFile() {
        if (useFile) {
            return "true," + fileName;
        } else {
            return "false," + fileName;
        }
    }

    public String getScreen() {
        if (useScreen) {
            return "true";
        } else {
            return "false";
        }
    }

    public String getSocket() {
        if (useSocket) {
            return "true," + socketHost + "," + socketPort;
        } else {
            return "false," + socketHost.getHostName() + "," + socketPort;
        }
    }

    /**
     * @return la date et l'heure courantes au format "yyyyMMdd HHmmss.SSS"
     */
    private String getTime() {
        // The Calendar month is 0-based, hence the +1. A time of 9:05:07 gives 90507, padded to
        // "090507", and 7 ms gives "007".
        java.util.Calendar cal = Calendar.getInstance();

        int date = (cal.get(Calendar.YEAR) * 10000) + ((cal.get(Calendar.MONTH) + 1) * 100) + cal.get(Calendar.DATE);

        int time = (cal.get(Calendar.HOUR_OF_DAY) * 10000) + (cal.get(Calendar.MINUTE) * 100)
                + cal.get(Calendar.SECOND);

        String strDate = "" + date;
        String strTime = "" + time;
        while (strTime.length() < 6) {
            strTime = "0" + strTime;
        }

        String strMs = "" + cal.get(Calendar.MILLISECOND);
        while (strMs.length() < 3) {
            strMs = "0" + strMs;
        }

        return strDate + " " + strTime + "." + strMs;
    }

    public void info(final String message) {
        println(INFO, message);
    }

    private void init(final boolean useScreen, final boolean useFile, final String fileName, final boolean useSocket,
            final String hostName, final int hostPort) {
        initScreen(useScreen);
        initFile(useFile, fileName);
        initSocket(useSocket, hostName, hostPort);
    }

    public void initFile(final boolean newUseFile, final String newFileName) {
        // Both fields are stored even if opening fails, so that println can retry with the same
        // name later.
        fileName = newFileName;
        useFile = newUseFile;
        try {
            if (useFile && (fileName != null)) {
                // The second argument true opens the file in append mode, so earlier log content
                // is kept.
                file = new FileOutputStream(fileName, true);
            }
        } catch (Exception e) {
            JadeCodingUtil.catchException(this, "initFile()", e);
            useFile = false;
            file = null;
        }
    }

    /**
     * @param config
     *            configuration sous la forme "true|false,nomDeFichier"
     */
    public void initFile(final String config) {
        // "TRUE,app.log" gives use=true and name "app.log"; with no comma indexOf returns -1, so
        // the whole string becomes the file name.
        boolean use = config.toLowerCase().startsWith("true");
        String outputFilename = config.substring(config.indexOf(',') + 1, config.length());
        initFile(use, outputFilename);
    }

    public void initScreen(final boolean newUseScreen) {
        useScreen = newUseScreen;
        // The flag is set before the opening banner, so the banner shows on screen only when the
        // screen is being enabled; the other enabled channels receive it either way.
        printOpen("SCREEN DEBUGGING");
    }

    public void initScreen(final String config) {
        boolean use = config.toLowerCase().startsWith("true");
        initScreen(use);
    }

    public void initSocket(final boolean newUseSocket) {
        initSocket(newUseSocket, null, -1);
    }

    public void initSocket(final boolean newUseSocket, final String newSocketHost) {
        initSocket(newUseSocket, newSocketHost, SOCKETPORT);
    }

    public void initSocket(final boolean newUseSocket, final String newSocketHost, final int newSocketPort) {
        try {
            useSocket = newUseSocket;
            // A null or empty host falls back to the local host.
            if ((newSocketHost != null) && !newSocketHost.equals("")) {
                socketHost = InetAddress.getByName(newSocketHost);
            } else {
                socketHost = InetAddress.getLocalHost();
            }
            // A port of zero or less keeps the current port; initSocket(boolean) passes -1 for
            // exactly this.
            if (newSocketPort > 0) {
                socketPort = newSocketPort;
            }

            if (useSocket && (socketHost != null)) {
                // An unbound datagram socket takes an ephemeral local port, which is logged next
                // along with the target.
                socket = new DatagramSocket();
                printOpen("STARTING SOCKET DEBUGGING");
                println(DEBUG, "Client socket : " + socket.getLocalPort());
                println(DEBUG, "Server socket : " + socketHost + ":" + socketPort);
            }
        } catch (Exception e) {
            JadeCodingUtil.catchException(this, "initSocket()", e);
            useSocket = false;
            socket = null;
        }
    }

    /**
     * @param config
     *            configuration sous la forme "true|false,hote,port"
     */
    public void initSocket(final String config) {
        boolean use = false;
        int port = SOCKETPORT;
        String host = null;

        use = config.toLowerCase().startsWith("true");
        // "true,myhost,7000" gives host "myhost" and port 7000; with fewer than two commas,
        // substring or parseInt throws, and nothing here catches it.
        host = config.substring(config.indexOf(',') + 1, config.lastIndexOf(','));
        port = Integer.parseInt(config.substring(config.lastIndexOf(',') + 1, config.length()));

        initSocket(use, host, port);
    }

    /**
     * @return true si le type de message fait partie du filtre et doit donc etre journalise
     */
    private boolean isFiltered(final char type) {

        // With filter "E", only ERROR messages pass and every other type returns here.
        boolean isType = false;
        if (filter.indexOf(type) == -1) {
            isType = false;
        } else {
            isType = true;
        }
        return isType;
    }

    private void printClose(final String message) {
        println(INFO, "/**");
        println(INFO, " *  - Time : " + getTime());
        println(INFO, " * ENDING " + message.toUpperCase());
        println(INFO, " */");
    }

    public void println(final char type, final Exception e) {
        if (!isFiltered(type)) {
            return;
        }
        // The summary line goes through the normal channels first; the stack trace then goes to
        // the open file, or to standard error when no file is open.
        println(type, " - " + e.toString());
        if (useFile && (file != null)) {
            // The writer is flushed but not closed, because closing it would also close the shared
            // FileOutputStream.
            PrintWriter printStream = new PrintWriter(file);
            e.printStackTrace(printStream);
            printStream.flush();
        } else {
            e.printStackTrace();
        }

    }

    public void println(final char type, String message) {
        // CRLF terminator built from bytes 13 and 10, appended to each line that lacks it.
        byte[] bcrlf = { 13, 10 };
        String crlf = new String(bcrlf);

        if (!isFiltered(type)) {
            return;
        }

        try {
            if (useScreen) {
                // The screen gets the raw message, without the time and type prefix added below.
                System.out.println(message);
            }
            message = getTime() + " " + type + " " + message;

            if (!message.endsWith(crlf)) {
                message += crlf;
            }

            // When the file is enabled but not open, for example after a failed open, every call
            // tries to open it again.
            if (useFile && (file == null)) {
                initFile(useFile, fileName);
            }
            if (useFile && (file != null)) {
                // File bytes are ISO-8859-1, while the datagram below uses the platform default
                // charset, so characters outside Latin-1 can differ between the two channels.
                file.write(message.getBytes("8859_1"));
            }

            if (useSocket && (socket != null)) {
                byte[] data = message.getBytes();
                socket.send(new DatagramPacket(data, data.length, socketHost, socketPort));
            }
        } catch (Exception e) {
            JadeCodingUtil.catchException(this, "println()", e);
        }
    }

    public void println(final char type, final String message, final Exception e) {
        if (!isFiltered(type)) {
            return;
        }

        // Message, then exception summary, then stack trace; each println call checks the same
        // filter again.
        println(type, message);
        println(type, " - " + e.toString());
        if (useFile && (file != null)) {
            PrintWriter printStream = new PrintWriter(file);
            e.printStackTrace(printStream);
            printStream.flush();
        } else {
            e.printStackTrace();
        }
    }

    private void printOpen(final String message) {
        println(INFO, "/**");
        println(INFO, " * STARTING " + message.toUpperCase());
        println(INFO, " *  - Time : " + getTime());
        println(INFO, " */");
    }

    /**
     * @param newFilter
     *            types de messages a journaliser; si vide, seules les erreurs sont journalisees
     */
    public void setFilter(final String newFilter) {
        // A null or empty filter keeps only errors.
        if ((newFilter == null) || newFilter.equals("")) {
            filter = "E";
        } else {
            filter = newFilter;
        }
    }

    public void sql(final String message) {
        println(SQL, message);
    }

    public void warn(final String message) {
        println(WARNING, message);
    }
}

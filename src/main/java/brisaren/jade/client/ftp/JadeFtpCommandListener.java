/*
 * Echoes each FTP command sent and each reply received to standard output, flushing after every
 * message; JadeFtpClient registers it only when verbose is set.
 */
package brisaren.jade.client.ftp;

import java.io.PrintWriter;

import org.apache.commons.net.ProtocolCommandEvent;
import org.apache.commons.net.ProtocolCommandListener;

public class JadeFtpCommandListener implements ProtocolCommandListener {

    private PrintWriter printWriter;

    public JadeFtpCommandListener() {
        super();
        setPrintWriter(new PrintWriter(System.out));
    }

    public final PrintWriter getPrintWriter() {
        return printWriter;
    }

    @Override
    public void protocolCommandSent(ProtocolCommandEvent event) {

        // Password commands print a fixed masked line with its own newline; other messages print
        // as received, with no newline added.
        if (!event.getMessage().startsWith("PASS ")) {
            getPrintWriter().print("\t" + event.getMessage());
        } else {
            getPrintWriter().print("\tPASS *******\n");
        }
        getPrintWriter().flush();
    }

    @Override
    public void protocolReplyReceived(ProtocolCommandEvent event) {
        getPrintWriter().print(event.getMessage());
        getPrintWriter().flush();
    }

    public final void setPrintWriter(PrintWriter printWriter) {
        this.printWriter = printWriter;
    }
}

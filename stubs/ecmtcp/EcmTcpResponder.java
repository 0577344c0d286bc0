/*
 * Stand-in for the Windows component that the ecmtcp GED adapter (brisaren.jade.ged.adapter.ecmtcp) talks to: it
 * accepts one serialized BrisarenDComMessage per connection, checks it, writes the XML of the call into a folder
 * (one file a call) and answers "" for success or the error text, as the adapter expects. Own code.
 * Run: java ecmtcp.EcmTcpResponder PORT FOLDER
 */
package ecmtcp;

import brisaren.jade.dcom.BrisarenDComMessage;

import java.io.File;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.InputSource;

public class EcmTcpResponder implements Runnable {

    private static final List<String> APPLICATIONS = Arrays.asList("TIGroupDoc.Folder", "TIGroupDoc.FolderAndDocument");
    private static final List<String> METHODS = Arrays.asList("Query", "PropagateSingleInstance");
    private static final List<String> CLASSES = Arrays.asList(BrisarenDComMessage.class.getName(),
            String[].class.getName(), java.util.Properties.class.getName(), java.util.Hashtable.class.getName(),
            String.class.getName());

    private final File folder;
    private final ServerSocket server;
    private int calls = 0;

    public EcmTcpResponder(int port, File folder) throws IOException {
        this.folder = folder;
        this.server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
    }

    public static void main(String[] args) throws Exception {
        new EcmTcpResponder(Integer.parseInt(args[0]), new File(args[1])).run();
    }

    /** Checks a call and stores its XML; returns the error text, or "" when the call is accepted. */
    private String answer(BrisarenDComMessage message) throws IOException {
        if (!APPLICATIONS.contains(message.getApplication()) || !METHODS.contains(message.getMethod())) {
            return "Unknown component " + message.getApplication() + "." + message.getMethod();
        }
        String[] parameters = message.getParameters();
        if ((parameters == null) || (parameters.length == 0) || (parameters[0] == null)) {
            return "No XML parameter";
        }
        try {
            DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(
                    new InputSource(new StringReader(parameters[0])));
        } catch (Exception e) {
            return "Invalid XML parameter: " + e.getMessage();
        }
        File call = new File(folder, "call-" + (++calls) + "-" + message.getMethod() + ".xml");
        Files.write(call.toPath(), parameters[0].getBytes(StandardCharsets.UTF_8));
        return "";
    }

    public void close() throws IOException {
        server.close();
    }

    @Override
    public void run() {
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
                ObjectInputStream in = new ObjectInputStream(socket.getInputStream()) {
                    @Override
                    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException,
                            ClassNotFoundException {
                        if (!CLASSES.contains(desc.getName())) {
                            throw new InvalidClassException(desc.getName(), "unexpected class in call");
                        }
                        return super.resolveClass(desc);
                    }
                };
                String reply;
                try {
                    reply = answer((BrisarenDComMessage) in.readObject());
                } catch (ClassNotFoundException | ClassCastException | InvalidClassException e) {
                    reply = "Invalid call: " + e.getMessage();
                }
                out.writeObject(reply);
                out.flush();
            } catch (IOException e) {
                if (!server.isClosed()) {
                    System.err.println("ecmtcp responder: " + e);
                }
            }
        }
    }
}

package renviro;

import Utility.DblinkToJar;
import Utility.StaticObjects;
import Utility.XmlParse;

import com.github.anastaciocintra.escpos.EscPos;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class StaticData {

    /**
     * Compared with LOGIN_PASS in UpdateSettings.handle; settings are reloaded only on an exact
     * match.
     */
    public static String printServerLoginPass = "PRINT_SERVER_PASSWORD";
    public static String sectioniconpath = "src/resource/images/section/";
    public static String defaulticonpath = "src/resource/images/defaulticon/";
    public static String shopiconpath = "src/resource/images/shop/";

    /**
     * Loads the static server data at startup
     */
    public static void StaticContents() {
        GetDbinfo();
    }

    /**
     * Reads the DB connection details from the xml file, connects and loads the settings
     */
    public static void GetDbinfo() {
        XmlParse xmlParse = new XmlParse();
        xmlParse.ReadXmlvalue(0);
        new StaticObjects();

        DblinkToJar dblinkToJar = new DblinkToJar();
        // Settings are loaded only when the connection start reports success; otherwise the
        // defaults declared in UpdateSettings stay in force.
        if (dblinkToJar.StartDblinkToJar()) {
            System.out.println("System Database Connection Success... ");
            UpdateSettings settings = new UpdateSettings();
            settings.SETTINGS_READ();
        }
    }

    /**
     * Runs a selection query on the server connection; returns null if the query fails
     */
    public static ResultSet SERVER_TableSelection_SELECTION(String query) throws SQLException {
        ResultSet rs = null;
        try {
            // Failures are logged here, so callers receive null rather than an exception despite
            // the throws clause.
            PreparedStatement ps = StaticObjects.Server_conn.prepareStatement(query);
            rs = ps.executeQuery();
        } catch (SQLException e) {
            Logger.getLogger(StaticData.class.getName()).log(Level.SEVERE, query, e);
        }
        return rs;
    }

    /**
     * Runs a selection query on the client connection; returns null if the query fails
     */
    public static ResultSet CLIENT_TableSelection_SELECTION(String query) throws SQLException {
        ResultSet rs = null;
        try {
            PreparedStatement ps = StaticObjects.Client_conn.prepareStatement(query);
            rs = ps.executeQuery();
        } catch (SQLException e) {
            Logger.getLogger(StaticData.class.getName()).log(Level.SEVERE, query, e);
        }
        return rs;
    }

    public static void ServerResponce(int headerstatuscode, String body, HttpExchange he) throws IOException {

        // The header carries the byte count, not the character count; getBytes uses the platform
        // default charset, so non-ASCII text can be longer than body.length().
        byte[] responseBytes = body.getBytes();
        he.sendResponseHeaders(headerstatuscode, responseBytes.length);
        OutputStream os = he.getResponseBody();
        os.write(responseBytes);
        // Closing the body stream completes the exchange.
        os.close();
    }

    /**
     * Closes the printer of a ticket that failed halfway, so that its connection is not left
     * open. Null means the printer was never opened.
     */
    public static void ClosePrinter(EscPos escpos) {
        if (escpos != null) {
            try {
                escpos.close();
            } catch (IOException e) {
            }
        }
    }

    public static boolean PrinterOnlineOrNot(String printerip, int port) {
        boolean available = false;
        try {
            // Creates a new socket object and connects it to the "server" address and port.
            // The first attempt waits up to 3000 ms and one retry waits up to 2000 ms, so an
            // offline printer takes about five seconds before false is returned.
            Socket s = new Socket();
            s.connect(new InetSocketAddress(printerip, port), 3000);
            s.close();
            available = true;
        } catch (IOException e) {
            try {
                // Creates a new socket object and connects it to the "server" address and port.
                Socket s = new Socket();
                s.connect(new InetSocketAddress(printerip, port), 2000);
                s.close();
                available = true;
            } catch (IOException e1) {
                available = false;
            }
        }
        return available;
    }

}

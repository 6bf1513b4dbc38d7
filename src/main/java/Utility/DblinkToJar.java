package Utility;

import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Opens the server and client connections to the database that XmlParse read.
 */
public class DblinkToJar {

    /**
     * Returns false, with the reason logged, when either connection cannot be opened.
     */
    public boolean StartDblinkToJar() {
        String url = "jdbc:mariadb://" + XmlParse.host + ":" + XmlParse.port + "/" + XmlParse.dbname;
        try {
            StaticObjects.Server_conn = DriverManager.getConnection(url, XmlParse.user, XmlParse.password);
            StaticObjects.Client_conn = DriverManager.getConnection(url, XmlParse.user, XmlParse.password);
            return true;
        } catch (SQLException ex) {
            Logger.getLogger(DblinkToJar.class.getName()).log(Level.SEVERE, null, ex);
            return false;
        }
    }
}

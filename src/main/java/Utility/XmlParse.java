package Utility;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

/**
 * Reads the database connection details from src/resource/dbinfo.xml, which holds one
 * &lt;database&gt; element per database.
 */
public class XmlParse {

    public static String host, port, dbname, user, password;

    /**
     * Keeps the details of the database at the given position in the file; a missing file or
     * element is logged and leaves the previous values.
     */
    public void ReadXmlvalue(int index) {
        try {
            Element db = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new File("src/resource/dbinfo.xml")).getElementsByTagName("database").item(index);
            host = value(db, "host");
            port = value(db, "port");
            dbname = value(db, "dbname");
            user = value(db, "user");
            password = value(db, "password");
        } catch (Exception ex) {
            Logger.getLogger(XmlParse.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    private String value(Element db, String tag) {
        return db.getElementsByTagName(tag).item(0).getTextContent().trim();
    }
}

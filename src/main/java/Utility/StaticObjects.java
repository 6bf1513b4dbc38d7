package Utility;

import java.sql.Connection;

/**
 * Objects shared by every handler: the server and client database connections, which
 * DblinkToJar opens, and the formatting helper used on the tickets.
 */
public class StaticObjects {

    public static Connection Server_conn;
    public static Connection Client_conn;
    public static VimpUtility vimp_utility;

    public StaticObjects() {
        vimp_utility = new VimpUtility();
    }
}

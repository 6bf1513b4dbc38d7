/*
 * Binds each print route of the HttpServer to one handler instance, which then serves every
 * request on that path.
 */
package renviro;

import WellaTo.Posduebillprint.duebillPosPrint;
import WellaTo.kotprint.ConskotPosPrint;
import WellaTo.kotprint.POSKotPrint;
import WellaTo.kotprint.VPOSConsolKotPrint;
import WellaTo.kotprint.VPOSKotPrint;
import WellaTo.voidprint.VoidPrint;

import com.sun.net.httpserver.HttpServer;

/**
 * The print server's routes, one handler each.
 */
public class WellaTo {

    /**
     * Run this once per server: createContext throws IllegalArgumentException for a path that is
     * already bound.
     */
    public static void PageRouts(HttpServer server) {
        server.createContext("/POSKotPrint", new POSKotPrint());
        server.createContext("/ConskotPosPrint", new ConskotPosPrint());
        server.createContext("/VoidPrint", new VoidPrint());
        server.createContext("/VPOSKotPrint", new VPOSKotPrint());
        server.createContext("/VPOSConsolKotPrint", new VPOSConsolKotPrint());
        server.createContext("/UpdateSettings", new UpdateSettings());
        server.createContext("/duebillPosPrint", new duebillPosPrint());
    }
}

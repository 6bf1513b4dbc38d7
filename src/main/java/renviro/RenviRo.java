/*
 * Starts the print server: it loads the database connection and settings through StaticData, then
 * opens an HTTP server on port 9000 whose routes WellaTo registers. Requests run on a
 * work-stealing pool, so handlers can run at the same time and all read the static settings held
 * in UpdateSettings. The SETTINGS_READ readers here load a subset of the same svr_settings rows as
 * UpdateSettings, from the client connection only, into those same static fields.
 */
package renviro;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.sql.ResultSet;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RenviRo {

    public static void main(String[] args) throws IOException {

        int portNo = 9000;
        // Must run before the server is created, so the connection and settings exist before the
        // first request; if the connection fails, the settings keep their defaults.
        StaticData.StaticContents();
        // A backlog of 0 leaves the queue length for pending connections to the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(portNo), 0);
        server.setExecutor(Executors.newWorkStealingPool());
        WellaTo.PageRouts(server);
        server.start();

    }

    public void SETTINGS_READ() {

        // Each reader has its own try, so a failed query stops only the rest of that reader, not
        // the readers after it.
        POS_KOTPRINT();
        POS_CONSOLIDATED_KOT();
        POS_VOID_VOIDCONSOLIDATED();
        POS_DUEBILL();
    }

    private void POS_KOTPRINT() {
        try {
            ResultSet rs = StaticData.CLIENT_TableSelection_SELECTION("select sts from svr_settings where name='kot_totalprice'");
            if (rs.next()) {
                UpdateSettings.POSKOT_setting_kottoatalprice = rs.getString("sts");
            }
            rs = StaticData.CLIENT_TableSelection_SELECTION("select data from svr_settings where name='kot_thermalprint_beepsound'");
            if (rs.next()) {
                UpdateSettings.POSKOT_kotbill_beepsound = rs.getString("data");
            }
            rs = StaticData.CLIENT_TableSelection_SELECTION("select data from svr_settings where name='pos_kot_customer_info'");
            if (rs.next()) {
                UpdateSettings.POSKOT_settings_kot_cus_info = rs.getString("data");
            }
        } catch (Exception ex) {
            Logger.getLogger(RenviRo.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void POS_CONSOLIDATED_KOT() {
        try {
            ResultSet rs = StaticData.CLIENT_TableSelection_SELECTION("select data from svr_settings where name='kot_thermalprint_beepsound'");
            if (rs.next()) {
                UpdateSettings.POSCONKOT_kotbill_beepsound = rs.getString("data");
            }
            rs = StaticData.CLIENT_TableSelection_SELECTION("select data from svr_settings where name='consolkot_print_logo'");
            if (rs.next()) {
                UpdateSettings.POSCONKOT_settings_consolkotprintlogo = rs.getString("data");
            }
        } catch (Exception e) {
            Logger.getLogger(RenviRo.class.getName()).log(Level.SEVERE, null, e);
        }

    }

    private void POS_VOID_VOIDCONSOLIDATED() {
    }

    private void POS_DUEBILL() {
        try {
            ResultSet rsst = StaticData.CLIENT_TableSelection_SELECTION("select data from svr_settings where name='pos_printformat'");
            if (rsst.next()) {
                UpdateSettings.POSDUEBILL_printformat = rsst.getString("data");
            }
            ResultSet rs = StaticData.CLIENT_TableSelection_SELECTION("select data from svr_settings where name='pos_number_fraction'");
            if (rs.next()) {
                // getInt reads the value as a number; a missing row leaves the field at its
                // previous value.
                UpdateSettings.POSDUEBILL_numberfraction = rs.getInt("data");
            }
        } catch (Exception e) {
            Logger.getLogger(RenviRo.class.getName()).log(Level.SEVERE, null, e);
        }
    }
}

/*
 * Holds the print settings as static fields that printing code reads, with defaults that stand
 * until the svr_settings table is read. SETTINGS_READ refreshes them at startup, called from
 * StaticData once the database connects, and again whenever a request reaches handle with the
 * matching password. Reads are grouped by ticket kind, and each group has its own try, so a failed
 * query ends only that group and leaves its remaining fields unchanged. Printertypesanddata
 * separately splits a '#'-delimited printer description and returns one named field, filling in
 * defaults.
 */
package renviro;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.ResultSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class UpdateSettings implements HttpHandler {

    /**
     * These defaults apply when a row is missing or its read fails; a reload overwrites only the
     * fields whose row it finds.
     */
    public static String POSKOT_setting_kottoatalprice = "D";
    public static String POSKOT_kotbill_beepsound = "off";
    public static String POSKOT_settings_kot_cus_info = "on";
    public static String POSCONKOT_settings_consolkotprintlogo = "off";
    public static String POSCONKOT_kotbill_beepsound = "off";
    public static String POSDUEBILL_printformat = "";
    /**
     * Read with getInt, so a non-numeric data value throws, and the field keeps its previous
     * value.
     */
    public static int POSDUEBILL_numberfraction = 0;
    public static String POSCONSOL_settings_dup_consol_printing_data = "Running";
    public static String POSKOT_settings_dup_kot_printing_data = "Running";
    public static String POSKOT_ITEM_SEPARATION = "D";
    public static String POSCONSOLKOT_ITEM_SEPARATION = "D";
    public static String POSKOT_ITEM_SEPARATION_SPACE = "D";
    public static String POSCONSOLKOT_ITEM_SEPARATION_SPACE = "D";

    @Override
    public void handle(HttpExchange he) throws IOException {
        try {
            String data = "";
            // Lines are joined without their line breaks, which valid JSON text does not need.
            InputStreamReader isr = new InputStreamReader(he.getRequestBody(), "utf-8");
            BufferedReader br = new BufferedReader(isr);
            String strCurrentLine;
            while ((strCurrentLine = br.readLine()) != null) {
                data = data + strCurrentLine;
            }
            JSONObject obj = new JSONObject(data);
            // getString throws when LOGIN_PASS is absent; the catch below answers 400 and nothing
            // is reloaded.
            String LOGIN_PASS = obj.getString("LOGIN_PASS");

            // An exact, case-sensitive match against StaticData.printServerLoginPass; only a match
            // reloads the settings before the 200 answer.
            if (LOGIN_PASS.contentEquals(StaticData.printServerLoginPass)) {
                SETTINGS_READ();
                StaticData.ServerResponce(200, "success", he);
            } else {
                StaticData.ServerResponce(401, "invalid Credential", he);
            }

        } catch (Exception ex) {
            Logger.getLogger(UpdateSettings.class.getName()).log(Level.SEVERE, null, ex);
            // Malformed JSON also ends here, with an empty 400 body.
            StaticData.ServerResponce(400, "", he);
        }
    }

    /**
     * Runs the four group readers in order; none depends on another, and because each catches its
     * own exceptions, one failing group does not stop the ones after it.
     */
    public void SETTINGS_READ() {

        POS_KOTPRINT();
        POS_CONSOLIDATED_KOT();
        POS_VOID_VOIDCONSOLIDATED();
        POS_DUEBILL();
    }

    private void POS_KOTPRINT() {
        try {
            // The selection helpers return null when a query fails, so rs.next() then throws and
            // the catch skips this read and every later read in the method. A query that finds no
            // row leaves the field at its current value.
            ResultSet rs = StaticData.CLIENT_TableSelection_SELECTION("select sts from svr_settings where name='kot_totalprice'");
            if (rs.next()) {
                POSKOT_setting_kottoatalprice = rs.getString("sts");
            }
            rs = StaticData.CLIENT_TableSelection_SELECTION("select data from svr_settings where name='kot_thermalprint_beepsound'");
            if (rs.next()) {
                POSKOT_kotbill_beepsound = rs.getString("data");
            }
            rs = StaticData.CLIENT_TableSelection_SELECTION("select data from svr_settings where name='pos_kot_customer_info'");
            if (rs.next()) {
                POSKOT_settings_kot_cus_info = rs.getString("data");
            }

            // From here the reads use the server connection; the three reads above use the client
            // connection.
            rs = StaticData.SERVER_TableSelection_SELECTION("select sts from svr_settings where name='kot_item_separation_with_line'");
            if (rs.next()) {
                POSKOT_ITEM_SEPARATION = rs.getString("sts");
            }

            
            rs = StaticData.SERVER_TableSelection_SELECTION("select sts from svr_settings where name='kot_item_separation_with_space'");
            if (rs.next()) {
                POSKOT_ITEM_SEPARATION_SPACE = rs.getString("sts");
            }
            rs = StaticData.SERVER_TableSelection_SELECTION("select data from svr_settings where name='dup_kot_printing_data'");
            if (rs.next()) {
                POSKOT_settings_dup_kot_printing_data = rs.getString("data");
            }
        } catch (Exception ex) {
            Logger.getLogger(UpdateSettings.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void POS_CONSOLIDATED_KOT() {
        try {
            // Reads the same beep-sound row as the KOT group, into a field of its own.
            ResultSet rs = StaticData.CLIENT_TableSelection_SELECTION("select data from svr_settings where name='kot_thermalprint_beepsound'");
            if (rs.next()) {
                POSCONKOT_kotbill_beepsound = rs.getString("data");
            }
            rs = StaticData.CLIENT_TableSelection_SELECTION("select data from svr_settings where name='consolkot_print_logo'");
            if (rs.next()) {
                POSCONKOT_settings_consolkotprintlogo = rs.getString("data");
            }
            rs = StaticData.SERVER_TableSelection_SELECTION("select data from svr_settings where name='dup_consol_printing_data'");
            if (rs.next()) {
                POSCONSOL_settings_dup_consol_printing_data = rs.getString("data");
            }
            // Reads the same two item-separation rows as the KOT group, kept in separate fields
            // for consolidated tickets.
            rs = StaticData.SERVER_TableSelection_SELECTION("select sts from svr_settings where name='kot_item_separation_with_line'");
            if (rs.next()) {
                POSCONSOLKOT_ITEM_SEPARATION = rs.getString("sts");
            }
            
             rs = StaticData.SERVER_TableSelection_SELECTION("select sts from svr_settings where name='kot_item_separation_with_space'");
            if (rs.next()) {
                POSCONSOLKOT_ITEM_SEPARATION_SPACE = rs.getString("sts");
            }

        } catch (Exception e) {
            Logger.getLogger(UpdateSettings.class.getName()).log(Level.SEVERE, null, e);
        }
    }

    private void POS_VOID_VOIDCONSOLIDATED() {
    }

    private void POS_DUEBILL() {
        try {
            // The format is stored as read; the empty-string default stays when no row exists.
            ResultSet rsst = StaticData.CLIENT_TableSelection_SELECTION("select data from svr_settings where name='pos_printformat'");
            if (rsst.next()) {
                POSDUEBILL_printformat = rsst.getString("data");
            }
            ResultSet rs = StaticData.CLIENT_TableSelection_SELECTION("select data from svr_settings where name='pos_number_fraction'");
            if (rs.next()) {
                POSDUEBILL_numberfraction = rs.getInt("data");
            }
        } catch (Exception e) {
            Logger.getLogger(UpdateSettings.class.getName()).log(Level.SEVERE, null, e);
        }
    }

    /**
     * By the indexes read below, field 0 is both the status and the server IP, 1 is the printer
     * type and 2 is the printer IP. For NW, field 3 is the port, 4 the copies and 5 the paper
     * size; for any other type, field 3 serves as both port and copies and 4 is the paper size.
     * Example: 'on#NW#host#0#2#58' gives PORTNO 9100, since 0 means default, NOOFCOPY 2 and
     * PAPERSIZE 58.
     */
    public String Printertypesanddata(String listdata, String fieldname) {
        /**
         * Printer Data structure payment printer LAN USB
         * GENERAL#PRINTERTYPE#PRINTERIP#PORTNO#NOOFCOPY#PAPERSIZE#SERVERIP
         * PRINTERTYPE-NW
         * IP-printerip-192.168.0.180:9100-$0-80WIN-server ip kot print
         * printer,barcode printer etc LAN USB
         * GENERAL#PRINTERTYPE#PRINTERIP#NOOFCOPY#PAPERSIZE PRINTERTYPE-NW
         */
        String[] list = null;
        try {
            // A null listdata makes split throw, and the catch leaves list null, which only STATUS
            // checks. The limit -1 keeps trailing empty fields, so a blank last field still counts.
            list = listdata.split("#", -1);
        } catch (Exception e) {
        }
        // Every case except STATUS indexes list directly, so a null or too-short input throws out
        // of this method to the caller.
        switch (fieldname) {
            case "STATUS":
                if (list == null) {
                    return "OFF";
                } else if (list.length == 0) {
                    return "OFF";
                } else if (list[0].toLowerCase().contentEquals("off")) {
                    return "OFF";
                } else {
                    return "ON";
                }

            case "PRINTERTYPE":
                // The type is NW only for nw in any case; any other value, including empty, is
                // treated as USB.
                if (list[1].toLowerCase().contentEquals("nw")) {
                    return "NW";
                } else {
                    return "USB";
                }
            case "PRINTERIP":
                return list[2];
            case "SERVERIP":
                return list[0];
            case "PORTNO":
                if (list[1].toLowerCase().contentEquals("nw")) {
                    // Both branches read field 3 and fall back to 9100 when it is empty or 0, so
                    // the printer type makes no difference to the port.
                    if (list[3].toLowerCase().contentEquals("")
                            || list[3].toLowerCase().contentEquals("0")) {
                        return "9100";
                    } else {
                        return list[3];
                    }
                } else {
                    if (list[3].toLowerCase().contentEquals("")
                            || list[3].toLowerCase().contentEquals("0")) {
                        return "9100";
                    } else {
                        return list[3];
                    }
                }
            case "PAPERSIZE":
                if (list[1].toLowerCase().contentEquals("nw")) {
                    // The paper size defaults to 80 when its field is empty or 0.
                    if (list[5].toLowerCase().contentEquals("")
                            || list[5].toLowerCase().contentEquals("0")) {
                        return "80";
                    } else {
                        return list[5];
                    }
                } else {
                    if (list[4].toLowerCase().contentEquals("")
                            || list[4].toLowerCase().contentEquals("0")) {
                        return "80";
                    } else {
                        return list[4];
                    }
                }
            case "NOOFCOPY":
                if (list[1].toLowerCase().contentEquals("nw")) {
                    // Copies default to 0 for an empty or 0 field. For USB this is the same field
                    // PORTNO reads, so '1' there gives port 1 and one copy.
                    if (list[4].toLowerCase().contentEquals("")
                            || list[4].toLowerCase().contentEquals("0")) {
                        return "0";
                    } else {
                        return list[4];
                    }
                } else {
                    if (list[3].toLowerCase().contentEquals("")
                            || list[3].toLowerCase().contentEquals("0")) {
                        return "0";
                    } else {
                        return list[3];
                    }
                }
            // Unknown field names return an empty string, whatever listdata holds.
            default:
                return "";
        }
    }

}

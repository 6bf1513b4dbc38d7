/*
 * Serves an HTTP endpoint that prints consolidated kitchen order tickets for one transaction on
 * ESC/POS printers. handle checks the shared password, then either reprints to the printers listed
 * in ERROR_JSON or reads up to three printer slots from section or counter settings, calling
 * PrintConsolKOT once for each slot whose status is ON. PrintConsolKOT reads the order header,
 * section, items and messages from the database and writes each copy as styled text, with an
 * optional logo, a cut and a beep. Before each styled group it calls getFontProperties, which
 * fills the shared font fields that the next writes read. Printers that fail are gathered in
 * ErrorPrinters and returned in the response, so the caller can retry only those.
 */
package WellaTo.kotprint;

import Controller.Package_Printing.EposPrintingInterface;

import Utility.StaticObjects;

import com.github.anastaciocintra.escpos.EscPos;
import com.github.anastaciocintra.escpos.EscPosConst;
import com.github.anastaciocintra.escpos.Style;
import com.github.anastaciocintra.escpos.image.BitImageWrapper;
import com.github.anastaciocintra.escpos.image.BitonalOrderedDither;
import com.github.anastaciocintra.escpos.image.CoffeeImageImpl;
import com.github.anastaciocintra.escpos.image.EscPosImage;
import com.github.anastaciocintra.output.PrinterOutputStream;
import com.github.anastaciocintra.output.TcpIpOutputStream;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.print.PrintService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import renviro.ReadRequestPayload;
import renviro.StaticData;
import renviro.UpdateSettings;

/**
 * The fields below outlive a single request: ErrorPrinters is emptied at the start of each handle
 * call, and the font fields are overwritten by each getFontProperties call.
 */
public class ConskotPosPrint implements HttpHandler {

    /**
     * Font, width and height chosen by the most recent getFontProperties call; every styled write
     * after that call reads them, so the call must come before the line it styles.
     */
    private Style.FontName font;
    private Style.FontSize fontwidth;
    private Style.FontSize fontheight;
    /**
     * Failed printers for the current request, with the same keys handle reads from ERROR_JSON
     * (PrinterName, printertype, portno, papersize, transactionid, consolkotnumber, noofcopy), so
     * a client can post them back unchanged.
     */
    private final JSONArray ErrorPrinters = new JSONArray();
    /**
     * Queried with the keys STATUS, PRINTERIP, PRINTERTYPE, PORTNO, PAPERSIZE and NOOFCOPY against
     * each slot's stored printer data string.
     */
    private UpdateSettings ob_settings = new UpdateSettings();

    /**
     * Requires LOGIN_PASS, TRANSACTIONID, SECTION_ID, KOTorDUP and ERROR_JSON in the body. It
     * answers 200 with the request echoed back plus the new ERROR_JSON, 401 on a wrong password,
     * or 400 with an empty body when any exception occurs, including a missing key.
     */
    @Override
    public void handle(HttpExchange he) throws IOException {
        try {
            // Cleared first so the response lists only the printers that failed during this
            // request.
            ErrorPrinters.clear();
            ReadRequestPayload payloadReader = new ReadRequestPayload();
            // Malformed JSON throws here, and the request ends with 400.
            JSONObject obj = new JSONObject(payloadReader.readPayload(he));
            String LOGIN_PASS = obj.getString("LOGIN_PASS");
            // contentEquals is an exact, case-sensitive match against the configured print server
            // password.
            if (LOGIN_PASS.contentEquals(StaticData.printServerLoginPass)) {
                int transactionid = obj.getInt("TRANSACTIONID");
                int SECTION_ID = obj.getInt("SECTION_ID");
                // KOTorDUP 0 prints an original ticket and any other value a duplicate; the value
                // 1 can also widen which item rows are printed.
                int KOTorDUP = obj.getInt("KOTorDUP");

                JSONArray ERROR_JSON = obj.getJSONArray("ERROR_JSON");

                // A non-empty ERROR_JSON is a retry: each entry is printed to exactly the printer
                // it names, with its own copy count, and no section or counter lookup happens.
                // Example: an entry with printertype NW, portno 9100 and consolkotnumber 2
                // reprints ticket 2 on that network printer.
                if (!ERROR_JSON.isEmpty()) {
                    for (int i = 0; i < ERROR_JSON.length(); i++) {
                        // KOTorDUP comes from the request, not from the entry, so a retry can be
                        // sent as a duplicate.
                        PrintConsolKOT(ERROR_JSON.getJSONObject(i).getString("PrinterName"),
                                ERROR_JSON.getJSONObject(i).getString("printertype"),
                                ERROR_JSON.getJSONObject(i).getInt("portno"),
                                ERROR_JSON.getJSONObject(i).getInt("papersize"),
                                ERROR_JSON.getJSONObject(i).getInt("transactionid"),
                                ERROR_JSON.getJSONObject(i).getInt("consolkotnumber"),
                                ERROR_JSON.getJSONObject(i).getInt("noofcopy"),
                                KOTorDUP
                        );
                    }

                } else {
                    // SECTION_ID 0 means the caller named no section, so printers come from the
                    // order's own section or, failing that, from the counter.
                    if (SECTION_ID == 0) {

                        String printerdata = "";

                        // Reads the section stored on the order header; an unknown transactionid
                        // leaves no row, so getString throws and the request ends with 400.
                        ResultSet rs1 = StaticData.SERVER_TableSelection_SELECTION("select sectionid  from ord_invoiceheader  where transactionid=" + transactionid);
                        rs1.next();

                        // check for conskot printers are still avaliable
                        ResultSet rs = StaticData.SERVER_TableSelection_SELECTION(" SELECT count(sectionid) as count,conskot1,conskot2,conskot3 FROM svr_sectionparent where conskot_flag='A' and sectionid=" + rs1.getString("sectionid") + " order by sectionid desc limit 1");
                        // With count() and no GROUP BY the query yields one row even when nothing
                        // matches, so count tells whether this section has consolidated KOT turned
                        // on (conskot_flag 'A').
                        rs.next();
                        if (rs.getInt("count") != 0) {
                            // Slots are tried in the order 1, 2, 3. A slot prints only when its
                            // STATUS reads ON, and its slot number is the number printed after
                            // "Consolidated KOT".
                            printerdata = rs.getString("conskot1");
                            if (ob_settings.Printertypesanddata(printerdata, "STATUS").contentEquals("ON")) {
                                PrintConsolKOT(ob_settings.Printertypesanddata(printerdata, "PRINTERIP"),
                                        ob_settings.Printertypesanddata(printerdata, "PRINTERTYPE"),
                                        Integer.parseInt(ob_settings.Printertypesanddata(printerdata, "PORTNO")),
                                        Integer.parseInt(ob_settings.Printertypesanddata(printerdata, "PAPERSIZE")),
                                        transactionid,
                                        1,
                                        Integer.parseInt(ob_settings.Printertypesanddata(printerdata, "NOOFCOPY")),
                                        KOTorDUP);
                            }

                            // Slot 2 follows the same steps and passes 2 as the ticket number.
                            printerdata = rs.getString("conskot2");
                            if (ob_settings.Printertypesanddata(printerdata, "STATUS").contentEquals("ON")) {
                                PrintConsolKOT(ob_settings.Printertypesanddata(printerdata, "PRINTERIP"),
                                        ob_settings.Printertypesanddata(printerdata, "PRINTERTYPE"),
                                        Integer.parseInt(ob_settings.Printertypesanddata(printerdata, "PORTNO")),
                                        Integer.parseInt(ob_settings.Printertypesanddata(printerdata, "PAPERSIZE")),
                                        transactionid,
                                        2,
                                        Integer.parseInt(ob_settings.Printertypesanddata(printerdata, "NOOFCOPY")),
                                        KOTorDUP);
                            }
                            // Slot 3 follows the same steps and passes 3 as the ticket number.
                            printerdata = rs.getString("conskot3");
                            if (ob_settings.Printertypesanddata(printerdata, "STATUS").contentEquals("ON")) {
                                PrintConsolKOT(ob_settings.Printertypesanddata(printerdata, "PRINTERIP"),
                                        ob_settings.Printertypesanddata(printerdata, "PRINTERTYPE"),
                                        Integer.parseInt(ob_settings.Printertypesanddata(printerdata, "PORTNO")),
                                        Integer.parseInt(ob_settings.Printertypesanddata(printerdata, "PAPERSIZE")),
                                        transactionid,
                                        3,
                                        Integer.parseInt(ob_settings.Printertypesanddata(printerdata, "NOOFCOPY")),
                                        KOTorDUP);
                            }
                        } else {
                            // COUNTER_ID is optional. When it is absent or not an int, the error
                            // is logged and 0 is used for the lookup.
                            int COUNTER_ID = 0;
                            try {
                                COUNTER_ID = obj.getInt("COUNTER_ID");
                            } catch (Exception e) {
                                Logger.getLogger(ConskotPosPrint.class.getName()).log(Level.SEVERE, null, e);
                            }
                            ResultSet rsp = StaticData.SERVER_TableSelection_SELECTION("select printer1,printer2,printer3 from pos_consolidated_counter_wise where counter_id=" + COUNTER_ID);
                            // No counter row means no consolidated ticket is printed, yet the
                            // request still answers 200 with an empty ERROR_JSON.
                            if (rsp.next()) {
                                printerdata = rsp.getString("printer1");
                                if (ob_settings.Printertypesanddata(printerdata, "STATUS").contentEquals("ON")) {
                                    PrintConsolKOT(ob_settings.Printertypesanddata(printerdata, "PRINTERIP"),
                                            ob_settings.Printertypesanddata(printerdata, "PRINTERTYPE"),
                                            Integer.parseInt(ob_settings.Printertypesanddata(printerdata, "PORTNO")),
                                            Integer.parseInt(ob_settings.Printertypesanddata(printerdata, "PAPERSIZE")),
                                            transactionid,
                                            1,
                                            Integer.parseInt(ob_settings.Printertypesanddata(printerdata, "NOOFCOPY")),
                                            KOTorDUP);
                                }

                                printerdata = rsp.getString("printer2");
                                if (ob_settings.Printertypesanddata(printerdata, "STATUS").contentEquals("ON")) {
                                    PrintConsolKOT(ob_settings.Printertypesanddata(printerdata, "PRINTERIP"),
                                            ob_settings.Printertypesanddata(printerdata, "PRINTERTYPE"),
                                            Integer.parseInt(ob_settings.Printertypesanddata(printerdata, "PORTNO")),
                                            Integer.parseInt(ob_settings.Printertypesanddata(printerdata, "PAPERSIZE")),
                                            transactionid,
                                            2,
                                            Integer.parseInt(ob_settings.Printertypesanddata(printerdata, "NOOFCOPY")),
                                            KOTorDUP);
                                }
                                printerdata = rsp.getString("printer3");
                                if (ob_settings.Printertypesanddata(printerdata, "STATUS").contentEquals("ON")) {
                                    PrintConsolKOT(ob_settings.Printertypesanddata(printerdata, "PRINTERIP"),
                                            ob_settings.Printertypesanddata(printerdata, "PRINTERTYPE"),
                                            Integer.parseInt(ob_settings.Printertypesanddata(printerdata, "PORTNO")),
                                            Integer.parseInt(ob_settings.Printertypesanddata(printerdata, "PAPERSIZE")),
                                            transactionid,
                                            3,
                                            Integer.parseInt(ob_settings.Printertypesanddata(printerdata, "NOOFCOPY")),
                                            KOTorDUP);
                                }
                            }
                        }
                    } else {
                        String printerdata = "";
                        // A non-zero SECTION_ID skips the order's own section and uses the
                        // section-wise consolidated KOT table instead; with no row there, nothing
                        // prints.
                        ResultSet rsp = StaticData.SERVER_TableSelection_SELECTION("select printer_name1,printer_name2,printer_name3 from svr_section_wise_consolidatedkot where section_id=" + SECTION_ID);
                        if (rsp.next()) {
                            printerdata = rsp.getString("printer_name1");
                            if (ob_settings.Printertypesanddata(printerdata, "STATUS").contentEquals("ON")) {
                                PrintConsolKOT(ob_settings.Printertypesanddata(printerdata, "PRINTERIP"),
                                        ob_settings.Printertypesanddata(printerdata, "PRINTERTYPE"),
                                        Integer.parseInt(ob_settings.Printertypesanddata(printerdata, "PORTNO")),
                                        Integer.parseInt(ob_settings.Printertypesanddata(printerdata, "PAPERSIZE")),
                                        transactionid,
                                        1,
                                        Integer.parseInt(ob_settings.Printertypesanddata(printerdata, "NOOFCOPY")),
                                        KOTorDUP);
                            }

                            printerdata = rsp.getString("printer_name2");
                            if (ob_settings.Printertypesanddata(printerdata, "STATUS").contentEquals("ON")) {
                                PrintConsolKOT(ob_settings.Printertypesanddata(printerdata, "PRINTERIP"),
                                        ob_settings.Printertypesanddata(printerdata, "PRINTERTYPE"),
                                        Integer.parseInt(ob_settings.Printertypesanddata(printerdata, "PORTNO")),
                                        Integer.parseInt(ob_settings.Printertypesanddata(printerdata, "PAPERSIZE")),
                                        transactionid,
                                        2,
                                        Integer.parseInt(ob_settings.Printertypesanddata(printerdata, "NOOFCOPY")),
                                        KOTorDUP);
                            }
                            printerdata = rsp.getString("printer_name3");
                            if (ob_settings.Printertypesanddata(printerdata, "STATUS").contentEquals("ON")) {
                                PrintConsolKOT(ob_settings.Printertypesanddata(printerdata, "PRINTERIP"),
                                        ob_settings.Printertypesanddata(printerdata, "PRINTERTYPE"),
                                        Integer.parseInt(ob_settings.Printertypesanddata(printerdata, "PORTNO")),
                                        Integer.parseInt(ob_settings.Printertypesanddata(printerdata, "PAPERSIZE")),
                                        transactionid,
                                        3,
                                        Integer.parseInt(ob_settings.Printertypesanddata(printerdata, "NOOFCOPY")),
                                        KOTorDUP);
                            }
                        }
                    }
                }
                // The body is logged before ERROR_JSON is replaced, so the log shows what the
                // client sent.
                System.out.println(obj.toString());
                // Replaces the incoming ERROR_JSON with this request's failures; an empty array
                // means no PrintConsolKOT call hit an exception.
                obj.put("ERROR_JSON", ErrorPrinters);

                StaticData.ServerResponce(200, obj.toString(), he);
            } else {
                StaticData.ServerResponce(401, "invalid Credential", he);
            }

        } catch (Exception e) {
            // Any failure outside PrintConsolKOT, such as a parse or SQL error, ends here with an
            // empty 400 body, and printers that already printed are not reported.
            StaticData.ServerResponce(400, "", he);
        }
    }

    /**
     * Prints noofcopy copies of one consolidated ticket to one printer, opening a fresh output for
     * each copy and closing it after the cut. Any exception stops the remaining copies and adds
     * one ErrorPrinters entry that asks for a single copy. Example: with noofcopy 3 and a failure
     * on the second copy, one ticket prints and the entry records noofcopy 1.
     */
    private void PrintConsolKOT(String printername, String printertype, int portno, int papersize, int transactionid, int consolkotnumber, int noofcopy, int KOTorDUP) {

        EscPos escpos = null;
        try {
            // A noofcopy of zero or less prints nothing and records no error.
            for (int i = 0; i < noofcopy; i++) {
                escpos = null;
                // NW selects a TCP printer at host printername and port portno; any other type is
                // looked up as a locally installed print service by name, and portno is not used.
                if (printertype.contentEquals("NW")) {
                    // When the online check fails, escpos stays null, so the first write below
                    // throws and the catch records the printer for retry.
                    if (StaticData.PrinterOnlineOrNot(printername, portno)) {
                        TcpIpOutputStream tcp = new TcpIpOutputStream(printername, portno);
                        escpos = new EscPos(tcp);
                    }

                } else {
                    PrintService printService = PrinterOutputStream.getPrintServiceByName(printername);
                    PrinterOutputStream printerOutputStream = new PrinterOutputStream(printService);
                    escpos = new EscPos(printerOutputStream);
                }

                //Start of Header
                int PAGE_FULLWIDTH_FONT_A = 0;
                // papersize 80 gives 49 and any other value gives 41.
                if (papersize == 80) {
                    PAGE_FULLWIDTH_FONT_A = 49;
                } else {
                    PAGE_FULLWIDTH_FONT_A = 41;
                }

                EposPrintingInterface eposMethods = new EposPrintingInterface();

                ResultSet srs;
                // The left joins keep the order even without staff, table or customer, and ifnull
                // turns a missing staff name into an empty string, so the isEmpty check further
                // down can be used.
                ResultSet rs = StaticData.SERVER_TableSelection_SELECTION("select w_time,comments,t.tableno as tableno,ifnull(employeename,'') as employeename,a.sectionid as sectionid,order_time,deliveryboy,parceltype,running_order,dispatchtime,takeawaytype,d.customername as customername,d.phone as phone,d.address as address,cus_id,tabletokenno,notificationsts,dispatchtime,a.catering_order as catering_order from ord_invoiceheader a left join svr_employeeparent on staffid=employeeid left join svr_tableparent t on a.tableno=t.tableid left join svr_coustomerparent as d on d.acid=cus_id where transactionid=" + transactionid);
                rs.next();

                // srs first holds the section name and image. Both must be read before the
                // order-mode switch reuses srs for other lookups.
                srs = StaticData.SERVER_TableSelection_SELECTION("select sectionname,image from svr_sectionparent where sectionid=" + rs.getInt("sectionid"));
                srs.next();

                //Set the section icon
                if (UpdateSettings.POSCONKOT_settings_consolkotprintlogo.contentEquals("on")) {
                    // Home delivery orders (parceltype H) always use the fixed home delivery icon
                    // and other orders use the section's image; a missing file falls back to
                    // kot.png in the default icon folder.
                    String imgname = "";
                    if (rs.getString("parceltype").contentEquals("H")) {
                        imgname = "quickparcelhomedelivery.png";
                    } else {
                        imgname = srs.getString("image");
                    }

                    File imgFile = new File(StaticData.sectioniconpath + imgname);
                    if (!imgFile.exists()) {
                        imgFile = new File(StaticData.defaulticonpath + "kot.png");
                    }

                    BitImageWrapper imageWrapper = new BitImageWrapper();
                    imageWrapper.setJustification(EscPosConst.Justification.Center);
                    // The image is reduced to black and white by ordered dithering and centred
                    // before it is written as a bit image.
                    BufferedImage img = ImageIO.read(imgFile);
                    BitonalOrderedDither algorithm = new BitonalOrderedDither();
                    EscPosImage escposImage = new EscPosImage(new CoffeeImageImpl(img), algorithm);
                    escpos.write(imageWrapper, escposImage);
                }
                //Get Consol KOT Status
                String appendRsts = "";
                // Counts item rows with Rordsts=1. Any such row limits the ticket to those rows,
                // adds " (R)" to the title and dates it by running_order; a count of 0 prints the
                // Rordsts=0 rows and dates them by order_time.
                ResultSet rc = StaticData.SERVER_TableSelection_SELECTION("select count(invoicedetailsid) as count from ord_invoicechild where transactionid=" + transactionid + " and Rordsts=1");
                rc.next();
                if (rc.getInt("count") == 0) {
                    appendRsts = appendRsts + " and Rordsts=0 ";
                } else {
                    appendRsts = appendRsts + " and Rordsts=1 ";
                }
                // For KOTorDUP 1 with the setting All, both statuses print, overriding the filter
                // above; any other KOTorDUP keeps that filter.
                if (KOTorDUP == 1 && UpdateSettings.POSCONSOL_settings_dup_consol_printing_data.contentEquals("All")) {
                    appendRsts = " and (Rordsts=0 OR Rordsts=1) ";
                }
                String str = "";
                // str is reused later: it carries " (R)" onto the KOT line unless the order is on
                // bill hold. Example: a count of 3 with notificationsts Y gives "Consolidated KOT2
                // (R)" and "KOT : 1234 (R)".
                if (rc.getInt("count") != 0) {
                    str = " (R)";
                }
                if (KOTorDUP == 0) {
                    // The ticket number follows with no space, so slot 1 prints "Consolidated
                    // KOT1".
                    escpos.writeLF(new Style().setJustification(EscPosConst.Justification.Center).setFontName(Style.FontName.Font_A_Default).setFontSize(Style.FontSize._2, Style.FontSize._1), "Consolidated KOT" + consolkotnumber + str);
                } else {
                    escpos.writeLF(new Style().setJustification(EscPosConst.Justification.Center).setFontName(Style.FontName.Font_A_Default).setFontSize(Style.FontSize._2, Style.FontSize._1), "Dup Consolidated KOT" + consolkotnumber + str);
                }

                // Group 1 styles the token or table line; each numbered group below loads its own
                // setting just before it writes.
                getFontProperties(1);
                //Add Token Number If There Are one
                if (!rs.getString("tabletokenno").isEmpty()) {
                    // A non-empty token number takes priority over the table; when neither is
                    // present, no line is printed.
                    escpos.writeLF(new Style().setJustification(EscPosConst.Justification.Center).setBold(true).setFontName(font).setFontSize(fontwidth, fontheight), "Token No : " + rs.getString("tabletokenno"));
                } else if (rs.getString("tableno") != null) {
                    escpos.writeLF(new Style().setJustification(EscPosConst.Justification.Center).setBold(true).setFontName(font).setFontSize(fontwidth, fontheight), "Table : " + rs.getString("tableno"));
                }

                //Add Section Name or Catering Order
                getFontProperties(2);
                // catering_order 0 marks a normal order, which shows the section name; any other
                // value is the catering order number, which is printed on its own line under
                // "Catering".
                if (rs.getInt("catering_order") == 0) {
                    escpos.writeLF(new Style().setJustification(EscPosConst.Justification.Center).setBold(true).setFontName(font).setFontSize(fontwidth, fontheight), "Section : " + srs.getString(1));
                } else {
                    escpos.writeLF(new Style().setJustification(EscPosConst.Justification.Center).setBold(true).setFontName(font).setFontSize(fontwidth, fontheight), "Catering");
                    escpos.writeLF(new Style().setJustification(EscPosConst.Justification.Center).setBold(true).setFontName(font).setFontSize(fontwidth, fontheight), "Order No : " + rs.getString("catering_order"));

                }

                //Add Waiter Name
                if (!rs.getString("employeename").isEmpty()) {
                    // Group 3 is loaded only when a staff name is printed; the empty string comes
                    // from ifnull in the header query.
                    getFontProperties(3);
                    escpos.writeLF(new Style().setJustification(EscPosConst.Justification.Center).setFontName(font).setFontSize(fontwidth, fontheight), "Staff : " + rs.getString("employeename"));
                }

                getFontProperties(4);
                // Add Date & Time
                if (rc.getInt("count") != 0) {
                    // Every date on this ticket goes through DateAndTimeFormatChange with the
                    // arguments 2 and 3.
                    escpos.writeLF(new Style().setJustification(EscPosConst.Justification.Center).setFontName(font).setFontSize(fontwidth, fontheight), "Date & Time : " + StaticObjects.vimp_utility.DateAndTimeFormatChange(rs.getString("running_order"), 2, 3));
                } else {
                    escpos.writeLF(new Style().setJustification(EscPosConst.Justification.Center).setFontName(font).setFontSize(fontwidth, fontheight), "Date & Time : " + StaticObjects.vimp_utility.DateAndTimeFormatChange(rs.getString("order_time"), 2, 3));
                }

                //check if it is Delivery or Parcel Type
                String Homedeliverytype = "";
                getFontProperties(5);
                // H prints no mode line here and only sets the flag for the [ H ] marker near the
                // end; an unknown type prints nothing.
                switch (rs.getString("parceltype")) {
                    case "I":
                        escpos.writeLF(new Style().setJustification(EscPosConst.Justification.Center).setFontName(font).setFontSize(fontwidth, fontheight), "Order Mode : Dine In");
                        break;
                    case "D":
                        // deliveryboy 0 means no one is assigned; otherwise the employee name is
                        // looked up and shown in brackets.
                        if (rs.getInt("deliveryboy") == 0) {
                            escpos.writeLF(new Style().setJustification(EscPosConst.Justification.Center).setFontName(font).setFontSize(fontwidth, fontheight), "Order Mode : Delivery");
                        } else {
                            srs = StaticData.SERVER_TableSelection_SELECTION("select employeename from svr_employeeparent where employeeid=" + rs.getInt("deliveryboy"));
                            srs.next();
                            escpos.writeLF(new Style().setJustification(EscPosConst.Justification.Center).setFontName(font).setFontSize(fontwidth, fontheight), "Order Mode : Delivery" + " (" + srs.getString(1) + ")");
                        }
                        break;
                    case "T":
                        // The takeaway type id selects the charge row whose name is printed; with
                        // no matching row, getString throws and this copy fails.
                        srs = StaticData.SERVER_TableSelection_SELECTION("select takeaway_name from svr_takeawaycharges where id=" + rs.getInt("takeawaytype"));
                        srs.next();
                        escpos.writeLF(new Style().setJustification(EscPosConst.Justification.Center).setFontName(font).setFontSize(fontwidth, fontheight), "Order Mode : Takeaway" + " (" + srs.getString("takeaway_name") + ")");
                        break;
                    case "H":
                        Homedeliverytype = "H";
                        break;
                    default:
                        break;
                }

                //Dashed Line
                escpos.writeLF(new Style().setJustification(EscPosConst.Justification.Center), eposMethods.DashedLine(papersize));
                getFontProperties(6);
                // notificationsts N marks a held bill: " [Bill Hold]" replaces any " (R)" on the
                // KOT line, and a delivery time may follow.
                if (rs.getString("notificationsts").contentEquals("N")) {
                    str = " [Bill Hold]";
                }

                //Print KOT TOKEN
                escpos.writeLF(new Style().setJustification(EscPosConst.Justification.Center).setBold(true).setFontName(font).setFontSize(fontwidth, fontheight), "KOT : " + transactionid + str);
                if (rs.getString("notificationsts").contentEquals("N")) {
                    // The delivery time is shown only for held bills that have a dispatchtime.
                    if (rs.getString("dispatchtime") != null) {
                        getFontProperties(7);
                        escpos.writeLF(new Style().setFontName(font).setFontSize(fontwidth, fontheight), "Del Time : " + StaticObjects.vimp_utility.DateAndTimeFormatChange(rs.getString("dispatchtime"), 2, 3));

                    }
                }
                //Customer Details
                //Dashed Line
                escpos.writeLF(new Style().setJustification(EscPosConst.Justification.Center), eposMethods.DashedLine(papersize));
                // cus_id 0 means no customer. Otherwise name and phone always print, the address
                // prints only when non-empty, and a dashed line closes the block.
                if (rs.getInt("cus_id") != 0) {
                    getFontProperties(8);
                    escpos.writeLF(new Style().setFontName(font).setFontSize(fontwidth, fontheight), "Customer : " + rs.getString("customername"));
                    escpos.writeLF(new Style().setFontName(font).setFontSize(fontwidth, fontheight), "Phone : " + rs.getString("phone"));
                    if (rs.getString("address") != null && !rs.getString("address").isEmpty()) {
                        escpos.writeLF(new Style().setFontName(font).setFontSize(fontwidth, fontheight), "Address : " + rs.getString("address"));
                    }
                    //Dashed Line
                    escpos.writeLF(new Style().setJustification(EscPosConst.Justification.Center), eposMethods.DashedLine(papersize));
                }

                //PRINT ORDER ITEMS
                //Print Items With Quantity
                //Headers
                getFontProperties(9);
                escpos.writeLF(new Style().setBold(true).setFontName(font).setFontSize(fontwidth, fontheight), "QTY ITEM NAME");
                //Dashed Line
                escpos.writeLF(new Style().setJustification(EscPosConst.Justification.Center), eposMethods.DashedLine(papersize));
                //Loop The Data
                int c = 0;
                // Item rows come in entry order, filtered by appendRsts. The inner join drops any
                // child whose barcode has no matching item, so such rows neither print nor count.
                ResultSet rst = StaticData.SERVER_TableSelection_SELECTION("select parcelsts,itemname,b.quantity as qty,messageid,ifnull(custommessage,'') as custommessage from svr_itemparent a inner join ord_invoicechild b on b.barcode=a.basebarcode where transactionid=" + transactionid + appendRsts + " order by invoicedetailsid asc");

                while (rst.next()) {
                    // Whole quantities print without decimals: 2.0 becomes "2", while 1.5 stays
                    // "1.5".
                    double qnty = rst.getDouble("qty");
                    int qty = (int) qnty;
                    String qstring = "";
                    if (qnty == qty) {
                        qstring = String.valueOf(qty);
                    } else {
                        qstring = String.valueOf(qnty);
                    }

                    // parcelsts 1 puts a PARCEL banner above that single item.
                    if (rst.getInt("parcelsts") == 1) {
                        escpos.writeLF(new Style().setBold(true), "  ========  PARCEL  ==========  ");
                    }

                    getFontProperties(10);
                    // write followed by feed(1) ends the line; the quantity goes through
                    // MultiDataSingleLine with 4 and 'L', and the item name is appended after it.
                    escpos.write(new Style().setBold(true).setFontName(font).setFontSize(fontwidth, fontheight), eposMethods.MultiDataSingleLine(qstring + " ", 4, 'L') + rst.getString("itemname"));
                    escpos.feed(1);

                    // The note joins the free-text message and the stored message with a space and
                    // prints in lower case. Example: custom "no onion" and stored "Extra Spicy"
                    // print "  --> no onion extra spicy".
                    String msg = "";
                    if (!rst.getString("custommessage").isEmpty()) {
                        msg = rst.getString("custommessage");
                    }
                    // messageid 0 means no stored message, and an id with no matching row is
                    // skipped.
                    if (rst.getInt("messageid") != 0) {
                        ResultSet rt = StaticData.SERVER_TableSelection_SELECTION("select message from svr_message where messageid=" + rst.getInt("messageid"));
                        if (rt.next()) {
                            msg = msg + " " + rt.getString("message");
                        }
                    }
                    // trim stops a note that holds only the joining space from printing.
                    if (!msg.trim().isEmpty()) {
                        getFontProperties(11);
                        escpos.writeLF(new Style().setFontName(font).setFontSize(fontwidth, fontheight), "  --> " + msg.toLowerCase());

                    }
                    // Each setting reads A to turn on its own separator: a blank line, a dashed
                    // line, or both, after every item.
                    if (UpdateSettings.POSCONSOLKOT_ITEM_SEPARATION_SPACE.contentEquals("A")) {
                        escpos.feed(1);
                    }
                    if (UpdateSettings.POSCONSOLKOT_ITEM_SEPARATION.contentEquals("A")) {
                        //Dashed Line
                        escpos.writeLF(new Style().setJustification(EscPosConst.Justification.Center), eposMethods.DashedLine(papersize));
                    }

                    // c counts printed rows, not quantities: three rows of quantity 2 give "Total
                    // Items : 3".
                    c++;

                }

                //Dashed Line
                escpos.writeLF(new Style().setJustification(EscPosConst.Justification.Center), eposMethods.DashedLine(papersize));

                // Group 9 is reloaded because groups 10 and 11 changed the shared font fields
                // inside the loop.
                getFontProperties(9);
                escpos.writeLF(new Style().setBold(true).setFontName(font).setFontSize(fontwidth, fontheight), "Total Items : " + c);

                //Dashed Line
                escpos.writeLF(new Style().setJustification(EscPosConst.Justification.Center), eposMethods.DoubleDashedLine(papersize));

                // Remarks print only when comments is neither null nor empty.
                if (rs.getString("comments") != null) {
                    if (!rs.getString("comments").isEmpty()) {
                        //Remarks
                        getFontProperties(12);
                        escpos.feed(1);
                        escpos.writeLF(new Style().setFontName(font).setFontSize(fontwidth, fontheight), "Remarks : " + rs.getString("comments"));
                    }
                }

                try {
                    // The waiting time shows only when w_time is set and differs from order_time
                    // as text. Example: a w_time with the time part 18:05:00 prints "W Time :06:05
                    // PM". A parse failure is swallowed and the block is skipped, so the ticket
                    // still prints.
                    if (rs.getString("w_time") != null && !rs.getString("w_time").contentEquals(rs.getString("order_time"))) {
                        getFontProperties(13);
                        String originalString = rs.getString("w_time");
                        Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(originalString);

                        String d = new SimpleDateFormat("hh:mm a").format(date);
                        escpos.writeLF(new Style().setJustification(EscPosConst.Justification.Center), "----------------");
                        escpos.writeLF(new Style().setJustification(EscPosConst.Justification.Center).setBold(true).setFontName(font).setFontSize(fontwidth, fontheight), "W Time :" + d);
                        escpos.writeLF(new Style().setJustification(EscPosConst.Justification.Center), "----------------");
                    }
                } catch (Exception e) {

                }

                //Home delivery marker
                if (Homedeliverytype.contentEquals("H")) {
                    // Group 14 styles the home delivery marker, whose flag was set by the
                    // parceltype switch.
                    getFontProperties(14);
                    escpos.writeLF(new Style().setJustification(EscPosConst.Justification.Center), "----------------");
                    escpos.writeLF(new Style().setJustification(EscPosConst.Justification.Center).setBold(true).setFontName(font).setFontSize(fontwidth, fontheight), "[ H ]");
                    escpos.writeLF(new Style().setJustification(EscPosConst.Justification.Center), "----------------");
                }
                //instruction text from settings
                try {

                    // Optional footer text from settings; a missing row, empty data or a failed
                    // query leaves it out without failing the copy.
                    ResultSet r1 = StaticData.SERVER_TableSelection_SELECTION("select data from svr_settings where name='conkot_instruction_text'");
                    if (r1.next()) {
                        if (!r1.getString("data").isEmpty()) {
                            getFontProperties(15);
                            escpos.writeLF(new Style().setJustification(EscPosConst.Justification.Center).setBold(true).setFontName(font).setFontSize(fontwidth, fontheight), r1.getString("data"));
                        }
                    }
                } catch (Exception e) {
                }

                //End Of Printing
                // Feed paper for a few lines
                escpos.feed(4);

                // Partial paper cut
                escpos.cut(EscPos.CutMode.PART);

                // The beep bytes are sent after the cut only when the setting reads on; a failure
                // here is logged and the copy is still closed.
                try {
                    if (UpdateSettings.POSCONKOT_kotbill_beepsound.contentEquals("on")) {
                        //beep sound
                        byte[] beep = {0x1B, 0x42, 0x02, 0x01};
                        escpos.write(beep, 0, beep.length);
                    }
                } catch (Exception ex) {
                    Logger.getLogger(ConskotPosPrint.class.getName()).log(Level.SEVERE, null, ex);
                }

                // Closing after each copy means each copy uses its own connection or print job.
                escpos.close();
            }
        } catch (Exception ex) {
            // The entry uses the keys handle reads from ERROR_JSON, so the client can post it back
            // as is.
            JSONObject obj = new JSONObject();
            try {
                obj.put("printertype", printertype);
                obj.put("PrinterName", printername);
                obj.put("portno", portno);
                obj.put("papersize", papersize);
                obj.put("noofcopy", 1);
                obj.put("transactionid", transactionid);
                obj.put("consolkotnumber", consolkotnumber);
                ErrorPrinters.put(obj);
            } catch (JSONException e) {

            }

            Logger.getLogger(ConskotPosPrint.class.getName()).log(Level.SEVERE, null, ex);
            // ClosePrinter receives escpos as it stood when the failure happened, which may be
            // null.
            StaticData.ClosePrinter(escpos);

        }

    }

    /**
     * Loads the font settings for group i from the row named consolkot_s<i>font into the shared
     * font fields. It resets them to Font A at 1x1 first, so a missing row or a failed query
     * leaves those defaults.
     */
    private void getFontProperties(int i) {
        font = Style.FontName.Font_A_Default;
        fontwidth = Style.FontSize._1;
        fontheight = Style.FontSize._1;

        try {
            // This lookup uses the client selection call, while the order data above comes through
            // the server selection call.
            ResultSet rsst = StaticData.CLIENT_TableSelection_SELECTION("select sts,data from svr_settings where name='consolkot_s" + i + "font'");
            if (rsst.next()) {
                // sts A picks Font A, B picks Font B, and any other value picks Font C.
                switch (rsst.getString("sts")) {
                    case "A":
                        font = Style.FontName.Font_A_Default;
                        break;
                    case "B":
                        font = Style.FontName.Font_B;
                        break;
                    default:
                        font = Style.FontName.Font_C;
                        break;
                }
                // data holds width and height joined by '#'. Example: "2#1" gives width 2 and
                // height 1; "3" alone sets width 3, then list[1] throws, the message is printed
                // and height stays 1.
                String[] list = rsst.getString("data").split("#");
                try {
                    // The texts 1 to 7 map to the same size; anything else, including "0" or
                    // blank, gives size 8.
                    switch (list[0]) {
                        case "1":
                            fontwidth = Style.FontSize._1;
                            break;
                        case "2":
                            fontwidth = Style.FontSize._2;
                            break;
                        case "3":
                            fontwidth = Style.FontSize._3;
                            break;
                        case "4":
                            fontwidth = Style.FontSize._4;
                            break;
                        case "5":
                            fontwidth = Style.FontSize._5;
                            break;
                        case "6":
                            fontwidth = Style.FontSize._6;
                            break;
                        case "7":
                            fontwidth = Style.FontSize._7;
                            break;
                        default:
                            fontwidth = Style.FontSize._8;
                            break;
                    }

                    // Height follows the same mapping as width: 1 to 7 as written, any other text
                    // size 8.
                    switch (list[1]) {
                        case "1":
                            fontheight = Style.FontSize._1;
                            break;
                        case "2":
                            fontheight = Style.FontSize._2;
                            break;
                        case "3":
                            fontheight = Style.FontSize._3;
                            break;
                        case "4":
                            fontheight = Style.FontSize._4;
                            break;
                        case "5":
                            fontheight = Style.FontSize._5;
                            break;
                        case "6":
                            fontheight = Style.FontSize._6;
                            break;
                        case "7":
                            fontheight = Style.FontSize._7;
                            break;
                        default:
                            fontheight = Style.FontSize._8;
                            break;
                    }

                } catch (Exception ex) {
                    System.out.println(ex.getMessage());
                }
            }
        } catch (SQLException ex) {
            System.out.println(ex.getMessage());
        }

    }
}

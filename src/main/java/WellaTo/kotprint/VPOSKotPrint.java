/*
 * Serves an HTTP request that prints a separate kitchen order ticket for one invoice on each
 * kitchen's own printer. Once the password in the JSON body matches, the invoice's distinct
 * kitchen ids are queried in ascending order, and each kitchen's printer settings are read from
 * svr_kitchenparent. A kitchen whose printer is blank or "Off" is skipped, one whose printer
 * cannot be opened is recorded, and each remaining kitchen gets a ticket listing only its own
 * items. The reply is 200 with a JSON object of the recorded kitchens, 401 for a wrong password,
 * or 400 if an exception stops the run.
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
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.print.PrintService;

import org.json.JSONObject;

import renviro.StaticData;

public class VPOSKotPrint implements HttpHandler {

    @Override
    public void handle(HttpExchange he) throws IOException {

        // Collects one description per kitchen whose printer could not be opened, and it becomes
        // the body of the success response.
        ArrayList<String> ErrorPrinters = new ArrayList<>();
        // Declared outside the loop so the outer catch can close the printer in use when an
        // exception interrupts a ticket.
        EscPos escpos = null;
        try {
            String data = "";
            InputStreamReader isr = new InputStreamReader(he.getRequestBody(), "utf-8");
            BufferedReader br = new BufferedReader(isr);
            String strCurrentLine;

            while ((strCurrentLine = br.readLine()) != null) {
                data += strCurrentLine;
            }

            JSONObject obj = new JSONObject(data);

            String LOGIN_PASS = obj.getString("LOGIN_PASS");

            if (LOGIN_PASS.contentEquals(StaticData.printServerLoginPass)) {

                int transactionid = obj.getInt("TRANSACTIONID");

                // Grouping by kitchenid returns each kitchen once, so a kitchen with several items
                // still gets a single ticket.
                ResultSet rss = StaticData.SERVER_TableSelection_SELECTION("select kitchenid from svr_invoicechild inner join svr_itemparent on itemcode=basebarcode where invoiceid=" + transactionid + " group by kitchenid order by kitchenid");

                while (rss.next()) {

                    boolean networkPrinterStatus = false;

                    // A kitchen id with no settings row makes the column reads throw, which ends
                    // the whole request with 400 and skips any later kitchens.
                    ResultSet rsp = StaticData.SERVER_TableSelection_SELECTION("select kitchenname,printer,k_mode,portno,printersize from svr_kitchenparent where kitchenid=" + rss.getInt("kitchenid"));
                    rsp.next();

                    // Blank and "Off" printers are skipped silently and never appear in
                    // ErrorPrinters. A null printer value throws and ends the request with 400.
                    if (!rsp.getString("printer").isEmpty()) {

                        if (!rsp.getString("printer").contentEquals("Off")) {

                            // Reset for each kitchen so that a failed open leaves null rather than
                            // the previous kitchen's printer, which is already closed.
                            escpos = null;

                            try {
                                // k_mode "D" treats the printer column as a local print-service
                                // name. Any other mode treats it as a host opened over TCP on
                                // portno, and only if StaticData.PrinterOnlineOrNot reports it
                                // reachable.
                                if (rsp.getString("k_mode").contentEquals("D")) {
                                    PrintService printService = PrinterOutputStream.getPrintServiceByName(rsp.getString("printer"));
                                    PrinterOutputStream printerOutputStream = new PrinterOutputStream(printService);
                                    escpos = new EscPos(printerOutputStream);
                                    networkPrinterStatus = true;
                                } else if (StaticData.PrinterOnlineOrNot(rsp.getString("printer"), rsp.getInt("portno"))) {
                                    TcpIpOutputStream tcp = new TcpIpOutputStream(rsp.getString("printer"), rsp.getInt("portno"));
                                    escpos = new EscPos(tcp);
                                    networkPrinterStatus = true;
                                }
                            } catch (Exception ex) {
                                // An open failure is only printed. It leaves networkPrinterStatus
                                // false, so the kitchen is recorded in ErrorPrinters instead of
                                // stopping the other kitchens.
                                System.out.println(ex.getMessage());
                            }
                            if (networkPrinterStatus) {

                                boolean mysqlsts = false;
                                try {
                                    // isValid takes its timeout in seconds. A SQLException is
                                    // ignored and leaves mysqlsts false, which starts the
                                    // reconnect loop.
                                    mysqlsts = StaticObjects.Server_conn.isValid(2000);
                                } catch (SQLException ex) {

                                }

                                // keep reconnecting until the database connection is usable again
                                if (!mysqlsts) {

                                    // Retries StaticData.GetDbinfo every second with no limit
                                    // while this kitchen's printer is held open. An SQLException
                                    // from isValid or an interrupted sleep escapes to the outer
                                    // catch.
                                    while (true) {

                                        try {
                                            StaticData.GetDbinfo();
                                        } catch (Exception e) {
                                        }

                                        if (StaticObjects.Server_conn.isValid(3000)) {
                                            break;
                                        }
                                        Thread.sleep(1000);
                                    }
                                }

                                int PAGE_FULLWIDTH_FONT_A = 0;

                                // printersize 0 selects 49 columns and any other value selects 41.
                                if (rsp.getInt("printersize") == 0) {
                                    PAGE_FULLWIDTH_FONT_A = 49;
                                } else {
                                    PAGE_FULLWIDTH_FONT_A = 41;
                                }

                                EposPrintingInterface eposMethods = new EposPrintingInterface();

                                BitImageWrapper imageWrapper = new BitImageWrapper();
                                imageWrapper.setJustification(EscPosConst.Justification.Center);

                                BufferedImage img = ImageIO.read(new File(StaticData.defaulticonpath + "kot.png"));

                                BitonalOrderedDither algorithm = new BitonalOrderedDither();

                                EscPosImage escposImage = new EscPosImage(new CoffeeImageImpl(img), algorithm);
                                escpos.write(imageWrapper, escposImage);

                                // The same invoice header is read again for every kitchen. With no
                                // matching invoice or employee row, the reads below throw and the
                                // request ends with 400.
                                ResultSet rs = StaticData.SERVER_TableSelection_SELECTION("select billno,ifnull(employeename,'') as employeename,date(billingtime) as date, time(billingtime) as time from svr_invoiceparent a inner join svr_employeeparent on empid=employeeid where invoiceid=" + transactionid);
                                rs.next();

                                // The title carries no copy number, for example "KOT 15".
                                escpos.write(new Style()
                                        .setJustification(EscPosConst.Justification.Center)
                                        .setColorMode(Style.ColorMode.WhiteOnBlack)
                                        .setBold(true)
                                        .setFontName(Style.FontName.Font_B)
                                        .setFontSize(Style.FontSize._2, Style.FontSize._2),
                                        "KOT " + rs.getInt("billno"));

                                escpos.feed(1);

                                // Each half is PAGE_FULLWIDTH_FONT_A / 2 columns, 24 or 20. The
                                // date, padded on the right, and the time, padded on the left,
                                // share one line.
                                escpos.write(eposMethods.MultiDataSingleLine("Date : " + StaticObjects.vimp_utility.DateAndTimeFormatChange(rs.getString("date"), 2, 0), PAGE_FULLWIDTH_FONT_A / 2, 'R'));
                                escpos.write(eposMethods.MultiDataSingleLine("Time : " + StaticObjects.vimp_utility.DateAndTimeFormatChange(rs.getString("time"), 0, 3), PAGE_FULLWIDTH_FONT_A / 2, 'L'));
                                escpos.feed(1);
                                escpos.writeLF(new Style().setJustification(EscPosConst.Justification.Right), "Served By : " + rs.getString("employeename"));
                                escpos.feed(1);
                                // The longer rule appears only when printersize is 80, and size 0
                                // gets the shorter one.
                                escpos.write(new Style().setJustification(EscPosConst.Justification.Center),
                                        eposMethods.DashedLine(rsp.getInt("printersize")));
                                escpos.feed(1);

                                // Descriptions get the width minus 7 (42 or 34 columns) and
                                // quantities get 10, which makes rows of 52 or 44 columns.
                                int DESCRIPTION_MAX_LEN = PAGE_FULLWIDTH_FONT_A - 7;
                                int QTY_MAX_LEN = 10;

                                if (rsp.getInt("printersize") == 0) {
                                    escpos.writeLF(new Style().setBold(true), "Item                                      Qty");
                                } else {
                                    escpos.writeLF(new Style().setBold(true), "Item                                 Qty");
                                }

                                escpos.write(new Style().setJustification(EscPosConst.Justification.Center),
                                        eposMethods.DashedLine(rsp.getInt("printersize")));
                                escpos.feed(1);

                                // Filtering by kitchenid as well as invoiceid limits this ticket
                                // to the current kitchen's items.
                                ResultSet rst = StaticData.SERVER_TableSelection_SELECTION("select itemname,itemquantity from svr_itemparent a inner join svr_invoicechild b on itemcode = basebarcode where kitchenid =" + rss.getInt("kitchenid") + " and invoiceid=" + transactionid);

                                int count = 0;
                                while (rst.next()) {
                                    escpos.write(new Style()
                                            .setFontName(Style.FontName.Font_A_Default),
                                            eposMethods.MultiDataSingleLine(rst.getString("itemname"), DESCRIPTION_MAX_LEN, 'R'));

                                    // The quantity prints as Java double text, so 1 appears as
                                    // "1.0".
                                    escpos.write(new Style()
                                            .setFontName(Style.FontName.Font_A_Default),
                                            eposMethods.MultiDataSingleLine(String.valueOf(rst.getDouble("itemquantity")), QTY_MAX_LEN, 'R'));
                                    escpos.feed(1);
                                    // Counts item rows, not units of quantity.
                                    count++;
                                }

                                escpos.write(new Style().setJustification(EscPosConst.Justification.Center),
                                        eposMethods.DashedLine(rsp.getInt("printersize")));
                                escpos.feed(1);
                                escpos.write(new Style()
                                        .setFontName(Style.FontName.Font_B)
                                        .setJustification(EscPosConst.Justification.Left_Default), "Total Items : " + count);
                                // Closing after the cut releases this kitchen's printer before the
                                // next kitchen's printer is opened.
                                escpos.feed(5);
                                escpos.cut(EscPos.CutMode.PART);
                                escpos.close();

                            } else {
                                // Each entry reads "KitchenName: " followed by the kitchen name,
                                // then " PrinterName: " followed by the printer column value.
                                ErrorPrinters.add("KitchenName: " + rsp.getString("kitchenname") + " PrinterName: " + rsp.getString("printer"));
                            }

                        }
                    }
                }

                JSONObject obj_res = new JSONObject();

                // Keys are the list positions as strings, "0", "1" and so on. With no failures the
                // body is the empty object "{}".
                for (int i = 0; i < ErrorPrinters.size(); i++) {
                    obj_res.put("" + i, ErrorPrinters.get(i));
                }
                // The reply is 200 even when some kitchens failed, so callers must check the body
                // to learn which printers were missed.
                StaticData.ServerResponce(200, obj_res.toString(), he);

            } else {
                StaticData.ServerResponce(401, "invalid Credential", he);
            }

        } catch (Exception ex) {

            // Tickets already printed for earlier kitchens stay printed. Only the printer open at
            // the moment of failure is closed, and the reply is 400 with an empty message.
            System.out.println(ex.getMessage());
            StaticData.ClosePrinter(escpos);

            StaticData.ServerResponce(400, "", he);
        }
    }

}

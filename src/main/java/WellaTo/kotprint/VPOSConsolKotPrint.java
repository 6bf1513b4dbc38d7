/*
 * Serves an HTTP request that prints one consolidated kitchen order ticket listing every item of
 * an invoice, on a printer named in the request. The JSON body carries a password, the printer
 * connection, the paper size, the invoice id and a copy number. Once the password matches, either
 * a USB print service or a reachable TCP printer is opened. The shared database connection is then
 * waited on until it is valid, and the invoice header and item rows are queried and written as
 * ESC/POS commands. Replies go through StaticData.ServerResponce: 200 on success, 401 for a wrong
 * password, and 400 for an offline printer or any exception.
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
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.print.PrintService;

import org.json.JSONObject;

import renviro.StaticData;

public class VPOSConsolKotPrint implements HttpHandler {

    @Override
    public void handle(HttpExchange he) throws IOException {

        // Set only once a printer stream is open, and it gates every printing step below.
        boolean networkPrinterStatus = false;
        // Declared outside the try so the catch can pass whatever printer was opened to
        // StaticData.ClosePrinter. It is still null when the failure happens before a stream is
        // opened.
        EscPos escpos = null;

        try {
            String data = "";
            InputStreamReader isr = new InputStreamReader(he.getRequestBody(), "utf-8");
            BufferedReader br = new BufferedReader(isr);
            String strCurrentLine;

            // Lines are joined without their line breaks, which JSON parsing tolerates because
            // whitespace between tokens is optional.
            while ((strCurrentLine = br.readLine()) != null) {
                data += strCurrentLine;
            }
            
            JSONObject obj = new JSONObject(data);

            // getString and getInt throw JSONException when a key is missing or has the wrong
            // type, and the outer catch answers that with 400.
            String LOGIN_PASS = obj.getString("LOGIN_PASS");

            if (LOGIN_PASS.contentEquals(StaticData.printServerLoginPass)) {

                String printermode = obj.getString("PRINTER_TYPE");
                String printer = obj.getString("PRINTER_IP");
                int portno = obj.getInt("PRINTER_PORTNO");
                // PAPER_SIZE 0 selects the 49-column layout below, and any other value selects 41
                // columns.
                int printersize = obj.getInt("PAPER_SIZE");
                int transactionid = obj.getInt("TRANSACTIONID");
                int PRINT_COPY_NO = obj.getInt("PRINT_COPY_NO");

                if (printermode != null) {

                    // For "USB", PRINTER_IP is used as a print-service name rather than an
                    // address. Any other mode is treated as a network printer and opened only if
                    // StaticData.PrinterOnlineOrNot reports it reachable.
                    if (printermode.contentEquals("USB")) {
                        PrintService printService = PrinterOutputStream.getPrintServiceByName(printer);
                        PrinterOutputStream printerOutputStream = new PrinterOutputStream(printService);
                        escpos = new EscPos(printerOutputStream);
                        // Errors the stream reports outside the writing calls become a 400
                        // response on this exchange, and they are logged if sending that response
                        // fails.
                        printerOutputStream.setUncaughtException((t, e) -> {
                            try {
                                StaticData.ServerResponce(400, e.getMessage(), he);
                            } catch (IOException ex) {
                                Logger.getLogger(VPOSConsolKotPrint.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        });

                        networkPrinterStatus = true;

                    } else if (StaticData.PrinterOnlineOrNot(printer, portno)) {

                        TcpIpOutputStream tcp = new TcpIpOutputStream(printer, portno);
                        tcp.setUncaughtException((t, e) -> {
                            try {
                                StaticData.ServerResponce(400, e.getMessage(), he);
                            } catch (IOException ex) {
                                Logger.getLogger(VPOSConsolKotPrint.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        });
                        escpos = new EscPos(tcp);
                        networkPrinterStatus = true;

                    }

                    if (networkPrinterStatus) {

                        boolean mysqlsts = false;
                        try {
                            // isValid takes its timeout in seconds. A SQLException here is only
                            // logged and leaves mysqlsts false, which sends the code into the
                            // reconnect loop.
                            mysqlsts = StaticObjects.Server_conn.isValid(2000);
                        } catch (SQLException ex) {
                            Logger.getLogger(VPOSConsolKotPrint.class.getName()).log(Level.SEVERE, null, ex);
                        }

                        // keep reconnecting until the database connection is usable again
                        if (!mysqlsts) {

                            // Failures of StaticData.GetDbinfo are swallowed and retried every
                            // second with no upper bound, while the printer stream stays open. An
                            // SQLException from isValid or an interrupted sleep leaves the loop
                            // through the outer catch.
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

                        if (printersize == 0) {
                            PAGE_FULLWIDTH_FONT_A = 49;
                        } else {
                            PAGE_FULLWIDTH_FONT_A = 41;
                        }

                        EposPrintingInterface eposMethods = new EposPrintingInterface();

                        BitImageWrapper imageWrapper = new BitImageWrapper();
                        imageWrapper.setJustification(EscPosConst.Justification.Center);

                        // The kot.png header image under StaticData.defaulticonpath is dithered to
                        // black and white and printed centred. A missing or unreadable file makes
                        // the outer catch answer 400.
                        BufferedImage img = ImageIO.read(new File(StaticData.defaulticonpath + "kot.png"));

                        BitonalOrderedDither algorithm = new BitonalOrderedDither();

                        EscPosImage escposImage = new EscPosImage(new CoffeeImageImpl(img), algorithm);

                        escpos.write(imageWrapper, escposImage);

                        // The inner join on the employee table means an invoice with no matching
                        // employee returns no row. In that case the column reads below throw
                        // SQLException and the request ends with 400.
                        ResultSet rs = StaticData.SERVER_TableSelection_SELECTION("select billno,ifnull(employeename,'') as employeename,date(billingtime) as date,time(billingtime) as time from svr_invoiceparent a inner join svr_employeeparent on empid=employeeid where invoiceid=" + transactionid);
                        rs.next();

                        // Copy 0 prints the plain title, such as "CONSOL KOT 15", while copy 2
                        // prints "CONSOL KOT 15(2)".
                        if (PRINT_COPY_NO == 0) {
                            escpos.write(new Style()
                                    .setJustification(EscPosConst.Justification.Center)
                                    .setColorMode(Style.ColorMode.WhiteOnBlack)
                                    .setBold(true)
                                    .setFontName(Style.FontName.Font_B)
                                    .setFontSize(Style.FontSize._2, Style.FontSize._2),
                                    "CONSOL KOT " + rs.getInt("billno"));
                        } else {
                            escpos.write(new Style()
                                    .setJustification(EscPosConst.Justification.Center)
                                    .setColorMode(Style.ColorMode.WhiteOnBlack)
                                    .setBold(true)
                                    .setFontName(Style.FontName.Font_B)
                                    .setFontSize(Style.FontSize._2, Style.FontSize._2),
                                    "CONSOL KOT " + rs.getInt("billno") + "(" + PRINT_COPY_NO + ")");
                        }

                        escpos.feed(1);

                        // Date and time each take half the width: 49 / 2 = 24 columns on paper
                        // size 0, and 41 / 2 = 20 otherwise. The date is padded on the right and
                        // the time on the left, so the time sits against the right end of the
                        // shared line.
                        escpos.write(eposMethods.MultiDataSingleLine("Date : " + StaticObjects.vimp_utility.DateAndTimeFormatChange(rs.getString("date"), 2, 0), PAGE_FULLWIDTH_FONT_A / 2, 'R'));
                        escpos.write(eposMethods.MultiDataSingleLine("Time : " + StaticObjects.vimp_utility.DateAndTimeFormatChange(rs.getString("time"), 0, 3), PAGE_FULLWIDTH_FONT_A / 2, 'L'));
                        escpos.feed(1);
                        escpos.writeLF(new Style().setJustification(EscPosConst.Justification.Right), "Served By : " + rs.getString("employeename"));
                        escpos.feed(1);
                        // Because printersize is passed on, the longer rule appears only for
                        // PAPER_SIZE 80, and size 0 gets the shorter one.
                        escpos.write(new Style().setJustification(EscPosConst.Justification.Center),
                                eposMethods.DashedLine(printersize));
                        escpos.feed(1);

                        // Item names get the width minus 20 (29 or 21 columns) and the quantity
                        // gets 20, so each row is exactly 49 or 41 columns.
                        int DESCRIPTION_MAX_LEN = PAGE_FULLWIDTH_FONT_A - 20;
                        int QTY_MAX_LEN = 20;

                        if (printersize == 0) {
                            escpos.writeLF(new Style().setBold(true), "Item                         Qty");
                        } else {
                            escpos.writeLF(new Style().setBold(true), "Item                 Qty");
                        }

                        escpos.write(new Style().setJustification(EscPosConst.Justification.Center),
                                eposMethods.DashedLine(printersize));
                        escpos.feed(1);

                        // There is no ORDER BY, so rows print in whatever order the database
                        // returns them. Every item of the invoice is listed, whatever its kitchen.
                        ResultSet rst = StaticData.SERVER_TableSelection_SELECTION("select itemname,itemquantity from svr_itemparent a inner join svr_invoicechild b on itemcode=basebarcode where invoiceid=" + transactionid);

                        int count = 0;
                        while (rst.next()) {
                            escpos.write(new Style()
                                    .setFontName(Style.FontName.Font_A_Default),
                                    eposMethods.MultiDataSingleLine(rst.getString("itemname"), DESCRIPTION_MAX_LEN, 'R'));

                            // The quantity is printed as Java's double text, so 2 prints as "2.0",
                            // left-aligned in its 20-column field.
                            escpos.write(new Style()
                                    .setFontName(Style.FontName.Font_A_Default),
                                    eposMethods.MultiDataSingleLine(String.valueOf(rst.getDouble("itemquantity")), QTY_MAX_LEN, 'R'));
                            escpos.feed(1);
                            // count tallies printed rows, not summed quantities: two lines of
                            // quantity 3 give "Total Items : 2".
                            count++;

                        }

                        escpos.write(new Style().setJustification(EscPosConst.Justification.Center),
                                eposMethods.DashedLine(printersize));
                        escpos.feed(1);
                        escpos.write(new Style()
                                .setFontName(Style.FontName.Font_B)
                                .setJustification(EscPosConst.Justification.Left_Default), "Total Items : " + count);

                        // The feed leaves paper above the partial cut, and close releases the
                        // printer stream before the response is sent.
                        escpos.feed(5);
                        escpos.cut(EscPos.CutMode.PART);
                        escpos.close();

                        StaticData.ServerResponce(200, "success", he);

                    } else {
                        StaticData.ServerResponce(400, "Printer is Offline", he);

                    }
                } else {
                    StaticData.ServerResponce(400, "invalid Payload", he);
                }
            } else {
                StaticData.ServerResponce(401, "invalid Credential", he);
            }

        } catch (Exception ex) {

            // Every failure gets a 400 with an empty message, so only the exception text on
            // standard output shows the cause.
            System.out.println(ex.getMessage());
            StaticData.ClosePrinter(escpos);

            StaticData.ServerResponce(400, "", he);
        }

    }

}

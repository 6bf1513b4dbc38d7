/*
 * Prints point-of-sale due bills on ESC/POS receipt printers, one ticket per requested copy, from
 * either an open order or a saved invoice. printduebill reads the beep, UPI QR, description-wrap,
 * GST-grouping and section-list settings and the newest shop row into fields and local header
 * strings. It then hands off to printfromORDTABLE when FLAG_INV_TRANSACTION is 0 and to
 * printfromINVtable otherwise. Each of those resets qr_section and bottom_title_section for the
 * bill's section, gathers customer data and parallel item lists, and calls EPosPrint_DueBill once
 * per copy. EPosPrint_DueBill writes the ticket, calling getFontProperties before styled lines and
 * GST_Calculation for each item's taxes. Because settings, section flags and the chosen font live
 * in instance fields, one instance should print one bill at a time.
 */
package WellaTo.Posduebillprint;

import Controller.Package_Printing.EposPrintingInterface;

import Utility.StaticObjects;

import com.github.anastaciocintra.escpos.EscPos;
import com.github.anastaciocintra.escpos.EscPosConst.Justification;
import com.github.anastaciocintra.escpos.Style;
import com.github.anastaciocintra.escpos.barcode.QRCode;
import com.github.anastaciocintra.escpos.barcode.QRCode.QRModel;
import com.github.anastaciocintra.escpos.image.BitImageWrapper;
import com.github.anastaciocintra.escpos.image.BitonalOrderedDither;
import com.github.anastaciocintra.escpos.image.CoffeeImageImpl;
import com.github.anastaciocintra.escpos.image.EscPosImage;
import com.github.anastaciocintra.output.PrinterOutputStream;
import com.github.anastaciocintra.output.TcpIpOutputStream;

import java.awt.image.BufferedImage;
import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.print.PrintService;

import org.json.JSONObject;

import renviro.StaticData;
import renviro.UpdateSettings;

/**
 * Settings fields start at the defaults shown and are overwritten only when their query returns a
 * row. On a reused instance, a setting missing from the database therefore keeps the value read by
 * an earlier call, not the default.
 */
public class PosDuebillPrintFormat2 {

      
    /**
     * Shop details from the newest active shop row. They stay null until printduebill finds such a
     * row, and only the ones named in pos_printheader are copied into the header strings that get
     * printed.
     */
    String shopname1,shopaddress1,shopmobile1,shopemail1,shoptinno1,shopimage1,shopfssai1;
    /**
     * Set by getFontProperties and read by the next styled writeLF; a line written without calling
     * getFontProperties first prints with whatever font the previous call left.
     */
    private Style.FontName font;
    /**
     * Width and height multipliers from the same settings row, each one of Style.FontSize._1 to
     * _8, reset to _1 at the start of every getFontProperties call.
     */
    private Style.FontSize fontwidth,fontheight;
    /**
     * Only the exact text "on" makes EPosPrint_DueBill send the beep bytes after the cut.
     */
    private String duebill_beepsound ="off";
    /**
     * Any value other than "off" is parsed as the '#'-separated UPI setting, but a QR code prints
     * only when qr_section is also nonzero for the current bill.
     */
    private String settings_duebill_qr_code = "off";
    /**
     * When "A", item names longer than the description column get a continuation line; any other
     * value leaves long names to MultiDataSingleLine alone.
     */
    private String settings_duebill_decription_next_line = "A";
    /**
     * Set to the first space-separated word of the first active act_taxparent name; for example, a
     * taxname of "GST 5%" gives "GST".
     */
    private String main_taxname="GST";
    /**
     * When "A", items are grouped by GST rate, with a heading per group and a subtotal block
     * between groups; any other value leaves gstper at -1, so no group output is printed.
     */
    private String settings_pos_print2_gst_perntage = "A";
    /**
     * '#'-separated section ids whose bills carry the UPI QR code. The default single space, an
     * empty value or null all mean no section is listed.
     */
    private String settings_qr_based_on_section = " ";
    /**
     * Same format as the QR list; selects the sections whose bills print the footer text.
     */
    private String settings_bottom_title_based_on_section= " "; 
    /**
     * Nonzero once the current bill's section id matches an entry in settings_qr_based_on_section;
     * reset to 0 at the start of each printfrom method.
     */
    private int qr_section=0;
    /**
     * Nonzero when the current bill's section is listed in settings_bottom_title_based_on_section;
     * reset together with qr_section.
     */
    private int bottom_title_section=0;


    /**
     * Loads the settings and header data, then prints NOOFCOPY due bills for transactionid.
     * FLAG_INV_TRANSACTION 0 reads ord_invoiceheader by transactionid; any other value reads
     * svr_invoiceparent with transactionid as invoiceid. printerip is passed on as the printer
     * name, so for non-network types it must be a print service name. An SQLException in these
     * reads stops before anything prints; other exceptions propagate to the caller.
     */
    public void printduebill(int transactionid,String printerip,String Printertype,int PORTNO,int PAPERSIZE,int DUEBILL_PRINT_NO,int NOOFCOPY,int FLAG_INV_TRANSACTION) {
           

         // One ResultSet variable is reused for each settings query, and each if(rs.next()) looks
         // only at the first row returned.
         ResultSet rs = null;
          try {
            
              //******** duebill_thermalprint_beepsound ***************
              rs = StaticData.CLIENT_TableSelection_SELECTION("select data from svr_settings where name='duebill_thermalprint_beepsound'");
              // A missing settings row leaves the field's current value, which is the field
              // default on a first call.
              if(rs.next()){
                  duebill_beepsound = rs.getString("data");
              }  
                
             // The beep, QR, header, footer and shop queries go through
             // CLIENT_TableSelection_SELECTION, while the wrap, grouping, section-list and
             // tax-name queries use SERVER_TableSelection_SELECTION.
             rs = StaticData.CLIENT_TableSelection_SELECTION("select data from svr_settings where name='pos_duebill_UPI_QRcode'");
            if(rs.next()){
                settings_duebill_qr_code = rs.getString("data");
            }

              // These two settings are read from the sts column, unlike the others, which use
              // data.
              rs = StaticData.SERVER_TableSelection_SELECTION("select sts from svr_settings where name='pos_duebill_description_next_line'");
             if(rs.next()){
                 settings_duebill_decription_next_line = rs.getString("sts");
             }

             rs = StaticData.SERVER_TableSelection_SELECTION("select sts from svr_settings where name='pos_print_type2_gst_percentage'");
             if(rs.next()){
                 settings_pos_print2_gst_perntage = rs.getString("sts");
             }

          //-----qr settings---
              rs = StaticData.SERVER_TableSelection_SELECTION("select data  from svr_settings where name='qr_based_on_section'");
              // Section lists keep their single-space default when the row is absent, and the
              // printfrom methods treat a single space as no sections.
              if(rs.next()){
                  settings_qr_based_on_section =  rs.getString("data");
              }

              rs = StaticData.SERVER_TableSelection_SELECTION("select data  from svr_settings where name='bottom_title_based_on_section'");
              if(rs.next()){
                  settings_bottom_title_based_on_section =  rs.getString("data");
              }

              // Only the first active tax parent row is read, with no ordering, so which row wins
              // is up to the database when several are active.
              rs = StaticData.SERVER_TableSelection_SELECTION("select id,taxname from act_taxparent where sts='A' LIMIT 1");
              if(rs.next()){
                  // A null or empty taxname leaves main_taxname unchanged.
                  if(rs.getString("taxname") != null && !rs.getString("taxname").isEmpty()){
                      String[] taxname = rs.getString("taxname").split(" ");
                      main_taxname = taxname[0];
                  }
              }
              // Picks the active shop with the highest shopid; ifnull turns a null fssi into an
              // empty string, so the header check can call isEmpty on it.
              rs = StaticData.CLIENT_TableSelection_SELECTION("SELECT shopname,shopmobile,shopaddress,shopemail,tinno,icon_path,ifnull(fssi,'') fssi FROM svr_shopdetailsparent where sts='A' order by shopid DESC limit 1");
              if (rs.next()) {
                  shopname1 = rs.getString("shopname");
                  shopaddress1 = rs.getString("shopaddress");
                  shopmobile1 = rs.getString("shopmobile");
                  shopemail1 = rs.getString("shopemail");
                  shoptinno1 = rs.getString("tinno");
                  shopimage1 = rs.getString("icon_path");
                  shopfssai1 = rs.getString("fssi");
              }
              
           // Header strings start empty, and EPosPrint_DueBill prints only nonempty ones, so a
           // token missing from pos_printheader hides that line.
           String shoplogo="";     
           String shopname="";              
           String addr="";  
           String contact="";
           String email= "";
           String shopgstno="";
           String shopfssi="";
              // pos_printheader lists header tokens separated by '#', for example
              // "logo#name#contact". Each known token copies one shop field into its header
              // string, and unknown tokens are ignored. Token order does not change print order,
              // because EPosPrint_DueBill prints the header lines in a fixed sequence.
              ResultSet rsh = StaticData.CLIENT_TableSelection_SELECTION("select data from svr_settings where name='pos_printheader'");
              if (rsh.next() && rsh.getString("data")!=null) {
                  String[] list = rsh.getString("data").split("#");
                    for (String show : list) {
                        switch (show) {
                            case "logo":
                                // The logo path is StaticData.shopiconpath joined with icon_path.
                                // When that file is absent, the default icon file is used instead,
                                // so a listed logo always yields a path.
                                File imageFile = new File(StaticData.shopiconpath + shopimage1);
                                if (imageFile.exists()) {
                                    shoplogo = imageFile.toString();
                                } else {
                                    shoplogo = StaticData.defaulticonpath + "defaultshop.jpg";
                                }
                                break;
                            case "name":
                                shopname = shopname1;
                                break;
                            case "address":
                                addr = shopaddress1;
                                break;
                            case "contact":
                                contact = shopmobile1;
                                break;
                            case "email":
                                email = shopemail1;
                                break;
                            case "gst":
                                shopgstno = shoptinno1;
                                break;
                            case "fssi":
                                shopfssi = shopfssai1;
                                break;
                            default:
                                break;
                        }
                    }
              }
                //---------- footer ------
                String footer ="";
                // ifnull keeps footer as an empty string when the data column is null, and footer
                // stays empty when the row is missing; EPosPrint_DueBill skips an empty footer.
                ResultSet rsf = StaticData.CLIENT_TableSelection_SELECTION("select ifnull(data,'') as data from svr_settings where name='pos_printfooter'");
                if(rsf.next()){
                    footer = rsf.getString("data");
                    
                }
              // Flag 0 selects the open-order tables and any other value the saved-invoice tables;
              // both paths receive the same header strings and footer.
              if(FLAG_INV_TRANSACTION==0){
              printfromORDTABLE(transactionid,printerip,Printertype,PORTNO,PAPERSIZE,DUEBILL_PRINT_NO,NOOFCOPY,FLAG_INV_TRANSACTION,shoplogo,shopname,addr,contact,email,shopgstno,footer,shopfssi);
             }
             else{
               printfromINVtable(transactionid,printerip,Printertype,PORTNO,PAPERSIZE,DUEBILL_PRINT_NO,NOOFCOPY,FLAG_INV_TRANSACTION,shoplogo,shopname,addr,contact,email,shopgstno,footer,shopfssi);
             }
        

          } catch (SQLException ex) {
              // Only SQLException is caught here; the printfrom methods catch their own
              // exceptions.
              Logger.getLogger(PosDuebillPrintFormat2.class.getName()).log(Level.SEVERE, null, ex);
          }
        
    }


    /**
     * Prints one copy of the due bill. itemname, itemqty, itemprice, taxper, taxtype, arrtotal and
     * the cess lists are parallel, with one entry per item row, and must share length and order.
     * Any exception ends this copy and lands in the catch at the bottom, which closes the stream.
     */
    private void EPosPrint_DueBill(int invoiceORtransactionid, int NOOFCOPY, int DUEBILL_PRINT_NO, int transactionid, String printertype, int portno, String printername, int papersize
            , String shoplogo, String shopname, String shopaddr, String shopmob, String shopemail, String shopgst, String billdatetime
            , String cusname, String cusno, String address, String t_string, String empname, String billno, ArrayList<String> itemname, ArrayList<String> itemqty, ArrayList<Double> itemprice,
            ArrayList<Double> taxper, double deliverychrg, double walletpoint, String ordermode, int takeawaytype, int deliveryboy, int kotno, String sectionname
            , ArrayList<String> taxtype, ArrayList<Double> arrtotal,
            ArrayList<Double> cessper, ArrayList<String> cesstype, ArrayList<Double> fcessper, ArrayList<String> fcesstype, double discount, double roundoff, String settings_printfooter
            ,String shopfssi,String tax_no,String table_no,String bill_no,String advance_amt,String delivery_date,String remarks,int catering_order,int FLAG_INV_TRANSACTION) {
        EscPos escpos = null;
        try {
            // Read on every copy. Only "on" rounds the printed NET TOTAL to a whole number; the
            // balance and the QR amount keep the unrounded value.
            String settings_billnet_roundoff="off";
            //************ roundoff net total-----
            ResultSet rs_roundoff = StaticData.SERVER_TableSelection_SELECTION("select data from svr_settings where name='billnet_total_roundoff'");
            if(rs_roundoff.next()){
                settings_billnet_roundoff = rs_roundoff.getString("data");
            }
            
            
            // Printer type "NW" opens a TCP stream to printername at portno, but only when
            // PrinterOnlineOrNot reports it reachable. Otherwise escpos stays null, the
            // initializePrinter call below throws, and the outer catch records this copy as
            // failed.
            if (printertype.contentEquals("NW")) {

                
                if(StaticData.PrinterOnlineOrNot(printername, portno)){
                    TcpIpOutputStream tcp = new TcpIpOutputStream(printername, portno);
                    escpos= new EscPos(tcp);
                    System.out.println("Test1.....");  
                }
                
            } else {
                // For every other type, printername must match an installed print service name.
                PrintService printService = PrinterOutputStream.getPrintServiceByName(printername);
                PrinterOutputStream printerOutputStream = new PrinterOutputStream(printService);
                escpos = new EscPos(printerOutputStream);
                
            }

            escpos.initializePrinter();

            // Characters per line in font A: 49 on 80 mm paper and 41 for any other papersize
            // value. It sizes the home-delivery line and the description column.
            int PAGE_FULLWIDTH_FONT_A = 0;
            if (papersize == 80) {
                PAGE_FULLWIDTH_FONT_A = 49;//80mm
            } else {
                PAGE_FULLWIDTH_FONT_A = 41;

            }

            // Supplies the dashed, double-dashed and straight separator lines sized by papersize,
            // and the column padding done by MultiDataSingleLine.
            EposPrintingInterface eposMethods = new EposPrintingInterface();

            escpos.initializePrinter();
            // An empty shoplogo means the logo token was not in pos_printheader. Any exception
            // while reading or dithering the image is swallowed, so the bill still prints without
            // a logo.
            if (!shoplogo.isEmpty()) {
                try {
                    BitImageWrapper imageWrapper = new BitImageWrapper();
                    imageWrapper.setJustification(Justification.Center);
                    BufferedImage img = ImageIO.read(new File(shoplogo));
                    BitonalOrderedDither algorithm = new BitonalOrderedDither();
                    EscPosImage escposImage = new EscPosImage(new CoffeeImageImpl(img), algorithm);
                    escpos.write(imageWrapper, escposImage);
                    escpos.feed(1);
                } catch (Exception e) {

                }

            }

            // Each header line reads its own font setting: indexes 1 to 6 serve name, address,
            // email, phone, GST number and fssi, and each line is centred and bold.
            if (!shopname.isEmpty()) {
                getFontProperties(1);
                escpos.writeLF(new Style().setJustification(Justification.Center).setBold(true).setFontName(font).setFontSize(fontwidth, fontheight), shopname);
            }
            if (!shopaddr.isEmpty()) {
                getFontProperties(2);
                escpos.writeLF(new Style().setJustification(Justification.Center).setBold(true).setFontName(font).setFontSize(fontwidth, fontheight), shopaddr);
            }
             if (!shopemail.isEmpty()) {
                getFontProperties(3);
                escpos.writeLF(new Style().setJustification(Justification.Center).setBold(true).setFontName(font).setFontSize(fontwidth, fontheight), shopemail);
            }
            // The phone line alone gets a "Ph : " prefix.
            if (!shopmob.isEmpty()) {
                  getFontProperties(4);
                escpos.writeLF(new Style().setJustification(Justification.Center).setBold(true).setFontName(font).setFontSize(fontwidth, fontheight), "Ph : " + shopmob);
            }
            if (!shopgst.isEmpty()) {
                  getFontProperties(5);
                escpos.writeLF(new Style().setJustification(Justification.Center).setBold(true).setFontName(font).setFontSize(fontwidth, fontheight), shopgst);
            }
             if(!shopfssi.isEmpty()){
                 getFontProperties(6);
                 escpos.writeLF(new Style().setJustification(Justification.Center).setBold(true).setFontName(font).setFontSize(fontwidth, fontheight), shopfssi);
            }
             
             

              // The font read for index 8 is used for both the double-dashed separator and the
              // order or invoice number line after it.
              getFontProperties(8);
             escpos.writeLF(new Style().setJustification(Justification.Center), eposMethods.DoubleDashedLine(papersize));
             // A nonzero catering_order replaces the invoice number with the catering order
             // number; the invoice path always passes 0.
             if(catering_order !=0){
                  escpos.writeLF(new Style().setJustification(Justification.Center).setBold(true).setFontName(font).setFontSize(fontwidth, fontheight), "Order No :"+catering_order);
             }else{
                   escpos.writeLF(new Style().setJustification(Justification.Center).setBold(true).setFontName(font).setFontSize(fontwidth, fontheight), "Invoice No : "+ billno);
             }
            // Section name, then the table or token text built by the caller, then staff when a
            // name is known.
            getFontProperties(26);
            escpos.writeLF(new Style().setJustification(Justification.Center).setBold(true).setFontName(font).setFontSize(fontwidth, fontheight), "Section : " + sectionname);
            
            getFontProperties(25);
            escpos.writeLF(new Style().setJustification(Justification.Center).setBold(true).setFontName(font).setFontSize(fontwidth, fontheight), t_string);
             if(!empname.isEmpty()){
               getFontProperties(9);
             escpos.writeLF(new Style().setJustification(Justification.Center).setBold(true).setFontName(font).setFontSize(fontwidth, fontheight), "Staff : "+empname);
             }
              // billdatetime arrives already formatted by the caller.
              getFontProperties(7);
             escpos.writeLF(new Style().setJustification(Justification.Center).setBold(true).setFontName(font).setFontSize(fontwidth, fontheight), "Date & Time : "+billdatetime);
              System.out.println("Test2.....");  
              // The delivery date is reformatted with DateAndTimeFormatChange, using the same
              // format codes the callers use for the bill time; null or empty skips the line.
              if(delivery_date != null && !delivery_date.isEmpty()){
                   getFontProperties(33);
                    escpos.writeLF(new Style().setJustification(Justification.Center).setBold(true).setFontName(font).setFontSize(fontwidth, fontheight), "Del.Date : "+ StaticObjects.vimp_utility.DateAndTimeFormatChange(delivery_date, 2, 3));
              }
              if(remarks != null && !remarks.isEmpty()){
                   getFontProperties(31);
                    escpos.writeLF(new Style().setJustification(Justification.Center).setBold(true).setFontName(font).setFontSize(fontwidth, fontheight), "Remarks : "+ remarks);
              }
             System.out.println("Test3.....");  
             switch (ordermode) {
                 case "I":
                     getFontProperties(10);
              escpos.writeLF(new Style().setJustification(Justification.Center).setBold(true).setFontName(font).setFontSize(fontwidth, fontheight), "Order Mode : Dine In");
                     break;
                 case "H":
                     
                    // With no delivery boy (id 0) the label prints alone; otherwise the employee
                    // name is added in brackets. The H lines are fitted to the full line width
                    // through MultiDataSingleLine, unlike the D lines.
                    if(deliveryboy==0){
                         getFontProperties(33);
                   escpos.writeLF(new Style().setFontName(font).setJustification(Justification.Center).setFontSize(fontwidth, fontheight).setBold(true), eposMethods.MultiDataSingleLine("Order Mode : Home Delivery",PAGE_FULLWIDTH_FONT_A,'R'));
                    }else{
                          getFontProperties(33);
                        // The name is read without checking next(); an id with no employee row
                        // makes getString throw, which ends this copy in the outer catch.
                        ResultSet srs = StaticData.SERVER_TableSelection_SELECTION("select employeename from svr_employeeparent where employeeid="+deliveryboy);
                        srs.next();
                              escpos.writeLF(new Style().setFontName(font).setFontSize(fontwidth, fontheight).setBold(true).setJustification(Justification.Center),  eposMethods.MultiDataSingleLine("Order Mode :Home Delivery("+srs.getString(1)+")",PAGE_FULLWIDTH_FONT_A,'R'));
                    }
                    break;
                 case "D":
                    if(deliveryboy==0){
                         getFontProperties(10);
                   escpos.writeLF(new Style().setJustification(Justification.Center).setBold(true).setFontName(font).setFontSize(fontwidth, fontheight), "Order Mode : Delivery");
                    }else{
                         getFontProperties(10);
                        ResultSet srs = StaticData.SERVER_TableSelection_SELECTION("select employeename from svr_employeeparent where employeeid="+deliveryboy);
                        srs.next();
                              escpos.writeLF(new Style().setJustification(Justification.Center).setBold(true).setFontName(font).setFontSize(fontwidth, fontheight),  "Order Mode : Delivery (" + srs.getString(1) + ")");
                    }
                     break;
                 case "T":
                      getFontProperties(10);
                     // takeawaytype is the id of a svr_takeawaycharges row whose name is shown in
                     // brackets; a missing row ends the copy the same way.
                     ResultSet srs = StaticData.SERVER_TableSelection_SELECTION("select takeaway_name from svr_takeawaycharges where id="+takeawaytype);
                         srs.next();
              escpos.writeLF(new Style().setJustification(Justification.Center).setBold(true).setFontName(font).setFontSize(fontwidth, fontheight), "Order Mode : Takeaway (" + srs.getString("takeaway_name") + ")");
                     break;
                 default:
                     break;
             }    
             
             System.out.println("Test4.....");  
             escpos.writeLF(new Style().setJustification(Justification.Center), eposMethods.DashedLine(papersize));
             // The customer block prints only when cusname is nonempty. The phone line then prints
             // even if cusno is empty, while the GST number and address lines need nonempty
             // values.
             if (!cusname.isEmpty()) {
                 getFontProperties(11);
                  escpos.writeLF(new Style().setFontName(font).setFontSize(fontwidth, fontheight), "Customer : " + cusname);
                  getFontProperties(11);
              escpos.writeLF(new Style().setFontName(font).setFontSize(fontwidth, fontheight),   "Phone : " + cusno);
              
              if(tax_no != null && !tax_no.isEmpty()){
                  getFontProperties(11);
             // The customer's GST number prints bare, with no label.
             escpos.writeLF(new Style().setFontName(font).setFontSize(fontwidth, fontheight), tax_no);
              }
              if(address != null && !address.isEmpty()){
                  getFontProperties(11);
              escpos.writeLF(new Style().setFontName(font).setFontSize(fontwidth, fontheight), "Address : " + address);
              }
              escpos.writeLF(new Style().setJustification(Justification.Center), eposMethods.DashedLine(papersize));
             }
            // Column widths for the item rows. On 80 mm the description gets 49 - 22 = 27
            // characters, so serial 2, description 27, quantity 5, rate 7 and total 7 make 48. On
            // other sizes it gets 41 - 18 = 23, with quantity 4 and rate 6. The fixed
            // column-header strings are spaced to match these widths.
            int DESCRIPTION_MAX_LEN = 0;

            int SI_MAX_LEN = 2;
            int QTY_MAX_LEN = 5;
            int ARP_MAX_LEN = 7;
            int TOTAL_MAX_LEN = 7;

                    if (papersize == 80) {
                        getFontProperties(29);
                        escpos.writeLF(new Style().setBold(true).setFontName(font).setFontSize(fontwidth, fontheight), "SL Item                        Qty  Rate  Total");
                        DESCRIPTION_MAX_LEN = PAGE_FULLWIDTH_FONT_A - 22;
                        SI_MAX_LEN = 2;
                        QTY_MAX_LEN = 5;
                        ARP_MAX_LEN = 7;
                        TOTAL_MAX_LEN = 7;
                    } else {
                        getFontProperties(29);
                        escpos.writeLF(new Style().setBold(true).setFontName(font).setFontSize(fontwidth, fontheight), "SL Item                    Qty  Rate Total");
                        DESCRIPTION_MAX_LEN = PAGE_FULLWIDTH_FONT_A - 18;
                        SI_MAX_LEN = 2;
                        QTY_MAX_LEN = 4;
                        ARP_MAX_LEN = 6;
                        TOTAL_MAX_LEN = 7;
                    }
              System.out.println("Test5.....");  
             escpos.writeLF(new Style().setJustification(Justification.Center), eposMethods.DashedLine(papersize));
           
             // gstper -1 means no group has started; a real rate never equals it, so with grouping
             // on, the first item always opens a group. total, gstinc and gstexc restart at each
             // group, while nettotal, cesssum and fcesssum run over the whole bill.
             double gstper = -1;
             double total = 0;
             double gstinc = 0;
             double gstexc=0;
             double nettotal =0;
             double fcesssum =0;
             double cesssum =0;
             int i = 0;
             // Relies on the callers' ORDER BY gstper, so each rate forms one contiguous run of
             // items and gets a single heading and subtotal.
             for (i = 0; i< itemname.size(); i++) {
                 // Closing block for the previous group, reached only after a group has started
                 // and the rate changes, which needs grouping on. For example, rates 5, 5, 18
                 // print the 5% subtotal just before the 18% item. Exclusive GST takes precedence
                 // over inclusive when a group has both. The amount is shown whole and then halved
                 // into SGST and CGST at half the rate, so 18 prints as 9.0%.
                 if(gstper != -1 && taxper.get(i) != gstper){
                      escpos.writeLF(new Style().setJustification(Justification.Center), eposMethods.StraightLine(papersize));
                      getFontProperties(13);
                      escpos.writeLF(new Style().setFontName(font).setFontSize(fontwidth, fontheight).setJustification(Justification.Right),  StaticObjects.vimp_utility.Decimalpointlength(total, UpdateSettings.POSDUEBILL_numberfraction));
                     if(gstexc != 0){
                         escpos.writeLF(new Style().setFontName(font).setFontSize(fontwidth, fontheight).setJustification(Justification.Right), "(+) GST Total : "+StaticObjects.vimp_utility.Decimalpointlength(gstexc, UpdateSettings.POSDUEBILL_numberfraction));
                          escpos.writeLF(new Style().setFontName(font).setFontSize(fontwidth, fontheight), "SGST (" + (gstper / 2) + "%) Total : " +StaticObjects.vimp_utility.Decimalpointlength((gstexc / 2), UpdateSettings.POSDUEBILL_numberfraction));
                         escpos.writeLF(new Style().setFontName(font).setFontSize(fontwidth, fontheight), "CGST (" + (gstper / 2) + "%) Total : " +StaticObjects.vimp_utility.Decimalpointlength((gstexc / 2), UpdateSettings.POSDUEBILL_numberfraction));
                     }else if(gstinc !=0){
                          escpos.writeLF(new Style().setFontName(font).setFontSize(fontwidth, fontheight), "GST Total : "+StaticObjects.vimp_utility.Decimalpointlength(gstinc, UpdateSettings.POSDUEBILL_numberfraction));
                         escpos.writeLF(new Style().setFontName(font).setFontSize(fontwidth, fontheight), "SGST (" + (gstper / 2) + "%) Total : " +StaticObjects.vimp_utility.Decimalpointlength((gstinc / 2), UpdateSettings.POSDUEBILL_numberfraction));
                         escpos.writeLF(new Style().setFontName(font).setFontSize(fontwidth, fontheight), "CGST (" + (gstper / 2) + "%) Total : " +StaticObjects.vimp_utility.Decimalpointlength((gstinc / 2), UpdateSettings.POSDUEBILL_numberfraction));
                     }
                      
                      
                      escpos.writeLF(new Style().setJustification(Justification.Center), eposMethods.StraightLine(papersize));
                 }
              
                // Opens a new group: clears the group sums, records the rate, and prints a "GST @"
                // heading unless the rate is 0.
                if(settings_pos_print2_gst_perntage.contentEquals("A") && taxper.get(i) != gstper){
                    total = 0 ;
                    gstinc =0;
                    gstexc =0;
                      gstper = taxper.get(i) ;
                 
                        if (gstper != 0) {
                          getFontProperties(16);
                          escpos.writeLF(new Style().setFontName(font).setFontSize(fontwidth, fontheight).setBold(true), "GST @ "+gstper);
                      } 
                        
                }
                 
                 getFontProperties(12);
                 // The five columns are written without a line feed, and the feed(1) below ends
                 // the row. The row total is the unit price times the parsed quantity text, for
                 // example 120 × "1.5" = 180, so it does not subtract item discounts.
                 escpos.write(new Style().setFontName(font).setFontSize(fontwidth, fontheight).setBold(true),eposMethods.MultiDataSingleLine(String.valueOf(i + 1), SI_MAX_LEN, 'L'));
                 escpos.write(new Style().setFontName(font).setFontSize(fontwidth, fontheight).setBold(true),  eposMethods.MultiDataSingleLine(" "+itemname.get(i), DESCRIPTION_MAX_LEN, 'R'));
                   escpos.write(new Style().setFontName(font).setFontSize(fontwidth, fontheight).setBold(true),  eposMethods.MultiDataSingleLine(itemqty.get(i), QTY_MAX_LEN, 'L'));
                 escpos.write(new Style().setFontName(font).setFontSize(fontwidth, fontheight).setBold(true),  eposMethods.MultiDataSingleLine(StaticObjects.vimp_utility.Decimalpointlength(itemprice.get(i), UpdateSettings.POSDUEBILL_numberfraction), ARP_MAX_LEN, 'L'));
                 escpos.write(new Style().setFontName(font).setFontSize(fontwidth, fontheight).setBold(true),  eposMethods.MultiDataSingleLine(StaticObjects.vimp_utility.Decimalpointlength(itemprice.get(i) * Double.parseDouble(itemqty.get(i)), UpdateSettings.POSDUEBILL_numberfraction), TOTAL_MAX_LEN, 'L'));
                 escpos.feed(1);
                 // When description_next_line is "A", a name that does not fit beside the leading
                 // space gets a second, indented line with the rest of the name. Example on 80 mm:
                 // the width is 27, so a 35-character name continues from index 26.
                 if (settings_duebill_decription_next_line.contentEquals("A") && itemname.get(i).length() > DESCRIPTION_MAX_LEN - 1) {
                          escpos.writeLF(new Style().setFontName(font).setFontSize(fontwidth, fontheight).setBold(true), "   "+itemname.get(i).substring(DESCRIPTION_MAX_LEN-1));
                        }
                   // total sums these undiscounted row amounts, not the arrtotal values passed to
                   // GST_Calculation.
                   total+=itemprice.get(i) * Double.parseDouble(itemqty.get(i));
                 // Taxes use arrtotal, the caller's total after item discounts. Index 0 (GST) goes
                 // into the exclusive or inclusive sum by taxtype, and index 3 (net) includes
                 // exclusive taxes. The two cess amounts join their sums only when exclusive,
                 // since inclusive cess is already inside the price.
                 ArrayList<Double> taxarray = GST_Calculation(arrtotal.get(i),taxtype.get(i),taxper.get(i),fcesstype.get(i),fcessper.get(i),cesstype.get(i),cessper.get(i));
                 if(taxtype.get(i).contentEquals("E")){
                     
                    gstexc+=taxarray.get(0);
                        }
                    else{
                            gstinc +=taxarray.get(0);
                        }
                    nettotal += taxarray.get(3);
                    //------------cess calculation-----------
                    
                    if(cesstype.get(i).contentEquals("E")){
                        cesssum += taxarray.get(2);
                    }
                    if(fcesstype.get(i).contentEquals("E")){
                        fcesssum +=taxarray.get(1);
                    }
            }
              System.out.println("Test6.....");  
                escpos.writeLF(new Style().setJustification(Justification.Center), eposMethods.DashedLine(papersize));
              // Taxable Value prints total, the sum of the price × quantity row amounts described
              // above.
              escpos.writeLF(new Style().setFontName(font).setFontSize(fontwidth, fontheight).setJustification(Justification.Right),  " Taxable Value: " + StaticObjects.vimp_utility.Decimalpointlength(total, UpdateSettings.POSDUEBILL_numberfraction));
             // When both exclusive and inclusive GST are present, only the exclusive total is
             // printed. The SGST and CGST labels carry the last item's rate, that of the last group.
             if(gstexc >0){
                 
                 getFontProperties(14);
                 escpos.writeLF(new Style().setFontName(font).setFontSize(fontwidth, fontheight).setJustification(Justification.Left_Default),"(+) GST Total: "+StaticObjects.vimp_utility.Decimalpointlength(gstexc, UpdateSettings.POSDUEBILL_numberfraction));
                 escpos.writeLF(new Style().setFontName(font).setFontSize(fontwidth, fontheight).setJustification(Justification.Left_Default), " SGST (" + (taxper.get(i - 1) / 2) + "%)Total : "+StaticObjects.vimp_utility.Decimalpointlength((gstexc/2), UpdateSettings.POSDUEBILL_numberfraction));
                 escpos.writeLF(new Style().setFontName(font).setFontSize(fontwidth, fontheight).setJustification(Justification.Left_Default), " CGST (" + (taxper.get(i - 1) / 2) + "%)Total : "+StaticObjects.vimp_utility.Decimalpointlength((gstexc/2), UpdateSettings.POSDUEBILL_numberfraction));
             }else if(gstinc >0){
                  getFontProperties(14);
                   escpos.writeLF(new Style().setFontName(font).setFontSize(fontwidth, fontheight).setJustification(Justification.Left_Default),  "(+) GST Total: "+StaticObjects.vimp_utility.Decimalpointlength(gstinc, UpdateSettings.POSDUEBILL_numberfraction));
                 escpos.writeLF(new Style().setFontName(font).setFontSize(fontwidth, fontheight).setJustification(Justification.Left_Default), " SGST (" + (taxper.get(i - 1) / 2) + "%)Total : "+StaticObjects.vimp_utility.Decimalpointlength((gstinc/2), UpdateSettings.POSDUEBILL_numberfraction));
                 escpos.writeLF(new Style().setFontName(font).setFontSize(fontwidth, fontheight).setJustification(Justification.Left_Default), " CGST (" + (taxper.get(i - 1) / 2) + "%)Total : "+StaticObjects.vimp_utility.Decimalpointlength((gstinc/2), UpdateSettings.POSDUEBILL_numberfraction));
             }
             
               // Only exclusive cess and fldcess are summed, so these lines show tax added on top
               // of prices; inclusive cess amounts never print separately.
               if(cesssum >0){
                   getFontProperties(14);
               escpos.writeLF(new Style().setFontName(font).setFontSize(fontwidth, fontheight).setJustification(Justification.Right), "CESS : "+StaticObjects.vimp_utility.Decimalpointlength(cesssum, UpdateSettings.POSDUEBILL_numberfraction));
                  
                }
               if(fcesssum>0){
                   getFontProperties(15);
                   escpos.writeLF(new Style().setFontName(font).setFontSize(fontwidth, fontheight).setJustification(Justification.Right), "FCESS : "+StaticObjects.vimp_utility.Decimalpointlength(fcesssum, UpdateSettings.POSDUEBILL_numberfraction));
               }
               if(discount >0){
                    getFontProperties(18);
                   escpos.writeLF(new Style().setFontName(font).setFontSize(fontwidth, fontheight).setJustification(Justification.Right), "Discount : "+StaticObjects.vimp_utility.Decimalpointlength(discount, UpdateSettings.POSDUEBILL_numberfraction));
               }
               if(deliverychrg >0){
                   getFontProperties(19);
                   // The delivery charge is joined as a raw double, so 30 prints as "30.0" rather
                   // than with POSDUEBILL_numberfraction digits.
                   escpos.writeLF(new Style().setJustification(Justification.Right).setFontName(font).setFontSize(fontwidth, fontheight), "Delivery Charge : " + deliverychrg);
               }
               System.out.println("Test7.....");  
            // Example: item nets of 236, delivery 30, discount 10 and roundoff 0.4 give 256.4;
            // with billnet_total_roundoff on, the printed figure is Math.round, 256.
            nettotal = nettotal+deliverychrg-discount+roundoff;
            getFontProperties(20);
              if(settings_billnet_roundoff.contentEquals("on")){
                  escpos.writeLF(new Style().setBold(true).setFontName(font).setFontSize(fontwidth, fontheight).setJustification(Justification.Right).setLineSpacing(3), "NET TOTAL : " + StaticObjects.vimp_utility.Decimalpointlength(Math.round(nettotal), UpdateSettings.POSDUEBILL_numberfraction));
              }else{
              escpos.writeLF(new Style().setBold(true).setFontName(font).setFontSize(fontwidth, fontheight).setJustification(Justification.Right).setLineSpacing(3), "NET TOTAL : " + StaticObjects.vimp_utility.Decimalpointlength(nettotal, UpdateSettings.POSDUEBILL_numberfraction));
              }

              // advance_amt is text: null skips the block, and non-numeric text makes parseDouble
              // throw into the outer catch. Order bills right-align the advance and add a balance
              // line; invoice bills left-align it and show no balance.
              if(advance_amt != null && Double.parseDouble(advance_amt) != 0 ){
                        getFontProperties(19);
                      if(FLAG_INV_TRANSACTION==0){
                          escpos.writeLF(new Style().setJustification(Justification.Right).setFontName(font).setFontSize(fontwidth, fontheight), "Advance Amount : " + StaticObjects.vimp_utility.Decimalpointlength(Double.parseDouble(advance_amt), UpdateSettings.POSDUEBILL_numberfraction));
                        }else{
                               escpos.writeLF(new Style().setJustification(Justification.Left_Default).setFontName(font).setFontSize(fontwidth, fontheight), "Advance Amount : " + StaticObjects.vimp_utility.Decimalpointlength(Double.parseDouble(advance_amt), UpdateSettings.POSDUEBILL_numberfraction));
                         }
                   // The balance uses the unrounded net, for example 256.4 - 100 = 156.4, and is
                   // hidden when it is exactly zero.
                   if((nettotal - Double.parseDouble(advance_amt)) != 0 && (FLAG_INV_TRANSACTION==0)){
                        getFontProperties(20);
                      escpos.writeLF(new Style().setBold(true).setJustification(Justification.Right).setFontName(font).setFontSize(fontwidth, fontheight), "Balance Amount : " + StaticObjects.vimp_utility.Decimalpointlength(nettotal - Double.parseDouble(advance_amt), UpdateSettings.POSDUEBILL_numberfraction));
                   } 
              }

             getFontProperties(28);
              
              // The amount in words is taken from the rounded net, so 256.4 is spelled as 256
              // whatever the roundoff setting.
              escpos.writeLF(new Style().setBold(true).setFontName(font).setFontSize(fontwidth, fontheight).setJustification(Justification.Left_Default), (StaticObjects.vimp_utility.NumberToword((int) Math.round(nettotal),2)));
                escpos.writeLF(new Style().setJustification(Justification.Center), eposMethods.DashedLine(papersize));
                
               // Loyalty points print only when positive, and the redeemed figure is fixed text.
               if(walletpoint >0){
                   getFontProperties(21);
                   escpos.writeLF(new Style().setJustification(Justification.Center).setFontName(font).setFontSize(fontwidth, fontheight), "Loyalty Point : " + walletpoint + " coin     Point Redeemed : 0.00");
                   escpos.feed(1);
               }
                       
                     // kotno is the order's transactionid on the order path and the invoice row's
                     // kotno column on the invoice path.
                     getFontProperties(22);
                     escpos.writeLF(new Style().setBold(true).setFontName(font).setFontSize(fontwidth, fontheight).setJustification(Justification.Left_Default), "KOT NO : " + kotno);
                
                escpos.feed(1);
                 System.out.println("Test8.....");  
              // The UPI code prints only when the setting is not "off" and this ticket's section
              // is listed in qr_based_on_section. The setting is '#'-separated: payee name, payee
              // id, then optional tokens billno, tbname or cusname in the positions checked below.
              // It must hold at least the name and the id. Table and customer go in the note (tn).
              if(!settings_duebill_qr_code.contentEquals("off") && qr_section != 0){
              String[] list = settings_duebill_qr_code.split("#");
                String qr_info = "upi://pay?pa=" + list[1] + "&pn=" + list[0] + "&am=" + StaticObjects.vimp_utility.Decimalpointlength(nettotal, UpdateSettings.POSDUEBILL_numberfraction);
                // Position 2 may be billno, tbname or cusname; position 3 may be tbname or
                // cusname; position 4 may only be cusname. Other words in a position are ignored.
                // table_no is null for token bills, so tbname adds nothing for them.
                if (list.length > 2) {
                    if (list[2].contentEquals("billno")) {
                        qr_info = qr_info + "&tn=" + bill_no;
                    } else if (list[2].contentEquals("tbname")) {
                        if(table_no != null){
                        qr_info = qr_info + (qr_info.contains("&tn=") ? " " : "&tn=") + "tablename:" + table_no;
                        }
                    } else if (list[2].contentEquals("cusname")) {
                        if (!cusname.isEmpty()) {
                            qr_info = qr_info + (qr_info.contains("&tn=") ? " " : "&tn=") + "customername:" + cusname;
                        }
                    }
                }
                if (list.length > 3) {
                    if (list[3].contentEquals("tbname")) {
                        
                        if(table_no != null){
                        qr_info = qr_info + (qr_info.contains("&tn=") ? " " : "&tn=") + "tablename:" + table_no;
                        }
                    } else if (list[3].contentEquals("cusname")) {
                        if (!cusname.isEmpty()) {
                            qr_info = qr_info + (qr_info.contains("&tn=") ? " " : "&tn=") + "customername:" + cusname;
                        }
                    }
                }
                if(list.length >4){
                    if(list[4].contentEquals("cusname")){
                        if(!cusname.isEmpty()){
                            qr_info = qr_info + (qr_info.contains("&tn=") ? " " : "&tn=") + "customername:" +cusname;
                        }
                    }
                }
                     
                 System.out.println("------------------------");
                 System.out.println(qr_info);
                  // The QR code is written with module size 7, model 1, centred, with qr_info as
                  // its data.
                  QRCode qrcode = new QRCode();
                  qrcode.setSize(7);
                  qrcode.setModel(QRModel._1_Default);
                  qrcode.setJustification(Justification.Center);
                  escpos.write(qrcode,qr_info);
                  
                 escpos.feed(1);
                 }

                   // The instruction text is read on every copy. Any failure here, including a
                   // null data value, is swallowed, so the footer and cut still follow.
                   try {
                       ResultSet r1 = StaticData.SERVER_TableSelection_SELECTION("select data from svr_settings where name='duebill_instruction_text'");
                       if(r1.next()){
                           if(!r1.getString("data").isEmpty()){
                               getFontProperties(34);
                                escpos.writeLF(new Style().setJustification(Justification.Center).setBold(true).setFontName(font).setFontSize(fontwidth, fontheight), r1.getString("data"));
                                 escpos.feed(4);
                               }
                       }
                       
                   } catch (Exception e) {
                   }
                 System.out.println("Test9.....");  
              // The footer prints only when it is nonempty and the bill's section is listed in
              // bottom_title_based_on_section.
              if(!settings_printfooter.isEmpty() && bottom_title_section != 0){
                  getFontProperties(23);
               escpos.writeLF(new Style().setBold(true).setFontName(font).setFontSize(fontwidth, fontheight).setJustification(Justification.Center), settings_printfooter);
                       escpos.feed(1);
               }
               // E & O.E prints on every bill, right-aligned in the printer's default font.
               escpos.writeLF(new Style().setBold(true).setJustification(Justification.Right), "E & O.E");


                     escpos.feed(4);
                     System.out.println("Test10.....");  
                    // The partial cut comes after four feed lines, and the optional beep is sent
                    // after the cut.
                    escpos.cut(EscPos.CutMode.PART);
                    
                    
                   
                    // The beep has its own catch, so a failure here is only logged and does not
                    // add this copy to the failure record below.
                    try {                        
                             if(duebill_beepsound.contentEquals("on")){
                                 // ESC B n t: buzzer command
                                 byte[] beep = {0x1B, 0x42, 0x02, 0x01};
                                 escpos.write(beep, 0, beep.length);
                             }
                        } catch (Exception ex) {
                            Logger.getLogger(PosDuebillPrintFormat2.class.getName()).log(Level.SEVERE, null, ex);
                    }

                    // Closes the stream opened above; each copy opens and closes its own.
                    escpos.close();
       

        } catch (Exception ex) {
            // On any failure, a record of this copy with the printer details is added to
            // duebillPosPrint.ErrorPrinters. noofcopy is recorded as 1, matching the single copy
            // this call prints. Both callers pass FLAG_INV_TRANSACTION as the first argument, so
            // invoiceORtransactionid carries that flag.
            JSONObject obj = new JSONObject();
            obj.put("printertype", printertype);
            obj.put("PrinterName", printername);
            obj.put("portno", portno);
            obj.put("papersize", papersize);
            obj.put("transactionid", transactionid);
            obj.put("noofcopy", 1);
            obj.put("printno", DUEBILL_PRINT_NO);
            obj.put("invoiceORtransactionid", invoiceORtransactionid);
            duebillPosPrint.ErrorPrinters.put(obj);

            Logger.getLogger(PosDuebillPrintFormat2.class.getName()).log(Level.SEVERE, null, ex);
            // ClosePrinter receives escpos even when it is still null, because the failure came
            // before any stream opened.
            StaticData.ClosePrinter(escpos);
        }
    }

   

    /**
     * Prints NOOFCOPY due bills for an open order from ord_invoiceheader and ord_invoicechild. Any
     * exception before the copy loop, such as a lookup that finds no row, is logged and ends the
     * method, so no copy prints.
     */
    private void printfromORDTABLE(int transactionid,String printerip,String Printertype,int PORTNO,int PAPERSIZE,int DUEBILL_PRINT_NO,int NOOFCOPY,int FLAG_INV_TRANSACTION,   String shoplogo,String shopname,String shopaddr,String shopmob,String shopemail,String shopgst,String footer,String shopfssi){
         // The bill prefix stays a single space when the tax row has no billchar.
         String billchar=" ";
         int catering_order=0;
        // Cleared first so a previous bill's section matches do not carry over.
        qr_section=0;
        bottom_title_section=0;
        try {
            // Header row for the order; ifnull keeps the table and employee names as empty strings
            // when the joins find nothing. No row means nothing prints.
            ResultSet rs = StaticData.SERVER_TableSelection_SELECTION("select ifnull(b.tableno,'') as tableno,ifnull(employeename,'') as employeename,a.sectionid as sectionid,duebill_time,billdisctype,deliverychrg,cus_id,parceltype,takeawaytype,deliveryboy,tabletokenno,duebill_discount,billdisctype,advance_amt,a.delivery_date as delivery_date,a.comments as comments,a.catering_order as catering_order from ord_invoiceheader a left join svr_employeeparent on staffid=employeeid left join svr_tableparent b on a.tableno=b.tableid where transactionid="+transactionid);
            if(rs.next()){
                
                // Matches the section id as text against each '#' entry; for example, the setting
                // "2#5" with section 5 sets qr_section to 5. Empty entries, as in "2##5", are
                // skipped. A section id of 0 cannot turn the QR on, since 0 means off.
                if(settings_qr_based_on_section != null && !settings_qr_based_on_section.isEmpty() && !settings_qr_based_on_section.contentEquals(" ")){
                     String[] list1 = settings_qr_based_on_section.split("#");
                     for (int i = 0; i < list1.length; i++) {
                         if (!list1[i].isEmpty() && list1[i].contentEquals(rs.getString("sectionid"))) {
                             qr_section = rs.getInt("sectionid");
                             break;
                         }
                     }
                }
                
                 if(settings_bottom_title_based_on_section != null && !settings_bottom_title_based_on_section.isEmpty() && !settings_bottom_title_based_on_section.contentEquals(" ")){
                     String[] list1 = settings_bottom_title_based_on_section.split("#");
                     for (int i = 0; i < list1.length; i++) {
                         if (!list1[i].isEmpty() && list1[i].contentEquals(rs.getString("sectionid"))) {
                             bottom_title_section = rs.getInt("sectionid");
                             break;
                         }
                     }
                }
                
                // A chain of lookups: the section's gst rate selects the act_taxparent row with
                // that taxvalue. That row gives the bill prefix and tbname, the table whose id for
                // kotno = transactionid becomes the printed bill number.
                ResultSet rss1= StaticData.SERVER_TableSelection_SELECTION("select sectionname,gst from svr_sectionparent where sectionid="+rs.getInt("sectionid"));
                rss1.next();
                ResultSet rss2 = StaticData.SERVER_TableSelection_SELECTION("select billchar,tbname FROM act_taxparent where taxvalue="+rss1.getDouble("gst"));
                rss2.next();
                if(rss2.getString("billchar")!=null){
                     billchar=rss2.getString("billchar");
                }
                
                catering_order =rs.getInt("catering_order");
                // rss3 must find a row, since its id is read again for every copy when building
                // the bill number.
                ResultSet rss3 = StaticData.SERVER_TableSelection_SELECTION("select id from "+rss2.getString("tbname")+" where kotno="+transactionid);
                rss3.next();
                ArrayList<String> itemname = new ArrayList<>();
                ArrayList<String> itemqty = new ArrayList<>();
                    ArrayList<Double> itemprice = new ArrayList<>();
                    ArrayList<Double> taxname = new ArrayList<>();
                    ArrayList<String> taxtype=new ArrayList<>();
                    ArrayList<Double> total=new ArrayList<>();
                    ArrayList<Double> cessper=new ArrayList<>();
                    ArrayList<String> cesstype=new ArrayList<>();
                    ArrayList<Double> fcessper=new ArrayList<>();
                    ArrayList<String > fcesstype=new ArrayList<>();
                    double amount =0;
                    // Rows are grouped by barcode and unit price, so the same item at two prices
                    // prints twice. total subtracts the per-unit discount_amt times quantity.
                    // ORDER BY gstper keeps equal rates together for the grouping in
                    // EPosPrint_DueBill.
                    ResultSet rst = StaticData.SERVER_TableSelection_SELECTION("select itemname,sum(b.quantity) as qty,(sum(b.quantity)*unitprice)-(Sum(b.quantity)*discount_amt) as total,unitprice,discount_amt,gst_type,gstper,fldcess_taxtype,fldcess_per,cess_taxtype,cess_taxper from svr_itemparent a inner join ord_invoicechild b on b.barcode=a.basebarcode where transactionid="+transactionid+" group by   b.barcode,b.unitprice"+ " ORDER BY gstper,itemname");
                    int i=0;   
                    while(rst.next()){
                        itemname.add(rst.getString("itemname"));
                        // Whole quantities print without decimals: 2.0 becomes "2", while 1.5
                        // stays "1.5".
                        double qnty = rst.getDouble("qty");
                        int qty=(int)qnty;
                        String qstring="";
                        if(qnty == qty){
                            qstring = String.valueOf(qty);
                        }else{
                             qstring = String.valueOf(qnty);
                        }
                        itemqty.add(qstring);
                        itemprice.add(rst.getDouble("unitprice"));
                        total.add(rst.getDouble("total"));
                        taxname.add(rst.getDouble("gstper"));//gst per
                        taxtype.add(rst.getString("gst_type"));
                        cessper.add(rst.getDouble("cess_taxper"));
                        cesstype.add(rst.getString("cess_taxtype"));
                        fcessper.add(rst.getDouble("fldcess_per"));
                        fcesstype.add(rst.getString("fldcess_taxtype"));
                        // amount sums each row's net after taxes and is the base for a percentage
                        // bill discount.
                        ArrayList<Double > taxarray = GST_Calculation(rst.getDouble("total"),rst.getString("gst_type"),rst.getDouble("gstper"),rst.getString("fldcess_taxtype"),rst.getDouble("fldcess_per"),rst.getString("cess_taxtype"),rst.getDouble("cess_taxper"));
                        amount+=taxarray.get(3);
                        i++;
                    }
                    double walletpoint=0;
                    String cusname = "", cusno ="",address="",tax_no="";
                    // cus_id 0 means no customer. Otherwise the name, phone, address, GST number
                    // and summed wallet points are read, with ifnull giving 0 points when there
                    // are none.
                    if(rs.getInt("cus_id") !=0){
                          ResultSet rsp = StaticData.SERVER_TableSelection_SELECTION("SELECT customername,phone as phoneno,address,gstno,ifnull((SELECT SUM(valet_point) FROM svr_valetcardinvoice_details v WHERE v.acid="+rs.getInt("cus_id")+"),0) as vpoint FROM svr_coustomerparent c where c.acid="+rs.getInt("cus_id"));
                          rsp.next();
                          cusname = rsp.getString("customername");
                          cusno = rsp.getString("phoneno");
                          address = rsp.getString("address");
                          walletpoint = rsp.getDouble("vpoint");
                          
                         if(rsp.getString("gstno") != null && !rsp.getString("gstno").isEmpty()){
                             tax_no = rsp.getString("gstno");
                         }
                    }
                    
                    double discount =0;
                    double roundoff=0;
                    // billdisctype C is a fixed discount and P a percentage of amount; for
                    // example, amount 500 and duebill_discount 10 give 50. Any other type gives 0.
                    if(rs.getString("billdisctype").contentEquals("C")){
                        discount = rs.getDouble("duebill_discount");
                    }
                    else if(rs.getString("billdisctype").contentEquals("P")){
                        discount = (amount * rs.getDouble("duebill_discount") )/100 ;
                    }
                    // roundoff stays 0 when temp_pos_parent has no row for the transaction.
                    ResultSet rsp = StaticData.SERVER_TableSelection_SELECTION("select roundoffvalue from temp_pos_parent where transactionid="+transactionid);
                    if(rsp.next()){
                        roundoff = rsp.getDouble("roundoffvalue");
                    }
                    String str ="";
                    String table_no=null;
                    // A nonempty token number labels the ticket "Token No" and leaves table_no
                    // null. Otherwise the table name is shown and passed on for the QR tbname
                    // note.
                    if(!rs.getString("tabletokenno").isEmpty()){
                        str= "Token No : "+rs.getString("tabletokenno");
                       
                    }else{
                         str = "Table : " + rs.getString("tableno");
                         table_no =rs.getString("tableno");
                    }
                    // Each copy calls EPosPrint_DueBill afresh, which re-reads its own settings
                    // and opens a new printer stream. A failed copy is recorded there, and the
                    // loop continues with the next one.
                    for(int i1=0;i1<NOOFCOPY;i1++){
                      // The header bill number is billchar, a space and the id, for example "A
                      // 42", while the bare id goes to the QR note. transactionid doubles as
                      // kotno, and catering_order comes from the header row.
                      EPosPrint_DueBill(FLAG_INV_TRANSACTION,NOOFCOPY,DUEBILL_PRINT_NO,transactionid, Printertype, PORTNO,printerip, PAPERSIZE, shoplogo, shopname, shopaddr, shopmob, shopemail, shopgst, StaticObjects.vimp_utility.DateAndTimeFormatChange(rs.getString("duebill_time"), 2, 3), cusname, cusno,address, str, rs.getString("employeename"), billchar+" "+rss3.getInt("id"), itemname, itemqty, itemprice,taxname, rs.getDouble("deliverychrg"), walletpoint, rs.getString("parceltype"), rs.getInt("takeawaytype"), rs.getInt("deliveryboy"),transactionid, rss1.getString("sectionname"),taxtype,total,cessper,cesstype,fcessper,fcesstype,discount,roundoff,footer,shopfssi,tax_no,table_no,rss3.getString("id"),rs.getString("advance_amt"),rs.getString("delivery_date"),rs.getString("comments"),catering_order,FLAG_INV_TRANSACTION);
                         
                    }
            }
        } catch (Exception ex) {
           
            Logger.getLogger(PosDuebillPrintFormat2.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Prints NOOFCOPY due bills for a saved invoice from svr_invoiceparent and svr_invoicechild,
     * with transactionid as invoiceid. Any exception is logged and stops the method.
     */
    private void printfromINVtable(int transactionid,String printerip,String Printertype,int PORTNO,int PAPERSIZE,int DUEBILL_PRINT_NO,int NOOFCOPY,int FLAG_INV_TRANSACTION,String shoplogo,String shopname,String shopaddr,String shopmob,String shopemail,String shopgst,String footer,String shopfssi){
        try {
            String cusname = "", cusno ="",address="",billchar=" ",tax_no="";
            double walletpoint = 0;
            // Cleared first so matches from a previous bill do not carry over.
            qr_section=0;
            bottom_title_section=0;
            // The section join is inner, so an invoice whose secid has no svr_sectionparent row
            // returns no row and prints nothing; the table join is outer.
            ResultSet rs = StaticData.SERVER_TableSelection_SELECTION("select billingtime,cus_acid,tabletokenno,t.tableno,ordtakerid,billchar,billno,settlingprice,secid,deliverychrg,roundoffvalue,parceltype,takeawaytype,deliveryboy,kotno,sectionname,advance_amt,p.delivery_date as delivery_date,p.remarks as remarks from svr_invoiceparent p left join svr_tableparent t on p.tableno=tableid inner join svr_sectionparent s on secid=s.sectionid where invoiceid="+transactionid);
            System.out.println("select billingtime,cus_acid,tabletokenno,t.tableno,ordtakerid,billchar,billno,settlingprice,deliverychrg,roundoffvalue,parceltype,takeawaytype,deliveryboy,kotno,sectionname,advance_amt,p.delivery_date as delivery_date,p.remarks as remarks from svr_invoiceparent p inner join svr_tableparent t on p.tableno=tableid inner join svr_sectionparent s on secid=s.sectionid where invoiceid="+transactionid);
            if(rs.next()){
                
                // Same matching as on the order path, keyed on secid.
                if(settings_qr_based_on_section != null && !settings_qr_based_on_section.isEmpty() && !settings_qr_based_on_section.contentEquals(" ")){
                     String[] list1 = settings_qr_based_on_section.split("#");
                     for (int i = 0; i < list1.length; i++) {
                         if (!list1[i].isEmpty() && list1[i].contentEquals(rs.getString("secid"))) {
                             qr_section = rs.getInt("secid");
                             break;
                         }
                     }
                }
                if(settings_bottom_title_based_on_section != null && !settings_bottom_title_based_on_section.isEmpty() && !settings_bottom_title_based_on_section.contentEquals(" ")){
                     String[] list1 = settings_bottom_title_based_on_section.split("#");
                     for (int i = 0; i < list1.length; i++) {
                         if (!list1[i].isEmpty() && list1[i].contentEquals(rs.getString("secid"))) {
                             bottom_title_section = rs.getInt("secid");
                             break;
                         }
                     }
                }
                
                if(rs.getString("billchar")!=null){
                     billchar=rs.getString("billchar");
                }
                // A nonzero cus_acid reads the customer directly; that query has no gstno, so
                // tax_no stays empty. Otherwise the newest wallet-card row for this invoice, if
                // any, names the customer, and its gstno is used when nonempty.
                if(rs.getInt("cus_acid") != 0){
                    ResultSet rsp = StaticData.SERVER_TableSelection_SELECTION("SELECT customername,phone as phoneno,address,ifnull((SELECT SUM(valet_point) FROM svr_valetcardinvoice_details v WHERE v.acid="+rs.getInt("cus_acid")+"),0) as vpoint FROM svr_coustomerparent c where c.acid="+rs.getInt("cus_acid"));
                    rsp.next();
                    cusname = rsp.getString("customername");
                    cusno =rsp.getString("phoneno");
                    address = rsp.getString("address");
                    walletpoint = rsp.getDouble("vpoint");
                }else{
                    ResultSet rsp = StaticData.SERVER_TableSelection_SELECTION("SELECT acid FROM svr_valetcardinvoice_details WHERE inv_rowid="+transactionid+" order by id desc limit 1");
                    if(rsp.next()){
                               rsp = StaticData.SERVER_TableSelection_SELECTION("SELECT customername,phone as phoneno,address,gstno,ifnull((SELECT SUM(valet_point) FROM svr_valetcardinvoice_details v WHERE v.acid="+rsp.getInt("acid")+"),0) as vpoint FROM svr_coustomerparent c where c.acid="+rsp.getInt("acid"));
                               rsp.next();
                               cusname = rsp.getString("customername");
                                cusno =rsp.getString("phoneno");
                                address = rsp.getString("address");
                                walletpoint = rsp.getDouble("vpoint");
                                if(rsp.getString("gstno") != null && !rsp.getString("gstno").isEmpty()){
                                    tax_no = rsp.getString("gstno");
                                }
                    }
                }
                String str ="";
                    String table_no=null;
                // Labels here are upper-case "TOKEN NO" and "Table No"; table_no is set only for
                // table bills.
                if(!rs.getString("tabletokenno").isEmpty())
                    str= "TOKEN NO : "+rs.getString("tabletokenno");
                else{
                     str = "Table No : " + rs.getString("tableno");
                     table_no = rs.getString("tableno");
                }
                String emp="";
                // ordtakerid 0 leaves emp empty, so EPosPrint_DueBill skips the staff line.
                if(rs.getInt("ordtakerid")!=0){
                    ResultSet rst = StaticData.SERVER_TableSelection_SELECTION("select employeename from svr_employeeparent where employeeid="+rs.getInt("ordtakerid"));
                    rst.next();
                    
                     emp =rst.getString(1);
                }
                
                // discount starts at 0 and collects the item discounts in the loop below.
                double discount=0;
                ArrayList<String> itemname = new ArrayList<>();
                ArrayList<String> itemqty = new ArrayList<>();
                ArrayList<Double> itemprice = new ArrayList<>();
                ArrayList<Double> taxname = new ArrayList<>();
                ArrayList<String> taxtype=new ArrayList<>();
                ArrayList<Double> total=new ArrayList<>();
                ArrayList<Double> cessper=new ArrayList<>();
                ArrayList<String> cesstype=new ArrayList<>();
                ArrayList<Double> fcessper=new ArrayList<>();
                ArrayList<String > fcesstype=new ArrayList<>();
                // The same grouping and gstper ordering as the order-table query. itemdiscount is
                // a per-unit amount, so each row adds it times its quantity.
                ResultSet rst = StaticData.SERVER_TableSelection_SELECTION("select itemname,sum(itemquantity) as  itemquantity,(sum(itemquantity)*itemprice)-(sum(itemquantity)*itemdiscount) as total,itemprice,itemdiscount,gsttype,gstper,fldcesstype,fldcessper,b.cess_type,b.cess_per from svr_itemparent a inner join svr_invoicechild b on itemcode=basebarcode where invoiceid="+transactionid+" group by   itemcode,itemprice"+ " ORDER BY gstper,itemname");
                int i =0;
                while(rst.next()){
                        itemname.add(rst.getString("itemname"));
                        // Whole quantities print without decimals, as on the order path.
                        double qnty = rst.getDouble("itemquantity");
                        int qty = (int) qnty;
                        String qstring = "";
                        if (qnty == qty) {
                            qstring = String.valueOf(qty);
                        } else {
                            qstring = String.valueOf(qnty);
                        }
                        itemqty.add(qstring);
                        itemprice.add(rst.getDouble("itemprice"));
                        total.add(rst.getDouble("total"));
                        taxname.add(rst.getDouble("gstper"));//gst per
                        taxtype.add(rst.getString("gsttype"));
                        cessper.add(rst.getDouble("cess_per"));
                        cesstype.add(rst.getString("cess_type"));
                        fcessper.add(rst.getDouble("fldcessper")); 
                        fcesstype.add(rst.getString("fldcesstype"));
                        // For example, itemdiscount 5 on quantity 3 adds 15.
                        discount +=rst.getDouble("itemdiscount")*qnty;
                        i++;
                    }
                
                  // Each copy repeats the whole print with a fresh stream; a failed copy is
                  // recorded and the loop goes on.
                  for(int i1=0;i1<NOOFCOPY;i1++){
                  // The KOT number comes from the invoice row. The discount argument is
                  // settlingprice minus the item discounts.
                  EPosPrint_DueBill(FLAG_INV_TRANSACTION,NOOFCOPY,DUEBILL_PRINT_NO,transactionid, Printertype, PORTNO,printerip, PAPERSIZE, shoplogo, shopname, shopaddr, shopmob, shopemail, shopgst, StaticObjects.vimp_utility.DateAndTimeFormatChange(rs.getString("billingtime"), 2, 3), cusname, cusno,address, str, emp, billchar+" "+rs.getInt("billno"), itemname, itemqty, itemprice,taxname, rs.getDouble("deliverychrg"), walletpoint, rs.getString("parceltype"), rs.getInt("takeawaytype"), rs.getInt("deliveryboy"),rs.getInt("kotno"), rs.getString("sectionname"),taxtype,total,cessper,cesstype,fcessper,fcesstype,rs.getDouble("settlingprice")-discount,rs.getDouble("roundoffvalue"),footer,shopfssi,tax_no,table_no,rs.getString("billno"),rs.getString("advance_amt"),rs.getString("delivery_date"),rs.getString("remarks"),0,FLAG_INV_TRANSACTION);
                  
                  }
            }
            
        } catch (Exception ex) {
                Logger.getLogger(PosDuebillPrintFormat2.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Sets font, fontwidth and fontheight from the settings row duebill_s<i>font; for example, i =
     * 12 reads 'duebill_s12font'. The defaults are restored first, so a missing row gives Font A
     * at size 1 × 1. Indexes used by EPosPrint_DueBill include 1–6 for the header, 8 for the order
     * number, 10 for order mode, 12 for item rows, 20 for net total, 23 for the footer and 29 for
     * the column header.
     */
    public void getFontProperties(int i) {
        font = Style.FontName.Font_A_Default;
        fontwidth = Style.FontSize._1;
        fontheight = Style.FontSize._1;
        try {
            ResultSet rsst = StaticData.CLIENT_TableSelection_SELECTION("select sts,data from svr_settings where name='duebill_s" + i + "font'");
            System.out.print("select sts,data from svr_settings where name='duebill_s" + i + "font'");
            if (rsst.next()) {
                System.out.print("font pr");
                // sts A selects Font A, B selects Font B, and any other text selects Font C.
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

                // data holds "width#height"; for example, "2#1" gives double width and normal
                // height. Digits 1–7 map to the same size, and anything else maps to size 8.
                String[] list = rsst.getString("data").split("#");
                // If data has no '#', reading list[1] throws after the width is set, so the height
                // stays at _1 and the error is only printed.
                try {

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

                } catch (Exception e) {
                    System.out.println(e);
                }
            }
        } catch (SQLException e) {
        }
    }
    // Returns [gst, fldcess, cess, net total, taxable value]; "E" = exclusive, otherwise inclusive
     public ArrayList<Double> GST_Calculation(double itemtotal,String gsttype,double gstper,String fldcesstype,double fldcessper,String cesstype,double cessper) {
         
         // Empty type strings count as inclusive.
         if(gsttype.isEmpty()) gsttype = "I";
         if(fldcesstype.isEmpty()) fldcesstype = "I";
         if(cesstype.isEmpty()) cesstype = "I";
         
          ArrayList<Double> tax_array =new ArrayList<>();
      
          // All exclusive: itemtotal is the taxable value. Example: 100 with GST 5, fldcess 1 and
          // cess 2 gives 5, 1, 2, a net of 108 and a taxable value of 100.
          if(gsttype.contentEquals("E") && fldcesstype.contentEquals("E") && cesstype.contentEquals("E")){ 
              double gst = (itemtotal * gstper) / 100;       
                tax_array.add(gst);
            double fldcess = (itemtotal*fldcessper)/100;
                   tax_array.add(fldcess);
             double cess = (itemtotal*cessper)/100;
                     tax_array.add(cess);
              tax_array.add((itemtotal+gst+fldcess+cess));
              tax_array.add(itemtotal);
              
          }else if(gsttype.contentEquals("E")&& fldcesstype.contentEquals("E") && !cesstype.contentEquals("E")){
              
              // Only cess inclusive: an itemtotal of 112 with cess 12 gives a taxable value of
              // 100. GST at 18 then adds 18, so the net is 112 + 18 plus fldcess.
              double taxablevalue = (itemtotal*100)/(100+(cessper));
               double gst = (taxablevalue * gstper) / 100;
                   tax_array.add(gst);
             double fldcess = (taxablevalue*fldcessper)/100;
                tax_array.add(fldcess);
                  double cess = (taxablevalue * cessper) / 100;
                    tax_array.add(cess);
                
               tax_array.add((itemtotal+gst+fldcess));
               
               tax_array.add((taxablevalue));
         }else if(gsttype.contentEquals("E") && !fldcesstype.contentEquals("E") && cesstype.contentEquals("E") ){
               // Only fldcess inclusive: its rate is divided out, and GST and cess are added on
               // top.
               double taxablevalue = (itemtotal*100)/(100+(fldcessper));
               double gst = (taxablevalue * gstper) / 100;
                   tax_array.add(gst);
             double fldcess = (taxablevalue*fldcessper)/100;
              tax_array.add(fldcess);
                 double cess = (taxablevalue * cessper) / 100;
                 tax_array.add(cess);
                tax_array.add((itemtotal+gst+cess));
                 tax_array.add((taxablevalue));
         }else if(!gsttype.contentEquals("E") && fldcesstype.contentEquals("E") && cesstype.contentEquals("E") ){
               // Only GST inclusive: 118 at 18% gives a taxable value of 100 and GST of 18; the
               // net is 118 plus any fldcess and cess.
               double taxablevalue = (itemtotal*100)/(100+(gstper));
               double gst = (taxablevalue * gstper) / 100;
                  tax_array.add(gst);
              double fldcess = (taxablevalue*fldcessper)/100;
                tax_array.add(fldcess);
                 double cess = (taxablevalue * cessper) / 100;
                 tax_array.add(cess);
                tax_array.add((itemtotal+fldcess+cess));
                   tax_array.add((taxablevalue));
         }else if(gsttype.contentEquals("E") && !fldcesstype.contentEquals("E") && !cesstype.contentEquals("E") ){
              
               // GST exclusive with both cesses inclusive: both cess rates are divided out
               // together, so 103 with rates 1 and 2 gives 100, and only GST is added.
               double taxablevalue = (itemtotal*100)/(100 + (fldcessper+cessper));
                  double gst = (taxablevalue * gstper) / 100;
                      tax_array.add(gst);
              double fldcess = (taxablevalue*fldcessper)/100;
                tax_array.add(fldcess);
                 double cess = (taxablevalue * cessper) / 100;
                  tax_array.add(cess);
               tax_array.add((itemtotal+gst));
               tax_array.add((taxablevalue));
         }else if(!gsttype.contentEquals("E") && fldcesstype.contentEquals("E") && !cesstype.contentEquals("E") ){
               // fldcess exclusive with GST and cess inclusive: both inclusive rates are divided
               // out, and only fldcess is added to the net.
               double taxablevalue = (itemtotal*100)/(100 + (gstper+cessper));
                double gst = (taxablevalue * gstper) / 100;
                   tax_array.add(gst);
               double fldcess = (taxablevalue*fldcessper)/100;
               tax_array.add(fldcess);
                 double cess = (taxablevalue * cessper) / 100;
                  tax_array.add(cess);
              tax_array.add((itemtotal+fldcess));
              tax_array.add((taxablevalue));
         }else if(!gsttype.contentEquals("E") && !fldcesstype.contentEquals("E") && cesstype.contentEquals("E") ){
               // cess exclusive with GST and fldcess inclusive: both inclusive rates are divided
               // out, and only cess is added to the net.
               double taxablevalue = (itemtotal*100)/(100 + (gstper+fldcessper));
                double gst = (taxablevalue * gstper) / 100;
                  tax_array.add(gst);
               double fldcess = (taxablevalue*fldcessper)/100;
                tax_array.add(fldcess);
                 double cess = (taxablevalue * cessper) / 100;
                  tax_array.add(cess);
               tax_array.add((itemtotal+cess));
                tax_array.add((taxablevalue));
         }else if(!gsttype.contentEquals("E") && !fldcesstype.contentEquals("E") && !cesstype.contentEquals("E") ){
               // All inclusive: the net equals itemtotal; for example, 120 with rates 18, 1 and 1
               // gives a taxable value of 100 and taxes of 18, 1 and 1.
               double taxablevalue = (itemtotal*100)/(100 + (gstper+fldcessper+cessper));
                 double gst = (taxablevalue * gstper) / 100;
                   tax_array.add(gst);
               double fldcess = (taxablevalue*fldcessper)/100;
                 tax_array.add(fldcess);
                 double cess = (taxablevalue * cessper) / 100;
                   tax_array.add(cess);
                 tax_array.add((itemtotal));
                 tax_array.add((taxablevalue));
         }
        return tax_array;
    }
}

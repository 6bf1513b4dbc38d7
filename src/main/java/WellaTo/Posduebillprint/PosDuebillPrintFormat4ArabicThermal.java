/*
 * Loads a bill from the database and prints it as a receipt on an ESC/POS thermal printer, with
 * English text written as characters and second-language text drawn as images through
 * EposTextToImageCretor. printduebill reads settings into instance fields and builds the shop
 * header, then passes control to printfromORDTABLE when the flag is 0 and to printfromINVtable
 * otherwise. Each of those paths resets the section flags, reads the bill header, items and
 * customer, groups tax by rate through GST_Calculation, and calls EPosPrint_DueBill once per copy.
 * EPosPrint_DueBill writes every block, and before most blocks it calls getFontProperties, which
 * sets the shared font fields that the next Style reads. A copy that fails is added to
 * duebillPosPrint.ErrorPrinters so that it can be retried.
 */
package WellaTo.Posduebillprint;

import Controller.Package_Printing.EposPrintingInterface;

import Utility.StaticObjects;

import com.github.anastaciocintra.escpos.EscPos;
import com.github.anastaciocintra.escpos.EscPosConst;
import com.github.anastaciocintra.escpos.Style;
import com.github.anastaciocintra.escpos.barcode.QRCode;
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

import renviro.EposTextToImageCretor;
import renviro.StaticData;
import renviro.UpdateSettings;

public class PosDuebillPrintFormat4ArabicThermal {
    
    /**
     * Shared font state. getFontProperties writes these fields, and the Style built straight after
     * that call reads them, so each Style reflects the last slot number that was loaded.
     */
    private Style.FontName font;
    private Style.FontSize fontwidth,fontheight;
    /**
     * Raw shop details from the newest active shop row, filled by printduebill. If no active row
     * exists, they keep their values from an earlier call, or stay null on the first call.
     */
    String shopname1, shopaddress1, shopmobile1, shopemail1, shoptinno1,shopimage1,shopfssai1;
    /**
     * Defaults that apply until printduebill reads the settings. A setting with no row leaves the
     * value from an earlier call on the same instance, because the fields are never reset.
     */
    private String duebill_beepsound = "off";
     private String settings_duebill_qr_code="off",settings_pos_arabic_print_taxheading="D",settings_duebill_decription_next_line="A";
    /**
     * '#'-separated lists of section ids. A single space, an empty string or null means no section
     * qualifies, so qr_section and bottom_title_section stay 0.
     */
    private String settings_qr_based_on_section=" ",settings_bottom_title_based_on_section=" ";
    /**
     * Set to the bill's section id when that section appears in the matching list, and left at 0
     * otherwise. The QR code prints only when qr_section is non-zero, and the footer prints only
     * when bottom_title_section is non-zero.
     */
    private int qr_section=0,bottom_title_section=0;
    
    
    
    /**
     * Entry point, and it must run first because it fills the settings fields the print methods
     * read. FLAG_INV_TRANSACTION selects the data source: 0 reads order tables keyed by
     * transaction id, and any other value reads invoice tables, using transactionid as the invoice
     * id. NOOFCOPY sets how many times the print method runs.
     */
    public void printduebill(int transactionid,String printerip,String Printertype,int PORTNO,int PAPERSIZE,int DUEBILL_PRINT_NO,int NOOFCOPY,int FLAG_INV_TRANSACTION) {
    
        ResultSet rs = null;
        try {
            // The beep and QR settings come through the client connection and read the "data"
            // column. The tax-heading and next-line settings come through the server connection
            // and read "sts" instead.
            rs  = StaticData.CLIENT_TableSelection_SELECTION( "select data from svr_settings where name='duebill_thermalprint_beepsound'");
            if (rs.next()){
                duebill_beepsound = rs.getString("data");
            }
            rs  = StaticData.CLIENT_TableSelection_SELECTION( "select data from svr_settings where name='pos_duebill_UPI_QRcode'");
            if (rs.next()){
                settings_duebill_qr_code = rs.getString("data");
            }
            rs=StaticData.SERVER_TableSelection_SELECTION("select sts from svr_settings where name='pos_arabic_print_tax_heading'");
            if(rs.next()){
                settings_pos_arabic_print_taxheading=rs.getString("sts");
            }
             rs=StaticData.SERVER_TableSelection_SELECTION("select sts from svr_settings where name='pos_duebill_description_next_line'");
            if(rs.next()){
                settings_duebill_decription_next_line=rs.getString("sts");
            }
            rs=StaticData.SERVER_TableSelection_SELECTION("select data  from svr_settings where name='qr_based_on_section'");
            if(rs.next()){
                settings_qr_based_on_section=rs.getString("data");
            }
            rs=StaticData.SERVER_TableSelection_SELECTION("select data  from svr_settings where name='bottom_title_based_on_section'");
            if(rs.next()){
                settings_bottom_title_based_on_section=rs.getString("data");
            }
            
        } catch (SQLException ex) {
            // An SQLException here is logged, and printing goes on with whichever settings were
            // already read plus the field values for the rest.
            Logger.getLogger(PosDuebillPrintFormat4ArabicThermal.class.getName()).log(Level.SEVERE, null, ex);
        }
       
        try {
            // The highest shopid among rows with sts 'A' supplies the header. ifnull turns a
            // missing fssi into an empty string.
            rs  =StaticData.CLIENT_TableSelection_SELECTION( "SELECT shopname,shopmobile,shopaddress,shopemail,tinno,icon_path,ifnull(fssi,'') fssi FROM svr_shopdetailsparent where sts='A' order by shopid DESC limit 1");
            if (rs.next()) {
                shopname1 = rs.getString("shopname");
                shopaddress1 = rs.getString("shopaddress");
                shopmobile1 = rs.getString("shopmobile");
                shopemail1 = rs.getString("shopemail");
                shoptinno1 = rs.getString("tinno");
                shopimage1 = rs.getString("icon_path");
                shopfssai1=rs.getString("fssi");
            }
            String shoplogo = "", shopname = "", addr = "", contact = "", email = "", shopgstno = "", shopfssi="";           
            // pos_printheader holds '#'-separated tokens. Each known token copies one shop value
            // into its local, and unknown tokens do nothing. For example "logo#name#gst" fills
            // shoplogo, shopname and shopgstno and leaves the rest empty. EPosPrint_DueBill skips
            // any empty local, so a missing or null setting gives a header with no shop lines.
            ResultSet rsh =StaticData.CLIENT_TableSelection_SELECTION( "select data from svr_settings where name='pos_printheader'");
            if(rsh.next() && rsh.getString("data")!=null)
            {
                String [] list = rsh.getString("data").split("#");
                for(String show:list)
                {
                    switch (show)
                    {
                        case "logo":
                            // The logo path joins StaticData.shopiconpath with the shop's
                            // icon_path. If that file does not exist, the path to defaultshop.jpg
                            // under the default icon folder is used instead, so a "logo" token
                            // always gives a non-empty path.
                            File imageFile = new File(StaticData.shopiconpath + shopimage1);
                            if(imageFile.exists())
                                shoplogo =imageFile.toString();
                            else
                                shoplogo = StaticData.defaulticonpath + "defaultshop.jpg";
                            break;
                        case "name":
                            shopname= shopname1;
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
                            shopgstno =shoptinno1;
                            break;
                        case "fssi":
                            shopfssi=shopfssai1;
                            
                        default:
                    }
                }
            } 
            
            String footer="";          
            // ifnull gives an empty footer when the data column is null. With no row at all,
            // footer stays "". Even a non-empty footer prints only when the bill's section is
            // listed in bottom_title_based_on_section.
            ResultSet rsf=StaticData.CLIENT_TableSelection_SELECTION("select ifnull(data,'') as data from svr_settings where name='pos_printfooter'");
            if(rsf.next())
                footer=rsf.getString("data");
         
            // Both paths receive the header locals and footer unchanged. They differ only in the
            // tables they query and in how they derive the discount and bill number.
            if (FLAG_INV_TRANSACTION == 0) {
                 printfromORDTABLE(transactionid, printerip,Printertype,PORTNO, PAPERSIZE, DUEBILL_PRINT_NO, NOOFCOPY, FLAG_INV_TRANSACTION,shoplogo,shopname,addr,contact,email,shopgstno,footer,shopfssi);
            } else {
                printfromINVtable(transactionid, printerip,Printertype,PORTNO,PAPERSIZE, DUEBILL_PRINT_NO, NOOFCOPY, FLAG_INV_TRANSACTION,shoplogo,shopname,addr,contact,email,shopgstno,footer,shopfssi);
            }
            
        } catch (SQLException ex) {
            Logger.getLogger(PosDuebillPrintFormat4ArabicThermal.class.getName()).log(Level.SEVERE, null, ex);
        }
    
    }
    
    
    /**
     * Collects one order bill from ord_invoiceheader and ord_invoicechild, then prints NOOFCOPY
     * copies. Any exception before printing, such as a missing section or tax row, is logged by
     * the catch at the end. In that case no copy prints and nothing is queued for retry.
     */
    private void printfromORDTABLE(int transactionid,String printerip,String Printertype,int PORTNO,int PAPERSIZE,int DUEBILL_PRINT_NO,int NOOFCOPY,int FLAG_INV_TRANSACTION,String shoplogo,String shopname,String shopaddr,String shopmob,String shopemail,String shopgst,String footer,String shopfssi) {
        String billchar=" ";
        int catering_order=0;
        // Reset on every call, so a section match from an earlier bill on this instance cannot
        // turn on the QR code or footer for this bill.
        qr_section=0;
        bottom_title_section=0;
        try {
            // The left joins keep the header row when the staff or table is missing, and ifnull
            // turns those names into empty strings.
            ResultSet rs = StaticData.SERVER_TableSelection_SELECTION( "select ifnull(b.tableno,'') as tableno,ifnull(employeename,'') as employeename,a.sectionid as sectionid,date(duebill_time) as date,time(duebill_time) as time,billdisctype,deliverychrg,cus_id,parceltype,takeawaytype,deliveryboy,tabletokenno,duebill_discount,billdisctype,advance_amt,a.delivery_date as delivery_date,a.comments as comments,a.catering_order as catering_order from ord_invoiceheader a left join svr_employeeparent on staffid=employeeid left join svr_tableparent b on a.tableno=b.tableid where transactionid="+transactionid);
        System.out.println("*******************");
        System.out.println("select ifnull(b.tableno,'') as tableno,ifnull(employeename,'') as employeename,a.sectionid as sectionid,date(duebill_time) as date,time(duebill_time) as time,billdisctype,deliverychrg,cus_id,parceltype,takeawaytype,deliveryboy,tabletokenno,duebill_discount,billdisctype from ord_invoiceheader a left join svr_employeeparent on staffid=employeeid left join svr_tableparent b on a.tableno=b.tableid where transactionid="+transactionid);
        if (rs.next()) {
            // Each '#' token is compared as text with the section id. The first match copies the
            // id into qr_section. Example: a setting of "2#5" with section 5 gives qr_section 5,
            // and with section 3 it stays 0. A matched section whose id is 0 still leaves the flag
            // at 0.
            if(settings_qr_based_on_section!=null && !settings_qr_based_on_section.isEmpty() && !settings_qr_based_on_section.contentEquals(" "))
                {
                    String[] list1 = settings_qr_based_on_section.split("#");
                        for (int i = 0; i < list1.length; i++) {
                            if (!list1[i].isEmpty() && list1[i].contentEquals(rs.getString("sectionid"))) {
                               qr_section= rs.getInt("sectionid");
                                break;
                            }
                        }
                }
            // Uses the same matching as the QR list, but sets bottom_title_section, which controls
            // whether the footer prints.
            if(settings_bottom_title_based_on_section!=null && !settings_bottom_title_based_on_section.isEmpty() && !settings_bottom_title_based_on_section.contentEquals(" "))
                {
                    String[] list1 = settings_bottom_title_based_on_section.split("#");
                        for (int i = 0; i < list1.length; i++) {
                            if (!list1[i].isEmpty() && list1[i].contentEquals(rs.getString("sectionid"))) {
                               bottom_title_section= rs.getInt("sectionid");
                                break;
                            }
                        }
                }
            
                // The section's gst rate selects the act_taxparent row with an equal taxvalue.
                // That row gives the bill prefix billchar and tbname, the name of the table that
                // holds the bill number. next() is not checked, so if there is no row the get that
                // follows throws and the outer catch ends the print.
                ResultSet rss1 = StaticData.SERVER_TableSelection_SELECTION( "select gst from svr_sectionparent where sectionid="+rs.getInt("sectionid"));
                rss1.next();
                
                ResultSet rss2 = StaticData.SERVER_TableSelection_SELECTION( "select ifnull(billchar,'') billchar,tbname FROM act_taxparent where taxvalue="+rss1.getDouble("gst"));
                rss2.next();
                if(rss2.getString("billchar")!=null)
                    billchar=rss2.getString("billchar");
                
                catering_order = rs.getInt("catering_order");
                // The id of the row in tbname whose kotno equals this transaction becomes the
                // printed bill number, after billchar and a space. For example, billchar "A" and
                // id 17 give "A 17".
                ResultSet rss3=StaticData.SERVER_TableSelection_SELECTION("select id from "+rss2.getString("tbname")+" where kotno="+transactionid);
                rss3.next();
                
                ArrayList<String> itemname = new ArrayList<>(),arabicname=new ArrayList<>();
                ArrayList<Double> itemqty = new ArrayList<>(), itemprice = new ArrayList<>(),taxname=new ArrayList<>(),taxtaxable=new ArrayList<>(),taxgst=new ArrayList<>();
                double gstsumexc=0,gstsuminc=0,fcesssum=0,cesssum=0,amount=0,discount=0;
                // total is the net line value after the per-unit discount. For example, qty 2,
                // unitprice 10 and discount_amt 1 give 20 - 2 = 18, which is the amount
                // GST_Calculation splits into tax and taxable parts.
                ResultSet rst = StaticData.SERVER_TableSelection_SELECTION( "select itemname,b.quantity as qty,(b.quantity*unitprice)-(b.quantity*discount_amt) as total,unitprice,discount_amt,gst_type,gstper,fldcess_taxtype,fldcess_per,cess_taxtype,cess_taxper,arabicname from svr_itemparent a inner join ord_invoicechild b on b.barcode=a.basebarcode where transactionid="+ transactionid+" order by transactionid");
                int i = 0;
                while (rst.next()) {
                    itemname.add(rst.getString("itemname"));
                    arabicname.add(rst.getString("arabicname"));
                    itemqty.add(rst.getDouble("qty"));
                    itemprice.add(rst.getDouble("unitprice"));
                    // taxarray holds five values in a fixed order: index 0 gst, 1 field cess, 2
                    // cess, 3 gross with exclusive taxes added, and 4 taxable value.
                    ArrayList<Double> taxarray=GST_Calculation(rst.getDouble("total"), rst.getString("gst_type"), rst.getDouble("gstper"), rst.getString("fldcess_taxtype"),rst.getDouble("fldcess_per"), rst.getString("cess_taxtype"), rst.getDouble("cess_taxper"));
                    // taxname lists each distinct gstper in the order first seen. taxtaxable and
                    // taxgst run parallel to it and add up by rate. Example: a 5% row with taxable
                    // 100 and tax 5, then another 5% row with 50 and 2.5, give one entry 5.0 with
                    // 150 and 7.5.
                    if(!taxname.contains(rst.getDouble("gstper"))){
                        taxname.add(rst.getDouble("gstper"));
                        taxtaxable.add(taxarray.get(4));
                        taxgst.add(taxarray.get(0));
                    }else{
                         taxtaxable.set(taxname.indexOf(rst.getDouble("gstper")), taxtaxable.get(taxname.indexOf(rst.getDouble("gstper"))) + taxarray.get(4));
                         taxgst.set(taxname.indexOf(rst.getDouble("gstper")), taxgst.get(taxname.indexOf(rst.getDouble("gstper"))) + taxarray.get(0));
                    }
                    // Only gst_type "E" counts as exclusive. Any other value, including the empty
                    // string that GST_Calculation treats as inclusive, goes into the inclusive
                    // sum, which only feeds the VAT line.
                    if(rst.getString("gst_type").contentEquals("E")){
                        gstsumexc=gstsumexc + taxarray.get(0);
                    }else{
                        gstsuminc=gstsuminc + taxarray.get(0);
                    }
                    // Only exclusive cess and field cess are summed. Inclusive amounts are already
                    // inside the item total, and GST_Calculation only removes them to find the
                    // taxable value.
                    if(rst.getString("cess_taxtype").contentEquals("E")){
                        cesssum=cesssum+taxarray.get(2);
                    }
                    if(rst.getString("fldcess_taxtype").contentEquals("E")){
                        fcesssum=fcesssum+taxarray.get(1);
                    }
                    // amount is the sum of gross values and serves only as the base for a
                    // percentage bill discount. discount_amt is per unit, and every row's adds up.
                    amount=amount+taxarray.get(3);
                    discount=discount+rst.getDouble("qty")*rst.getDouble("discount_amt");
                    i++;
                }
                String cusname = "", cusno = "",address="",tax_no="";
                // A cus_id of 0 means no customer, so the name, phone, address and tax number stay
                // empty and the customer block is not printed.
                if(rs.getInt("cus_id")!=0){
                    ResultSet rsp = StaticData.SERVER_TableSelection_SELECTION( "SELECT customername,phone,address,gstno FROM svr_coustomerparent where acid="+rs.getInt("cus_id"));
                    rsp.next();
                    cusname = rsp.getString("customername");
                    cusno = rsp.getString("phone");
                    address = rsp.getString("address");
                    if(rsp.getString("gstno")!=null && !rsp.getString("gstno").isEmpty())
                         tax_no = rsp.getString("gstno");
                }                
                double roundoff=0;
                // "C" adds duebill_discount as a fixed amount, and "P" adds it as a percent of
                // amount. For example, amount 200 with "P" and 10 adds 20 to the per-item discount
                // already summed. Any other or empty type adds nothing.
                if (rs.getString("billdisctype") != null && !rs.getString("billdisctype").isEmpty()) {
                    if (rs.getString("billdisctype").contentEquals("C")) {
                        discount = discount + rs.getDouble("duebill_discount");
                    } else if (rs.getString("billdisctype").contentEquals("P")) {
                        discount = discount + (amount*rs.getDouble("duebill_discount")/100);
                    }
                }
                // With no temp_pos_parent row for this transaction, roundoff stays 0 and the Round
                // Off line is skipped.
                ResultSet rsp = StaticData.SERVER_TableSelection_SELECTION( "select roundoffvalue from temp_pos_parent where transactionid="+transactionid);
                if(rsp.next()){
                    roundoff=rsp.getDouble("roundoffvalue");
                }
                String str="";
                String table_no=null;
                // A non-empty token number takes precedence and leaves table_no null. This also
                // stops a "tbname" part in the QR setting from adding a table to the payment note.
                if(!rs.getString("tabletokenno").isEmpty()){
                    str="Token No : "+rs.getString("tabletokenno");
                }else{
                    str="Table No : "+rs.getString("tableno");
                    table_no=rs.getString("tableno");
                }
                // All data is read and computed once, and each copy then calls EPosPrint_DueBill
                // with the same values. Every copy reopens the printer and rereads its own
                // settings.
                for(int i1=0;i1<NOOFCOPY;i1++){
                // billno is the display form with the prefix, such as "A 17". bill_no is the bare
                // id used in the QR note. catering_order carries the header value, so a non-zero
                // value prints an order number in place of the invoice number.
                EPosPrint_DueBill(FLAG_INV_TRANSACTION,NOOFCOPY,DUEBILL_PRINT_NO,transactionid,Printertype,PORTNO,printerip,PAPERSIZE,shoplogo,shopname,shopaddr,shopmob,shopemail,shopgst,
                        StaticObjects.vimp_utility.DateAndTimeFormatChange(rs.getString("date"), 2, 0), StaticObjects.vimp_utility.DateAndTimeFormatChange(rs.getString("time"), 0, 3),cusname,cusno,address,str,rs.getString("employeename"),
                        billchar+" "+rss3.getInt("id"), itemname, itemqty, itemprice, taxname,taxtaxable,taxgst,fcesssum,cesssum,discount,rs.getDouble("deliverychrg"),roundoff,rs.getString("parceltype"),rs.getInt("takeawaytype"),rs.getInt("deliveryboy"),footer,shopfssi,gstsumexc,gstsuminc,arabicname,tax_no,table_no,rss3.getString("id"),rs.getString("advance_amt"),rs.getString("delivery_date"),rs.getString("comments"),catering_order,FLAG_INV_TRANSACTION);
                }
            }
        } catch (Exception ex) {
            Logger.getLogger(PosDuebillPrintFormat4ArabicThermal.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    
/**
 * Prints one copy. Any exception, including an offline network printer, appends this job to
 * duebillPosPrint.ErrorPrinters with noofcopy 1, so a retry reprints only this copy, and closes
 * the stream if it was opened.
 */
private void EPosPrint_DueBill(int invoiceORtransactionid,int NOOFCOPY,int DUEBILL_PRINT_NO,int transactionid ,String printertype, int portno, String printername,
            int papersize, String shoplogo, String shopname,String shopaddr, String shopmob, String shopemail, String shopgst,
            String billdate,String billtime,String cusname,String cusno,String address,String t_string,String empname, String billno,ArrayList<String> itemname,
            ArrayList<Double> itemqty,ArrayList<Double> itemprice,ArrayList<Double> taxname,ArrayList<Double> taxtaxable,ArrayList<Double> taxgst,
            double fcesssum,double cesssum,double discount,double deliverychrg,double roundoff,String ordermode,int takeawaytype,int deliveryboy,String footer,String shopfssi,double gstexcsum,double gstincsum,ArrayList<String> arabicname,String tax_no,String table_no,String bill_no,String advance_amt,String delivery_date,String remarks,int catering_order,int FLAG_INV_TRANSACTION) {
        // Stays null when a network printer does not answer, so the first call on it throws and
        // the catch handles the copy.
        EscPos escpos = null;
        try {
            
            String settings_billnet_roundoff="off";
            // Read for every copy. "on" rounds only the printed NET TOTAL. The QR amount and the
            // balance still use the unrounded value.
            ResultSet rs_roundoff = StaticData.SERVER_TableSelection_SELECTION( "select data from svr_settings where name='billnet_total_roundoff'");
            if (rs_roundoff.next()) {
               settings_billnet_roundoff= rs_roundoff.getString("data");
            }
            

             // "NW" means printername is a host reached over TCP on portno. Any other type looks
             // up an operating-system print service by that name.
             if (printertype.contentEquals("NW")) {
                if (StaticData.PrinterOnlineOrNot(printername, portno)) { //if Network Printer Type
                    TcpIpOutputStream tcp = new TcpIpOutputStream(printername, portno);
                    escpos = new EscPos(tcp);
                }
            } else {
                PrintService printService = PrinterOutputStream.getPrintServiceByName(printername);
                PrinterOutputStream printerOutputStream = new PrinterOutputStream(printService);
                escpos = new EscPos(printerOutputStream);
            }
            escpos.initializePrinter();
            
           // Characters per line, 49 for paper size 80 and 41 for any other size. Every column
           // width below is taken from it. For example, at 80 the date field is 49/2+1 = 25 and
           // the invoice field is 49/2-1 = 23, which together fill 48 characters.
           int PAGE_FULLWIDTH_FONT_A = 0;
            if (papersize == 80) { 
                PAGE_FULLWIDTH_FONT_A = 49;
            } else {               
                PAGE_FULLWIDTH_FONT_A = 41;
            }
            
            EposPrintingInterface eposMethods = new EposPrintingInterface();
            EposTextToImageCretor textToImage=new EposTextToImageCretor();
            escpos.initializePrinter();
            // The logo is dithered to black and white and printed centred. Any failure while
            // reading or printing it is swallowed, so the bill carries on without a logo.
            if (!shoplogo.isEmpty()) {
                        try {

                            BitImageWrapper imageWrapper = new BitImageWrapper();
                            imageWrapper.setJustification(EscPosConst.Justification.Center);
                            BufferedImage img = ImageIO.read(new File(shoplogo));
                            BitonalOrderedDither algorithm = new BitonalOrderedDither();
                            EscPosImage escposImage = new EscPosImage(new CoffeeImageImpl(img), algorithm);
                            escpos.write(imageWrapper, escposImage);
                            escpos.feed(1);
                        } catch (Exception e) {
                        }
                    }

            // Each header line prints only when its value is not empty. getFontProperties with
            // that line's slot number must run before the Style is built, because the Style reads
            // the fields the call has just set.
            if (!shopname.isEmpty()) {
                getFontProperties(1);
                escpos.writeLF(new Style().setJustification(EscPosConst.Justification.Center).setBold(true).setFontName(font).setFontSize(fontwidth,fontheight), shopname);
            }
            if (!shopaddr.isEmpty()) {
                getFontProperties(2);
                escpos.writeLF(new Style().setJustification(EscPosConst.Justification.Center).setBold(true).setFontName(font).setFontSize(fontwidth, fontheight), shopaddr);
            }
            if (!shopemail.isEmpty()) {
                getFontProperties(3);
                escpos.writeLF(new Style().setJustification(EscPosConst.Justification.Center).setFontName(font).setFontSize(fontwidth, fontheight), shopemail);
            }
            if (!shopmob.isEmpty()) {
                getFontProperties(4);
                escpos.writeLF(new Style().setJustification(EscPosConst.Justification.Center).setFontName(font).setFontSize(fontwidth, fontheight), shopmob);
            }
            if (!shopgst.isEmpty()) {
                getFontProperties(5);
                escpos.writeLF(new Style().setJustification(EscPosConst.Justification.Center).setFontName(font).setFontSize(fontwidth, fontheight), shopgst);
            }
            if (!shopfssi.isEmpty()) {
                getFontProperties(6);
                escpos.writeLF(new Style().setJustification(EscPosConst.Justification.Center).setFontName(font).setFontSize(fontwidth, fontheight), shopfssi);
            }
            escpos.writeLF(new Style().setJustification(EscPosConst.Justification.Center), eposMethods.DashedLine(papersize));
            // "A" prints "TAX INVOICE" followed by a second heading drawn as an image. Any other
            // value, including the default "D", prints only "INVOICE".
            if(settings_pos_arabic_print_taxheading.contentEquals("A")){
                 escpos.writeLF(new Style().setJustification(EscPosConst.Justification.Center).setBold(true).setFontName(Style.FontName.Font_B).setFontSize(Style.FontSize._2, Style.FontSize._2), "TAX INVOICE");
              textToImage.Get(escpos, "\u0641\u0627\u062a\u0648\u0631\u0629 \u0636\u0631\u064a\u0628\u064a\u0629", 35, 0, 36, 150, 25);
            }else{
                escpos.writeLF(new Style().setJustification(EscPosConst.Justification.Center).setBold(true).setFontName(Style.FontName.Font_B).setFontSize(Style.FontSize._2, Style.FontSize._2), "INVOICE");
            }
            getFontProperties(7);
            // write without a line feed puts the date and the bill or order number on one line.
            // feed(1) then ends that line.
            escpos.write(new Style().setFontName(font).setFontSize(fontwidth, fontheight), eposMethods.MultiDataSingleLine("Date : "+billdate+" "+billtime, ((PAGE_FULLWIDTH_FONT_A/2)+1), 'R'));
            getFontProperties(8);
            // A non-zero catering order number replaces the invoice number. The invoice path
            // always passes 0, so it always prints the invoice number.
            if(catering_order!=0){
                 escpos.write(new Style().setFontName(font).setFontSize(fontwidth, fontheight), eposMethods.MultiDataSingleLine("Order No:"+catering_order, ((PAGE_FULLWIDTH_FONT_A/2)-1), 'L'));
            }else{
                 escpos.write(new Style().setFontName(font).setFontSize(fontwidth, fontheight), eposMethods.MultiDataSingleLine("Inv No : "+billno, ((PAGE_FULLWIDTH_FONT_A/2)-1), 'L'));
            }
            escpos.feed(1);
            getFontProperties(9);
            // Staff takes half the width plus 5 and the table or token text takes half minus 5. At
            // width 49 that is 29 + 19, so both fit on one line.
            escpos.write(new Style().setFontName(font).setFontSize(fontwidth, fontheight), eposMethods.MultiDataSingleLine("Staff : "+empname, ((PAGE_FULLWIDTH_FONT_A/2)+5), 'R'));
            getFontProperties(25);
            escpos.write(new Style().setFontName(font).setFontSize(fontwidth, fontheight), eposMethods.MultiDataSingleLine(t_string, ((PAGE_FULLWIDTH_FONT_A/2)-5), 'L'));
            // The delivery date and remarks each print only when present. An empty string is
            // skipped the same way as null.
            if(delivery_date!=null && !delivery_date.isEmpty()){
                 getFontProperties(33);
                escpos.write(new Style().setFontName(font).setFontSize(fontwidth, fontheight), eposMethods.MultiDataSingleLine("Del.Date : "+StaticObjects.vimp_utility.DateAndTimeFormatChange(delivery_date, 2, 3), ((PAGE_FULLWIDTH_FONT_A/2)+1), 'R'));
            }
            if(remarks!=null && !remarks.isEmpty()){
                 getFontProperties(31);
                escpos.write(new Style().setFontName(font).setFontSize(fontwidth, fontheight), eposMethods.MultiDataSingleLine("Remarks:"+remarks, ((PAGE_FULLWIDTH_FONT_A/2)+1), 'L'));
            }
            escpos.feed(1);
            // The order mode comes from parceltype. "I" prints dine-in. "D" prints delivery, with
            // the employee's name when deliveryboy is not 0. "T" prints the takeaway name found by
            // takeawaytype. Any other value prints no mode line. If a name lookup finds no row,
            // the read throws and the catch handles the copy.
            switch(ordermode){
                case"I":
                    getFontProperties(10);
                    escpos.writeLF(new Style().setFontName(font).setFontSize(fontwidth, fontheight), eposMethods.MultiDataSingleLine("Order Mode : Dine In", ((PAGE_FULLWIDTH_FONT_A/2)+10), 'R'));
                    break;
                case"D":
                    if(deliveryboy==0){
                        getFontProperties(10);
                        escpos.writeLF(new Style().setFontName(font).setFontSize(fontwidth, fontheight), eposMethods.MultiDataSingleLine("Order Mode : Delivery", ((PAGE_FULLWIDTH_FONT_A/2)+10), 'R'));
                    }else{
                           getFontProperties(10);
                        ResultSet srs = StaticData.SERVER_TableSelection_SELECTION( "select employeename from svr_employeeparent where employeeid="+deliveryboy);
                        srs.next();
                        escpos.writeLF(new Style().setFontName(font).setFontSize(fontwidth, fontheight), eposMethods.MultiDataSingleLine("Order Mode : "+"Delivery("+srs.getString(1)+")", ((PAGE_FULLWIDTH_FONT_A/2)+10), 'R'));
                    }
                    break;
                case"T":
                     getFontProperties(10);
                    ResultSet srs = StaticData.SERVER_TableSelection_SELECTION( "select takeaway_name from svr_takeawaycharges where id="+takeawaytype);
                    srs.next();
                    escpos.writeLF(new Style().setFontName(font).setFontSize(fontwidth, fontheight), eposMethods.MultiDataSingleLine("Order Mode : "+"Takeaway("+srs.getString("takeaway_name")+")", ((PAGE_FULLWIDTH_FONT_A/2)+10), 'R'));
                    break;
                 default:
                    break;
            }
            // The customer block appears only when a name was found. The tax number and address go
            // on their own lines, and each prints only when not empty.
            if (!cusname.isEmpty()) {
                getFontProperties(11);
                escpos.write(new Style().setFontName(font).setFontSize(fontwidth, fontheight), "Customer : "+cusname+" (" + cusno + ")");
                if(tax_no!=null && !tax_no.isEmpty()){
                    escpos.feed(1);
                    escpos.writeLF(new Style().setFontName(font).setFontSize(fontwidth, fontheight), tax_no);
                }
                escpos.feed(1);
                if(address!=null && !address.isEmpty())
                    escpos.writeLF(new Style().setFontName(font).setFontSize(fontwidth, fontheight), address);
            }
            escpos.write(new Style().setJustification(EscPosConst.Justification.Center), eposMethods.DashedLine(papersize));
            escpos.feed(1);
            // The item line is split into description, qty, rate and total columns. The fixed
            // widths 5, 6 and 7 leave the description the width minus 18, so at 80 that is 31 + 18
            // = 49, and at other sizes 23 + 18 = 41.
            int DESCRIPTION_MAX_LEN = PAGE_FULLWIDTH_FONT_A - 18;
            int QTY_MAX_LEN = 5;
            int ARP_MAX_LEN = 6;
            int TOTAL_MAX_LEN = 7;

            // papersize 80 uses the longer heading spacing, and every other size uses the shorter
            // one. The Arabic heading is drawn as an image in both cases.
            if (papersize == 80) {
                getFontProperties(29);
                escpos.writeLF(new Style().setBold(true).setFontName(font).setFontSize(fontwidth, fontheight), "Item                           Qty  Rate  Total");
                textToImage.Get(escpos, "\u063a\u0631\u0636  \u0643\u0645\u064a \u0645\u0639\u062f\u0644          \u0627\u0644\u0645\u062c\u0645\u0648\u0639", 32, 0, 33, 0, 22);
            } else {
                getFontProperties(29);
                escpos.writeLF(new Style().setBold(true).setFontName(font).setFontSize(fontwidth, fontheight), "Item                      Qty  Rate  Total");
                textToImage.Get(escpos, "\u063a\u0631\u0636  \u0643\u0645\u064a \u0645\u0639\u062f\u0644       \u0627\u0644\u0645\u062c\u0645\u0648\u0639", 32, 0, 33, 0, 22);
            }

            escpos.writeLF(new Style().setJustification(EscPosConst.Justification.Center), eposMethods.DashedLine(papersize));
          
            double normaltotal=0;
            // Each item prints its name, quantity, rate and line total on one line. Then, if set,
            // it prints the rest of a long name and the item's image-rendered name.
            for (int i = 0; i<itemname.size(); i++) {
                    getFontProperties(12);
                  escpos.write(new Style().setFontName(font).setFontSize(fontwidth, fontheight), eposMethods.MultiDataSingleLine(itemname.get(i), DESCRIPTION_MAX_LEN, 'R'));
                    // Whole quantities print without decimals and fractional ones print as they
                    // are. For example, 2.0 prints as "2" and 1.5 prints as "1.5".
                    double qnty=itemqty.get(i);
                    int qty = (int)qnty;
                    String qstring = "";
                    if (qnty == qty){
                        qstring = String.valueOf(qty);
                    }else{
                        qstring = String.valueOf(qnty);
                    }
                    getFontProperties(27);
                    escpos.write(new Style().setFontName(font).setFontSize(fontwidth, fontheight), eposMethods.MultiDataSingleLine(qstring, QTY_MAX_LEN, 'L'));
                  escpos.write(new Style().setFontName(font).setFontSize(fontwidth, fontheight), eposMethods.MultiDataSingleLine(StaticObjects.vimp_utility.Decimalpointlength(itemprice.get(i),UpdateSettings.POSDUEBILL_numberfraction), ARP_MAX_LEN, 'L'));
                  // The line total is price times quantity, worked out here, so it leaves out the
                  // per-unit discount. For example, 2 x 10 with a discount of 1 prints 20, and the
                  // 2 appears in the Discount line.
                  escpos.write(new Style().setFontName(font).setFontSize(fontwidth, fontheight), eposMethods.MultiDataSingleLine(StaticObjects.vimp_utility.Decimalpointlength((itemprice.get(i) * itemqty.get(i)),UpdateSettings.POSDUEBILL_numberfraction), TOTAL_MAX_LEN, 'L'));
                  escpos.feed(1);
               
               // When the setting is "A" and the name is longer than the description column, the
               // part from index DESCRIPTION_MAX_LEN-1 onward prints on its own line. At 80 with a
               // 40-character name, that is characters from index 30 to the end.
               if(settings_duebill_decription_next_line.contentEquals("A") && itemname.get(i).length() > DESCRIPTION_MAX_LEN){
                            escpos.writeLF(new Style().setFontName(Style.FontName.Font_A_Default), itemname.get(i).substring(DESCRIPTION_MAX_LEN-1));
                        }
                if(arabicname.get(i)!=null && !arabicname.get(i).isEmpty()){
                    textToImage.Get(escpos, arabicname.get(i), 32, 0, 33, 0, 22);
                }
                // normaltotal is the undiscounted sum of the printed line totals. It is the Sub
                // Total and the base of the net total.
                normaltotal = normaltotal + (itemprice.get(i) * itemqty.get(i));
            }
           
            escpos.writeLF(new Style().setJustification(EscPosConst.Justification.Center), eposMethods.DashedLine(papersize));
            
            getFontProperties(13);
            // Summary rows give the label the width minus 10 and the amount 10 characters. At
            // paper size 80 that is 39 + 10.
            escpos.write(new Style().setFontName(font).setFontSize(fontwidth, fontheight), eposMethods.MultiDataSingleLine("Sub Total :", (PAGE_FULLWIDTH_FONT_A - 10), 'L'));
            escpos.write(new Style().setFontName(font).setFontSize(fontwidth, fontheight), eposMethods.MultiDataSingleLine(StaticObjects.vimp_utility.Decimalpointlength(normaltotal,UpdateSettings.POSDUEBILL_numberfraction), 10, 'L'));
            escpos.feed(1);
            // VAT shows the inclusive and exclusive tax added together, and only when that sum is
            // positive. Only the exclusive part is added to the net total below.
            if((gstexcsum+gstincsum)>0){
                escpos.write(new Style().setFontName(Style.FontName.Font_A_Default), eposMethods.MultiDataSingleLine("VAT :", (PAGE_FULLWIDTH_FONT_A - 10), 'L'));
                escpos.write(new Style().setFontName(Style.FontName.Font_A_Default), eposMethods.MultiDataSingleLine(StaticObjects.vimp_utility.Decimalpointlength((gstexcsum+gstincsum),UpdateSettings.POSDUEBILL_numberfraction), 10, 'L'));
                escpos.feed(1);
            }
            // Only exclusive cess and field cess reach these sums, and each line prints only when
            // non-zero.
            if (cesssum != 0) {
                getFontProperties(14);
                escpos.write(new Style().setFontName(font).setFontSize(fontwidth, fontheight), eposMethods.MultiDataSingleLine("CESS : ", (PAGE_FULLWIDTH_FONT_A - 10), 'L'));
                escpos.write(new Style().setFontName(font).setFontSize(fontwidth, fontheight), eposMethods.MultiDataSingleLine(StaticObjects.vimp_utility.Decimalpointlength(cesssum,UpdateSettings.POSDUEBILL_numberfraction), 10, 'L'));
                escpos.feed(1);
            }
            if (fcesssum != 0) {
                getFontProperties(15);
                escpos.write(new Style().setFontName(font).setFontSize(fontwidth, fontheight), eposMethods.MultiDataSingleLine("FCESS : ", (PAGE_FULLWIDTH_FONT_A - 10), 'L'));
                escpos.write(new Style().setFontName(font).setFontSize(fontwidth, fontheight), eposMethods.MultiDataSingleLine(StaticObjects.vimp_utility.Decimalpointlength(fcesssum,UpdateSettings.POSDUEBILL_numberfraction), 10, 'L'));
                escpos.feed(1);
            }
            if (deliverychrg > 0) {
                getFontProperties(19);
                escpos.write(new Style().setFontName(font).setFontSize(fontwidth, fontheight), eposMethods.MultiDataSingleLine("Delivery Charge :", (PAGE_FULLWIDTH_FONT_A - 10), 'L'));
                escpos.write(new Style().setFontName(font).setFontSize(fontwidth, fontheight), eposMethods.MultiDataSingleLine(StaticObjects.vimp_utility.Decimalpointlength(deliverychrg,UpdateSettings.POSDUEBILL_numberfraction), 10, 'L'));
                escpos.feed(1);
            }
            if (discount > 0) {
                getFontProperties(18);
                escpos.write(new Style().setFontName(font).setFontSize(fontwidth, fontheight), eposMethods.MultiDataSingleLine("Discount :", (PAGE_FULLWIDTH_FONT_A - 10), 'L'));
                escpos.write(new Style().setFontName(font).setFontSize(fontwidth, fontheight), eposMethods.MultiDataSingleLine(StaticObjects.vimp_utility.Decimalpointlength(discount,UpdateSettings.POSDUEBILL_numberfraction), 10, 'L'));
                escpos.feed(1);
            }
            
            
            // Round off prints whenever it is non-zero, so a negative adjustment shows too.
            if (roundoff!= 0) {
                escpos.write(new Style().setFontName(Style.FontName.Font_A_Default), eposMethods.MultiDataSingleLine("Round Off :", (PAGE_FULLWIDTH_FONT_A - 10), 'L'));
                escpos.write(new Style().setFontName(Style.FontName.Font_A_Default), eposMethods.MultiDataSingleLine(StaticObjects.vimp_utility.Decimalpointlength(roundoff,UpdateSettings.POSDUEBILL_numberfraction), 10, 'L'));
                escpos.feed(1);
            }

            int TAX_MAX_LEN=10;
            int TAXABLE_MAX_LEN=12;
            int CGST_MAX_LEN=10;
            // The tax table uses widths 10, 12 and 10. The last column takes the width minus 32,
            // less 1 where it is used, so at 80 it is 16.
            int TOTTAX_MAX_LEN=PAGE_FULLWIDTH_FONT_A-32;
            // Inclusive GST is left out because it is already inside the item prices. Example:
            // subtotal 100, exclusive GST 5, delivery 10, discount 8 and round off -0.5 give
            // 106.5.
            double nettotal=normaltotal+gstexcsum+cesssum+fcesssum+deliverychrg-discount+roundoff;
            getFontProperties(20);
            // With "on", Math.round rounds to the nearest whole before the decimals are added, so
            // 106.5 prints as 107. Otherwise 106.5 prints at the configured number of decimals.
            if(settings_billnet_roundoff.contentEquals("on")){
                escpos.writeLF(new Style().setBold(true).setFontName(font).setFontSize(fontwidth,fontheight).setJustification(EscPosConst.Justification.Right).setLineSpacing(2), "NET TOTAL : "+StaticObjects.vimp_utility.Decimalpointlength(Math.round(nettotal),UpdateSettings.POSDUEBILL_numberfraction)+" AED");
            }else{
                 escpos.writeLF(new Style().setBold(true).setFontName(font).setFontSize(fontwidth,fontheight).setJustification(EscPosConst.Justification.Right).setLineSpacing(2), "NET TOTAL : "+StaticObjects.vimp_utility.Decimalpointlength(nettotal,UpdateSettings.POSDUEBILL_numberfraction)+" AED");
            }
            
            // advance_amt comes as text and is parsed each time it is used. Text that is not a
            // number throws, and the catch handles the copy. The order path aligns the advance
            // line right and the invoice path aligns it left.
            if(advance_amt!=null && Double.parseDouble(advance_amt)!=0){
                getFontProperties(19);
                if(FLAG_INV_TRANSACTION==0){
                    escpos.writeLF(new Style().setJustification(EscPosConst.Justification.Right).setFontName(font).setFontSize(fontwidth,fontheight),"Advance Amount : "+StaticObjects.vimp_utility.Decimalpointlength(Double.parseDouble(advance_amt),UpdateSettings.POSDUEBILL_numberfraction));
                }else{
                    escpos.writeLF(new Style().setJustification(EscPosConst.Justification.Left_Default).setFontName(font).setFontSize(fontwidth,fontheight),"Advance Amount : "+StaticObjects.vimp_utility.Decimalpointlength(Double.parseDouble(advance_amt),UpdateSettings.POSDUEBILL_numberfraction));
                }
                // The balance is the unrounded net total minus the advance. For example, 106.5 -
                // 50 prints 56.5, and no balance line prints when it is exactly 0.
                if((nettotal-Double.parseDouble(advance_amt))!=0){
                    getFontProperties(20);
                     escpos.writeLF(new Style().setBold(true).setJustification(EscPosConst.Justification.Right).setFontName(font).setFontSize(fontwidth, fontheight), "Balance Amount : "+StaticObjects.vimp_utility.Decimalpointlength(nettotal-Double.parseDouble(advance_amt),UpdateSettings.POSDUEBILL_numberfraction));
                }
               
            }
            
            escpos.writeLF(new Style().setJustification(EscPosConst.Justification.Center), eposMethods.DashedLine(papersize));
            
            // The tax table prints only when the first rate collected is not zero. It then has one
            // row per distinct rate, in the order first seen, with the grouped taxable and tax
            // amounts.
            if(taxname.get(0)!=0.0){
                if (papersize == 80) {
                    getFontProperties(30);
                    escpos.writeLF(new Style().setBold(true).setFontName(font).setFontSize(fontwidth, fontheight), "Amount       Tax      Tax Amt             Total");
                } else {
                    getFontProperties(30);
                    escpos.writeLF(new Style().setBold(true).setFontName(font).setFontSize(fontwidth, fontheight), "Amount       Tax      Tax Amt     Total");
                }
                for (int j = 0; j < taxname.size(); j++) {
                    getFontProperties(16);
                    escpos.write(new Style().setFontName(font).setFontSize(fontwidth, fontheight), eposMethods.MultiDataSingleLine(StaticObjects.vimp_utility.Decimalpointlength(taxtaxable.get(j),UpdateSettings.POSDUEBILL_numberfraction), TAX_MAX_LEN, 'R'));
                    // The rate is a Double joined into the text, so 5 prints as "VAT5.0%".
                    escpos.write(new Style().setFontName(font).setFontSize(fontwidth, fontheight), eposMethods.MultiDataSingleLine("VAT"+taxname.get(j)+"%", TAXABLE_MAX_LEN, 'R'));
                    escpos.write(new Style().setFontName(font).setFontSize(fontwidth, fontheight), eposMethods.MultiDataSingleLine(StaticObjects.vimp_utility.Decimalpointlength(taxgst.get(j),UpdateSettings.POSDUEBILL_numberfraction), CGST_MAX_LEN, 'R'));
                    // The row total is that rate's taxable amount plus its tax, printed in bold.
                    escpos.write(new Style().setBold(true).setFontName(font).setFontSize(fontwidth, fontheight), eposMethods.MultiDataSingleLine(StaticObjects.vimp_utility.Decimalpointlength(taxtaxable.get(j)+taxgst.get(j),UpdateSettings.POSDUEBILL_numberfraction), TOTTAX_MAX_LEN-1, 'L'));
                    escpos.feed(1);
                }
                escpos.writeLF(new Style().setJustification(EscPosConst.Justification.Center), eposMethods.DashedLine(papersize));
            }
            // The QR code prints only when the setting is not "off" and the bill's section is
            // listed. Parts 0 and 1 of the '#' setting become pn and pa, and am is the unrounded
            // net total. With fewer than two parts, list[1] throws and the catch handles the copy.
            if(!settings_duebill_qr_code.contentEquals("off") && qr_section!=0){
                String[] list = settings_duebill_qr_code.split("#");
                String qr_info="upi://pay?pa="+list[1]+"&pn="+list[0]+"&am="+StaticObjects.vimp_utility.Decimalpointlength(nettotal,UpdateSettings.POSDUEBILL_numberfraction);
                // Optional parts 2 to 4 are checked by position. "billno" is honored only in part
                // 2, "tbname" in parts 2 or 3, and "cusname" in parts 2 to 4. Table and customer
                // go in the note (tn).
                if(list.length>2){
                    if(list[2].contentEquals("billno")){
                        qr_info=qr_info+"&tn="+bill_no;
                    }else if(list[2].contentEquals("tbname")){
                        if(table_no!=null)
                            qr_info=qr_info+(qr_info.contains("&tn=") ? " " : "&tn=")+"tablename:"+table_no;
                    }else if(list[2].contentEquals("cusname")){
                        if(!cusname.isEmpty())
                             qr_info=qr_info+(qr_info.contains("&tn=") ? " " : "&tn=")+"customername:"+cusname;
                    }
                }
                if(list.length>3){
                    if(list[3].contentEquals("tbname")){
                        if(table_no!=null)
                            qr_info=qr_info+(qr_info.contains("&tn=") ? " " : "&tn=")+"tablename:"+table_no;
                    }else if(list[3].contentEquals("cusname")){
                        if(!cusname.isEmpty())
                             qr_info=qr_info+(qr_info.contains("&tn=") ? " " : "&tn=")+"customername:"+cusname;
                    }
                }
                if(list.length>4){
                    if(list[4].contentEquals("cusname")){
                        if(!cusname.isEmpty())
                             qr_info=qr_info+(qr_info.contains("&tn=") ? " " : "&tn=")+"customername:"+cusname;
                    }
                }
                System.out.println("------------------------");
                System.out.println(qr_info);
                // Printed centred at size 7 with the default model, followed by one line feed.
                QRCode qrcode=new QRCode();
                qrcode.setSize(7);
                qrcode.setModel(QRCode.QRModel._1_Default);
                qrcode.setJustification(EscPosConst.Justification.Center);
                escpos.write(qrcode, qr_info);
                escpos.feed(1);
            }
            // The instruction text prints centred and bold in font slot 34, followed by four
            // feeds, and only when its setting is present and not empty. Any failure here is
            // swallowed, so the footer and cut still happen.
            try{//for instruction text
                ResultSet r1 = StaticData.SERVER_TableSelection_SELECTION( "select data from svr_settings where name='duebill_instruction_text'");
                 if(r1.next() && !r1.getString("data").isEmpty())
                 {
                    getFontProperties(34);
                    escpos.writeLF(new Style().setJustification(EscPosConst.Justification.Center).setBold(true).setFontName(font).setFontSize(fontwidth, fontheight),r1.getString("data"));
                    escpos.feed(4);
                 }
            }catch (Exception e){}
            // The footer needs both a non-empty footer setting and a match in the bottom-title
            // section list.
            if(!footer.isEmpty() && bottom_title_section!=0){
                getFontProperties(23);
                escpos.writeLF(new Style().setBold(true).setFontName(font).setFontSize(fontwidth,fontheight).setJustification(EscPosConst.Justification.Center),footer);
            }
             escpos.feed(4);
            // Four feeds move the last printed line past the cutter before the partial cut.
            escpos.cut(EscPos.CutMode.PART);
            
            try {//Beep sound
                // The beep bytes are sent after the cut, only when the setting is "on". A failure
                // is only logged, and the stream is still closed.
                if (duebill_beepsound.contentEquals("on")) {
                    byte[] beep = {0x1b, 0x42, 0x02, 0x01};
                    escpos.write(beep, 0, beep.length);
                }

            } catch (Exception ex) {
                Logger.getLogger(PosDuebillPrintFormat4ArabicThermal.class.getName()).log(Level.SEVERE, null, ex);
            }

        // The stream is closed here only when the whole copy succeeds. Any failure before this
        // point closes it in the catch instead.
        escpos.close();
        } catch (Exception ex) {
        // The queued entry holds everything needed to print again. invoiceORtransactionid holds
        // the first argument, which both callers fill with FLAG_INV_TRANSACTION.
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
        Logger.getLogger(PosDuebillPrintFormat4ArabicThermal.class.getName()).log(Level.SEVERE, null, ex);
        // escpos can still be null here when the network printer was offline, which is the case
        // where no stream was ever opened.
        StaticData.ClosePrinter(escpos);
        }
    }
    
    
    /**
     * Collects one invoice from svr_invoiceparent and svr_invoicechild, then prints NOOFCOPY
     * copies. Any exception before printing is logged, and no copy prints.
     */
    private void printfromINVtable(int transactionid, String printerip, String Printertype, int PORTNO, int PAPERSIZE, int DUEBILL_PRINT_NO, int NOOFCOPY, int FLAG_INV_TRANSACTION, String shoplogo, String shopname, String shopaddr, String shopmob, String shopemail, String shopgst, String footer,String shopfssi) {
        try {
            // Reset so that flags from an earlier bill on this instance do not apply to this one.
            qr_section=0;
            bottom_title_section=0;
            String cusname = "", cusno = "", address = "",billchar=" ",tax_no="";
            // The inner join to the table parent means an invoice with no matching table row
            // returns nothing, and no copy is printed.
            ResultSet rs = StaticData.SERVER_TableSelection_SELECTION( "select date(billingtime) as date,time(billingtime) as time,cus_acid,tabletokenno,t.tableno,secid,ordtakerid,ifnull(billchar,'') billchar,billno,settlingprice,deliverychrg,roundoffvalue,parceltype,takeawaytype,deliveryboy,kotno,advance_amt,p.delivery_date as delivery_date,p.remarks as remarks from svr_invoiceparent p inner join svr_tableparent t on p.tableno=tableid where invoiceid=" + transactionid);
            if (rs.next()) {
                // Uses the same '#' section matching as the order path, comparing against secid.
                if(settings_qr_based_on_section!=null && !settings_qr_based_on_section.isEmpty() && !settings_qr_based_on_section.contentEquals(" "))
                {
                    String[] list1 = settings_qr_based_on_section.split("#");
                        for (int i = 0; i < list1.length; i++) {
                            if (!list1[i].isEmpty() && list1[i].contentEquals(rs.getString("secid"))) {
                               qr_section= rs.getInt("secid");
                                break;
                            }
                        }
                }
            if(settings_bottom_title_based_on_section!=null && !settings_bottom_title_based_on_section.isEmpty() && !settings_bottom_title_based_on_section.contentEquals(" "))
                {
                    String[] list1 = settings_bottom_title_based_on_section.split("#");
                        for (int i = 0; i < list1.length; i++) {
                            if (!list1[i].isEmpty() && list1[i].contentEquals(rs.getString("secid"))) {
                               bottom_title_section= rs.getInt("secid");
                                break;
                            }
                        }
                }
                // The invoice row carries billchar itself, so no tax-table lookup is needed. The
                // printed number is billchar, a space, then billno.
                if(rs.getString("billchar")!=null)
                    billchar=rs.getString("billchar");
                // A non-zero cus_acid gives the customer directly, without a tax number. Otherwise
                // the newest valet-card row for this invoice may give a customer account, and that
                // branch also reads the tax number. With neither, the customer block is skipped.
                if(rs.getInt("cus_acid")!=0){
                    ResultSet rsp = StaticData.SERVER_TableSelection_SELECTION( "SELECT customername,phone,address FROM svr_coustomerparent where acid="+rs.getInt("cus_acid"));
                    rsp.next();
                    cusname = rsp.getString("customername");
                    cusno = rsp.getString("phone");
                    address = rsp.getString("address");
                }else{
                    ResultSet rsp1 = StaticData.SERVER_TableSelection_SELECTION( "SELECT acid FROM svr_valetcardinvoice_details WHERE inv_rowid="+transactionid+" order by id desc limit 1");
                    if(rsp1.next()){                        
                        ResultSet rsp = StaticData.SERVER_TableSelection_SELECTION( "SELECT customername,phone,address,gstno FROM svr_coustomerparent where acid="+rsp1.getInt("acid"));
                        rsp.next();
                        cusname = rsp.getString("customername");
                        cusno = rsp.getString("phone");
                        address = rsp.getString("address");
                        if(rsp.getString("gstno")!=null && !rsp.getString("gstno").isEmpty())
                         tax_no = rsp.getString("gstno");
                    }
                }
                 String str="";
                 String table_no=null;
                if(!rs.getString("tabletokenno").isEmpty()){
                    str="Token No : "+rs.getString("tabletokenno");
                }else{
                    str="Table No : "+rs.getString("tableno");
                    table_no=rs.getString("tableno");
                }
                String emp = "";
                // An order taker id of 0 leaves the staff name empty.
                if (rs.getInt("ordtakerid") != 0) {
                    ResultSet rst = StaticData.SERVER_TableSelection_SELECTION( "select employeename from svr_employeeparent where employeeid=" + rs.getInt("ordtakerid"));
                    rst.next();
                    emp = rst.getString(1);
                }
                ArrayList<String> itemname = new ArrayList<>(),arabicname=new ArrayList<>();
                ArrayList<Double> itemqty = new ArrayList<>(), itemprice = new ArrayList<>(),taxname=new ArrayList<>(),taxtaxable=new ArrayList<>(),taxgst=new ArrayList<>();
                double gstsumexc=0,gstsuminc=0,fcesssum=0,cesssum=0,discount=0;
                // Child rows join on itemcode equal to basebarcode. total is each line's quantity
                // times price, less quantity times the per-unit itemdiscount.
                ResultSet rst = StaticData.SERVER_TableSelection_SELECTION( "select itemname,arabicname,itemquantity,(itemquantity*itemprice)-(itemquantity*itemdiscount) as total,itemprice,itemdiscount,gsttype,gstper,fldcesstype,fldcessper,b.cess_type,b.cess_per from svr_itemparent a inner join svr_invoicechild b on itemcode=basebarcode where invoiceid="+ transactionid+" order by invoiceid");
                int i = 0;
                // Rate grouping and the exclusive and inclusive sums work the same way as in the
                // order path. The difference is that discount adds each row's itemdiscount as
                // stored, without multiplying by quantity.
                while (rst.next()) {
                    itemname.add(rst.getString("itemname"));
                    arabicname.add(rst.getString("arabicname"));
                    itemqty.add(rst.getDouble("itemquantity"));
                    itemprice.add(rst.getDouble("itemprice"));
                    ArrayList<Double> taxarray=GST_Calculation(rst.getDouble("total"), rst.getString("gsttype"), rst.getDouble("gstper"), rst.getString("fldcesstype"),rst.getDouble("fldcessper"), rst.getString("cess_type"), rst.getDouble("cess_per"));
                    if(!taxname.contains(rst.getDouble("gstper"))){
                        taxname.add(rst.getDouble("gstper"));
                        taxtaxable.add(taxarray.get(4));
                        taxgst.add(taxarray.get(0));
                    }else{
                         taxtaxable.set(taxname.indexOf(rst.getDouble("gstper")), taxtaxable.get(taxname.indexOf(rst.getDouble("gstper"))) + taxarray.get(4));
                         taxgst.set(taxname.indexOf(rst.getDouble("gstper")), taxgst.get(taxname.indexOf(rst.getDouble("gstper"))) + taxarray.get(0));
                    }
                    if(rst.getString("gsttype").contentEquals("E")){
                        gstsumexc=gstsumexc + taxarray.get(0);
                    }else{
                        gstsuminc=gstsuminc + taxarray.get(0);
                    }
                    if(rst.getString("cess_type").contentEquals("E")){
                        cesssum=cesssum+taxarray.get(2);
                    }
                    if(rst.getString("fldcesstype").contentEquals("E")){
                        fcesssum=fcesssum+taxarray.get(1);
                    }
                    discount=discount+rst.getDouble("itemdiscount");
                    i++;
                }
                // The discount printed is settlingprice minus the summed itemdiscount. Round off
                // comes from the invoice row, and catering_order is fixed at 0, so the invoice
                // number always prints.
                for (int i1 = 0; i1 < NOOFCOPY; i1++) {
                 EPosPrint_DueBill(FLAG_INV_TRANSACTION,NOOFCOPY,DUEBILL_PRINT_NO,transactionid,Printertype,PORTNO,printerip,PAPERSIZE,shoplogo,shopname,shopaddr,shopmob,shopemail,shopgst,
                        StaticObjects.vimp_utility.DateAndTimeFormatChange(rs.getString("date"), 2, 0), StaticObjects.vimp_utility.DateAndTimeFormatChange(rs.getString("time"), 0, 3),cusname,cusno,address,str,emp,
                        billchar+" "+rs.getInt("billno"), itemname, itemqty, itemprice, taxname,taxtaxable,taxgst,fcesssum,cesssum,rs.getDouble("settlingprice")-discount, rs.getDouble("deliverychrg"),rs.getDouble("roundoffvalue"),rs.getString("parceltype"),rs.getInt("takeawaytype"),rs.getInt("deliveryboy"),footer,shopfssi,gstsumexc,gstsuminc,arabicname,tax_no,table_no,rs.getString("billno"),rs.getString("advance_amt"),rs.getString("delivery_date"),rs.getString("remarks"),0,FLAG_INV_TRANSACTION);
                }
            }
        } catch (Exception ex) {
            Logger.getLogger(PosDuebillPrintFormat4ArabicThermal.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    
    /**
     * Splits one line total into five values: index 0 gst, 1 field cess, 2 cess, 3 gross with the
     * exclusive taxes added, and 4 taxable value. Inclusive rates are removed from itemtotal to
     * find the taxable value, and every tax is then worked out on that taxable value. The eight
     * branches cover every mix of "E" and not-"E", so each input gives five values.
     */
    public ArrayList<Double> GST_Calculation(double itemtotal,String gsttype,double gstper,String fldcesstype,double fldcessper,String cesstype,double cessper){
     
        // An empty type counts as inclusive "I". Only the exact value "E" is treated as exclusive
        // anywhere below.
        if(gsttype.isEmpty()){
            gsttype="I";
        }
        if(fldcesstype.isEmpty()){
            fldcesstype="I";
        }
        if(cesstype.isEmpty()){
            cesstype="I";
        }
        ArrayList<Double> tax_array=new ArrayList<>();
        // Everything exclusive means itemtotal is already the taxable value. For example, 100 at
        // 5% GST gives 5, 0, 0, 105 and 100.
        if(gsttype.contentEquals("E") && fldcesstype.contentEquals("E") && cesstype.contentEquals("E")){
            //GST,FLDCESS and CESS is Exclusive
            double gst=(itemtotal*gstper)/100;
            tax_array.add(gst);
            
            double fldcess=(itemtotal*fldcessper)/100;
            tax_array.add(fldcess);
            
            double cess=(itemtotal*cessper)/100;
            tax_array.add(cess);
            
            tax_array.add(itemtotal+gst+fldcess+cess);
            
            tax_array.add(itemtotal);
        }else if(gsttype.contentEquals("E") && fldcesstype.contentEquals("E") && !cesstype.contentEquals("E")){
            //GST and FLDCESS is Exclusive and CESS is inclusive
            double taxablevalue=(itemtotal*100)/(100+cessper);
            
            // Only cess is inclusive, so taxable is itemtotal*100/(100+cessper). For example, 102
            // with 2% cess and 5% GST gives taxable 100, gst 5, cess 2 and gross 107.
            double gst=(taxablevalue*gstper)/100;
            tax_array.add(gst);
            
            double fldcess=(taxablevalue*fldcessper)/100;
            tax_array.add(fldcess);
            
            double cess=(taxablevalue*cessper)/100;
            tax_array.add(cess);
            
            // The gross adds only the exclusive GST and field cess, because the inclusive cess is
            // already inside itemtotal.
            tax_array.add(itemtotal+gst+fldcess);
            
            tax_array.add(taxablevalue);
        }else if(gsttype.contentEquals("E") && !fldcesstype.contentEquals("E") && cesstype.contentEquals("E")){
            //GST and CESS is Exclusive and FLDCESS is inclusive
            double taxablevalue=(itemtotal*100)/(100+fldcessper);
            
            // Only field cess is inclusive, so the taxable value removes fldcessper alone. The
            // gross adds GST and cess.
            double gst=(taxablevalue*gstper)/100;
            tax_array.add(gst);
            
            double fldcess=(taxablevalue*fldcessper)/100;
            tax_array.add(fldcess);
            
            double cess=(taxablevalue*cessper)/100;
            tax_array.add(cess);
            
            tax_array.add(itemtotal+gst+cess);
            
            tax_array.add(taxablevalue);
        }else if(!gsttype.contentEquals("E") && fldcesstype.contentEquals("E") && cesstype.contentEquals("E")){
            //CESS and FLDCESS is Exclusive and GST is inclusive
            double taxablevalue=(itemtotal*100)/(100+gstper);
            
            // Only GST is inclusive. For example, 105 at 5% gives taxable 100 and gst 5, and the
            // gross adds the exclusive field cess and cess to 105.
            double gst=(taxablevalue*gstper)/100;
            tax_array.add(gst);
            
            double fldcess=(taxablevalue*fldcessper)/100;
            tax_array.add(fldcess);
            
            double cess=(taxablevalue*cessper)/100;
            tax_array.add(cess);
            
            tax_array.add(itemtotal+fldcess+cess);
            
            tax_array.add(taxablevalue);
        }else if(gsttype.contentEquals("E") && !fldcesstype.contentEquals("E") && !cesstype.contentEquals("E")){
            //GST is Exclusive and FLDCESS and CESS is inclusive
            double taxablevalue=(itemtotal*100)/(100+fldcessper+cessper);
            
            // GST is the only exclusive tax, so both cess rates are removed to get the taxable
            // value, and the gross adds only GST.
            double gst=(taxablevalue*gstper)/100;
            tax_array.add(gst);
            
            double fldcess=(taxablevalue*fldcessper)/100;
            tax_array.add(fldcess);
            
            double cess=(taxablevalue*cessper)/100;
            tax_array.add(cess);
            
            tax_array.add(itemtotal+gst);
            
            tax_array.add(taxablevalue);
        }else if(!gsttype.contentEquals("E") && fldcesstype.contentEquals("E") && !cesstype.contentEquals("E")){
            //FLDCESS is Exclusive and GST and CESS is inclusive
            double taxablevalue=(itemtotal*100)/(100+gstper+cessper);
            
            // Field cess is the only exclusive tax. GST and cess rates are both removed from
            // itemtotal, and only field cess is added to the gross.
            double gst=(taxablevalue*gstper)/100;
            tax_array.add(gst);
            
            double fldcess=(taxablevalue*fldcessper)/100;
            tax_array.add(fldcess);
            
            double cess=(taxablevalue*cessper)/100;
            tax_array.add(cess);
            
            tax_array.add(itemtotal+fldcess);
            
            tax_array.add(taxablevalue);
        }else if(!gsttype.contentEquals("E") && !fldcesstype.contentEquals("E") && cesstype.contentEquals("E")){
            //CESS is Exclusive and GST and FLDCESS is inclusive
            double taxablevalue=(itemtotal*100)/(100+gstper+fldcessper);
            
            // Cess is the only exclusive tax. The GST and field cess rates are removed, and only
            // cess is added to the gross.
            double gst=(taxablevalue*gstper)/100;
            tax_array.add(gst);
            
            double fldcess=(taxablevalue*fldcessper)/100;
            tax_array.add(fldcess);
            
            double cess=(taxablevalue*cessper)/100;
            tax_array.add(cess);
            
            tax_array.add(itemtotal+cess);
            
            tax_array.add(taxablevalue);
        }else if(!gsttype.contentEquals("E") && !fldcesstype.contentEquals("E") && !cesstype.contentEquals("E")){
            //GST,FLDCESS and CESS is inclusive
            double taxablevalue=(itemtotal*100)/(100+gstper+fldcessper+cessper);
            
            // Everything inclusive means the gross equals itemtotal. For example, 110 with GST 5,
            // field cess 3 and cess 2 gives taxable 100 and taxes 5, 3 and 2.
            double gst=(taxablevalue*gstper)/100;
            tax_array.add(gst);
            
            double fldcess=(taxablevalue*fldcessper)/100;
            tax_array.add(fldcess);
            
            double cess=(taxablevalue*cessper)/100;
            tax_array.add(cess);
            
            tax_array.add(itemtotal);
            
            tax_array.add(taxablevalue);
        }
        return tax_array;
    }
   
    /**
     * Sets the shared font fields from the setting named 'duebill_s' plus the slot number plus
     * 'font'. It is read through the client connection. The defaults set first apply whenever
     * there is no row or the query throws.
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
                // sts "A" gives font A and "B" gives font B. Any other value, including empty,
                // gives font C.
                switch (rsst.getString("sts")) {
                    case "A":
                        font = Style.FontName.Font_A_Default;
                        break;
                    case "B":
                        font = Style.FontName.Font_B;
                        break;
                    default:
                        font = Style.FontName.Font_C;
                }
                // data is "width#height" with digits 1 to 7, and anything else maps to size 8. For
                // example, "2#1" gives double width and normal height. A value with no '#' throws
                // when it reads the height. That exception is printed, the width already set is
                // kept, and the height stays 1.
                String [] list = rsst.getString("data").split("#");
                try{
                    switch(list[0]){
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
                    }
                    switch(list[1]){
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
                    }
                }catch(Exception e1x){
                    System.out.println(e1x);
                }
            }
        } catch (SQLException e) {
        }
    }
}

/*
 * Prints a receipt for one bill to an ESC/POS thermal printer, either from an open order or from a
 * stored invoice. printduebill first loads display settings and shop header values into instance
 * fields. It then hands off to printfromORDTABLE when FLAG_INV_TRANSACTION is 0, or to
 * printfromINVtable otherwise. Each of those reads the bill header, customer and item rows, sends
 * every item through GST_Calculation to build per-rate taxable and GST sums, and calls
 * EPosPrint_DueBill once per copy. EPosPrint_DueBill opens the printer, writes the header, item
 * table, tax summary, totals, an optional UPI QR code and the footer, then cuts and closes; a
 * failed copy is queued on duebillPosPrint.ErrorPrinters. Font and size for each printed part come
 * from getFontProperties, which must be called just before the Style that reads the shared font
 * fields is built.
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

import renviro.StaticData;
import renviro.UpdateSettings;

/**
 * Per-print settings and the current font live in instance fields, so one instance carries state
 * from one print to the next; a setting row that is missing on a later call leaves the value that
 * was read earlier.
 */
public class PosDuebillPrintFormat1 {
    
    /**
     * Current font and sizes. Every getFontProperties call overwrites them, and the next Style
     * built in EPosPrint_DueBill reads them, so only the calling order ties a slot's settings to
     * the text it styles.
     */
    private Style.FontName font;
    private Style.FontSize fontwidth;
    private Style.FontSize fontheight;
     /**
      * The beep is sent after the cut only when this reads exactly "on".
      */
     private String duebill_beepsound = "off";
     /**
      * Either "off" or a '#'-separated list whose first two parts are the payee name and payee id
      * for the UPI link, followed by up to three note tags that the QR block in EPosPrint_DueBill
      * reads by position.
      */
     private String settings_duebill_qr_code = "off";
     /**
      * Only "A" turns on the indented second line for long item names.
      */
     private String settings_duebill_decription_next_line = "A";
     /**
      * Holds '#'-separated section ids. The single-space default and an empty string both mean
      * that no section gets the QR code or the bottom title.
      */
     private String settings_qr_based_on_section = " ";
     private String settings_bottom_title_based_on_section = " ";
     /**
      * Fields of the newest active shop row. printduebill fills them and then copies into the
      * local header values only the parts listed in pos_printheader.
      */
     String shopname1,shopaddress1,shopmobile1,shopemail1,shoptinno1,shopimage1,shopfssai1;
     /**
      * Holds the section id of the bill being printed when that section is listed in the matching
      * setting, else 0. EPosPrint_DueBill prints the QR code or footer only when the value is not
      * 0.
      */
     private int qr_section = 0;
     private int bottom_title_section = 0;
     /**
      * Loads the settings, header and footer, then routes to the order-table path when
      * FLAG_INV_TRANSACTION is 0 and to the invoice-table path for any other value. transactionid
      * is an order id on the first path and an invoice id on the second.
      */
     public void printduebill(int transactionid,String printerip,String Printertype,int PORTNO,int PAPERSIZE,int DUEBILL_PRINT_NO,int NOOFCOPY,int FLAG_INV_TRANSACTION) {
         ResultSet rs=null;
         try {
             
              // Client settings come through CLIENT_TableSelection_SELECTION and the others
              // through SERVER_TableSelection_SELECTION. Each setting keeps its field default when
              // its row is missing.
              rs=StaticData.CLIENT_TableSelection_SELECTION("select data from svr_settings where name='duebill_thermalprint_beepsound'");
              if(rs.next()){
                  duebill_beepsound = rs.getString("data");
            }
               rs=StaticData.CLIENT_TableSelection_SELECTION("select data from svr_settings where name='pos_duebill_UPI_QRcode'");
              if(rs.next()){
                  settings_duebill_qr_code = rs.getString("data");
            }
               // This setting is read from the sts column, not data. When the row is missing, the
               // "A" default keeps long names wrapping.
               rs=StaticData.SERVER_TableSelection_SELECTION("select sts from svr_settings where name='pos_duebill_description_next_line'");
              if(rs.next()){
                  settings_duebill_decription_next_line = rs.getString("sts");
              }        
            rs=StaticData.SERVER_TableSelection_SELECTION("select data  from svr_settings where name='qr_based_on_section'");
            if(rs.next()){
                settings_qr_based_on_section = rs.getString("data");
            }  
            rs=StaticData.SERVER_TableSelection_SELECTION("select data  from svr_settings where name='bottom_title_based_on_section'");
            if(rs.next()){
                settings_bottom_title_based_on_section = rs.getString("data");
            }    
             // Only the row with the highest shopid among those with sts 'A' is used. ifnull turns
             // a missing fssi into an empty string.
             ResultSet rs1=StaticData.CLIENT_TableSelection_SELECTION("SELECT shopname,shopmobile,shopaddress,shopemail,tinno,icon_path,ifnull(fssi,'') fssi FROM svr_shopdetailsparent where sts='A' order by shopid DESC limit 1");
            if(rs1.next()){
              shopname1=rs1.getString("shopname");
              shopaddress1=rs1.getString("shopaddress");
              shopmobile1=rs1.getString("shopmobile");
              shopemail1=rs1.getString("shopemail");
              shoptinno1=rs1.getString("tinno");
              shopimage1=rs1.getString("icon_path");
              shopfssai1=rs1.getString("fssi");
            }
            // Each header value stays empty unless its token appears in pos_printheader, and
            // EPosPrint_DueBill skips empty values. The setting therefore decides which lines
            // print, while the print order stays fixed.
            String shoplogo="",shopname="",addr="",contact="",email="",shopgstno="",shopfssi="";
             ResultSet rsh=StaticData.CLIENT_TableSelection_SELECTION("select data from svr_settings where name='pos_printheader'");
             if(rsh.next()){
                 if(rsh.getString("data")!=null){
                   // The setting is split on '#'. For example, "logo#address#gst" selects the
                   // logo, the name (through the fall-through), the address and the GST number.
                   // Token order and unknown tokens do not change the output.
                   String[] list=rsh.getString("data").split("#");
                   for(String show:list){
                       switch (show) {
                           case "logo":
                               // The icon path joins the shop icon folder with the stored file
                               // name. When that file does not exist the default icon is used, so
                               // a logo is attempted whenever logo is listed.
                               File imageFile = new File(StaticData.shopiconpath+shopimage1);
                                    if (imageFile.exists()) {
                                        shoplogo = imageFile.toString();
                                    } else {
                                        shoplogo = StaticData.defaulticonpath+"defaultshop.jpg";
                                    }
                               // falls through: the logo also sets the shop name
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
             }
             String footer = "";
             // ifnull turns a null footer into an empty string, which EPosPrint_DueBill treats as
             // no footer.
             ResultSet rsf=StaticData.CLIENT_TableSelection_SELECTION("select ifnull(data,'') as data from svr_settings where name='pos_printfooter'");
             if(rsf.next()){
                 footer=rsf.getString("data");
             }
             
             // Both paths take the same arguments. The flag is passed on so EPosPrint_DueBill can
             // align the advance line and record the path for a retry.
             if(FLAG_INV_TRANSACTION==0){
              printfromORDTABLE(transactionid, printerip, Printertype, PORTNO, PAPERSIZE, DUEBILL_PRINT_NO, NOOFCOPY,FLAG_INV_TRANSACTION,shoplogo,shopname,addr,contact,email,shopgstno,footer,shopfssi);
             }else{
                  printfromINVtable(transactionid, printerip, Printertype, PORTNO, PAPERSIZE, DUEBILL_PRINT_NO, NOOFCOPY,FLAG_INV_TRANSACTION,shoplogo,shopname,addr,contact,email,shopgstno,footer,shopfssi);
             }
          
            
        } catch (SQLException ex) {
            // Only SQL errors from the settings queries land here. Routing is the last step, so
            // nothing prints for this call.
            Logger.getLogger(PosDuebillPrintFormat1.class.getName()).log(Level.SEVERE, null, ex);
        }
          
       
    }

    /**
     * Prints an open order from ord_invoiceheader and ord_invoicechild, and prints nothing when
     * the header row is missing. The bill number comes from a per-tax table: the section's GST
     * rate selects an act_taxparent row, whose billchar prefixes the id found for this order in
     * the table named by tbname. For example, billchar "A" and id 42 print as "A 42".
     */
    private void printfromORDTABLE(int transactionid, String printerip, String Printertype, int PORTNO, int PAPERSIZE, int DUEBILL_PRINT_NO, int NOOFCOPY, int FLAG_INV_TRANSACTION,String shoplogo,String shopname,String shopaddr,String shopmob,String shopemail,String shopgst,String footer,String shopfssi) {
        // Stays a single space when the tax row has a null billchar, which gives a bill number
        // such as "  42".
        String billchar = " ";
        int catering_order = 0;
        // These are instance fields, so they are reset before every bill. Without the reset, a
        // bill from a section not listed in the settings would inherit the QR and footer choice of
        // the previous bill printed by this object.
        qr_section = 0;
        bottom_title_section = 0;
       try { 
           // ifnull gives empty table and employee names when the left joins find no match. This
           // one row also supplies the delivery charge, discount type and value, order mode,
           // customer, advance and catering number used further down.
           ResultSet  rs =StaticData.SERVER_TableSelection_SELECTION("select ifnull(b.tableno,'') as tableno,ifnull(employeename,'') as employeename,a.sectionid as sectionid,date(duebill_time) as date,time(duebill_time) as time,billdisctype,deliverychrg,cus_id,parceltype,takeawaytype,deliveryboy,tabletokenno,duebill_discount,billdisctype,advance_amt,a.delivery_date as delivery_date,a.comments as comments,a.catering_order as catering_order from ord_invoiceheader a left join svr_employeeparent on staffid=employeeid left join svr_tableparent b on a.tableno=b.tableid where transactionid="+transactionid);
            if(rs.next()){
              ResultSet  rss1 =StaticData.SERVER_TableSelection_SELECTION("select gst from svr_sectionparent where sectionid="+rs.getInt("sectionid"));
               // The section, tax and id lookups each need a row. If one is missing, the next
               // getter throws and the outer catch logs the error, so nothing prints.
               rss1.next();
                // A section matches only when its id equals one '#'-separated entry as text. For
                // example, the setting "#3#7" splits into "", "3" and "7"; the empty entry is
                // skipped, and section 7 sets qr_section to 7. A section id of 0 can never turn
                // the feature on.
                if (settings_qr_based_on_section != null && !settings_qr_based_on_section.isEmpty() && !settings_qr_based_on_section.contentEquals(" ")) {
                  String[] list1 = settings_qr_based_on_section.split("#");
                    for (int i = 0; i < list1.length; i++) {
                        if (!list1[i].isEmpty()) {
                            if (list1[i].contentEquals(rs.getString("sectionid"))) {
                                qr_section = rs.getInt("sectionid");
                                break;
                            }
                        }
                    }
                }
                // Uses the same matching as the QR check, here deciding whether the footer prints.
                if (settings_bottom_title_based_on_section != null && !settings_bottom_title_based_on_section.isEmpty() && !settings_bottom_title_based_on_section.contentEquals(" ")) {
                  String[] list1 = settings_bottom_title_based_on_section.split("#");
                    for (int i = 0; i < list1.length; i++) {
                        if (!list1[i].isEmpty()) {
                            if (list1[i].contentEquals(rs.getString("sectionid"))) {
                                bottom_title_section = rs.getInt("sectionid");
                                break;
                            }
                        }
                    }
                }
              // The section's GST rate is matched against taxvalue as a number, so this lookup
              // needs the rate stored with the same value in both tables.
              ResultSet  rss2 =StaticData.SERVER_TableSelection_SELECTION("select billchar,tbname FROM act_taxparent where taxvalue="+rss1.getDouble("gst"));
              rss2.next();
              if(rss2.getString("billchar")!=null){
                  billchar = rss2.getString("billchar");
              }  
              catering_order = rs.getInt("catering_order");
                 // The table name comes from the tax row, and this order's id is matched against
                 // its kotno column. The id found becomes the printed invoice number and the QR
                 // bill number.
                 ResultSet  rss3 =StaticData.SERVER_TableSelection_SELECTION("select id from "+rss2.getString("tbname")+" where kotno="+transactionid);
                 System.out.println("select id from "+rss2.getString("tbname")+" where kotno="+transactionid);
                 rss3.next();
                // These are parallel lists. The three item lists share one index per item row, and
                // taxname, taxtaxable and taxgst share one index per distinct GST rate.
                ArrayList<String> itemname = new ArrayList<>();
                ArrayList<Double> itemqty = new ArrayList<>();
                ArrayList<Double> itemprice = new ArrayList<>();
                ArrayList<Double> taxname = new ArrayList<>();
                ArrayList<Double> taxtaxable = new ArrayList<>();
                ArrayList<Double> taxgst = new ArrayList<>();
                // amount sums element 3 of each GST_Calculation result, which is the item total
                // with exclusive levies added. It is the base for a percentage bill discount.
                double fcesssum = 0,cesssum = 0,amount = 0;     
        // Rows are grouped by barcode and unit price, so one item sold at two prices gives two
        // lines. total is quantity times unit price less quantity times discount_amt; for example,
        // 3 × 50 − 3 × 5 = 135.
        ResultSet rst=StaticData.SERVER_TableSelection_SELECTION("select itemname,sum(b.quantity) as qty,(sum(b.quantity)*unitprice)-(Sum(b.quantity)*discount_amt) as  total,unitprice,discount_amt,gst_type,gstper,fldcess_taxtype,fldcess_per,cess_taxtype,cess_taxper from svr_itemparent a inner join ord_invoicechild b on b.barcode=a.basebarcode where transactionid="+transactionid+" group by   b.barcode,b.unitprice ORDER BY gstper,itemname");
        int i=0;
        while(rst.next()){
            itemname.add(rst.getString("itemname"));
            itemqty.add(rst.getDouble("qty"));
            itemprice.add(rst.getDouble("unitprice"));
            // GST_Calculation returns GST, fldcess, cess, total and taxable value at indexes 0 to
            // 4.
            ArrayList<Double> taxarray=GST_Calculation(rst.getDouble("total"), rst.getString("gst_type"), rst.getDouble("gstper"), rst.getString("fldcess_taxtype"), rst.getDouble("fldcess_per"), rst.getString("cess_taxtype"), rst.getDouble("cess_taxper"));
            // contains and indexOf compare the Double rates by value, so all rows at one rate add
            // into one entry. For example, two 5% rows with taxable values 100 and 50 give one 5%
            // entry with taxable 150.
            if(!taxname.contains(rst.getDouble("gstper"))){
                taxname.add(rst.getDouble("gstper"));
                taxtaxable.add(taxarray.get(4));
                taxgst.add(taxarray.get(0));
            }else{
                taxtaxable.set(taxname.indexOf(rst.getDouble("gstper")), taxtaxable.get(taxname.indexOf(rst.getDouble("gstper")))+taxarray.get(4));
                taxgst.set(taxname.indexOf(rst.getDouble("gstper")), taxgst.get(taxname.indexOf(rst.getDouble("gstper")))+taxarray.get(0));
            }
            // Cess of either type is summed: the net total is built from the taxable value plus
            // GST, which leaves out an inclusive cess as much as an exclusive one.
            cesssum += taxarray.get(2);
            fcesssum += taxarray.get(1);
            amount += taxarray.get(3);
            i++;             
        }
        
        double walletpoint = 0;
        String cusname="",cusno="",address = "",tax_no="";
        // Customer details are read only when cus_id is not 0. The wallet total sums every
        // valet_point row for that account and is 0 when there are none. An empty gstno leaves
        // tax_no empty, so no tax-number line prints.
        if(rs.getInt("cus_id")!=0){
             ResultSet rsp=StaticData.SERVER_TableSelection_SELECTION("SELECT customername,phone as phoneno,address,gstno,ifnull((SELECT SUM(valet_point) FROM svr_valetcardinvoice_details v WHERE v.acid="+rs.getInt("cus_id")+"),0) as vpoint FROM svr_coustomerparent c where c.acid="+rs.getInt("cus_id"));
             rsp.next();
             cusname = rsp.getString("customername");
             cusno =rsp.getString("phoneno");
             address =  rsp.getString("address");
             walletpoint = rsp.getDouble("vpoint");
             if(rsp.getString("gstno")!=null&&!rsp.getString("gstno").isEmpty()){
                 tax_no = rsp.getString("gstno");
             }
        }
        double discount  = 0, roundoff = 0;
                     // "C" uses duebill_discount as an amount, and "P" uses it as a percent of
                     // amount; for example, amount 200 with 10 gives 20. A null or any other type
                     // leaves the discount at 0.
                     if(rs.getString("billdisctype")!=null){
                          if(rs.getString("billdisctype").contentEquals("C")){
                              discount = rs.getDouble("duebill_discount");
                          }else if(rs.getString("billdisctype").contentEquals("P")){
                              discount = (amount*rs.getDouble("duebill_discount"))/100;
                          }
                     }
                         // Round-off comes from temp_pos_parent and stays 0 when no row exists for
                         // this order.
                         ResultSet rsp=StaticData.SERVER_TableSelection_SELECTION("select roundoffvalue from temp_pos_parent where transactionid="+transactionid);
                         if(rsp.next()){
                             roundoff = rsp.getDouble("roundoffvalue");
                         }
              String str = "";
            String table_no = null;
           // A non-empty token number wins over the table. table_no is set only for table bills,
           // which is what lets the QR note add a table name only on those.
           if(!rs.getString("tabletokenno").isEmpty()){
              str = "Token No : "+rs.getString("tabletokenno");
            }else{
              str = "Table No : "+rs.getString("tableno");
              table_no = rs.getString("tableno");
            }
          // Each copy is a full separate call that reopens the printer and re-reads settings, so a
          // failed copy is queued alone while the others still print. The order id is passed as
          // the KOT number, and billchar plus the looked-up id as the invoice number.
          for(int i1=0;i1<NOOFCOPY;i1++){
              EPosPrint_DueBill(FLAG_INV_TRANSACTION,NOOFCOPY,DUEBILL_PRINT_NO,transactionid,Printertype,PORTNO,printerip,PAPERSIZE,shoplogo,shopname,shopaddr,shopmob,shopemail,shopgst,StaticObjects.vimp_utility.DateAndTimeFormatChange(rs.getString("date"),2,0),StaticObjects.vimp_utility.DateAndTimeFormatChange(rs.getString("time"),0,3),cusname,cusno,address,str,rs.getString("employeename"),billchar+" "+rss3.getInt("id"),itemname,itemqty,itemprice,taxname,taxtaxable,taxgst,fcesssum,cesssum,discount,rs.getDouble("deliverychrg"),roundoff,walletpoint,rs.getString("parceltype"),rs.getInt("takeawaytype"),rs.getInt("deliveryboy"),transactionid,footer,shopfssi,tax_no,table_no,rss3.getString("id"),rs.getString("advance_amt"),rs.getString("delivery_date"),rs.getString("comments"),catering_order,FLAG_INV_TRANSACTION);
          }
        
            }
       } catch (Exception ex) {
            // Any failure before the copies loop, such as a missing lookup row, is logged here and
            // no copy prints. Failures inside a copy are handled by EPosPrint_DueBill itself.
            Logger.getLogger(PosDuebillPrintFormat1.class.getName()).log(Level.SEVERE, null, ex);
        }     
    }
    
     /**
      * Prints a settled invoice from svr_invoiceparent and svr_invoicechild, and prints nothing
      * when the invoice row is missing. The bill character, bill number, round-off, settling price
      * and KOT number are taken straight from the invoice row.
      */
     private void printfromINVtable(int invoiceid, String printerip, String Printertype, int PORTNO, int PAPERSIZE, int DUEBILL_PRINT_NO, int NOOFCOPY, int FLAG_INV_TRANSACTION,String shoplogo,String shopname,String shopaddr,String shopmob,String shopemail,String shopgst,String footer,String shopfssi) {
         try {
             String cusname="",cusno="",address = "",billchar=" ",tax_no="";
                 double walletpoint = 0;
            // Reset for the same reason, so the QR code and footer follow only this invoice's section.
            qr_section = 0;
            bottom_title_section = 0;
            ResultSet  rs =StaticData.SERVER_TableSelection_SELECTION("select date(billingtime) as date,time(billingtime) as time,cus_acid,tabletokenno,t.tableno,secid,ordtakerid,billchar,billno,settlingprice,deliverychrg,roundoffvalue,parceltype,takeawaytype,deliveryboy,kotno,advance_amt,p.delivery_date as delivery_date,p.remarks as remarks from svr_invoiceparent p left join svr_tableparent t on p.tableno=tableid where invoiceid="+invoiceid);
             if(rs.next()){
                   /*qr code*/
                 if (settings_qr_based_on_section != null && !settings_qr_based_on_section.isEmpty() && !settings_qr_based_on_section.contentEquals(" ")) {
                  // Section matching works as on the order path, but uses secid.
                  String[] list1 = settings_qr_based_on_section.split("#");
                    for (int i = 0; i < list1.length; i++) {
                        if (!list1[i].isEmpty()) {
                            if (list1[i].contentEquals(rs.getString("secid"))) {
                                qr_section = rs.getInt("secid");
                                break;
                            }
                        }
                    }
                }
                if (settings_bottom_title_based_on_section != null && !settings_bottom_title_based_on_section.isEmpty() && !settings_bottom_title_based_on_section.contentEquals(" ")) {
                  String[] list1 = settings_bottom_title_based_on_section.split("#");
                    for (int i = 0; i < list1.length; i++) {
                        if (!list1[i].isEmpty()) {
                            if (list1[i].contentEquals(rs.getString("secid"))) {
                                bottom_title_section = rs.getInt("secid");
                                break;
                            }
                        }
                    }
                }
                 /*qr code*/
                  if(rs.getString("billchar")!=null){
                   billchar = rs.getString("billchar");
                 }
                 // When the invoice has no customer, the last wallet entry booked against this
                 // invoice id, if any, supplies one. That lookup does not read gstno, so tax_no
                 // stays empty.
                 if(rs.getInt("cus_acid")!=0){
                     ResultSet rsp=StaticData.SERVER_TableSelection_SELECTION("SELECT customername,phone as phoneno,address,gstno,ifnull((SELECT SUM(valet_point) FROM svr_valetcardinvoice_details v WHERE v.acid="+rs.getInt("cus_acid")+"),0) as vpoint FROM svr_coustomerparent c where c.acid="+rs.getInt("cus_acid"));
                     rsp.next();
                     cusname = rsp.getString("customername");
                    cusno =rsp.getString("phoneno");
                    address =  rsp.getString("address");
                    walletpoint = rsp.getDouble("vpoint");
                    if(rsp.getString("gstno")!=null&&!rsp.getString("gstno").isEmpty()){
                        tax_no = rsp.getString("gstno");
                    }
                }else{
                    ResultSet rsp=StaticData.SERVER_TableSelection_SELECTION("SELECT acid FROM svr_valetcardinvoice_details WHERE inv_rowid="+invoiceid+" order by id desc limit 1"); 
                    if(rsp.next()){
                          rsp=StaticData.SERVER_TableSelection_SELECTION("SELECT customername,phone as phoneno,address,ifnull((SELECT SUM(valet_point) FROM svr_valetcardinvoice_details v WHERE v.acid="+rsp.getInt("acid")+"),0) as vpoint FROM svr_coustomerparent c where c.acid="+rsp.getInt("acid"));
                          rsp.next();
                          cusname = rsp.getString("customername");
                        cusno =rsp.getString("phoneno");
                        address =  rsp.getString("address");
                        walletpoint = rsp.getDouble("vpoint");
                    }
                }
                String str = "";
            String table_no = null;
           // Uses the same token-or-table rule as the order path.
           if(!rs.getString("tabletokenno").isEmpty()){
              str = "Token No : "+rs.getString("tabletokenno");
            }else{
              str = "Table No : "+rs.getString("tableno");
              table_no = rs.getString("tableno");
            }
            String emp = "";
            // An ordtakerid of 0 leaves the staff name empty. Any other id must exist in
            // svr_employeeparent, or the getter throws into the catch.
            if(rs.getInt("ordtakerid")!=0){
             ResultSet rst=StaticData.SERVER_TableSelection_SELECTION("select employeename from svr_employeeparent where employeeid="+rs.getInt("ordtakerid"));
             rst.next();
             emp = rst.getString(1);
            }
            
                ArrayList<String> itemname = new ArrayList<>();
                ArrayList<Double> itemqty = new ArrayList<>();
                ArrayList<Double> itemprice = new ArrayList<>();
                ArrayList<Double> taxname = new ArrayList<>();
                ArrayList<Double> taxtaxable = new ArrayList<>();
                ArrayList<Double> taxgst = new ArrayList<>();
                double fcesssum = 0,cesssum = 0,discount = 0;     
        // total subtracts the per-unit item discount times quantity, so the tax sums built below
        // are already net of item discounts.
        ResultSet rst=StaticData.SERVER_TableSelection_SELECTION("select itemname,sum(itemquantity) as  itemquantity,(sum(itemquantity)*itemprice)-(sum(itemquantity)*itemdiscount) as total,itemprice,itemdiscount,gsttype,gstper,fldcesstype,fldcessper,b.cess_type,b.cess_per from svr_itemparent a inner join svr_invoicechild b on itemcode=basebarcode where invoiceid="+invoiceid+" group by   itemcode,itemprice ORDER BY gstper,itemname");
        int i=0;
        while(rst.next()){
            itemname.add(rst.getString("itemname"));
            itemqty.add(rst.getDouble("itemquantity"));
            itemprice.add(rst.getDouble("itemprice"));
            ArrayList<Double> taxarray=GST_Calculation(rst.getDouble("total"), rst.getString("gsttype"), rst.getDouble("gstper"), rst.getString("fldcesstype"), rst.getDouble("fldcessper"), rst.getString("cess_type"), rst.getDouble("cess_per"));
            if(!taxname.contains(rst.getDouble("gstper"))){
                taxname.add(rst.getDouble("gstper"));
                taxtaxable.add(taxarray.get(4));
                taxgst.add(taxarray.get(0));
            }else{
                taxtaxable.set(taxname.indexOf(rst.getDouble("gstper")), taxtaxable.get(taxname.indexOf(rst.getDouble("gstper")))+taxarray.get(4));
                taxgst.set(taxname.indexOf(rst.getDouble("gstper")), taxgst.get(taxname.indexOf(rst.getDouble("gstper")))+taxarray.get(0));
            }
            cesssum += taxarray.get(2);
            fcesssum += taxarray.get(1);
            // itemdiscount is per unit, so each row gives it times its quantity.
            discount +=rst.getDouble("itemdiscount")*rst.getDouble("itemquantity");
             i++;
        }  
                // Makes one call per copy, with the invoice id as the bill id and the invoice's
                // own billno as both the invoice number and the QR bill number.
                for(int i1=0;i1<NOOFCOPY;i1++){
              // On this path the discount passed on is settlingprice less the item discounts,
              // and the catering order is always 0.
              EPosPrint_DueBill(FLAG_INV_TRANSACTION,NOOFCOPY,DUEBILL_PRINT_NO,invoiceid,Printertype,PORTNO,printerip,PAPERSIZE,shoplogo,shopname,shopaddr,shopmob,shopemail,shopgst,StaticObjects.vimp_utility.DateAndTimeFormatChange(rs.getString("date"),2,0),StaticObjects.vimp_utility.DateAndTimeFormatChange(rs.getString("time"),0,3),cusname,cusno,address,str,emp,billchar+" "+rs.getInt("billno"),itemname,itemqty,itemprice,taxname,taxtaxable,taxgst,fcesssum,cesssum,rs.getDouble("settlingprice")-discount,rs.getDouble("deliverychrg"),rs.getDouble("roundoffvalue"),walletpoint,rs.getString("parceltype"),rs.getInt("takeawaytype"),rs.getInt("deliveryboy"),rs.getInt("kotno"),footer,shopfssi,tax_no,table_no,rs.getString("billno"),rs.getString("advance_amt"),rs.getString("delivery_date"),rs.getString("remarks"),0,FLAG_INV_TRANSACTION);
            }   
             }
         } catch (Exception ex) {
             // Any failure while reading the invoice is logged here and no copy prints.
             Logger.getLogger(PosDuebillPrintFormat1.class.getName()).log(Level.SEVERE, null, ex);
         }
         
    }
    
    /**
     * Writes one complete receipt and closes the stream. Any exception on the way, such as a
     * missing row or an unparsable number, lands in the outer catch. That catch records the job in
     * duebillPosPrint.ErrorPrinters instead of rethrowing, and closes the stream if it was opened.
     */
    private void  EPosPrint_DueBill(int invoiceORtransactionid,int NOOFCOPY,int DUEBILL_PRINT_NO,int transactionid,String printertype,int portno,String printername,int papersize,String shoplogo,String shopname,String shopaddr,String shopmob,String shopemail,String shopgst,String billdate,String billtime,String cusname,String cusno,String address,String t_string,String empname,String billno,ArrayList<String> itemname,ArrayList<Double> itemqty,ArrayList<Double> itemprice,ArrayList<Double> taxname,ArrayList<Double> taxtaxable,ArrayList<Double> taxgst,double fcesssum,double cesssum,double discount,double deliverychrg,double roundoff,double walletpoint,String ordermode,int takeawaytype,int deliveryboy,int kotno,String footer,String shopfssi,String tax_no,String table_no,String bill_no,String advance_amt,String delivery_date,String remarks,int catering_order,int FLAG_INV_TRANSACTION) {
         // Stays null until a printer stream is opened. When the network printer is not online, no
         // stream is made, the first call on escpos throws, and the outer catch records the job.
         EscPos escpos=null;
         try {
             String settings_billnet_roundoff = "off";
             // The value "on" rounds the printed net total to a whole number. The setting is read
             // again for every copy.
             ResultSet rs_roundoff=StaticData.SERVER_TableSelection_SELECTION("select data from svr_settings where name='billnet_total_roundoff'");
             if(rs_roundoff.next()){
                 settings_billnet_roundoff = rs_roundoff.getString("data");
             }   
        // Type "NW" opens a TCP stream to printername and portno. Any other type looks up a print
        // service by name, and portno is not used.
        if(printertype.contentEquals("NW")){
            if(StaticData.PrinterOnlineOrNot(printername, portno)){
            TcpIpOutputStream tcp=    new TcpIpOutputStream(printername, portno);
            escpos = new EscPos(tcp);
          }
        }else{
            PrintService printService=PrinterOutputStream.getPrintServiceByName(printername);
            PrinterOutputStream printerOutputStream = new PrinterOutputStream(printService); 
                escpos = new EscPos(printerOutputStream);
            }
        escpos.initializePrinter();
        // Character columns per line for font A: 49 on 80 mm paper and 41 for any other size. Most
        // field widths below derive from this; on 80 mm the date gets 49/2+1 = 25 columns and the
        // invoice number 49/2−1 = 23, filling 48 columns.
        int PAGE_FULLWIDTH_FONT_A = 0;
       if(papersize==80){
           PAGE_FULLWIDTH_FONT_A = 49;
        }else{
           PAGE_FULLWIDTH_FONT_A = 41;
        }
            // Supplies the dashed rules and MultiDataSingleLine, which receives the text, a column
            // width and an 'L' or 'R' flag.
            EposPrintingInterface  eposMethods = new EposPrintingInterface();
            escpos.initializePrinter();
          /* shop logo */
            if(!shoplogo.isEmpty()){
                // Any failure while reading or writing the logo is swallowed, so a missing or
                // unreadable image only drops the logo and the receipt continues.
                try {
                    BitImageWrapper imageWrapper = new BitImageWrapper();
                    imageWrapper.setJustification(EscPosConst.Justification.Center);
                    BufferedImage img;
                    img = ImageIO.read(new File(shoplogo));
                    // The image is reduced to black and white with an ordered dither before it is
                    // sent as a bit image.
                    BitonalOrderedDither algorithm = new BitonalOrderedDither();
                    EscPosImage escposImage = new EscPosImage(new CoffeeImageImpl(img), algorithm);
                    escpos.write(imageWrapper, escposImage);
                    escpos.feed(1);
                } catch (Exception e) {
                }
            }
            // Each header line prints only when its value is not empty. The lines take their fonts
            // from slots 1 to 6, in this order.
            if(!shopname.isEmpty()){
                getFontProperties(1);
                 escpos.writeLF(new Style().setJustification(EscPosConst.Justification.Center).setBold(true).setFontName(font).setFontSize(fontwidth, fontheight), shopname);
            }
            if(!shopaddr.isEmpty()){
                getFontProperties(2);
                escpos.writeLF(new Style().setJustification(EscPosConst.Justification.Center).setFontName(font).setFontSize(fontwidth, fontheight), shopaddr);
            }
            if(!shopemail.isEmpty()){
                getFontProperties(3);
                escpos.writeLF(new Style().setJustification(EscPosConst.Justification.Center).setFontName(font).setFontSize(fontwidth, fontheight), shopemail);
            }
            if(!shopmob.isEmpty()){
                getFontProperties(4);
                escpos.writeLF(new Style().setJustification(EscPosConst.Justification.Center).setFontName(font).setFontSize(fontwidth, fontheight), "Ph : "+shopmob);
            }
            if(!shopgst.isEmpty()){
                getFontProperties(5);
                escpos.writeLF(new Style().setJustification(EscPosConst.Justification.Center).setFontName(font).setFontSize(fontwidth, fontheight), shopgst);
            }
            
             if(!shopfssi.isEmpty()){
                getFontProperties(6);
                escpos.writeLF(new Style().setJustification(EscPosConst.Justification.Center).setFontName(font).setFontSize(fontwidth, fontheight), shopfssi);
            }
            escpos.writeLF(new Style().setJustification(EscPosConst.Justification.Center), eposMethods.DoubleDashedLine(papersize));
              // Each part of the receipt passes its own slot number, and so has its own font
              // setting. Each call must come right before the Style that reads the fields it sets.
              getFontProperties(7);
           escpos.write(new Style().setFontName(font).setFontSize(fontwidth, fontheight).setBold(true),eposMethods.MultiDataSingleLine("Date : "+billdate+" "+billtime, (PAGE_FULLWIDTH_FONT_A/2)+1, 'R'));
          
             getFontProperties(8);
           // A catering order shows its order number in place of the invoice number. The invoice
           // path always passes 0, so it always shows Inv No.
           if(catering_order!=0){
               escpos.write(new Style().setFontName(font).setFontSize(fontwidth, fontheight).setBold(true),eposMethods.MultiDataSingleLine("Order No :"+catering_order, (PAGE_FULLWIDTH_FONT_A/2)-1, 'L'));
           }else{
               escpos.write(new Style().setFontName(font).setFontSize(fontwidth, fontheight).setBold(true),eposMethods.MultiDataSingleLine("Inv No : "+billno, (PAGE_FULLWIDTH_FONT_A/2)-1, 'L'));
           }
           escpos.feed(1);
             getFontProperties(9);
            // The staff field takes 24+5 = 29 columns on 80 mm paper and the table or token field
            // 24−5 = 19, again 48 together.
            escpos.write(new Style().setFontName(font).setFontSize(fontwidth, fontheight).setBold(true),eposMethods.MultiDataSingleLine("Staff : "+empname, (PAGE_FULLWIDTH_FONT_A/2)+5, 'R'));
             getFontProperties(25);
             escpos.write(new Style().setFontName(font).setFontSize(fontwidth, fontheight).setBold(true),eposMethods.MultiDataSingleLine(t_string, (PAGE_FULLWIDTH_FONT_A/2)-5, 'L'));
            // The delivery date and remarks print only when present; the order path sends its
            // comments column as the remarks.
            if(delivery_date!=null&&!delivery_date.isEmpty()){
                getFontProperties(33);
               escpos.write(new Style().setFontName(font).setFontSize(fontwidth, fontheight).setBold(true),eposMethods.MultiDataSingleLine("Del.Date : "+StaticObjects.vimp_utility.DateAndTimeFormatChange(delivery_date,2,3), (PAGE_FULLWIDTH_FONT_A/2)+1, 'R'));
           }
            if (remarks != null && !remarks.isEmpty()) {
                getFontProperties(31);
                escpos.write(new Style().setFontName(font).setFontSize(fontwidth, fontheight).setBold(true), eposMethods.MultiDataSingleLine("Remarks:" + remarks, (PAGE_FULLWIDTH_FONT_A / 2) + 1, 'L'));
            }
            escpos.feed(1);
             // "I" prints Dine In. "D" and "H" print delivery, adding the delivery employee's name
             // when deliveryboy is not 0. "T" prints the takeaway type's name, which must exist.
             // Any other value prints no mode line.
             switch (ordermode) {
                 case "I":
                      getFontProperties(10);
                        escpos.writeLF(new Style().setFontName(font).setFontSize(fontwidth, fontheight).setBold(true),eposMethods.MultiDataSingleLine("Order Mode : Dine In", (PAGE_FULLWIDTH_FONT_A/2)+10, 'R'));
                     break;  
                 case "D":
                     if(deliveryboy==0){
                             getFontProperties(10);
                            escpos.writeLF(new Style().setFontName(font).setFontSize(fontwidth, fontheight).setBold(true),eposMethods.MultiDataSingleLine("Order Mode : Delivery", (PAGE_FULLWIDTH_FONT_A/2)+10, 'R'));
                     }else{
                          getFontProperties(10);
                          ResultSet srs=StaticData.SERVER_TableSelection_SELECTION("select employeename from svr_employeeparent where employeeid="+deliveryboy);
                           srs.next();
                         escpos.writeLF(new Style().setFontName(font).setFontSize(fontwidth, fontheight).setBold(true),eposMethods.MultiDataSingleLine("Order Mode : Delivery("+srs.getString(1)+")", (PAGE_FULLWIDTH_FONT_A/2)+10, 'R'));
                     }
                     break;  
                  // Home delivery uses the full line width with centered style, unlike the other
                  // modes.
                  case "H":
                     if(deliveryboy==0){
                             getFontProperties(33);
                            escpos.writeLF(new Style().setFontName(font).setJustification(EscPosConst.Justification.Center).setFontSize(fontwidth, fontheight).setBold(true),eposMethods.MultiDataSingleLine("Order Mode : Home Delivery", (PAGE_FULLWIDTH_FONT_A), 'R'));
                     }else{
                          getFontProperties(33);
                          ResultSet srs=StaticData.SERVER_TableSelection_SELECTION("select employeename from svr_employeeparent where employeeid="+deliveryboy);
                           srs.next();
                         escpos.writeLF(new Style().setFontName(font).setFontSize(fontwidth, fontheight).setBold(true).setJustification(EscPosConst.Justification.Center),eposMethods.MultiDataSingleLine("Order Mode :Home Delivery("+srs.getString(1)+")", (PAGE_FULLWIDTH_FONT_A), 'R'));
                     }
                     break;  
                 case "T":
                       ResultSet srs=StaticData.SERVER_TableSelection_SELECTION("select takeaway_name from svr_takeawaycharges where id="+takeawaytype);
                 getFontProperties(10);
                      srs.next();
                         escpos.writeLF(new Style().setFontName(font).setFontSize(fontwidth, fontheight).setBold(true),eposMethods.MultiDataSingleLine("Order Mode : Takeaway("+srs.getString("takeaway_name")+")", (PAGE_FULLWIDTH_FONT_A/2)+10, 'R'));  
                     break;
                 default:
                     break;
             }
                // Customer lines print only when a name was found. The tax number and address
                // follow only when they are not empty.
                if(!cusname.isEmpty()){
                    getFontProperties(11);
                     escpos.write("Customer : "+cusname+" ("+cusno+")");
                     escpos.feed(1);
                     if(tax_no!=null&&!tax_no.isEmpty()){
                         escpos.write(tax_no);
                         escpos.feed(1);
                     }
                     if(address!=null&&!address.isEmpty()){
                         escpos.writeLF(address);
                     }
                 }
             
              escpos.write(new Style().setJustification(EscPosConst.Justification.Center), eposMethods.DashedLine(papersize));
              escpos.feed(1);
             
          /*Table START  */
            int SI_MAX_LEN = 2,DESCRIPTION_MAX_LEN = PAGE_FULLWIDTH_FONT_A-24,QTY_MAX_LEN = 5,ARP_MAX_LEN = 8,TOTAL_MAX_LEN = 8;

            // The column headings are fixed strings, one per paper width, laid out to match the
            // item column widths.
            if(papersize==80){
                getFontProperties(29);
                escpos.writeLF(new Style().setBold(true).setFontName(font).setFontSize(fontwidth, fontheight),"SL Item                        Qty  Rate  Total");
            }else{
                getFontProperties(29);
                escpos.writeLF(new Style().setFontName(font).setFontSize(fontwidth, fontheight).setBold(true),"SL Item                     Qty     Rate   Total");
            }
            escpos.writeLF(new Style().setJustification(EscPosConst.Justification.Center), eposMethods.DashedLine(papersize));
           int i=0;
            // i is kept after the loop and printed below as the number of item lines. It counts
            // grouped rows, not quantities; for example, 3 teas and 2 coffees give 2.
            for(i=0;i<itemname.size();i++){
                getFontProperties(12);
                 // The serial number counts from 1 in a 2-column field. The name follows with a
                 // leading space in DESCRIPTION_MAX_LEN columns, which is 25 on 80 mm paper and 17
                 // otherwise.
                 escpos.write(new Style().setFontName(font).setFontSize(fontwidth, fontheight).setBold(true),eposMethods.MultiDataSingleLine(String.valueOf(i+1), SI_MAX_LEN, 'L'));
                 escpos.write(new Style().setFontName(font).setFontSize(fontwidth, fontheight).setBold(true),eposMethods.MultiDataSingleLine(" "+itemname.get(i), DESCRIPTION_MAX_LEN, 'R'));
                 // A whole quantity prints without decimals, so 2.0 prints as "2", while 1.5 stays
                 // "1.5".
                 double qnty = itemqty.get(i);
                 int qty = (int)qnty;
                 String qstring = "";
                 if(qnty==qty){
                     qstring = String.valueOf(qty);
                 }else{
                     qstring = String.valueOf(qnty);
                 }
                 // Quantity, rate and total use slot 27, while the serial number and name use slot
                 // 12.
                 getFontProperties(27);
                 escpos.write(new Style().setFontName(font).setFontSize(fontwidth, fontheight).setBold(true),eposMethods.MultiDataSingleLine(qstring, QTY_MAX_LEN, 'L'));
                 escpos.write(new Style().setBold(true).setFontName(font).setFontSize(fontwidth, fontheight),eposMethods.MultiDataSingleLine(StaticObjects.vimp_utility.Decimalpointlength(itemprice.get(i),UpdateSettings.POSDUEBILL_numberfraction), ARP_MAX_LEN, 'L'));
                 // The printed line total is rate times quantity, before any item discount. The
                 // tax rows below use the discounted total from the SQL.
                 escpos.write(new Style().setFontName(font).setFontSize(fontwidth, fontheight).setBold(true),eposMethods.MultiDataSingleLine(StaticObjects.vimp_utility.Decimalpointlength(itemprice.get(i)*itemqty.get(i),UpdateSettings.POSDUEBILL_numberfraction), TOTAL_MAX_LEN,'L'));
                 escpos.feed(1);
                 if(settings_duebill_decription_next_line.contentEquals("A")){
                    // With the next-line setting "A", names that do not fit beside the leading space
                    // continue on an indented second line. The first line spends one column on that
                    // space, so the rest starts at index DESCRIPTION_MAX_LEN-1, which is 24 on 80 mm
                    // paper.
                    if(itemname.get(i).length()>DESCRIPTION_MAX_LEN-1){
                        getFontProperties(12);
                        escpos.writeLF(new Style().setFontName(font).setFontSize(fontwidth, fontheight).setBold(true), "   "+itemname.get(i).substring(DESCRIPTION_MAX_LEN-1));
                    } 
                 }
               
            }//end for
//Line
            escpos.writeLF(new Style().setJustification(EscPosConst.Justification.Center), eposMethods.DashedLine(papersize));
            // Widths for the tax table. CGST and SGST are each half of the rate's GST; for
            // example, GST 18 on taxable 100 prints 9, 9 and a tax amount of 118.
            int TAX_MAX_LEN = 12,TAXABLE_MAX_LEN = 10,CGST_MAX_LEN = 8,TOTTAX_MAX_LEN = 9;
            double taxabletot = 0,cgsttot = 0,taxamttot = 0;
            // The tax heading and rows are left out only when there is exactly one rate and it is
            // 0. An empty rate list still gets the heading, because its size is not 1.
            if((taxname.size()!=1)||(taxname.get(0)!=0)){
                if(papersize==80){
                    getFontProperties(30);
                    escpos.writeLF(new Style().setFontName(font).setFontSize(fontwidth, fontheight).setBold(true),"Tax      Taxable Value    CGST   SGST Tax Amount");
                }else{
                    getFontProperties(30);
                     escpos.writeLF(new Style().setFontName(font).setFontSize(fontwidth, fontheight).setBold(true),"Tax     Taxable Value    CGST SGST Tax Amount");
                }
               }
            ///////////////////// tax part
            for(int j=0;j<taxname.size();j++){ 
               if((taxname.size()!=1)||(taxname.get(0)!=0)){
                getFontProperties(16);
                escpos.write(new Style().setFontName(font).setFontSize(fontwidth, fontheight),eposMethods.MultiDataSingleLine("GST@"+taxname.get(j),TAX_MAX_LEN,'R'));
                escpos.write(new Style().setFontName(font).setFontSize(fontwidth, fontheight),eposMethods.MultiDataSingleLine(StaticObjects.vimp_utility.Decimalpointlength(taxtaxable.get(j),UpdateSettings.POSDUEBILL_numberfraction),TAXABLE_MAX_LEN,'L'));
                escpos.write(new Style().setFontName(font).setFontSize(fontwidth, fontheight),eposMethods.MultiDataSingleLine(StaticObjects.vimp_utility.Decimalpointlength(taxgst.get(j)/2,UpdateSettings.POSDUEBILL_numberfraction),CGST_MAX_LEN,'L'));
                // SGST repeats the CGST half in a field one column narrower. The tax amount column
                // is taxable plus GST.
                escpos.write(new Style().setFontName(font).setFontSize(fontwidth, fontheight),eposMethods.MultiDataSingleLine(StaticObjects.vimp_utility.Decimalpointlength(taxgst.get(j)/2,UpdateSettings.POSDUEBILL_numberfraction),CGST_MAX_LEN-1,'L'));
                escpos.write(new Style().setFontName(font).setFontSize(fontwidth, fontheight),eposMethods.MultiDataSingleLine(StaticObjects.vimp_utility.Decimalpointlength(taxtaxable.get(j)+taxgst.get(j),UpdateSettings.POSDUEBILL_numberfraction),TOTTAX_MAX_LEN+2,'L'));
                escpos.feed(1);
               }
                // The totals build up for every rate, printed or not, because taxamttot feeds the
                // net total.
                taxabletot+=taxtaxable.get(j);
                cgsttot += taxgst.get(j)/2;
                taxamttot += taxtaxable.get(j)+taxgst.get(j);
            }
            // The total row needs more than one rate and a first rate other than 0. Rates arrive
            // ordered by gstper, so a 0% rate would come first and suppress the row. With no
            // items, get(0) on the empty list throws into the outer catch.
            if((taxname.size()!=1)&&(taxname.get(0)!=0)){
                getFontProperties(13);
                escpos.write(new Style().setFontName(font).setFontSize(fontwidth, fontheight),eposMethods.MultiDataSingleLine("Total",TAX_MAX_LEN,'L'));
                escpos.write(new Style().setFontName(font).setFontSize(fontwidth, fontheight),eposMethods.MultiDataSingleLine(StaticObjects.vimp_utility.Decimalpointlength(taxabletot,UpdateSettings.POSDUEBILL_numberfraction),TAXABLE_MAX_LEN,'L'));
                escpos.write(new Style().setFontName(font).setFontSize(fontwidth, fontheight),eposMethods.MultiDataSingleLine(StaticObjects.vimp_utility.Decimalpointlength(cgsttot,UpdateSettings.POSDUEBILL_numberfraction),CGST_MAX_LEN,'L'));
                escpos.write(new Style().setFontName(font).setFontSize(fontwidth, fontheight),eposMethods.MultiDataSingleLine(StaticObjects.vimp_utility.Decimalpointlength(cgsttot,UpdateSettings.POSDUEBILL_numberfraction),CGST_MAX_LEN-1,'L'));
                escpos.write(new Style().setFontName(font).setFontSize(fontwidth, fontheight),eposMethods.MultiDataSingleLine(StaticObjects.vimp_utility.Decimalpointlength(taxamttot,UpdateSettings.POSDUEBILL_numberfraction),TOTTAX_MAX_LEN+2,'L'));
                escpos.feed(1);
             }
                
                
          // The cess and fldcess lines print only when their sums are not 0.
          if(cesssum!=0){
                getFontProperties(14);
              escpos.write(new Style().setFontName(font).setFontSize(fontwidth, fontheight),eposMethods.MultiDataSingleLine("CESS : ",PAGE_FULLWIDTH_FONT_A-TOTAL_MAX_LEN+3,'L'));
            escpos.write(new Style().setFontName(font).setFontSize(fontwidth, fontheight),eposMethods.MultiDataSingleLine(StaticObjects.vimp_utility.Decimalpointlength(cesssum,UpdateSettings.POSDUEBILL_numberfraction),TOTAL_MAX_LEN-4,'L'));
            escpos.feed(1);
          }
            
            if(fcesssum!=0){
                 getFontProperties(15);
                escpos.write(new Style().setFontName(font).setFontSize(fontwidth, fontheight),eposMethods.MultiDataSingleLine("FCESS : ",PAGE_FULLWIDTH_FONT_A-TOTAL_MAX_LEN+3,'L'));
                escpos.write(new Style().setFontName(font).setFontSize(fontwidth, fontheight),eposMethods.MultiDataSingleLine(StaticObjects.vimp_utility.Decimalpointlength(fcesssum,UpdateSettings.POSDUEBILL_numberfraction),TOTAL_MAX_LEN-4,'L'));
                escpos.feed(1);
            }
           
            getFontProperties(17);
            escpos.writeLF(new Style().setFontName(font).setFontSize(fontwidth, fontheight),"Total Items : "+i);
            // A discount line shows only for a positive amount. On the invoice path the amount is
            // a difference and can be zero or negative, in which case it prints nothing.
            if(discount>0){
            getFontProperties(18);
             escpos.write(new Style().setFontName(font).setFontSize(fontwidth, fontheight),"Bill Discount : "+StaticObjects.vimp_utility.Decimalpointlength(discount,UpdateSettings.POSDUEBILL_numberfraction));
            escpos.feed(1);
            }
            escpos.write(new Style().setJustification(EscPosConst.Justification.Center), eposMethods.DashedLine(papersize));
            escpos.feed(1);
        // Net total is taxable plus GST from the tax rows, plus cess and fldcess and delivery,
        // minus discount, plus roundoff. Example: taxable 100, GST 18, delivery 20,
        // discount 10 and roundoff 0.4 give 128.4.
        double nettotal = taxamttot+fcesssum+cesssum+deliverychrg-discount+roundoff;
        
       // The delivery charge prints only when positive, as plain double text such as 20.0.
       if(deliverychrg>0){
            getFontProperties(19);
            escpos.writeLF(new Style().setJustification(EscPosConst.Justification.Right).setFontName(font).setFontSize(fontwidth, fontheight),"Delivery Charge : "+deliverychrg);
            }
       getFontProperties(20);
       // With round-off on, the net total is rounded before decimal formatting, so 128.4 prints as
       // 128.
       if(settings_billnet_roundoff.contentEquals("on")){
               escpos.writeLF(new Style().setBold(true).setFontName(font).setFontSize(fontwidth, fontheight).setJustification(EscPosConst.Justification.Right).setLineSpacing(3),"NET TOTAL : "+StaticObjects.vimp_utility.Decimalpointlength(Math.round(nettotal),UpdateSettings.POSDUEBILL_numberfraction));
       }else{
             escpos.writeLF(new Style().setBold(true).setFontName(font).setFontSize(fontwidth, fontheight).setJustification(EscPosConst.Justification.Right).setLineSpacing(3),"NET TOTAL : "+StaticObjects.vimp_utility.Decimalpointlength(nettotal,UpdateSettings.POSDUEBILL_numberfraction));
        }
       // A null advance is skipped; any other value must parse as a number. The advance line is
       // right-aligned for orders and left-aligned for invoices. The balance is nettotal less the
       // advance, for example 500 − 200 = 300, and shows only when it is not 0.
       if (advance_amt!=null&&(Double.parseDouble(advance_amt)!=0)) {
            getFontProperties(19);
        if(FLAG_INV_TRANSACTION==0){
            escpos.writeLF(new Style().setJustification(EscPosConst.Justification.Right).setFontName(font).setFontSize(fontwidth, fontheight),"Advance Amount : "+StaticObjects.vimp_utility.Decimalpointlength(Double.parseDouble(advance_amt),UpdateSettings.POSDUEBILL_numberfraction));
        }else{
             escpos.writeLF(new Style().setJustification(EscPosConst.Justification.Left_Default).setFontName(font).setFontSize(fontwidth, fontheight),"Advance Amount : "+StaticObjects.vimp_utility.Decimalpointlength(Double.parseDouble(advance_amt),UpdateSettings.POSDUEBILL_numberfraction));
        }
            if((nettotal - Double.parseDouble(advance_amt))!=0){
                 getFontProperties(20);
            escpos.writeLF(new Style().setBold(true).setJustification(EscPosConst.Justification.Right).setFontName(font).setFontSize(fontwidth, fontheight),"Balance Amount : "+ StaticObjects.vimp_utility.Decimalpointlength((nettotal - Double.parseDouble(advance_amt)),UpdateSettings.POSDUEBILL_numberfraction));
            }

        }
         getFontProperties(28);
          // The amount in words always uses the net total rounded to an int, whatever the
          // round-off setting.
          escpos.writeLF(new Style().setBold(true).setFontSize(fontwidth, fontheight).setFontName(font).setJustification(EscPosConst.Justification.Left_Default),StaticObjects.vimp_utility.NumberToword((int)Math.round(nettotal), 2));
          escpos.write(new Style().setJustification(EscPosConst.Justification.Center), eposMethods.DashedLine(papersize));
          escpos.feed(1);
         if(walletpoint>0){
              getFontProperties(21);
             // Shows the customer's summed points; the redeemed figure is fixed text.
             escpos.writeLF(new Style().setJustification(EscPosConst.Justification.Center).setFontName(font).setFontSize(fontwidth, fontheight),"Loyalty Point : "+walletpoint+" coin     Point Redeemed : 0.00");
             escpos.feed(1);
         }
         getFontProperties(22);
         // The KOT number is the order id on the order path and the invoice's kotno on the invoice
         // path.
         escpos.writeLF(new Style().setBold(true).setFontName(font).setFontSize(fontwidth, fontheight).setJustification(EscPosConst.Justification.Left_Default),"KOT NO : "+kotno);
         escpos.feed(1);
         /*QR code*/
        if (!settings_duebill_qr_code.contentEquals("off") && qr_section != 0) {
            String[] list = settings_duebill_qr_code.split("#");
            String qr_info = "upi://pay?pa=" + list[1] + "&pn=" + list[0] + "&am=" + StaticObjects.vimp_utility.Decimalpointlength(nettotal, UpdateSettings.POSDUEBILL_numberfraction);
            // Slot 2 accepts billno, tbname or cusname, slot 3 accepts tbname or cusname, and slot
            // 4 accepts only cusname. Tags therefore have to appear in that order. tbname adds
            // nothing on token bills, because table_no is null there. Table and customer go in
            // the note (tn), after the bill number when there is one.
            if (list.length > 2) {
                if (list[2].contentEquals("billno")) {
                    qr_info = qr_info + "&tn=" + bill_no;
                } else if (list[2].contentEquals("tbname")) {
                    if (table_no != null) {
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
                    if (table_no != null) {
                        qr_info = qr_info + (qr_info.contains("&tn=") ? " " : "&tn=") + "tablename:" + table_no;
                    }
                } else if (list[3].contentEquals("cusname")) {
                    if (!cusname.isEmpty()) {
                        qr_info = qr_info + (qr_info.contains("&tn=") ? " " : "&tn=") + "customername:" + cusname;
                    }
                }
            }
            if (list.length > 4) {
                if (list[4].contentEquals("cusname")) {
                    if (!cusname.isEmpty()) {
                        qr_info = qr_info + (qr_info.contains("&tn=") ? " " : "&tn=") + "customername:" + cusname;
                    }
                }
            }
            System.out.println("------------------------");
            System.out.println(qr_info);
            QRCode qrcode = new QRCode();
            // Every QR code is size 7, model 1 and centered.
            qrcode.setSize(7);
            qrcode.setModel(QRCode.QRModel._1_Default);
            qrcode.setJustification(EscPosConst.Justification.Center);
            escpos.write(qrcode, qr_info);
            escpos.feed(1);
        }
         // The instruction text is read for every copy. Any failure in this block is ignored, so
         // it never stops the print, and a non-empty text is followed by four blank feeds.
         try {
             ResultSet r1 = StaticData.SERVER_TableSelection_SELECTION("select data from svr_settings where name='duebill_instruction_text'");
             if (r1.next()) {
                 if (!r1.getString("data").isEmpty()) {
                     getFontProperties(34);
                     escpos.writeLF(new Style().setJustification(EscPosConst.Justification.Center).setBold(true).setFontName(font).setFontSize(fontwidth, fontheight), r1.getString("data"));
                     escpos.feed(4);
                 }
             }
         } catch (Exception e) {
         }
        // The footer prints only when it is not empty and the bill's section is listed in
        // bottom_title_based_on_section.
        if(!footer.isEmpty()){
            if (bottom_title_section != 0) {
                getFontProperties(23);
                escpos.writeLF(new Style().setFontName(font).setFontSize(fontwidth, fontheight).setBold(true).setJustification(EscPosConst.Justification.Center), footer);
                escpos.feed(4);
            }
       }
         // Feeds, then makes a partial cut. The beep bytes go out after the cut, only when the
         // setting is "on", and an error there is logged without skipping close.
         escpos.feed(4);
        escpos.cut(EscPos.CutMode.PART);
              try {
    if(duebill_beepsound.contentEquals("on")){
byte[] beep = {0x1B, 'B', 2, 1};
        escpos.write(beep, 0, beep.length);
    } 
}catch(Exception ex){
    Logger.getLogger(PosDuebillPrintFormat1.class.getName()).log(Level.SEVERE, null, ex);
}
 escpos.close();     
         } catch (Exception ex) {
              // The queued entry holds what a retry needs: printer, paper, bill id, print number
              // and the path flag. The bill id is the invoice id on the invoice path. noofcopy is
              // 1 because each copy is its own call, so only the failed copy is queued.
              JSONObject obj = new JSONObject();
                obj.put("printertype", printertype);
                obj.put("PrinterName", printername);
                obj.put("portno", portno);
                obj.put("papersize", papersize);
                obj.put("transactionid", transactionid);
                obj.put("noofcopy", 1);
                obj.put("printno",DUEBILL_PRINT_NO);
                obj.put("invoiceORtransactionid", invoiceORtransactionid);
                duebillPosPrint.ErrorPrinters.put(obj);
                Logger.getLogger(PosDuebillPrintFormat1.class.getName()).log(Level.SEVERE, null, ex);
                StaticData.ClosePrinter(escpos);
         }
    }
    
     /**
      * Splits one item total across three levies, GST, fldcess and cess, each either exclusive
      * ("E") or inclusive (any other value, with empty treated as "I"). Returns five values: GST,
      * fldcess, cess, the total with exclusive levies added, and the taxable value. Inclusive
      * rates are backed out of itemtotal together, and every levy is then computed on that taxable
      * value. The three type strings must not be null. Each of the eight combinations has its own
      * branch, so the list always has five entries.
      */
     public  ArrayList<Double> GST_Calculation( double itemtotal,String gsttype,double gstper,String fldcesstype,double fldcessper,String cesstype,double cessper){
            if(gsttype.isEmpty()){gsttype="I";} 
            if(fldcesstype.isEmpty()){fldcesstype="I";} 
            if(cesstype.isEmpty()){cesstype="I";}
            ArrayList<Double> tax_array = new ArrayList<>();
             // All levies are exclusive, so itemtotal is the taxable value; for example, 100 at
             // GST 18 gives 18, 0, 0, 118 and 100.
             if(gsttype.contentEquals("E")&&fldcesstype.contentEquals("E")&&cesstype.contentEquals("E")){
                    double gst = itemtotal*gstper/100;
                    tax_array.add(gst);
                    double fldcess = itemtotal*fldcessper/100;
                    tax_array.add(fldcess);
                    double cess = itemtotal*cessper/100;
                    tax_array.add(cess);
                    tax_array.add(itemtotal+gst+fldcess+cess);
                    tax_array.add(itemtotal);
            }else if(gsttype.contentEquals("E")&&fldcesstype.contentEquals("E")&&!cesstype.contentEquals("E")){
                  // Only cess is inclusive, so only cessper is backed out; for example, 105 with
                  // cess 5 gives taxable 100. Index 3 adds the exclusive GST and fldcess to
                  // itemtotal.
                  double taxablevalue = (itemtotal*100)/(100+cessper);
                    double gst = taxablevalue*gstper/100;
                    tax_array.add(gst);
                    double fldcess = taxablevalue*fldcessper/100;
                    tax_array.add(fldcess);
                    double cess = taxablevalue*cessper/100;
                    tax_array.add(cess);
                    tax_array.add(itemtotal+gst+fldcess);
                    tax_array.add(taxablevalue);
            }else if(gsttype.contentEquals("E")&&!fldcesstype.contentEquals("E")&&cesstype.contentEquals("E")){
                   double taxablevalue = (itemtotal*100)/(100+fldcessper);
                    double gst = taxablevalue*gstper/100;
                    tax_array.add(gst);
                    double fldcess = taxablevalue*fldcessper/100;
                    tax_array.add(fldcess);
                    double cess = taxablevalue*cessper/100;
                    tax_array.add(cess);
                    tax_array.add(itemtotal+gst+cess);
                    tax_array.add(taxablevalue);
            }else if(!gsttype.contentEquals("E")&&fldcesstype.contentEquals("E")&&cesstype.contentEquals("E")){
                    // Only GST is inclusive; for example, 118 at 18% gives taxable 100 and GST 18.
                    // Index 3 is 118 plus any fldcess and cess.
                    double taxablevalue = (itemtotal*100)/(100+gstper);
                    double gst = taxablevalue*gstper/100;
                    tax_array.add(gst);
                    double fldcess = taxablevalue*fldcessper/100;
                    tax_array.add(fldcess);
                    double cess = taxablevalue*cessper/100;
                    tax_array.add(cess);
                    tax_array.add(itemtotal+fldcess+cess);
                    tax_array.add(taxablevalue);
            }else if(gsttype.contentEquals("E")&&!fldcesstype.contentEquals("E")&&!cesstype.contentEquals("E")){
                    // GST is exclusive and both cesses are inclusive; for example, 110 with
                    // fldcess 4 and cess 6 gives taxable 100, and GST is added on top of 110.
                    double taxablevalue = (itemtotal*100)/(100+fldcessper+cessper);
                    double gst = taxablevalue*gstper/100;
                    tax_array.add(gst);
                    double fldcess = taxablevalue*fldcessper/100;
                    tax_array.add(fldcess);
                    double cess = taxablevalue*cessper/100;
                    tax_array.add(cess);
                    tax_array.add(itemtotal+gst);
                    tax_array.add(taxablevalue);
            }else if(!gsttype.contentEquals("E")&&fldcesstype.contentEquals("E")&&!cesstype.contentEquals("E")){
                    double taxablevalue = (itemtotal*100)/(100+gstper+cessper);
                    double gst = taxablevalue*gstper/100;
                    tax_array.add(gst);
                    double fldcess = taxablevalue*fldcessper/100;
                    tax_array.add(fldcess);
                    double cess = taxablevalue*cessper/100;
                    tax_array.add(cess);
                    tax_array.add(itemtotal+fldcess);
                    tax_array.add(taxablevalue);
            }else if(!gsttype.contentEquals("E")&&!fldcesstype.contentEquals("E")&&cesstype.contentEquals("E")){
                    double taxablevalue = (itemtotal*100)/(100+gstper+fldcessper);
                    double gst = taxablevalue*gstper/100;
                    tax_array.add(gst);
                    double fldcess = taxablevalue*fldcessper/100;
                    tax_array.add(fldcess);
                    double cess = taxablevalue*cessper/100;
                    tax_array.add(cess);
                    tax_array.add(itemtotal+cess);
                    tax_array.add(taxablevalue);
            }
            else if(!gsttype.contentEquals("E")&&!fldcesstype.contentEquals("E")&&!cesstype.contentEquals("E")){
                    // All levies are inclusive, so itemtotal already holds every levy; for
                    // example, 123 with GST 18 and cess 5 gives taxable 100, GST 18, cess 5 and
                    // total 123.
                    double taxablevalue = (itemtotal*100)/(100+gstper+fldcessper+cessper);
                    double gst = taxablevalue*gstper/100;
                    tax_array.add(gst);
                    double fldcess = taxablevalue*fldcessper/100;
                    tax_array.add(fldcess);
                    double cess = taxablevalue*cessper/100;
                    tax_array.add(cess);
                    tax_array.add(itemtotal);
                    tax_array.add(taxablevalue);
            }
        return tax_array;    
    }

  
     /**
      * Resets the shared font fields to font A at size 1 by 1, then overrides them from the row
      * duebill_s<i>font when it exists. In sts, "A" or "B" picks that font and anything else picks
      * C. data is "width#height"; for example, "2#1" gives width 2 and height 1, and any value
      * other than 1 to 7 gives size 8. With no '#', the height lookup throws and is caught,
      * keeping the width just set and height 1. SQL errors keep the defaults.
      */
     public void  getFontProperties(int i){
         font = Style.FontName.Font_A_Default;
         fontwidth = Style.FontSize._1;
         fontheight = Style.FontSize._1;
                    try {
                        ResultSet rsst=StaticData.CLIENT_TableSelection_SELECTION("select sts,data from svr_settings where name='duebill_s"+i+"font'");
                        if (rsst.next()) {
                            System.out.print("font pr");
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
                         String [] list = rsst.getString("data").split("#");
                         try{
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
                        }catch(Exception e){System.out.println(e);    }
            }
                      }catch(SQLException e){  }
    }
     
}

/*
 * Handles an HTTP request that prints kitchen order tickets for one transaction on ESC/POS
 * printers, one ticket for each kitchen that has matching item rows. handle checks the login
 * password in the JSON payload and picks a Rordsts filter for the item rows. It can narrow the
 * kitchens to those listed in ERROR_JSON, then looks up to four printers per kitchen and calls
 * PrintKot for each printer whose STATUS is ON. PrintKot builds each ticket from header, section,
 * customer and item queries. Before each styled block it calls getFontProperties, which fills the
 * shared font fields that the next writes read. Failed printers are gathered in ErrorPrinters and
 * returned as ERROR_JSON, with KitchenId entries in the same shape handle accepts as its kitchen
 * filter.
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
 * One handler instance serves every request it is registered for, so its fields carry state from
 * one call to the next: the font fields between writes, and ErrorPrinters across a whole request.
 */
public class POSKotPrint implements  HttpHandler
{
    /**
     * Font, width and height used by the next styled write; getFontProperties overwrites all three
     * on every call, so each block's style depends on the slot number passed just before it.
     */
    private  Style.FontName font;
    private  Style.FontSize fontwidth;
    private Style.FontSize fontheight;
    /**
     * Cleared at the start of each accepted request, filled by PrintKot's catch block with one
     * entry per failed printer call, and placed into the response as ERROR_JSON.
     */
    private final JSONArray ErrorPrinters = new JSONArray(); 
    /**
     * Printertypesanddata(printerdata, key) is asked for STATUS, PRINTERIP, PORTNO, PRINTERTYPE,
     * PAPERSIZE and NOOFCOPY of one stored printer entry, and each key is looked up separately.
     */
    private UpdateSettings ob_settings = new UpdateSettings();

    /**
     * Responds 200 with the request payload echoed back and ERROR_JSON replaced by the failures,
     * 401 when the password does not match, and 400 with an empty body for any exception thrown in
     * handle itself. Kitchens printed before such an exception stay printed.
     */
    @Override
    public void handle(HttpExchange he) throws IOException 
    {
       try 
        {
            ReadRequestPayload payloadReader = new ReadRequestPayload();
            JSONObject obj = new JSONObject(payloadReader.readPayload(he));
            // getString, getInt and getJSONArray throw when a key is missing or has the wrong
            // type, so LOGIN_PASS, TRANSACTIONID, KOTorDUPKOT and ERROR_JSON are all required or
            // the request ends with 400.
            String LOGIN_PASS = obj.getString("LOGIN_PASS");
            if (LOGIN_PASS.contentEquals(StaticData.printServerLoginPass)) 
            {
                int transactionid = obj.getInt("TRANSACTIONID");
                int KOTorDUPKOT = obj.getInt("KOTorDUPKOT");
                // An empty array means every kitchen with items is printed. Otherwise only the
                // kitchens whose KitchenId appears in it are printed.
                JSONArray ERROR_JSON = obj.getJSONArray("ERROR_JSON");
                // Without this clear, failures from an earlier request would be reported again in
                // this response.
                ErrorPrinters.clear();
                
                
                int ORDERorRUNNINGORDER = 0;
                String appendRsts = "";
                
                // If any child row has Rordsts=1, only those rows are printed and the ticket is
                // flagged as running. Otherwise only the Rordsts=0 rows are printed. Example:
                // three rows at 0 and two at 1 give a ticket of just the two rows, marked Running.
                ResultSet rc  = StaticData.SERVER_TableSelection_SELECTION("select count(invoicedetailsid) as count from ord_invoicechild where transactionid="+transactionid+" and Rordsts=1");
                rc.next();
                if(rc.getInt("count")==0)
                {
                    appendRsts =" and Rordsts=0 ";
                    ORDERorRUNNINGORDER=0;
                }else
                {
                    appendRsts =" and Rordsts=1 ";
                    ORDERorRUNNINGORDER=1;
                }
                
                // A duplicate ticket with the duplicate-data setting "All" covers rows of both
                // statuses. The flag is forced back to 0, so the header shows order_time and no
                // Running marker.
                if(KOTorDUPKOT == 1 && UpdateSettings.POSKOT_settings_dup_kot_printing_data.contentEquals("All")){
                    appendRsts =" and (Rordsts=0 OR Rordsts=1) ";
                    ORDERorRUNNINGORDER = 0;
                }
		
               
                // The single space keeps the SQL valid when nothing is appended. For KitchenIds 3
                // and 5 the loop builds " and ( kitid=3 or  kitid=5 ) ". With one entry it builds
                // " and ( kitid=3 ) ".
                String append_error_kid = " ";
                if(!ERROR_JSON.isEmpty())
                {
                    append_error_kid = " and (";
                    for(int i=0;i<ERROR_JSON.length();i++)
                    {
                        if(i==ERROR_JSON.length()-1){
                            append_error_kid += " kitid="+ERROR_JSON.getJSONObject(i).getInt("KitchenId")+" ) ";
                        }else{
                            append_error_kid += " kitid="+ERROR_JSON.getJSONObject(i).getInt("KitchenId")+" or ";
                        }
                    }
                }
                // The result of next() is not checked. If the transaction has no header row,
                // getInt below throws and the request ends with 400.
                ResultSet rs_section   = StaticData.SERVER_TableSelection_SELECTION("select sectionid from ord_invoiceheader where transactionid="+transactionid);
                rs_section.next();
                
                // Grouping by kitid yields one row per kitchen, and the Rordsts and kitchen
                // filters are the same ones PrintKot uses for its item list. This keeps every
                // printed kitchen's ticket non-empty.
                ResultSet rss   = StaticData.SERVER_TableSelection_SELECTION("SELECT kitid,kitchenname from ord_invoicechild inner join svr_kitchenparent on kitchenid=kitid where transactionid="+transactionid+appendRsts+append_error_kid+" group by kitid ");
                while (rss.next())
                {
					// A section id of 0 takes the else branch, which uses the newest mapping row
					// for the kitchen in any section.
					if(rs_section.getInt("sectionid") != 0){
						// Up to four printers per kitchen and section. Each one with STATUS "ON"
						// gets a full set of copies, independently of the others.
						// A kitchen with no mapping row for this section is skipped, as in the
						// fallback below.
						ResultSet rsp   = StaticData.SERVER_TableSelection_SELECTION("select printer_name1,printer_name2,printer_name3,printer_name4 from svr_section_wise_kot where kitchen_id="+rss.getInt("kitid")+" and section_id="+rs_section.getInt("sectionid"));
						if(rsp.next()){
						System.out.println(rss.getInt("kitid") + " and section_id="+rs_section.getInt("sectionid"));
						// PORTNO, PAPERSIZE and NOOFCOPY are parsed here in handle, outside
						// PrintKot's catch. A non-numeric value ends the whole request with 400
						// instead of adding an ERROR_JSON entry, and the printers after it get
						// nothing.
						String printerdata = rsp.getString("printer_name1");
						if(ob_settings.Printertypesanddata(printerdata, "STATUS").contentEquals("ON"))
						{
							PrintKot(ob_settings.Printertypesanddata(printerdata, "PRINTERIP"), Integer.parseInt(ob_settings.Printertypesanddata(printerdata, "PORTNO")), ob_settings.Printertypesanddata(printerdata, "PRINTERTYPE"), transactionid, Integer.parseInt(ob_settings.Printertypesanddata(printerdata, "PAPERSIZE")), ORDERorRUNNINGORDER, appendRsts,rss.getInt("kitid"),KOTorDUPKOT ,rss.getString("kitchenname"),Integer.parseInt(ob_settings.Printertypesanddata(printerdata, "NOOFCOPY")));
						}

						printerdata = rsp.getString("printer_name2");
						if(ob_settings.Printertypesanddata(printerdata, "STATUS").contentEquals("ON"))
						{
							PrintKot(ob_settings.Printertypesanddata(printerdata, "PRINTERIP"), Integer.parseInt(ob_settings.Printertypesanddata(printerdata, "PORTNO")), ob_settings.Printertypesanddata(printerdata, "PRINTERTYPE"), transactionid, Integer.parseInt(ob_settings.Printertypesanddata(printerdata, "PAPERSIZE")), ORDERorRUNNINGORDER, appendRsts,rss.getInt("kitid"),KOTorDUPKOT ,rss.getString("kitchenname"),Integer.parseInt(ob_settings.Printertypesanddata(printerdata, "NOOFCOPY")));
						}

						printerdata = rsp.getString("printer_name3");
						if(ob_settings.Printertypesanddata(printerdata, "STATUS").contentEquals("ON"))
						{
							PrintKot(ob_settings.Printertypesanddata(printerdata, "PRINTERIP"), Integer.parseInt(ob_settings.Printertypesanddata(printerdata, "PORTNO")), ob_settings.Printertypesanddata(printerdata, "PRINTERTYPE"), transactionid, Integer.parseInt(ob_settings.Printertypesanddata(printerdata, "PAPERSIZE")), ORDERorRUNNINGORDER, appendRsts,rss.getInt("kitid"),KOTorDUPKOT ,rss.getString("kitchenname"),Integer.parseInt(ob_settings.Printertypesanddata(printerdata, "NOOFCOPY")));
						}

						printerdata = rsp.getString("printer_name4");
						if(ob_settings.Printertypesanddata(printerdata, "STATUS").contentEquals("ON"))
						{
							PrintKot(ob_settings.Printertypesanddata(printerdata, "PRINTERIP"), Integer.parseInt(ob_settings.Printertypesanddata(printerdata, "PORTNO")), ob_settings.Printertypesanddata(printerdata, "PRINTERTYPE"), transactionid, Integer.parseInt(ob_settings.Printertypesanddata(printerdata, "PAPERSIZE")), ORDERorRUNNINGORDER, appendRsts,rss.getInt("kitid"),KOTorDUPKOT ,rss.getString("kitchenname"),Integer.parseInt(ob_settings.Printertypesanddata(printerdata, "NOOFCOPY")));
						}
						}
					}else{
						// With no section, the mapping row with the highest id for this kitchen
						// decides its four printers. If the kitchen has no mapping row at all,
						// nothing is printed for it.
						ResultSet rsp   = StaticData.SERVER_TableSelection_SELECTION("select printer_name1,printer_name2,printer_name3,printer_name4 from svr_section_wise_kot where kitchen_id="+rss.getInt("kitid")+" order by id desc limit 1");
						if(rsp.next()){
						    
						    String printerdata = rsp.getString("printer_name1");
						    if(ob_settings.Printertypesanddata(printerdata, "STATUS").contentEquals("ON"))
						    {
						    	PrintKot(ob_settings.Printertypesanddata(printerdata, "PRINTERIP"), Integer.parseInt(ob_settings.Printertypesanddata(printerdata, "PORTNO")), ob_settings.Printertypesanddata(printerdata, "PRINTERTYPE"), transactionid, Integer.parseInt(ob_settings.Printertypesanddata(printerdata, "PAPERSIZE")), ORDERorRUNNINGORDER, appendRsts,rss.getInt("kitid"),KOTorDUPKOT,rss.getString("kitchenname"),Integer.parseInt(ob_settings.Printertypesanddata(printerdata, "NOOFCOPY")));
						    }

						    printerdata = rsp.getString("printer_name2");
						    if(ob_settings.Printertypesanddata(printerdata, "STATUS").contentEquals("ON"))
						    {
						    	PrintKot(ob_settings.Printertypesanddata(printerdata, "PRINTERIP"), Integer.parseInt(ob_settings.Printertypesanddata(printerdata, "PORTNO")), ob_settings.Printertypesanddata(printerdata, "PRINTERTYPE"), transactionid, Integer.parseInt(ob_settings.Printertypesanddata(printerdata, "PAPERSIZE")), ORDERorRUNNINGORDER, appendRsts,rss.getInt("kitid"),KOTorDUPKOT ,rss.getString("kitchenname"),Integer.parseInt(ob_settings.Printertypesanddata(printerdata, "NOOFCOPY")));
						    }

						    printerdata = rsp.getString("printer_name3");
						    if(ob_settings.Printertypesanddata(printerdata, "STATUS").contentEquals("ON"))
						    {
						    	PrintKot(ob_settings.Printertypesanddata(printerdata, "PRINTERIP"), Integer.parseInt(ob_settings.Printertypesanddata(printerdata, "PORTNO")), ob_settings.Printertypesanddata(printerdata, "PRINTERTYPE"), transactionid, Integer.parseInt(ob_settings.Printertypesanddata(printerdata, "PAPERSIZE")), ORDERorRUNNINGORDER, appendRsts,rss.getInt("kitid"),KOTorDUPKOT ,rss.getString("kitchenname"),Integer.parseInt(ob_settings.Printertypesanddata(printerdata, "NOOFCOPY")));
						    }

						    printerdata = rsp.getString("printer_name4");
						    if(ob_settings.Printertypesanddata(printerdata, "STATUS").contentEquals("ON"))
						    {
						    	PrintKot(ob_settings.Printertypesanddata(printerdata, "PRINTERIP"), Integer.parseInt(ob_settings.Printertypesanddata(printerdata, "PORTNO")), ob_settings.Printertypesanddata(printerdata, "PRINTERTYPE"), transactionid, Integer.parseInt(ob_settings.Printertypesanddata(printerdata, "PAPERSIZE")), ORDERorRUNNINGORDER, appendRsts,rss.getInt("kitid"),KOTorDUPKOT ,rss.getString("kitchenname"),Integer.parseInt(ob_settings.Printertypesanddata(printerdata, "NOOFCOPY")));
						    }
						}
					}
                }
                // Only the ERROR_JSON key is replaced. Every other field of the incoming payload
                // goes back in the 200 body unchanged.
                obj.put("ERROR_JSON", ErrorPrinters);
                StaticData.ServerResponce(200, obj.toString(), he);
            } else {
                StaticData.ServerResponce(401, "invalid Credential", he);
            }
        } catch (Exception e) {
            // Exceptions raised inside PrintKot are caught there and never reach this point, so a
            // printer failure alone still produces 200.
            StaticData.ServerResponce(400, "", he);
        }   
    }

    
    
    /**
     * Prints noofcopy copies of one kitchen's ticket on one printer. Each copy opens its own
     * output and closes it at the end of the loop body. On the first exception the remaining
     * copies are abandoned and one ErrorPrinters entry is added. A noofcopy of zero or less prints
     * nothing and records no error.
     */
    private void PrintKot(String printnameORip,int portno,String printertype,int transactionid,int papersize,int Runningflag,String appendRsts,int kitchenid,int kotORduplicate,String kitchenname,int noofcopy) 
    {		
        EscPos escpos = null;
        try 
        {
            for (int i = 0; i < noofcopy; i++) {		 
                escpos = null;
                // Printer type "NW" is written to over TCP using printnameORip and portno. When
                // PrinterOnlineOrNot reports it offline, escpos stays null. The first write then
                // throws, and the catch below records this printer as failed.
                if (printertype.contentEquals("NW")) 
                {
                    if(StaticData.PrinterOnlineOrNot(printnameORip, portno))
                    {
                        TcpIpOutputStream tcp = new TcpIpOutputStream(printnameORip,portno);
                        escpos = new EscPos(tcp);
                    }
                } else {                    
                    // Any type other than "NW" treats printnameORip as the name of a local print
                    // service.
                    PrintService printService = PrinterOutputStream.getPrintServiceByName(printnameORip);
                    PrinterOutputStream printerOutputStream = new PrinterOutputStream(printService);
                    escpos = new EscPos(printerOutputStream);     
                }       
             	
                int PAGE_FULLWIDTH_FONT_A;
                
                if (papersize == 80) {
                    PAGE_FULLWIDTH_FONT_A = 49;
                } else {
                    PAGE_FULLWIDTH_FONT_A = 41;
                }
                 
                // Its DashedLine, DoubleDashedLine and MultiDataSingleLine helpers are given
                // papersize or column values. They produce the divider and quantity strings
                // written below.
                EposPrintingInterface eposMethods = new EposPrintingInterface();

                // Header
                ResultSet rs = StaticData.SERVER_TableSelection_SELECTION("select w_time,b.tableno as tableno,ifnull(employeename,'') as employeename,a.sectionid as sectionid,order_time,running_order,d.customername as customername,d.phone as phone,d.address as address,d.gstno as gstno,deliveryboy,takeawaytype,parceltype,dispatchtime,cus_id,tabletokenno,notificationsts,dispatchtime,a.comments as comments,a.catering_order as catering_order from ord_invoiceheader a left join svr_employeeparent on staffid=employeeid left join svr_tableparent b on b.tableid=a.tableno left join svr_coustomerparent as d on d.acid=cus_id where transactionid="+transactionid);

                System.out.println("select b.tableno as tableno,ifnull(employeename,'') as employeename,a.sectionid as sectionid,order_time,running_order,d.customername as customername,d.phone as phone,d.address as address,d.gstno as gstno,deliveryboy,takeawaytype,parceltype,dispatchtime,cus_id,tabletokenno,notificationsts,dispatchtime,a.comments as comments,a.catering_order as catering_order from ord_invoiceheader a left join svr_employeeparent on staffid=employeeid left join svr_tableparent b on b.tableid=a.tableno left join svr_coustomerparent as d on d.acid=cus_id where transactionid="+transactionid);
                         // The header and section queries run again for every copy, so each copy
                         // reflects the database at the moment it is printed.
                         rs.next();

                // srs is reassigned later for the delivery-person and takeaway lookups. The
                // section name must therefore be read before that switch, as it is.
                ResultSet srs = StaticData.SERVER_TableSelection_SELECTION("select sectionname,image from svr_sectionparent where sectionid="+rs.getInt("sectionid"));
                srs.next();

                // The logo is printed only when the pos_kotlogo row exists with sts "A". Any other
                // value, or no row, starts the ticket with the table or token line.
                ResultSet r = StaticData.CLIENT_TableSelection_SELECTION("select sts from svr_settings where name='pos_kotlogo'");

                if(r.next())
                {
                    String imgname="";
                    if(r.getString("sts").contentEquals("A"))
                    {
                        // Home-delivery parcels always use the fixed image name. Every other order
                        // uses the image file stored for its section.
                        if(rs.getString("parceltype").contentEquals("H"))
                        {
                            imgname="quickparcelhomedelivery.png";
                        }else
                        {
                            imgname = srs.getString("image");
                        }	     

                        // When the chosen file is missing, the default kot.png is used instead. If
                        // that cannot be read either, ImageIO.read throws and the printer is
                        // recorded as failed.
                        File imgFile = new File(StaticData.sectioniconpath+imgname);
                        if(!imgFile.exists())
                        {
                            imgFile = new File(StaticData.defaulticonpath+"kot.png");
                        }

                        BitImageWrapper imageWrapper = new BitImageWrapper();
                        imageWrapper.setJustification(EscPosConst.Justification.Center);

                        BufferedImage img = ImageIO.read(imgFile);
                        // Ordered dithering turns the image into pure black and white, which is
                        // the form the bit-image command prints.
                        BitonalOrderedDither algorithm = new BitonalOrderedDither();
                        EscPosImage escposImage = new EscPosImage(new CoffeeImageImpl(img), algorithm);


                        escpos.write(imageWrapper, escposImage);
                        escpos.feed(1);
                    }
                }               
                // Each number passed to getFontProperties selects the settings row named
                // kot_s<number>font, so slot 1 styles the token or table line.
                getFontProperties(1);
                System.out.println("*****" +rs.getString("tabletokenno"));
                // A non-empty token number takes priority. The table line is printed only when
                // there is no token and the joined table number is not null, so an order with
                // neither has no such line.
                if(!rs.getString("tabletokenno").isEmpty())
                {
                    escpos.writeLF(new Style().setJustification(EscPosConst.Justification.Center).setBold(true).setFontName(font).setFontSize( fontwidth, fontheight), "Token No : "+rs.getString("tabletokenno"));
                }
                else if(rs.getString("tableno") != null)
                {
                     escpos.writeLF(new Style().setJustification(EscPosConst.Justification.Center).setBold(true).setFontName(font).setFontSize( fontwidth, fontheight), "Table : "+rs.getString("tableno"));
                }

                getFontProperties(2);
                // A catering_order of 0 prints the section name. Any other value prints "Catering"
                // and the order number in place of it.
                if(rs.getInt("catering_order") == 0)
                {
                    escpos.writeLF(new Style().setJustification(EscPosConst.Justification.Center).setBold(true).setFontName(font).setFontSize( fontwidth, fontheight), "Section : "+srs.getString(1));
                }
                else
                {
                    escpos.writeLF(new Style().setJustification(EscPosConst.Justification.Center).setBold(true).setFontName(font).setFontSize( fontwidth, fontheight), "Catering");
                    escpos.writeLF(new Style().setJustification(EscPosConst.Justification.Center).setBold(true).setFontName(font).setFontSize( fontwidth, fontheight), "Order No : "+rs.getString("catering_order"));
                }

                if(!rs.getString("employeename").isEmpty())
                {
                    getFontProperties(3);
                    escpos.writeLF(new Style().setJustification(EscPosConst.Justification.Center).setFontName(font).setFontSize(fontwidth, fontheight), "Staff : "+rs.getString("employeename"));
                }   

                getFontProperties(4);
                // Running tickets show running_order and all others show order_time. Both go
                // through DateAndTimeFormatChange with the same arguments.
                if(Runningflag!=0)
                {
                    escpos.writeLF(new Style().setJustification(EscPosConst.Justification.Center).setFontName(font).setFontSize(fontwidth, fontheight), "Date & Time : "+StaticObjects.vimp_utility.DateAndTimeFormatChange(rs.getString("running_order"),2,3));
                }else
                {
                     escpos.writeLF(new Style().setJustification(EscPosConst.Justification.Center).setFontName(font).setFontSize(fontwidth, fontheight), "Date & Time : "+StaticObjects.vimp_utility.DateAndTimeFormatChange(rs.getString("order_time"),2,3));
                }

                getFontProperties(5);
                String Homedeliverytype ="";
                // Only "I", "D" and "T" print an order-mode line here. "H" prints nothing at this
                // point and only sets Homedeliverytype, which adds the "[ H ]" block near the end.
                // Any other value prints no mode line.
                switch(rs.getString("parceltype"))
                {
                    case "I":
                      escpos.writeLF(new Style().setJustification(EscPosConst.Justification.Center).setFontName(font).setFontSize( fontwidth, fontheight), "Order Mode : Dine In");
                      break;
                    case "D":
                        // A deliveryboy of 0 prints plain "Delivery". Otherwise the employee's
                        // name is looked up and shown in brackets.
                        if(rs.getInt("deliveryboy")==0)
                        {
                            escpos.writeLF(new Style().setJustification(EscPosConst.Justification.Center).setFontName(font).setFontSize( fontwidth, fontheight), "Order Mode : Delivery");

                        }else
                        {
                             srs = StaticData.SERVER_TableSelection_SELECTION("select employeename from svr_employeeparent where employeeid="+rs.getInt("deliveryboy"));
                             srs.next();
                             escpos.writeLF(new Style().setJustification(EscPosConst.Justification.Center).setFontName(font).setFontSize( fontwidth, fontheight), "Order Mode : Delivery ("+srs.getString(1)+")");

                        }
                      break;
                    case "T":
                       srs = StaticData.SERVER_TableSelection_SELECTION("select takeaway_name from svr_takeawaycharges where id="+rs.getInt("takeawaytype"));
                        srs.next();
                        escpos.writeLF(new Style().setJustification(EscPosConst.Justification.Center).setFontName(font).setFontSize( fontwidth, fontheight), "Order Mode : Takeaway ("+srs.getString("takeaway_name")+")");
                        break;
                    case "H":

                        Homedeliverytype ="H";
                       break;
                }

               // str is appended to the ticket number line. A running order on bill hold, for
               // example, gives "KOT:1045(*** Running **** )[Bill Hold]".
               String str="";
               if(Runningflag!=0)
               {
                       str="(*** Running **** )";
               }

               // The default single space keeps the delivery-time check below false when the
               // column is null or empty.
               String notificationsts=" ";

               if(rs.getString("notificationsts")!=null )
               {
                   if(!rs.getString("notificationsts").isEmpty())
                   {
                       notificationsts = rs.getString("notificationsts");
                       if(rs.getString("notificationsts").contentEquals("N"))
                           str=str+"[Bill Hold]";
                   }
               }

               escpos.writeLF(new Style().setJustification(EscPosConst.Justification.Center), eposMethods.DashedLine(papersize));

               getFontProperties(6);
               // A kotORduplicate of 0 prints "KOT:". Any other value prints "Dup KOT:".
               if(kotORduplicate == 0)
               {
                  escpos.writeLF(new Style().setJustification(EscPosConst.Justification.Center).setBold(true).setFontName(font).setFontSize( fontwidth, fontheight), "KOT:"+transactionid+str); 
               }
               else
               {
                 escpos.writeLF(new Style().setJustification(EscPosConst.Justification.Center).setBold(true).setFontName(font).setFontSize( fontwidth, fontheight), "Dup KOT:"+transactionid+str); 
               }

               // The delivery time appears only for bill-hold orders ("N") that also have a
               // dispatchtime.
               if(notificationsts.contentEquals("N") && rs.getString("dispatchtime")!=null)
               {
                   getFontProperties(7);
                   escpos.writeLF(new Style().setJustification(EscPosConst.Justification.Center).setFontName(font).setFontSize( fontwidth, fontheight), "Del Time : "+StaticObjects.vimp_utility.DateAndTimeFormatChange(rs.getString("dispatchtime"),2,3));

               }              

               escpos.writeLF(new Style().setJustification(EscPosConst.Justification.Center), eposMethods.DashedLine(papersize));


                // The customer block needs both the kot_cus_info setting "on" and a non-zero
                // cus_id. Tax number and address lines are skipped when null or empty, while name
                // and phone always print.
                if(UpdateSettings.POSKOT_settings_kot_cus_info.contentEquals("on"))
                {
                    if(rs.getInt("cus_id")!=0)
                    {
                        getFontProperties(8);
                        escpos.writeLF(new Style().setFontName(font).setFontSize(fontwidth, fontheight), "Customer : "+rs.getString("customername"));
                        escpos.writeLF(new Style().setFontName(font).setFontSize(fontwidth, fontheight),"Phone : "+rs.getString("phone"));

                        if(rs.getString("gstno")!=null)
                        {
                            if(!rs.getString("gstno").isEmpty())
                            {
                                escpos.writeLF(new Style().setFontName(font).setFontSize(fontwidth, fontheight),"Tax No : "+rs.getString("gstno"));
                            }
                        }

                        if(rs.getString("address")!=null)
                        {
                            if(!rs.getString("address").isEmpty())
                                escpos.writeLF(new Style().setFontName(font).setFontSize(fontwidth, fontheight),"Address : "+rs.getString("address"));
                        }

                        escpos.writeLF(new Style().setJustification(EscPosConst.Justification.Center), eposMethods.DashedLine(papersize));

                    }
                }

                getFontProperties(9);
                escpos.writeLF(new Style().setBold(true).setFontName(font).setFontSize(fontwidth, fontheight), "QTY ITEM NAME");

                escpos.writeLF(new Style().setJustification(EscPosConst.Justification.Center), eposMethods.DashedLine(papersize));
                // c counts the printed item rows for the "Total Items" line. tot_price sums qty
                // times unitprice over this kitchen's rows only.
                int c=0;
                double tot_price=0;
                // Uses the same Rordsts filter as the kitchen query in handle, fixed to this
                // kitchen, and keeps entry order through invoicedetailsid. The quantity printed is
                // RordQty, aliased as qty.
                ResultSet rst = StaticData.SERVER_TableSelection_SELECTION("select parcelsts,Rordsts,itemname,k_qty,unitprice,b.RordQty as qty,messageid,ifnull(custommessage,'') as custommessage from svr_itemparent a inner join ord_invoicechild b on b.barcode=a.basebarcode where kitid="+kitchenid+" and transactionid="+transactionid+appendRsts+" "+" order by invoicedetailsid asc ");        
                while(rst.next())
                {
                  // Whole quantities print without decimals and fractional ones keep them: 2.0
                  // becomes "2" and 1.5 stays "1.5".
                  double qnty = rst.getDouble("qty");
                  int qty = (int) qnty;

                  String qstring="";

                  if(qnty==qty)
                  { qstring = String.valueOf(qty);}
                  else { qstring = String.valueOf(qnty);}


                   // A parcel item gets a banner line printed just before its own row.
                   if(rst.getInt("parcelsts")==1)
                   {
                       escpos.writeLF(new Style().setBold(true), "  ========  PARCEL  ==========  ");
                   }

                    getFontProperties(10);
                    tot_price = tot_price+(qnty*rst.getDouble("unitprice"));
                    // write plus feed(1) ends the line, so the quantity and the item name share
                    // one line.
                    escpos.write(new Style().setBold(true).setFontName(font).setFontSize(fontwidth, fontheight),  eposMethods.MultiDataSingleLine(qstring+" ",4,'L')+ rst.getString("itemname"));
                    escpos.feed(1);

                    String msg="";


               // custommessage comes through ifnull as '', so an empty string here means no custom
               // text.
               if(!rst.getString("custommessage").isEmpty())
               {
                         msg = rst.getString("custommessage");
               }

                // A predefined message is appended after the custom text with a space. Custom
                // "less oil" plus message "no onion" gives "less oil no onion".
                if(rst.getInt("messageid") != 0)
                {
                        ResultSet rt = StaticData.SERVER_TableSelection_SELECTION("select message from svr_message where messageid="+rst.getInt("messageid"));         
                        if(rt.next())
                        {
                            msg=msg+" "+rt.getString("message");
                        }
                }									

                // The note is printed only when it has non-blank text, always in lower case. k_qty
                // is appended only when it is non-zero.
                if(!msg.trim().isEmpty())
                {
                    getFontProperties(11);
                    if(rst.getInt("k_qty")==0){
                         escpos.writeLF(new Style().setFontName(font).setFontSize(fontwidth, fontheight),"  --> "+msg.toLowerCase());
                    }else{
                        escpos.writeLF(new Style().setFontName(font).setFontSize(fontwidth, fontheight),"  --> "+msg.toLowerCase()+" "+rst.getInt("k_qty"));             
                    }

                }

                // Setting "A" adds a blank line after each item. The next setting adds a dashed
                // divider, and the two can apply together.
                if(UpdateSettings.POSKOT_ITEM_SEPARATION_SPACE.contentEquals("A"))
                {     
                    escpos.feed(1);
                }                
                
                if(UpdateSettings.POSKOT_ITEM_SEPARATION.contentEquals("A"))
                { escpos.writeLF(new Style().setJustification(EscPosConst.Justification.Center), eposMethods.DashedLine(papersize)); } 
                c++;
            }
                           
            escpos.writeLF(new Style().setJustification(EscPosConst.Justification.Center), eposMethods.DashedLine(papersize));
                getFontProperties(9);
                escpos.writeLF(new Style().setBold(true).setFontName(font).setFontSize( fontwidth, fontheight), "Total Items : "+c); 

                // The setting is tested with contains, so a value holding both "D" and "A" prints
                // this double line and also the total-price block below.
                if(UpdateSettings.POSKOT_setting_kottoatalprice.contains("D"))
                     escpos.writeLF(new Style().setJustification(EscPosConst.Justification.Center), eposMethods.DoubleDashedLine(papersize));

                // Lists the items of the other kitchens in the same transaction under the same
                // Rordsts filter. c now only marks whether the "OTHER ITEMS" heading has been
                // printed, since the item count has already been written.
                r = StaticData.CLIENT_TableSelection_SELECTION("select sts from svr_settings where name='kot_otheritems'");
                if(r.next())
                {
                    if(r.getString("sts").contentEquals("A"))
                    {
						getFontProperties(12);
                        c=0;

                        escpos.feed(1);
                        rst = StaticData.SERVER_TableSelection_SELECTION("select itemname,RordQty as qty from ord_invoicechild as o inner join svr_itemparent on o.barcode=basebarcode where kitid != "+kitchenid+" and transactionid="+transactionid+appendRsts);        

                        while(rst.next())
                        {
                            if(c==0) 
                            {   
                                escpos.writeLF(new Style().setFontName(font).setFontSize( fontwidth, fontheight), "OTHER ITEMS");
                                c++;
                            }

                            double qnty = rst.getDouble("qty");
                            int qty = (int) qnty;	

                            String qstring="";

                            if(qnty==qty)
                            { qstring = String.valueOf(qty);}
                            else { qstring = String.valueOf(qnty);}

                             escpos.writeLF(new Style().setFontName(font).setFontSize( fontwidth, fontheight),  qstring+" x "+rst.getString("itemname"));                
                        }
                    }                    
                }
                 
                // The total is written through String.valueOf on a double. For example, 2 × 120.5
                // prints "241.0", with no rounding or currency format.
                if(UpdateSettings.POSKOT_setting_kottoatalprice.contains("A"))
                {
					getFontProperties(13);
					escpos.writeLF(new Style().setBold(true).setFontName(font).setFontSize( fontwidth, fontheight), "Total Price : " +String.valueOf(tot_price));
					escpos.writeLF(new Style().setJustification(EscPosConst.Justification.Center), eposMethods.DoubleDashedLine(papersize));
                }
                 
                if(rs.getString("comments")!=null)
                {
                      if(!rs.getString("comments").isEmpty())
                      {
						getFontProperties(14);
                          escpos.feed(1);
                          escpos.writeLF(new Style().setFontName(font).setFontSize( fontwidth, fontheight),"Remarks : "+rs.getString("comments"));
                      }
                }

                try
                {
                    // The W Time block appears only when w_time is set and differs from
                    // order_time. "yyyy-MM-dd HH:mm:ss" is reformatted to "hh:mm a", so 19:05:00
                    // prints "07:05 PM". Any exception inside skips the block without affecting
                    // the rest of the ticket.
                    if(rs.getString("w_time")!=null &&  !rs.getString("w_time").contentEquals(rs.getString("order_time")))
                    {
						getFontProperties(15);
                        String originalString  = rs.getString("w_time");

                        Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(originalString);
                        String d = new SimpleDateFormat("hh:mm a").format(date);

                        escpos.writeLF(new Style().setJustification(EscPosConst.Justification.Center), "----------------"); 
                        escpos.writeLF(new Style().setJustification(EscPosConst.Justification.Center).setBold(true).setFontName(font).setFontSize( fontwidth, fontheight), "W Time :"+d); 
                        escpos.writeLF(new Style().setJustification(EscPosConst.Justification.Center), "----------------"); 
                    }
                }catch(Exception ex) { }

                // Set by the "H" case of the order-mode switch. This block is the only place a
                // home-delivery order is marked.
                if(Homedeliverytype.contentEquals("H"))
                {
                    getFontProperties(16);
                    escpos.writeLF(new Style().setJustification(EscPosConst.Justification.Center), "----------------"); 
                    escpos.writeLF(new Style().setJustification(EscPosConst.Justification.Center).setBold(true).setFontName(font).setFontSize( fontwidth, fontheight), "[ H ]"); 
                    escpos.writeLF(new Style().setJustification(EscPosConst.Justification.Center), "----------------"); 
                }

                try
                {
                    // This text comes from the SERVER side settings, while the logo, other-items
                    // and font settings use the CLIENT side. Errors here are ignored and the
                    // ticket is finished without the instruction line.
                    ResultSet r1 = StaticData.SERVER_TableSelection_SELECTION("select data from svr_settings where name='kot_instruction_text'");
                    if(r1.next())
                    {
                        if(!r1.getString("data").isEmpty())
                        {
							getFontProperties(17);
                            escpos.writeLF(new Style().setJustification(EscPosConst.Justification.Center).setBold(true).setFontName(font).setFontSize(fontwidth, fontheight), r1.getString("data"));
                        }   
                    }
                }catch(Exception ex){}
                
         
                // The four blank lines move the last text past the cutter before the partial cut.
                escpos.feed(4);
                escpos.cut(EscPos.CutMode.PART);
                try 
                {
                    // The byte sequence is sent as it stands after the cut, only when the beep
                    // setting is "on". A failure here is only logged and does not mark the printer
                    // as failed.
                    if(UpdateSettings.POSKOT_kotbill_beepsound.contentEquals("on"))
                    {
                        byte[] beep = { 0x1b, 0x42, 2, 1};
                        escpos.write(beep, 0, beep.length);
                    }           
                } catch (Exception ex) {
                    Logger.getLogger(POSKotPrint.class.getName()).log(Level.SEVERE, null, ex);
                }
                
                // Closing ends this copy's output. The next iteration opens a fresh one for the
                // following copy.
                escpos.close();
            }
        } catch (Exception ex) {
            // Copies printed before the failure are not undone. The entry always carries noofcopy
            // 1 whatever was requested, together with the kitchen and printer details from the
            // arguments.
            JSONObject obj = new JSONObject();
            try 
            {
                obj.put("KitchenName", kitchenname);
                obj.put("PrinterName", printnameORip);
                obj.put("KitchenId", kitchenid);
                obj.put("noofcopy", 1);
                obj.put("PortNumber", portno);
                ErrorPrinters.put(obj);
            } catch (JSONException ex1) {
                
            }
            Logger.getLogger(POSKotPrint.class.getName()).log(Level.SEVERE, null, ex);
            // escpos may be null here when the failure came before an output was opened, or when a
            // network printer was offline.
            StaticData.ClosePrinter(escpos);
        }
    }

   

    /**
     * Resets to Font A at size 1×1 before reading, so a missing settings row leaves these
     * defaults. Settings are read from the CLIENT side row named kot_s<i>font.
     */
    public void getFontProperties(int i)
    {  
        font = Style.FontName.Font_A_Default;
        fontwidth = Style.FontSize._1;
        fontheight = Style.FontSize._1;
        try 
        {
            ResultSet rsst = StaticData.CLIENT_TableSelection_SELECTION("select sts,data from svr_settings where name='kot_s"+i+"font'");
                
            if(rsst.next())
            {                    
                // "A" selects Font A and "B" selects Font B. Any other sts value falls to Font C.
                switch(rsst.getString("sts"))
                {
                    case "A":
                        font =  Style.FontName.Font_A_Default;
                        break;
                    case "B":
                        font =  Style.FontName.Font_B;
                    break;
                    default:
                        font = Style.FontName.Font_C;
                }
                
                // data holds "width#height", for example "2#3" for width 2 and height 3. A value
                // without "#", such as "2", sets the width and then throws on list[1], which the
                // empty catch absorbs, leaving the height at 1.
                String[] list = rsst.getString("data").split("#");
                try 
                {
                    switch(list[0])
                    {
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
                        // Any width other than 1 to 7, such as "9" or "", maps to size 8. The
                        // height switch below follows the same rule.
                        default:
                        fontwidth = Style.FontSize._8;
                    }
                            
                    switch(list[1])
                    {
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
                }catch(Exception ex) {}
            }
        } catch (SQLException ex) {
            // On an SQL error the fields keep whatever was assigned before the failure, which is
            // at least the defaults set above.
            Logger.getLogger(POSKotPrint.class.getName()).log(Level.SEVERE, null, ex);
        }
    }



}

/*
 * Serves an HTTP endpoint that prints void tickets for a cancelled order line on ESC/POS printers.
 * After checking a shared password, handle either retries the printers listed in the request's
 * ERROR_JSON array or looks up printers in database tables. Those tables are a kitchen/section
 * table, plus a counter table or a section table for the consolidated copies. Each printer key is
 * turned into connection settings through UpdateSettings.Printertypesanddata, and PrintVoidKOT
 * builds and sends the ticket. Each failed printer is appended to the instance-level ErrorPrinters
 * array, which handle clears at the start and returns under ERROR_JSON so the caller can resend
 * only those printers.
 */
package WellaTo.voidprint;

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
 * Registered as an HttpHandler, so every request routed to it runs handle on the same instance and
 * reads the same ErrorPrinters and ob_settings fields.
 */
public class VoidPrint implements HttpHandler {  

    /**
     * Filled only by the catch block of PrintVoidKOT, one object per failed printer call, using
     * the same keys handle reads back from ERROR_JSON on a retry.
     */
    private final JSONArray ErrorPrinters = new JSONArray();
    /**
     * Turns a stored printer key into its STATUS, PRINTERIP, PRINTERTYPE, PORTNO, PAPERSIZE and
     * NOOFCOPY strings, which handle parses before passing them to PrintVoidKOT.
     */
    private UpdateSettings ob_settings=new UpdateSettings(); 

    /**
     * Replies 401 on a wrong password, 400 with an empty body when parsing, a lookup or a number
     * conversion throws outside the inner catches, and otherwise 200 with the request JSON echoed
     * back and ERROR_JSON replaced by this request's failures.
     */
    @Override
    public void handle(HttpExchange he) throws IOException {
        try
        {            
            System.out.println("Json Decode Start....");
            // Cleared before any printing so the response lists only failures from this request.
            ErrorPrinters.clear();
            ReadRequestPayload payloadReader = new ReadRequestPayload();
            // Any missing or mistyped key read below throws JSONException, which falls to the
            // outer catch and ends the request with a 400.
            JSONObject obj = new JSONObject(payloadReader.readPayload(he));
            String LOGIN_PASS=obj.getString("LOGIN_PASS");
            // contentEquals needs an exact, case-sensitive match of the whole string.
            if(LOGIN_PASS.contentEquals(StaticData.printServerLoginPass)){ 
 
                // A value of 0 selects the counter-wise consolidated printers. Any other value
                // selects the section-wise consolidated printers.
                int TABorSYSTEM = obj.getInt("TABORSYSTEM"); 
                int VOID_ROWID = obj.getInt("VOID_ROWID"); 
                
                // A non-empty array switches the request into retry mode. Only the listed printers
                // are printed, and no database printer lookup or consolidated print happens.
                JSONArray ERROR_JSON = obj.getJSONArray("ERROR_JSON");
                System.out.println("Json Decode End....");
                if(!ERROR_JSON.isEmpty()){
                    System.out.println(ERROR_JSON); 
                    System.out.println("Json Decode  Error....");
                    // Each entry carries its own voidrowid and consolPrintnumber, so a retry
                    // reproduces the same header ("VOID" or "VOID Consolidate n") as the print
                    // that failed.
                    for (int i = 0; i < ERROR_JSON.length(); i++) {
                        PrintVoidKOT(ERROR_JSON.getJSONObject(i).getString("PrinterName"),ERROR_JSON.getJSONObject(i).getString("printertype"),
                                ERROR_JSON.getJSONObject(i).getInt("portno"),ERROR_JSON.getJSONObject(i).getInt("papersize"),
                                ERROR_JSON.getJSONObject(i).getInt("voidrowid"),ERROR_JSON.getJSONObject(i).getInt("consolPrintnumber"),
                                ERROR_JSON.getJSONObject(i).getInt("noofcopy"));
                    }   
                }else{
                    System.out.println("Json Decode Not  Error....");  
                     // The result of next() below is not checked. If the void row or its item is
                     // missing, getInt throws, and the outer catch answers 400 before anything is
                     // printed.
                     ResultSet rs_section=StaticData.SERVER_TableSelection_SELECTION("select a.sectionid as sectionid,b.kitchenid as kitchenid from ord_voiddetails as a  inner join svr_itemparent as b on a.itemid=b.basebarcode where a.id="+VOID_ROWID);
                      System.out.println("select a.sectionid as sectionid,b.kitchenid as kitchenid from ord_voiddetails as a  inner join svr_itemparent as b on a.itemid=b.basebarcode where a.id="+VOID_ROWID);
                     rs_section.next(); 
                            int void_sectionidtable=rs_section.getInt("sectionid");
                            int void_kitchenid=rs_section.getInt("kitchenid");
                            ResultSet rsp=null;
                            // A section id of 0 takes the newest kitchen row by id. Otherwise the
                            // row must match both kitchen and section, and when no row matches,
                            // the kitchen prints are skipped.
                            if(void_sectionidtable==0){
                             rsp = StaticData.SERVER_TableSelection_SELECTION("select printer_name1,printer_name2,printer_name3,printer_name4 "
                                    + "from svr_section_wise_kot where kitchen_id="+void_kitchenid+" "
                                            + "order by id desc limit 1 "); 
                            }else{
                              rsp = StaticData.SERVER_TableSelection_SELECTION("select printer_name1,printer_name2,printer_name3,printer_name4 "
                                    + "from svr_section_wise_kot where kitchen_id="+void_kitchenid+" and section_id="+void_sectionidtable); 
                                System.out.println("select printer_name1,printer_name2,printer_name3,printer_name4 "
                                    + "from svr_section_wise_kot where kitchen_id="+void_kitchenid+" and section_id="+void_sectionidtable);
                            }
                          
                            
                           // Only the first matching row is used. Each kitchen print passes
                           // consolPrintnumber 0, which makes PrintVoidKOT print the plain "VOID"
                           // header.
                           if (rsp.next()) {
                                    String  printerdata = rsp.getString("printer_name1");
                                    // A printer is used only when its STATUS is exactly "ON". A
                                    // non-numeric PORTNO, PAPERSIZE or NOOFCOPY makes
                                    // Integer.parseInt throw here, which skips the remaining
                                    // printers and yields a 400.
                                    if(ob_settings.Printertypesanddata(printerdata,"STATUS").contentEquals("ON")){
                                     PrintVoidKOT(ob_settings.Printertypesanddata(printerdata,"PRINTERIP"),ob_settings.Printertypesanddata(printerdata,"PRINTERTYPE"),
                                             Integer.parseInt(ob_settings.Printertypesanddata(printerdata,"PORTNO")),Integer.parseInt(ob_settings.Printertypesanddata(printerdata,"PAPERSIZE")),
                                             VOID_ROWID,0,Integer.parseInt(ob_settings.Printertypesanddata(printerdata,"NOOFCOPY")));
                                    }
                                    // The same STATUS check and call are repeated for the second
                                    // slot, independent of whether the first printer succeeded,
                                    // because PrintVoidKOT records its own failures instead of
                                    // throwing.
                                    printerdata = rsp.getString("printer_name2");
                                    if(ob_settings.Printertypesanddata(printerdata,"STATUS").contentEquals("ON")){
                                    PrintVoidKOT(ob_settings.Printertypesanddata(printerdata,"PRINTERIP"),ob_settings.Printertypesanddata(printerdata,"PRINTERTYPE"),
                                            Integer.parseInt(ob_settings.Printertypesanddata(printerdata,"PORTNO")),Integer.parseInt(ob_settings.Printertypesanddata(printerdata,"PAPERSIZE")),
                                            VOID_ROWID,0,Integer.parseInt(ob_settings.Printertypesanddata(printerdata,"NOOFCOPY")));
                                    }
                                    printerdata = rsp.getString("printer_name3");
                                    if(ob_settings.Printertypesanddata(printerdata,"STATUS").contentEquals("ON")){
                                    PrintVoidKOT(ob_settings.Printertypesanddata(printerdata,"PRINTERIP"),ob_settings.Printertypesanddata(printerdata,"PRINTERTYPE"),
                                            Integer.parseInt(ob_settings.Printertypesanddata(printerdata,"PORTNO")),Integer.parseInt(ob_settings.Printertypesanddata(printerdata,"PAPERSIZE")),
                                            VOID_ROWID,0,Integer.parseInt(ob_settings.Printertypesanddata(printerdata,"NOOFCOPY")));
                                    }
                            }
                           
                    // The consolidated prints run after the kitchen prints. The three slots pass
                    // 1, 2 and 3 so each copy is labelled "VOID Consolidate 1" to "3".
                    if(TABorSYSTEM==0){
                         // COUNTER_ID is optional. If it is absent or not an int, the failure is
                         // logged and the query runs with counter_id 0.
                         int COUNTER_ID=0;
                            try 
                          {  
                            COUNTER_ID = obj.getInt("COUNTER_ID");
                          } catch (Exception ex) { 
                              Logger.getLogger(VoidPrint.class.getName()).log(Level.SEVERE, null, ex);
                              System.out.println("COUNTER_ID Failed....");
                          }
                         // Any exception in this lookup or the parsing below is only printed to
                         // the console, so the request still returns 200. Whichever of these
                         // printers already ran stay in ErrorPrinters as recorded.
                         try{
                             rsp=StaticData.SERVER_TableSelection_SELECTION("select printer1,printer2,printer3 from pos_void_counter_wise where  counter_id="+COUNTER_ID);
                                 if(rsp.next()){
                                String  printerdata = rsp.getString("printer1");
                                if(ob_settings.Printertypesanddata(printerdata,"STATUS").contentEquals("ON")){
                                PrintVoidKOT(ob_settings.Printertypesanddata(printerdata,"PRINTERIP"),ob_settings.Printertypesanddata(printerdata,"PRINTERTYPE"),
                                        Integer.parseInt(ob_settings.Printertypesanddata(printerdata,"PORTNO")),Integer.parseInt(ob_settings.Printertypesanddata(printerdata,"PAPERSIZE")),
                                        VOID_ROWID,1,Integer.parseInt(ob_settings.Printertypesanddata(printerdata,"NOOFCOPY")));
                                }
                                 printerdata = rsp.getString("printer2");
                                 if(ob_settings.Printertypesanddata(printerdata,"STATUS").contentEquals("ON")){
                                PrintVoidKOT(ob_settings.Printertypesanddata(printerdata,"PRINTERIP"),ob_settings.Printertypesanddata(printerdata,"PRINTERTYPE"),
                                        Integer.parseInt(ob_settings.Printertypesanddata(printerdata,"PORTNO")),Integer.parseInt(ob_settings.Printertypesanddata(printerdata,"PAPERSIZE")),
                                        VOID_ROWID,2,Integer.parseInt(ob_settings.Printertypesanddata(printerdata,"NOOFCOPY")));
                                 }
                                  printerdata = rsp.getString("printer3");
                                  if(ob_settings.Printertypesanddata(printerdata,"STATUS").contentEquals("ON")){
                                PrintVoidKOT(ob_settings.Printertypesanddata(printerdata,"PRINTERIP"),ob_settings.Printertypesanddata(printerdata,"PRINTERTYPE"),
                                        Integer.parseInt(ob_settings.Printertypesanddata(printerdata,"PORTNO")),Integer.parseInt(ob_settings.Printertypesanddata(printerdata,"PAPERSIZE")),
                                        VOID_ROWID,3,Integer.parseInt(ob_settings.Printertypesanddata(printerdata,"NOOFCOPY")));
                                  }
                                 }
                        }catch(Exception ex){ 
                                 System.out.println("system void coslolidate print Exception....");
                        }
                    }else{ 
                        // Reuses the section id read from the void row earlier, so a void with
                        // section 0 looks up the consolidated row for section 0.
                        try{       
                           rsp=StaticData.SERVER_TableSelection_SELECTION("select printer_name1,printer_name2,printer_name3 "
                                    + "from svr_section_wise_voidconsolidated where  section_id="+void_sectionidtable); 
                           
                               // Slot order fixes the header number: printer_name1 prints "VOID
                               // Consolidate 1", printer_name2 prints "2", and printer_name3
                               // prints "3".
                               if(rsp.next()){
                                String  printerdata = rsp.getString("printer_name1");
                                if(ob_settings.Printertypesanddata(printerdata,"STATUS").contentEquals("ON")){
                                PrintVoidKOT(ob_settings.Printertypesanddata(printerdata,"PRINTERIP"),ob_settings.Printertypesanddata(printerdata,"PRINTERTYPE"),
                                        Integer.parseInt(ob_settings.Printertypesanddata(printerdata,"PORTNO")),Integer.parseInt(ob_settings.Printertypesanddata(printerdata,"PAPERSIZE")),
                                        VOID_ROWID,1,Integer.parseInt(ob_settings.Printertypesanddata(printerdata,"NOOFCOPY")));
                                }
                                 printerdata = rsp.getString("printer_name2");
                                 if(ob_settings.Printertypesanddata(printerdata,"STATUS").contentEquals("ON")){
                                PrintVoidKOT(ob_settings.Printertypesanddata(printerdata,"PRINTERIP"),ob_settings.Printertypesanddata(printerdata,"PRINTERTYPE"),
                                        Integer.parseInt(ob_settings.Printertypesanddata(printerdata,"PORTNO")),Integer.parseInt(ob_settings.Printertypesanddata(printerdata,"PAPERSIZE")),
                                        VOID_ROWID,2,Integer.parseInt(ob_settings.Printertypesanddata(printerdata,"NOOFCOPY")));
                                 }
                                  printerdata = rsp.getString("printer_name3");
                                  if(ob_settings.Printertypesanddata(printerdata,"STATUS").contentEquals("ON")){
                                PrintVoidKOT(ob_settings.Printertypesanddata(printerdata,"PRINTERIP"),ob_settings.Printertypesanddata(printerdata,"PRINTERTYPE"),
                                        Integer.parseInt(ob_settings.Printertypesanddata(printerdata,"PORTNO")),Integer.parseInt(ob_settings.Printertypesanddata(printerdata,"PAPERSIZE")),
                                        VOID_ROWID,3,Integer.parseInt(ob_settings.Printertypesanddata(printerdata,"NOOFCOPY")));
                                  }
                                 }
                        }catch(Exception ex){ 
                                 System.out.println("print from tab coslolidate print Exception....");
                        }
                       }
                 }
                // Overwrites the incoming ERROR_JSON in the echoed object. An empty array means no
                // printer call failed, including the case where no printer was ON.
                obj.put("ERROR_JSON", ErrorPrinters);  
                StaticData.ServerResponce(200, obj.toString(), he); 
                
            }else{
                StaticData.ServerResponce(401, "invalid Credential", he);
             }
         
        }catch(Exception ex){
            System.out.println("ServerResponce Exception....");
            StaticData.ServerResponce(400, "", he);
         }
    }
        /**
         * Prints noofcopy copies, opening, writing and closing a fresh output stream for each
         * copy. With noofcopy 0 or less the loop does not run and nothing is printed or recorded.
         * The first exception stops any remaining copies and adds exactly one retry entry for this
         * printer.
         */
        private void PrintVoidKOT(String printername,String printertype,int portno, int papersize,int voidrowid,int consolPrintnumber,int noofcopy){
              EscPos escpos = null;
              try {
               for(int i=0;i<noofcopy;i++){
                   System.out.println("Void Print Start....");
                     // Reset per copy so the catch block closes only the stream of the copy that
                     // failed, not one already closed.
                     escpos = null;
                // For "NW" the printername is a host for a TCP connection on portno. Any other
                // type treats it as the name of a local print service.
                if(printertype.contentEquals("NW")){ 
                    // When the printer is offline, escpos stays null. The image block swallows its
                    // own error, but the first header write then throws NullPointerException into
                    // the outer catch, so an offline printer is recorded for retry.
                    if(StaticData.PrinterOnlineOrNot(printername,portno)){ 
                    TcpIpOutputStream tcp = new TcpIpOutputStream(printername,portno);
                     escpos = new EscPos(tcp);
                    }
                }else{
                     /* Name of printer */
                    PrintService printService = PrinterOutputStream.getPrintServiceByName(printername);
                    /* Create printer output stream for writing purpose */
                    PrinterOutputStream printerOutputStream = new PrinterOutputStream(printService);
                    escpos = new EscPos(printerOutputStream);
                }  
                 System.out.println("Printer Read....");  
                 int PAGE_FULLWIDTH_FONT_A=0;
               if(papersize==80){PAGE_FULLWIDTH_FONT_A=49;}
                    else{PAGE_FULLWIDTH_FONT_A=41;}
                 EposPrintingInterface eposMethods=new EposPrintingInterface();

                 try{ 
               // The relative path is resolved against the process working directory. If the file
               // is absent, the logo is skipped, and image errors are caught here so the text of
               // the ticket still prints.
               File imgFile = new File("src/resource/images/void.png");
               if (imgFile.exists()) {
                BitImageWrapper imageWrapper = new BitImageWrapper();
                imageWrapper.setJustification(EscPosConst.Justification.Center);
                BufferedImage img = ImageIO.read(imgFile);
                // The image is reduced to bitonal black and white with ordered dithering before it
                // is sent as a bit image, centred by the wrapper.
                BitonalOrderedDither algorithm = new BitonalOrderedDither();
                EscPosImage escposImage = new EscPosImage(new CoffeeImageImpl(img), algorithm);   
                    escpos.write(imageWrapper, escposImage);
                    escpos.feed(1);
               }
                  
               }catch(Exception ex){  System.out.println("Image Fail....  "+ex.getMessage());}
               
                
               // The employee and table joins are left joins, and ifnull turns a missing employee
               // name into an empty string. The item join is inner, so a void row without a
               // matching item returns no row and the unchecked next() leads to a recorded
               // failure.
               ResultSet rs=StaticData.SERVER_TableSelection_SELECTION("SELECT invoiceid,entrydate,ifnull(employeename,'') as employeename,tableno,itemname,newqty,b.sectionid "
                       + "FROM ord_voiddetails b left join svr_employeeparent a on b.employeeid=a.employeeid left join svr_tableparent t "
                       + "on tablenumber=t.tableid inner join svr_itemparent on itemid=basebarcode where id="+voidrowid);
                rs.next();  
                    // Numbers 1 to 3 come from the consolidated paths and print "VOID Consolidate
                    // n". Kitchen prints pass 0 and fall to the default "VOID" header; a retry
                    // passes whatever number the failed entry stored.
                    switch(consolPrintnumber){
                    case 1:{escpos.writeLF(new Style().setJustification(EscPosConst.Justification.Center).setBold(true).setFontName(Style.FontName.Font_A_Default).setFontSize(Style.FontSize._2, Style.FontSize._1), "VOID Consolidate 1");break;}
                    case 2:{escpos.writeLF(new Style().setJustification(EscPosConst.Justification.Center).setBold(true).setFontName(Style.FontName.Font_A_Default).setFontSize(Style.FontSize._2, Style.FontSize._1), "VOID Consolidate 2");break;}
                    case 3:{escpos.writeLF(new Style().setJustification(EscPosConst.Justification.Center).setBold(true).setFontName(Style.FontName.Font_A_Default).setFontSize(Style.FontSize._2, Style.FontSize._1), "VOID Consolidate 3");break;}
                    default :{escpos.writeLF(new Style().setJustification(EscPosConst.Justification.Center).setBold(true).setFontName(Style.FontName.Font_A_Default).setFontSize(Style.FontSize._2, Style.FontSize._1), "VOID");break;}
                }
                System.out.println("consolPrintnumber success.....");
                 // Column 1 of this query is sectionname. A section id with no row makes getString
                 // throw, which is recorded as a failure of this printer.
                 ResultSet srs=StaticData.SERVER_TableSelection_SELECTION("select sectionname,image from svr_sectionparent where sectionid="+rs.getInt("sectionid"));
                 srs.next();
                 escpos.writeLF(new Style().setJustification(EscPosConst.Justification.Center).setBold(true).setFontName(Style.FontName.Font_A_Default).setFontSize(Style.FontSize._2, Style.FontSize._1), "Section : "+srs.getString(1)); 
               escpos.writeLF(new Style().setJustification(EscPosConst.Justification.Center).setBold(true).setFontName(Style.FontName.Font_A_Default).setFontSize(Style.FontSize._2, Style.FontSize._1), "Table : "+rs.getString("tableno"));
              escpos.writeLF(new Style().setJustification(EscPosConst.Justification.Center).setFontName(Style.FontName.Font_A_Default).setFontSize(Style.FontSize._1, Style.FontSize._1), "Date & Time : "+ StaticObjects.vimp_utility.DateAndTimeFormatChange(rs.getString("entrydate"),2,3));
              // The staff line is omitted when the name is empty, which is also the case when no
              // employee row joined.
              if(!rs.getString("employeename").isEmpty())  escpos.writeLF(new Style().setJustification(EscPosConst.Justification.Center).setFontName(Style.FontName.Font_A_Default).setFontSize(Style.FontSize._1, Style.FontSize._1), "Staff : "+rs.getString("employeename")); 
                    escpos.writeLF(new Style().setJustification(EscPosConst.Justification.Center).setFontName(Style.FontName.Font_A_Default).setFontSize(Style.FontSize._2, Style.FontSize._1), "KOT : "+rs.getInt("invoiceid")); 
                  // DashedLine receives the paper size, so separator lines follow the 80 versus
                  // other paper width passed by the caller.
                  escpos.writeLF(new Style().setJustification(EscPosConst.Justification.Center), eposMethods.DashedLine(papersize)); 
                  System.out.println("Detailes printed.....");
                   escpos.writeLF(new Style().setBold(true).setFontName(Style.FontName.Font_B).setFontSize(Style.FontSize._2, Style.FontSize._1)," QTY ITEMNAME");   
                 escpos.writeLF(new Style().setJustification(EscPosConst.Justification.Center), eposMethods.DashedLine(papersize));
                 // Whole quantities print without a decimal part: 2.0 casts to 2 and compares
                 // equal, giving "2". For 1.5 the cast gives 1, which is not equal, so "1.5" is
                 // printed.
                 double qnty=rs.getDouble("newqty");
                 int qty=(int)qnty;
                 String qstring="";
                 if(qnty==qty)qstring=String.valueOf(qty);
                 else qstring=String.valueOf(qnty);
                  // Uses write rather than writeLF, so the quantity, formatted by
                  // MultiDataSingleLine with arguments 5 and 'L', and the item name share one line
                  // that ends only with the feed below.
                  escpos.write(new Style().setFontName(Style.FontName.Font_A_Default).setBold(true).setFontSize(Style.FontSize._2, Style.FontSize._1), eposMethods.MultiDataSingleLine(qstring+" ",5,'L')+rs.getString("itemname"));
                     escpos.feed(5);
                  // The partial cut comes after the five-line feed, so it cuts below the item line
                  // rather than through it.
                  escpos.cut(EscPos.CutMode.PART);
                    System.out.println("Item Detailes printed.....");
             try {
                    // The beep is sent after the cut, only when the shared setting is exactly
                    // lowercase "on". A failure here is logged and does not stop the copy from
                    // being closed or counted as printed.
                    if(UpdateSettings.POSCONKOT_kotbill_beepsound.contentEquals("on")){
                    byte[] beep = new byte[]{0x1b,'B',0x02,0x01};
                    escpos.write(beep, 0, beep.length);
                    }
                } catch (Exception ex) { 
                    Logger.getLogger(VoidPrint.class.getName()).log(Level.SEVERE, null, ex);
                    System.out.println("Beep Sound Failed.....");
                }
                     // Closing per copy releases the connection. The next iteration opens a new
                     // stream, so each copy is an independent print job.
                     escpos.close();
                }
            } catch (Exception ex) { 
                 // Any failure in any copy lands here. Copies printed before the failure are not
                 // undone, and the entry asks for one more copy through its noofcopy of 1.
                 System.out.println("Starting Exception.....");
                    JSONObject obj = new JSONObject();
                        try {
                            obj.put("printertype",printertype);
                            obj.put("PrinterName",printername);
                            obj.put("portno",portno);
                            obj.put("noofcopy",1);
                            obj.put("papersize",papersize);
                            obj.put("voidrowid",voidrowid);
                            obj.put("consolPrintnumber",consolPrintnumber);
                            // The stored keys and types match what handle reads for each
                            // ERROR_JSON entry, so the caller can send this array back unchanged
                            // to retry.
                            ErrorPrinters.put(obj); 
                        }catch(JSONException jsonEx) { 
                            System.out.println("Final Decode Exception.....");
                        }  
                    // escpos may be null here when the network printer was offline or the stream
                    // never opened, and it is passed to ClosePrinter as it is.
                    StaticData.ClosePrinter(escpos);
                    }  
        }
        
}

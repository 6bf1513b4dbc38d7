/*
 * Serves the due bill route. handle checks LOGIN_PASS, then either reprints each copy listed in
 * ERROR_JSON or prints the single job that the top-level fields describe. printduebill hands every
 * job to the layout that UpdateSettings.POSDUEBILL_printformat names at that moment. The layouts
 * add failed copies to the static ErrorPrinters, which handle empties first and returns inside the
 * request, so the caller can post the reply back unchanged as the retry.
 */
package WellaTo.Posduebillprint;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

import renviro.ReadRequestPayload;
import renviro.StaticData;
import renviro.UpdateSettings;

/**
 * Prints the due bill of an open order (FLAG_INV_TRANSACTION 0) or a settled invoice (1) in the
 * layout that pos_printformat names, and answers with the copies that failed.
 */
public class duebillPosPrint implements HttpHandler {

    /**
     * Filled by the layouts with one entry per failed copy; sent back as ERROR_JSON so that the
     * caller can retry those copies alone.
     */
    public static JSONArray ErrorPrinters = new JSONArray();

    @Override
    public void handle(HttpExchange he) throws IOException {
        try {
            // Emptied before any printing so that the reply lists only this request's failures.
            ErrorPrinters.clear();
            ReadRequestPayload payloadReader = new ReadRequestPayload();
            JSONObject obj = new JSONObject(payloadReader.readPayload(he));
            String LOGIN_PASS = obj.getString("LOGIN_PASS");
            // Bad JSON or any missing key, including a missing ERROR_JSON array, ends in the 400
            // branch, so a request must carry ERROR_JSON even when it is [].
            if (LOGIN_PASS.contentEquals(StaticData.printServerLoginPass)) {
                JSONArray ERROR_JSON = obj.getJSONArray("ERROR_JSON");
                if (!ERROR_JSON.isEmpty()) {
                    // Each retry entry carries its own printer, copy and flag fields under the
                    // lower-case keys the layouts write, so a copy goes back to the printer it
                    // failed on.
                    for (int i = 0; i < ERROR_JSON.length(); i++) {
                        JSONObject err = ERROR_JSON.getJSONObject(i);
                        printduebill(err.getInt("transactionid"), err.getString("PrinterName"), err.getString("printertype"),
                                err.getInt("portno"), err.getInt("papersize"), err.getInt("printno"), err.getInt("noofcopy"),
                                err.getInt("invoiceORtransactionid"));
                    }
                } else {
                    printduebill(obj.getInt("TRANSACTIONID"), obj.getString("PRINTER_IP"), obj.getString("PRINTER_TYPE"),
                            obj.getInt("PRINTER_PORTNO"), obj.getInt("PAPER_SIZE"), obj.getInt("DUEBILL_PRINT_NO"),
                            obj.getInt("NOOFCOPY"), obj.getInt("FLAG_INV_TRANSACTION"));
                }
                // The request is echoed with ERROR_JSON replaced: an empty array means every copy
                // printed, and posting this reply again retries only the failures.
                obj.put("ERROR_JSON", ErrorPrinters);
                StaticData.ServerResponce(200, obj.toString(), he);
            } else {
                StaticData.ServerResponce(401, "invalid Credential", he);
            }
        } catch (Exception e) {
            StaticData.ServerResponce(400, "", he);
        }
    }

    private void printduebill(int transactionid, String printerip, String Printertype, int PORTNO, int PAPERSIZE, int DUEBILL_PRINT_NO, int NOOFCOPY, int FLAG_INV_TRANSACTION) {
        // Read for each job, so a reload through /UpdateSettings changes the next bill's layout,
        // retries included; any value other than "2" or "4" gets layout 1.
        switch (UpdateSettings.POSDUEBILL_printformat) {
            case "2":
                new PosDuebillPrintFormat2().printduebill(transactionid, printerip, Printertype, PORTNO, PAPERSIZE, DUEBILL_PRINT_NO, NOOFCOPY, FLAG_INV_TRANSACTION);
                break;
            case "4":
                new PosDuebillPrintFormat4ArabicThermal().printduebill(transactionid, printerip, Printertype, PORTNO, PAPERSIZE, DUEBILL_PRINT_NO, NOOFCOPY, FLAG_INV_TRANSACTION);
                break;
            default:
                new PosDuebillPrintFormat1().printduebill(transactionid, printerip, Printertype, PORTNO, PAPERSIZE, DUEBILL_PRINT_NO, NOOFCOPY, FLAG_INV_TRANSACTION);
        }
    }
}

/*
 * Runs every print route end to end. start rebuilds the database from the schema and the sample
 * data, opens a PrinterStandIn on port 9100 that appends every byte it receives to a temporary
 * file, and starts the real routes on a free local port. Each test notes the file's size, posts a
 * job with post, and reads back only the newer bytes with printed, which waits for a marker text.
 * The database, the printer file and the static settings are shared by all tests, so tests that
 * change rows or settings restore them in finally and reload.
 */
package renviro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Utility.StaticObjects;
import Utility.XmlParse;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import printer.PrinterStandIn;

/**
 * Each job through the server as RenviRo joins it, against the sample restaurant in MariaDB, with
 * the printer stand-in listening where the sample's printer records point (127.0.0.1:9100).
 */
class PrintServerTest {

    /**
     * Put at the front of each request body; it must equal StaticData.printServerLoginPass or the
     * route answers 401.
     */
    static final String PASS = "\"LOGIN_PASS\":\"PRINT_SERVER_PASSWORD\"";
    static final HttpClient client = HttpClient.newHttpClient();
    static HttpServer server;
    static Path printer;

    @BeforeAll
    static void start() throws Exception {
        XmlParse xmlParse = new XmlParse();
        xmlParse.ReadXmlvalue(0);
        // Connects with no database chosen, because the database is dropped next;
        // allowMultiQueries lets one execute run a whole SQL file of many statements.
        try (Connection c = DriverManager.getConnection("jdbc:mariadb://" + XmlParse.host + ":" + XmlParse.port
                + "/?allowMultiQueries=true", XmlParse.user, XmlParse.password);
                Statement st = c.createStatement()) {
            st.execute("DROP DATABASE IF EXISTS " + XmlParse.dbname);
            st.execute(Files.readString(Path.of("src/resource/schema.sql")));
            // The USE in front sends the sample rows into the database just built.
            st.execute("USE " + XmlParse.dbname + ";" + Files.readString(Path.of("src/test/resources/sample_restaurant.sql")));
        }
        // The printer is listening before the settings load and before any job is sent.
        printer = standIn(9100);

        // Loads the server's static data before any route can be reached;
        // serverStartsWhenTheSettingsCannotBeRead calls it again to put that data back.
        StaticData.StaticContents();
        // Port 0 lets the system pick a free port, and post reads the chosen one back through
        // getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A work-stealing pool lets several requests run on separate threads at the same time.
        server.setExecutor(Executors.newWorkStealingPool());
        WellaTo.PageRouts(server);
        server.start();
    }

    @AfterAll
    static void stop() {
        // Stops at once with no grace delay.
        server.stop(0);
    }

    /**
     * Starts a listener on the given port that writes what it receives to a new temporary file,
     * and returns that file.
     */
    static Path standIn(int port) throws Exception {
        Path file = File.createTempFile("printer" + port, ".bin").toPath();
        Thread t = new Thread(() -> {
            try {
                PrinterStandIn.main(new String[]{String.valueOf(port), file.toString()});
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // A daemon thread, so a listener that is still running does not keep the JVM alive after
        // the tests.
        t.setDaemon(true);
        t.start();
        // Gives the listener time to bind its port; a job sent before that would fail to connect
        // and come back in ERROR_JSON.
        Thread.sleep(300);
        return file;
    }

    /**
     * Posts the body to the route on this server's own port and returns the reply with its body as
     * text.
     */
    static HttpResponse<String> post(String route, String json) throws Exception {
        return client.send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + server.getAddress().getPort() + route))
                .POST(HttpRequest.BodyPublishers.ofString(json)).build(), HttpResponse.BodyHandlers.ofString());
    }

    /** What the printer received after byte {@code from}, once {@code last} stands there {@code times} times. */
    static String printed(Path file, long from, String last, int times) throws Exception {
        String text = "";
        // Polls up to 100 times at 100 ms intervals, about ten seconds, and stops once last occurs
        // at least times times. split with limit -1 keeps trailing empty pieces, so the number of
        // pieces minus one is the match count: "x|" split on "|" gives ["x", ""], one match.
        // Pattern.quote makes markers such as "&am=673.76" match as plain text.
        for (int i = 0; i < 100 && text.split(Pattern.quote(last), -1).length - 1 < times; i++) {
            Thread.sleep(100);
            byte[] all = Files.readAllBytes(file);
            // ISO-8859-1 maps every byte to exactly one char, so from counts bytes and the
            // printer's control bytes survive in the text.
            text = new String(all, (int) from, all.length - (int) from, StandardCharsets.ISO_8859_1);
        }
        // More matches than times also fails here, which catches an extra copy; the message shows
        // what actually arrived.
        assertEquals(times, text.split(Pattern.quote(last), -1).length - 1, text);
        return text;
    }

    /**
     * Binds every value as a string, with indexes starting at 1, and runs the statement on
     * StaticObjects.Server_conn.
     */
    static void sql(String query, String... values) throws Exception {
        try (PreparedStatement ps = StaticObjects.Server_conn.prepareStatement(query)) {
            for (int i = 0; i < values.length; i++) {
                ps.setString(i + 1, values[i]);
            }
            ps.executeUpdate();
        }
    }

    /**
     * Posts to /UpdateSettings so that changed svr_settings rows take effect; until then the
     * handlers keep the values they loaded earlier.
     */
    static void reloadSettings() throws Exception {
        HttpResponse<String> res = post("/UpdateSettings", "{" + PASS + "}");
        assertEquals(200, res.statusCode());
    }

    /**
     * A KOT job for order 1001 with KOTorDUPKOT 0; a non-empty errorJson turns it into a retry of
     * those entries.
     */
    static String kot(String errorJson) {
        return "{" + PASS + ",\"TRANSACTIONID\":1001,\"KOTorDUPKOT\":0,\"ERROR_JSON\":" + errorJson + "}";
    }

    @Test
    void kotPrintsOneTicketPerKitchen() throws Exception {
        // Bytes from earlier tests are already in the shared file, so only what comes after mark
        // belongs to this job.
        long mark = Files.size(printer);
        HttpResponse<String> res = post("/POSKotPrint", kot("[]"));
        assertEquals(200, res.statusCode());
        assertTrue(new JSONObject(res.body()).getJSONArray("ERROR_JSON").isEmpty());

        // Both tickets end with the marker. Splitting on their KOT line gives three pieces: the
        // header before the first KOT line, then one body per kitchen.
        String[] tickets = printed(printer, mark, "Serve hot", 2).split("KOT:1001");
        assertEquals(3, tickets.length);
        assertTrue(tickets[0].contains("Table : T1") && tickets[0].contains("Date & Time : 17-12-26 01:30 PM"));
        assertTrue(tickets[1].contains("2 Paneer Tikka") && tickets[1].contains("--> ") && tickets[1].contains("less spicy"));
        assertTrue(tickets[1].contains("Total Items : 2") && !tickets[1].contains("Mint Lemonade"));
        assertTrue(tickets[2].contains("2 Mint Lemonade") && !tickets[2].contains("Paneer Tikka"));
    }

    @Test
    void kotRetriesOnlyTheKitchenWhosePrinterFailed() throws Exception {
        // Nothing listens on 9102 yet, so kitchen 2's ticket fails while kitchen 1's still prints
        // on 9100.
        sql("update svr_section_wise_kot set printer_name1=? where kitchen_id=?", "ON#NW#127.0.0.1#9102#1#80", "2");
        try {
            long mark = Files.size(printer);
            HttpResponse<String> res = post("/POSKotPrint", kot("[]"));
            JSONArray failed = new JSONObject(res.body()).getJSONArray("ERROR_JSON");
            assertEquals(1, failed.length());
            assertEquals(2, failed.getJSONObject(0).getInt("KitchenId"));
            assertEquals("Bar", failed.getJSONObject(0).getString("KitchenName"));
            assertTrue(printed(printer, mark, "Serve hot", 1).contains("Paneer Tikka"));

            Path second = standIn(9102);
            mark = Files.size(printer);
            // The failed entries go back as ERROR_JSON, so only kitchen 2's ticket prints, this
            // time to the listener on 9102.
            res = post("/POSKotPrint", kot(failed.toString()));
            assertTrue(new JSONObject(res.body()).getJSONArray("ERROR_JSON").isEmpty());
            String retried = printed(second, 0, "Serve hot", 1);
            assertTrue(retried.contains("Mint Lemonade") && !retried.contains("Paneer Tikka"));
            // The main file has not grown, so the retry did not repeat kitchen 1's ticket.
            assertEquals(mark, Files.size(printer));
        } finally {
            // Points the record back at 9100 for the other tests, even if an assertion failed.
            sql("update svr_section_wise_kot set printer_name1=? where kitchen_id=?", "ON#NW#127.0.0.1#9100#1#80", "2");
        }
    }

    @Test
    void settingsReloadChangesTheNextTicket() throws Exception {
        // The changed row takes effect only after the reload; 480.0 is the total price that the
        // order's tickets then show.
        sql("update svr_settings set sts=? where name=?", "DA", "kot_totalprice");
        try {
            reloadSettings();
            long mark = Files.size(printer);
            post("/POSKotPrint", kot("[]"));
            String tickets = printed(printer, mark, "Serve hot", 2);
            assertTrue(tickets.contains("Total Price : 480.0"), tickets);
        } finally {
            // Puts back "D" and reloads, so later tests run with the sample's setting.
            sql("update svr_settings set sts=? where name=?", "D", "kot_totalprice");
            reloadSettings();
        }
    }

    @Test
    void kotSkipsAKitchenThatHasNoPrinterInTheSection() throws Exception {
        // With kitchen 1's section record gone, its ticket is skipped rather than failing the job:
        // the route still answers 200 and only kitchen 2's ticket arrives.
        sql("delete from svr_section_wise_kot where kitchen_id=?", "1");
        try {
            long mark = Files.size(printer);
            HttpResponse<String> res = post("/POSKotPrint", kot("[]"));
            assertEquals(200, res.statusCode());
            String ticket = printed(printer, mark, "Serve hot", 1);
            assertTrue(ticket.contains("Mint Lemonade") && !ticket.contains("Paneer Tikka"));
        } finally {
            // Reinserts the row with all seven columns, with only the first printer field switched
            // ON.
            sql("insert into svr_section_wise_kot values (?, ?, ?, ?, ?, ?, ?)", "1", "1", "1", "ON#NW#127.0.0.1#9100#1#80",
                    "OFF#NW#127.0.0.1#9100#1#80", "OFF#NW#127.0.0.1#9100#1#80", "OFF#NW#127.0.0.1#9100#1#80");
        }
    }

    @Test
    void serverStartsWhenTheSettingsCannotBeRead() throws Exception {
        // With the table renamed, StaticContents cannot read the settings; the test passes as long
        // as the call returns without throwing.
        sql("rename table svr_settings to svr_settings_away");
        try {
            StaticData.StaticContents();
        } finally {
            // Renaming the table back and reloading restores the settings for the tests that
            // follow.
            sql("rename table svr_settings_away to svr_settings");
            StaticData.StaticContents();
        }
    }

    @Test
    void consolidatedKotListsEveryKitchensItems() throws Exception {
        long mark = Files.size(printer);
        // SECTION_ID 0 with an empty ERROR_JSON asks for one consolidated ticket for order 1001,
        // which holds all three items and ends with their count.
        HttpResponse<String> res = post("/ConskotPosPrint", "{" + PASS + ",\"TRANSACTIONID\":1001,\"SECTION_ID\":0,\"KOTorDUP\":0,\"ERROR_JSON\":[]}");
        assertEquals(200, res.statusCode());
        String ticket = printed(printer, mark, "Total Items : 3", 1);
        assertTrue(ticket.contains("Consolidated KOT1") && ticket.contains("KOT : 1001"));
        assertTrue(ticket.contains("Paneer Tikka") && ticket.contains("Hummus") && ticket.contains("Mint Lemonade"));
    }

    @Test
    void voidPrintsTheKitchenSlipAndTheConsolidatedOne() throws Exception {
        long mark = Files.size(printer);
        // Voids row 1. Two slips arrive, the kitchen's and the consolidated one, and each ends
        // with the voided line.
        HttpResponse<String> res = post("/VoidPrint", "{" + PASS + ",\"TABORSYSTEM\":1,\"VOID_ROWID\":1,\"ERROR_JSON\":[]}");
        assertEquals(200, res.statusCode());
        String slips = printed(printer, mark, "1 Mint Lemonade", 2);
        assertTrue(slips.contains("VOID") && slips.contains("VOID Consolidate 1") && slips.contains("KOT : 1001"));
        assertTrue(slips.contains("Date & Time : 17-12-26 02:10 PM"));
    }

    @Test
    void vposKotPrintsEachKitchenOfTheInvoice() throws Exception {
        long mark = Files.size(printer);
        // This route answers with an empty JSON object and no failure list, so the test reads the
        // printer file to find the tickets.
        HttpResponse<String> res = post("/VPOSKotPrint", "{" + PASS + ",\"TRANSACTIONID\":501}");
        assertEquals(200, res.statusCode());
        assertEquals("{}", res.body());
        // The text before the first KOT header sits at index 0, so indexes 1 and 2 are the two
        // kitchens' tickets.
        String[] tickets = printed(printer, mark, "Total Items : 1", 2).split("KOT 42");
        assertTrue(tickets[1].contains("Butter Naan") && tickets[1].contains("Served By : Ravi"));
        assertTrue(tickets[2].contains("Mint Lemonade"));
    }

    /**
     * A VPOS consolidated job that names its printer directly, with paper size 0 and PRINT_COPY_NO
     * 2.
     */
    static String vposConsolidated(int id, int port) {
        return "{" + PASS + ",\"TRANSACTIONID\":" + id + ",\"PRINTER_TYPE\":\"NW\","
                + "\"PRINTER_IP\":\"127.0.0.1\",\"PRINTER_PORTNO\":" + port + ",\"PAPER_SIZE\":0,\"PRINT_COPY_NO\":2}";
    }

    @Test
    void vposConsolidatedKotPrintsOnTheGivenPrinter() throws Exception {
        long mark = Files.size(printer);
        HttpResponse<String> res = post("/VPOSConsolKotPrint", vposConsolidated(501, 9100));
        // This route answers with the plain text "success", not with JSON.
        assertEquals("success", res.body());
        String ticket = printed(printer, mark, "Total Items : 2", 1);
        assertTrue(ticket.contains("CONSOL KOT 42(2)") && ticket.contains("Butter Naan") && ticket.contains("Mint Lemonade"));
    }

    /** The stand-in serves one connection after another, so a connection left open holds back every later ticket. */
    @Test
    void aTicketThatFailsHalfwayLetsGoOfThePrinter() throws Exception {
        // Order 9999 fails partway on the 9104 printer in both routes: the consolidated KOT
        // reports its copy as failed, and the VPOS route answers 400.
        Path second = standIn(9104);
        String failed = "{\"PrinterName\":\"127.0.0.1\",\"printertype\":\"NW\",\"portno\":9104,\"papersize\":80,"
                + "\"transactionid\":9999,\"consolkotnumber\":1,\"noofcopy\":1}";
        HttpResponse<String> res = post("/ConskotPosPrint", "{" + PASS + ",\"TRANSACTIONID\":9999,\"SECTION_ID\":0,\"KOTorDUP\":0,\"ERROR_JSON\":[" + failed + "]}");
        assertEquals(1, new JSONObject(res.body()).getJSONArray("ERROR_JSON").length());
        assertEquals(400, post("/VPOSConsolKotPrint", vposConsolidated(9999, 9104)).statusCode());

        // This ticket can print only if the failed jobs closed their connections, because the
        // listener serves one connection at a time.
        assertEquals("success", post("/VPOSConsolKotPrint", vposConsolidated(501, 9104)).body());
        assertTrue(printed(second, 0, "Total Items : 2", 1).contains("CONSOL KOT 42(2)"));
    }

    static String duebill(int id, int flag, int port) {
        return "{" + PASS + ",\"TRANSACTIONID\":" + id + ",\"FLAG_INV_TRANSACTION\":" + flag + ",\"PRINTER_IP\":\"127.0.0.1\","
                + "\"PRINTER_TYPE\":\"NW\",\"PRINTER_PORTNO\":" + port + ",\"PAPER_SIZE\":80,\"DUEBILL_PRINT_NO\":1,\"NOOFCOPY\":1,\"ERROR_JSON\":[]}";
    }

    @ParameterizedTest
    @ValueSource(strings = {"1", "2", "4"})
    void duebillPrintsTheOpenOrderAndTheSettledInvoice(String layout) throws Exception {
        // The handler picks up the layout from pos_printformat only after reloadSettings.
        sql("update svr_settings set data=? where name=?", layout, "pos_printformat");
        try {
            reloadSettings();
            long mark = Files.size(printer);
            assertEquals(200, post("/duebillPosPrint", duebill(1001, 0, 9100)).statusCode());
            // The order's figures trace as follows. SGST 12.00 at 2.5% is half of the 5% GST on
            // 480, and 480 + 24 = 504.00. SGST 16.20 at 9% is half of the 18% GST on 180, and 180
            // + 32.40 = 212.40. So the net total is 504.00 + 212.40 = 716.40.
            String order = printed(printer, mark, "NET TOTAL : 716.40", 1);
            mark = Files.size(printer);
            assertEquals(200, post("/duebillPosPrint", duebill(501, 1, 9100)).statusCode());
            String invoice = printed(printer, mark, "NET TOTAL : 232.20", 1);

            assertTrue(order.contains("Green Leaf Restaurant") && order.contains("Paneer Tikka") && order.contains("Mint Lemonade"));
            assertTrue(invoice.contains("Butter Naan") && invoice.contains("A 42"));
            switch (layout) {
                case "1":
                    assertTrue(order.contains("Inv No : A 57") && order.contains("Date : 17-12-26 02:05 PM"));
                    assertTrue(order.contains("GST@5.0") && order.contains("504.00") && order.contains("212.40"));
                    // Only the whole rupees of 716.40 are spelled out.
                    assertTrue(order.contains("Rupees Seven Hundred Sixteen Only"));
                    break;
                case "2":
                    assertTrue(order.contains("Invoice No : A 57") && order.contains("GST @ 18.0"));
                    assertTrue(order.contains("SGST (2.5%) Total : 12.00") && order.contains(" SGST (9.0%)Total : 16.20"), order);
                    break;
                default:
                    assertTrue(order.contains("TAX INVOICE") && order.contains("VAT18.0%"));
                    assertTrue(invoice.contains("232.20 AED"));
                    // The Arabic heading goes out as a bit image (ESC * 33) right after the English one.
                    assertTrue(order.contains("TAX INVOICE\n\u001ba0\u001b3\u0010\u001b*!"));
            }
        } finally {
            // Back to layout 1, which the other due bill tests expect.
            sql("update svr_settings set data=? where name=?", "1", "pos_printformat");
            reloadSettings();
        }
    }

    /**
     * Order 1001 with 10 off each Paneer Tikka, 20 off the Hummus and a 2% cess inside the Mint
     * Lemonade's price; invoice 501 with 5 off each of its three Butter Naan and 25 of discount in
     * all. The payment code's amount is the net total, and the table goes in its note.
     */
    @ParameterizedTest
    @ValueSource(strings = {"1", "2", "4"})
    void duebillNetTotalHoldsInclusiveCessAndEveryItemDiscount(String layout) throws Exception {
        sql("update svr_settings set data=? where name=?", layout, "pos_printformat");
        // Turns on the payment code so that its amount and note can serve as the printed marker.
        sql("update svr_settings set data=? where name=?", "Green Leaf#greenleaf@upi#tbname", "pos_duebill_UPI_QRcode");
        sql("update svr_settings set data=? where name=?", "1", "qr_based_on_section");
        sql("update svr_itemparent set cess_taxtype=?, cess_taxper=? where basebarcode=?", "I", "2", "B003");
        sql("update ord_invoicechild set discount_amt=? where barcode=?", "10", "B001");
        sql("update ord_invoicechild set discount_amt=? where barcode=?", "20", "B004");
        sql("update svr_invoicechild set itemdiscount=? where itemcode=?", "5", "B002");
        sql("update svr_invoiceparent set settlingprice=? where invoiceid=?", "25", "501");
        try {
            reloadSettings();
            long mark = Files.size(printer);
            post("/duebillPosPrint", duebill(1001, 0, 9100));
            // The marker carries both the amount and the table, so finding it once proves the code
            // matches the net total.
            assertTrue(printed(printer, mark, "&am=673.76&tn=tablename:T1", 1).contains("NET TOTAL : 673.76"));
            if (!layout.equals("4")) {
                // Layouts 1 and 2 print as discount the invoice's settlingprice less its item discounts.
                mark = Files.size(printer);
                post("/duebillPosPrint", duebill(501, 1, 9100));
                String invoice = printed(printer, mark, "&am=206.45&tn=tablename:T2", 1);
                // The printed discount is 25 of settlingprice less three items at 5 each: 25 − 15
                // = 10.00.
                assertTrue(invoice.contains("Discount : 10.00") && invoice.contains("NET TOTAL : 206.45"), invoice);
            }
        } finally {
            sql("update svr_settings set data=? where name=?", "1", "pos_printformat");
            sql("update svr_settings set data=? where name=?", "off", "pos_duebill_UPI_QRcode");
            sql("update svr_settings set data=? where name=?", " ", "qr_based_on_section");
            sql("update svr_itemparent set cess_taxtype=?, cess_taxper=? where basebarcode=?", "", "0", "B003");
            // Resets the discount columns on every row, not only on the changed ones, and the
            // reload below restores the settings.
            sql("update ord_invoicechild set discount_amt=?", "0");
            sql("update svr_invoicechild set itemdiscount=?", "0");
            sql("update svr_invoiceparent set settlingprice=?", "0");
            reloadSettings();
        }
    }

    @Test
    void duebillReturnsTheUnreachablePrinterAndPrintsOnRetry() throws Exception {
        // Nothing listens on 9103, so the single copy comes back with its port and with
        // invoiceORtransactionid 1, the request's FLAG_INV_TRANSACTION.
        JSONObject res = new JSONObject(post("/duebillPosPrint", duebill(501, 1, 9103)).body());
        JSONArray failed = res.getJSONArray("ERROR_JSON");
        assertEquals(1, failed.length());
        assertEquals(9103, failed.getJSONObject(0).getInt("portno"));
        assertEquals(1, failed.getJSONObject(0).getInt("invoiceORtransactionid"));

        Path second = standIn(9103);
        // The reply is the request with ERROR_JSON filled in, so posting it unchanged takes the
        // retry branch and prints only that copy, now to the listener on 9103.
        res = new JSONObject(post("/duebillPosPrint", res.toString()).body());
        assertTrue(res.getJSONArray("ERROR_JSON").isEmpty());
        // pos_printformat is back at layout 1, which labels the number "Inv No".
        assertTrue(printed(second, 0, "NET TOTAL : 232.20", 1).contains("Inv No : A 42"));
    }

    @Test
    void wrongPasswordIsRefused() throws Exception {
        HttpResponse<String> res = post("/POSKotPrint", "{\"LOGIN_PASS\":\"guess\",\"TRANSACTIONID\":1001,\"KOTorDUPKOT\":0,\"ERROR_JSON\":[]}");
        // The request is refused with a 401 and a fixed body.
        assertEquals(401, res.statusCode());
        assertEquals("invalid Credential", res.body());
    }
}

/*
 * Checks rules that need no database or printer: how UpdateSettings.Printertypesanddata reads a
 * #-separated printer record, how each due bill layout's GST_Calculation splits a price into
 * taxes, and how EposPrintingInterface fits text to a column.
 */
package renviro;

import static org.junit.jupiter.api.Assertions.assertEquals;

import Controller.Package_Printing.EposPrintingInterface;

import java.util.List;
import java.util.function.Function;

import org.junit.jupiter.api.Test;

import WellaTo.Posduebillprint.PosDuebillPrintFormat1;
import WellaTo.Posduebillprint.PosDuebillPrintFormat2;
import WellaTo.Posduebillprint.PosDuebillPrintFormat4ArabicThermal;

/**
 * The rules that the jobs rest on: printer records, the tax split of the due bills and the
 * fixed-width columns of every ticket.
 */
class RulesTest {

    final UpdateSettings settings = new UpdateSettings();

    @Test
    void networkPrinterRecordFallsBackToPort9100() {
        // A network record reads STATUS#TYPE#IP#PORT#COPIES#PAPER. The type comes back
        // upper-cased, port 0 becomes 9100, and a paper size of 0 or an empty one becomes 80.
        String record = "ON#nw#127.0.0.1#0#2#58";
        assertEquals("ON", settings.Printertypesanddata(record, "STATUS"));
        assertEquals("NW", settings.Printertypesanddata(record, "PRINTERTYPE"));
        assertEquals("127.0.0.1", settings.Printertypesanddata(record, "PRINTERIP"));
        assertEquals("9100", settings.Printertypesanddata(record, "PORTNO"));
        assertEquals("2", settings.Printertypesanddata(record, "NOOFCOPY"));
        assertEquals("58", settings.Printertypesanddata(record, "PAPERSIZE"));
        assertEquals("80", settings.Printertypesanddata("ON#NW#127.0.0.1#9100#1#0", "PAPERSIZE"));
        assertEquals("80", settings.Printertypesanddata("ON#NW#127.0.0.1#9100#1#", "PAPERSIZE"));
    }

    @Test
    void otherPrinterRecordHasNoPortField() {
        // A record of another type has no port field, so its fourth field is the copy count and
        // its last the paper size, where 0 again becomes 80.
        String record = "ON#USB#POS-80#3#0";
        assertEquals("USB", settings.Printertypesanddata(record, "PRINTERTYPE"));
        assertEquals("POS-80", settings.Printertypesanddata(record, "PRINTERIP"));
        assertEquals("3", settings.Printertypesanddata(record, "NOOFCOPY"));
        assertEquals("80", settings.Printertypesanddata(record, "PAPERSIZE"));
    }

    @Test
    void printerIsOffForAnOffOrMissingRecord() {
        // The status is upper-cased, a null record counts as OFF, and an unknown field name gives
        // an empty string.
        assertEquals("OFF", settings.Printertypesanddata("Off#NW#127.0.0.1#9100#1#80", "STATUS"));
        assertEquals("OFF", settings.Printertypesanddata(null, "STATUS"));
        assertEquals("", settings.Printertypesanddata("ON#NW#127.0.0.1#9100#1#80", "COLOUR"));
    }

    /** [gst, fldcess, cess, total with exclusive taxes, taxable], in each layout's own copy. */
    @Test
    void gstSplitsExclusiveAndInclusiveTaxes() {
        // The arguments are the price, then the type and rate of GST, of field cess and of cess.
        // "E" adds a tax on top and "I" takes it out of the price: 118 with 18% inclusive leaves
        // 100 taxable and 18 of GST.
        List<Function<Object[], List<?>>> layouts = List.of(
                a -> new PosDuebillPrintFormat1().GST_Calculation((double) a[0], (String) a[1], (double) a[2], (String) a[3], (double) a[4], (String) a[5], (double) a[6]),
                a -> new PosDuebillPrintFormat2().GST_Calculation((double) a[0], (String) a[1], (double) a[2], (String) a[3], (double) a[4], (String) a[5], (double) a[6]),
                a -> new PosDuebillPrintFormat4ArabicThermal().GST_Calculation((double) a[0], (String) a[1], (double) a[2], (String) a[3], (double) a[4], (String) a[5], (double) a[6]));
        for (Function<Object[], List<?>> gst : layouts) {
            // With 100 and 18% exclusive, GST is 18 and the total is 118.
            assertEquals(List.of(18.0, 0.0, 0.0, 118.0, 100.0), gst.apply(new Object[]{100.0, "E", 18.0, "E", 0.0, "E", 0.0}));
            assertEquals(List.of(18.0, 0.0, 0.0, 118.0, 100.0), gst.apply(new Object[]{118.0, "I", 18.0, "I", 0.0, "I", 0.0}));
            // An empty type counts as inclusive.
            assertEquals(List.of(18.0, 0.0, 0.0, 118.0, 100.0), gst.apply(new Object[]{118.0, "", 18.0, "", 0.0, "", 0.0}));
            // Exclusive GST and field cess on top of a price that holds a 2% cess.
            assertEquals(List.of(5.0, 1.0, 2.0, 108.0, 100.0), gst.apply(new Object[]{102.0, "E", 5.0, "E", 1.0, "I", 2.0}));
            // Inclusive GST with an exclusive cess on top.
            assertEquals(List.of(5.0, 0.0, 1.0, 106.0, 100.0), gst.apply(new Object[]{105.0, "I", 5.0, "I", 0.0, "E", 1.0}));
        }
    }

    @Test
    void columnsAreCutOrPaddedToTheirWidth() {
        EposPrintingInterface epos = new EposPrintingInterface();
        // 'R' pads on the right and 'L' on the left; text longer than the width keeps only its
        // first characters, so "Paneer Tikka" becomes six.
        assertEquals("Tea   ", epos.MultiDataSingleLine("Tea", 6, 'R'));
        assertEquals("   Tea", epos.MultiDataSingleLine("Tea", 6, 'L'));
        assertEquals("Paneer", epos.MultiDataSingleLine("Paneer Tikka", 6, 'R'));
    }
}

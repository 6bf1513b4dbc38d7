/*
 * Builds fixed-width text for receipt printing. One helper fits a string into a column by cutting
 * it or padding it with spaces, and the other three return horizontal rules whose length depends
 * on paper width.
 */
package Controller.Package_Printing;

public class EposPrintingInterface {

    public String MultiDataSingleLine(String data, int LineMaxSize, char SpaceInLeftORright) {
        // Text that is too long is cut to LineMaxSize, and text of exactly that length passes
        // unchanged. 'R' pads on the right and any other char pads on the left. For example,
        // ("ab", 5, 'R') gives "ab   " and ("ab", 5, 'L') gives "   ab".
        if (data.length() > LineMaxSize) {
            data = data.substring(0, LineMaxSize);
        } else {
            if (SpaceInLeftORright == 'R') {
                int len = data.length();
                for (int i = 0; i < LineMaxSize - len; i++) {
                    data = data + " ";
                }
            } else {
                String temp = "";
                for (int i = 0; i < LineMaxSize - data.length(); i++) {
                    temp = temp + " ";
                }
                temp = temp + data;
                data = temp;
            }
        }
        return data;
    }

    public String StraightLine(int paperwidth) {
        // Width 80 gets the longer rule, and every other value, including 0, gets the shorter one.
        if (paperwidth == 80) {
            return "________________________________________________";
        } else {
            return "__________________________________________";
        }
    }

    public String DashedLine(int paperwidth) {
        if (paperwidth == 80) {
            return "------------------------------------------------";
        } else {
            return "------------------------------------------";
        }
    }

    public String DoubleDashedLine(int paperwidth) {
        if (paperwidth == 80) {
            return "================================================";
        } else {
            return "==========================================";
        }
    }
}

package Utility;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

/**
 * Formatting helpers for the printed tickets, reached through StaticObjects.vimp_utility.
 */
public class VimpUtility {

    private static final String[] ONES = {"", "One", "Two", "Three", "Four", "Five", "Six", "Seven", "Eight", "Nine", "Ten",
        "Eleven", "Twelve", "Thirteen", "Fourteen", "Fifteen", "Sixteen", "Seventeen", "Eighteen", "Nineteen"};
    private static final String[] TENS = {"", "", "Twenty", "Thirty", "Forty", "Fifty", "Sixty", "Seventy", "Eighty", "Ninety"};

    /**
     * Formats a SQL date ("2026-12-17"), time ("14:05:00") or datetime. Date format 2 gives
     * "17-12-26" and time format 3 gives "02:05 PM"; 0 leaves that part out. For example
     * ("2026-12-17 14:05:00", 2, 3) gives "17-12-26 02:05 PM", which fits the 25 columns that the
     * due bills give "Date : " with both.
     */
    public String DateAndTimeFormatChange(String value, int dateFormat, int timeFormat) {
        String date = "", time = "";
        for (String part : value.trim().split(" ")) {
            if (part.contains("-") && dateFormat == 2) {
                date = LocalDate.parse(part).format(DateTimeFormatter.ofPattern("dd-MM-yy"));
            } else if (part.contains(":") && timeFormat == 3) {
                time = LocalTime.parse(part).format(DateTimeFormatter.ofPattern("hh:mm a", Locale.ENGLISH));
            }
        }
        return (date + " " + time).trim();
    }

    /**
     * The amount with the given number of decimals, rounded half up: (128.456, 2) gives "128.46"
     * and (128.5, 0) gives "129".
     */
    public String Decimalpointlength(double value, int digits) {
        return String.format(Locale.ROOT, "%." + digits + "f", value);
    }

    /**
     * The amount in words. Style 2, the one the due bills ask for, counts in crores and lakhs and
     * ends with "Only": 128 gives "Rupees One Hundred Twenty Eight Only".
     */
    public String NumberToword(int amount, int style) {
        String words = amount == 0 ? "Zero" : Words(amount);
        return "Rupees " + words + " Only";
    }

    private String Words(int n) {
        if (n < 0) {
            return "Minus " + Words(-n);
        } else if (n < 20) {
            return ONES[n];
        } else if (n < 100) {
            return (TENS[n / 10] + " " + ONES[n % 10]).trim();
        } else if (n < 1000) {
            return (ONES[n / 100] + " Hundred " + Words(n % 100)).trim();
        } else if (n < 100000) {
            return (Words(n / 1000) + " Thousand " + Words(n % 1000)).trim();
        } else if (n < 10000000) {
            return (Words(n / 100000) + " Lakh " + Words(n % 100000)).trim();
        }
        return (Words(n / 10000000) + " Crore " + Words(n % 10000000)).trim();
    }
}

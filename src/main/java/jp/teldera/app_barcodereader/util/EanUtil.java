/*
 * Pulls a price and an expiry date out of fixed positions in a scanned EAN-128 string, and
 * reformats dates and amounts for display. splitEancode returns a map keyed by the public
 * constants; its year, month and day strings can be passed to the three-part changeDateFormat. The
 * other helpers slice yyyyMMdd strings or format an integer amount with digit grouping and a yen
 * suffix.
 */
package jp.teldera.app_barcodereader.util;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class EanUtil {

    public static String PRICE = "price";
    public static String DEADLINE = "deadline";
    public static String DEADLINE_YEAR = "deadline_year";
    public static String DEADLINE_MONTH = "deadline_month";
    public static String DEADLINE_DAY = "deadline_day";

    /**
     * Prefixes tested in splitEancode: countryCode5 counts only together with a total length of
     * 44, while countryCode9 counts at any length over 3.
     */
    private static String countryCode5 = "915";
    private static String countryCode9 = "919";


    /*
     * EAN-128を分析して、値情報をとる
     */
    public static Map<String, String> splitEancode(String result){
        Map<String, String> ans = new HashMap<String, String>();
        String price;
        String deadline;
        String deadline_year;
        String deadline_month;
        String deadline_day;
        try{
            // With a countryCode9 prefix the length is not checked, so a string shorter than 43
            // characters makes substring throw and the method returns null. A null result ends the
            // same way.
            if (result.length() > 3 && ((result.length() == 44 && (countryCode5.equals(result.substring(0, 3)))) || countryCode9.equals(result.substring(0, 3)))) {
                // Price is the five characters at index 38 to 42, and the date is the six
                // characters at 30 to 35, read as two digits each for year, month and day. The
                // year gets "20" in front, so digits XY become 20XY.
                price = result.substring(38, 43);
                deadline = result.substring(30, 36);
                deadline_year = "20" + deadline.substring(0, 2);
                deadline_month = deadline.substring(2, 4);
                deadline_day = deadline.substring(4, 6);
            }
            else {
                // EAN 128 ではなかった場合料金と期限は０
                price = "0";
                deadline = "0";
                deadline_year = "0";
                deadline_month = "0";
                deadline_day = "0";
            }

            ans.put(PRICE, price);
            ans.put(DEADLINE, deadline);
            ans.put(DEADLINE_YEAR, deadline_year);
            ans.put(DEADLINE_MONTH, deadline_month);
            ans.put(DEADLINE_DAY, deadline_day);

            return ans;
        }
        catch(Exception e){}
        return null;
    }

    /*
     *  日付．時間のフォーマットを変える。
     */
    public static String changeDateFormat(String year, String month, String day, boolean aSlash){
        String formatMonth = String.valueOf(month);
        String formatDay = String.valueOf(day);
        if (!formatMonth.startsWith("0") && Integer.parseInt(month) < 10) {
            formatMonth = "0" + formatMonth;
        }
        if (!formatDay.startsWith("0") && Integer.parseInt(day) < 10) {
            formatDay = "0" + formatDay;
        }
        if (aSlash) {
            return String.valueOf(year) + "/" + formatMonth + "/" + formatDay;
        } else {
            return String.valueOf(year) + formatMonth + formatDay;
        }
    }

    /*
     * 日付．時間のフォーマットを変える。
     * */
    public static String changeDateFormat (String value, boolean aSlash) {
        String year = value.substring(0, 4);
        String month = value.substring(4, 6);
        String day = value.substring(6, 8);
        if (!month.startsWith("0") && Integer.parseInt(month) < 10) {
            month = "0" + month;
        }
        if (!day.startsWith("0") && Integer.parseInt(day) < 10) {
            day = "0" + day;
        }
        if (aSlash) {
            return year + "/" + month + "/" + day;
        } else {
            return year + month + day;
        }
    }

    /**
     * Returns the yyyyMMdd input as a three-element list of year, month and day, in that order. It
     * uses the same fixed slicing and padding rules as changeDateFormat(String, boolean).
     */
    public static ArrayList<String> splitDate (String value) {
        ArrayList<String> dateArray = new ArrayList<String>();
        String year = value.substring(0, 4);
        String month = value.substring(4, 6);
        String day = value.substring(6, 8);
        if (!month.startsWith("0") && Integer.parseInt(month) < 10) {
            month = "0" + month;
        }
        if (!day.startsWith("0") && Integer.parseInt(day) < 10) {
            day = "0" + day;
        }
        dateArray.add(year);
        dateArray.add(month);
        dateArray.add(day);
        return dateArray;
    }

    /*
     *  読み取った金額のカンマを変える。
     * */
    public static String changeCurrencyFormat(String value){
        // Grouping follows the device's default locale, so "12345" gives "12,345円" where the
        // separator is a comma. Input that is not an integer within int range throws
        // NumberFormatException.
        NumberFormat format = NumberFormat.getNumberInstance();
        value = format.format(new Integer(value));
        value += "円";
        return value;
    }
}

/*
 * Picks month-specific artwork and colours for the home screen, header and footer by building a
 * resource name from a fixed prefix and the current month number, then resolving it in the app's
 * own package. Each method reads the clock separately, so calls made either side of midnight at a
 * month boundary can mix two months' designs. Image methods return the resource id, while colour
 * methods resolve it to a colour value. Every method returns 0 on a null context, a missing
 * resource or any exception.
 */
package jp.teldera.app_barcodereader.util;

import android.content.Context;

import java.util.Calendar;

public class SeasonDesignUtil {

    public static int getHomeBackgroundImage(Context context){
        try {
            Calendar calendar = Calendar.getInstance();
            // Calendar months are zero-based, so adding one gives 1 to 12; in March, MONTH is 2
            // and the name becomes "home_bg3".
            int month = calendar.get(Calendar.MONTH) + 1;

            if (context != null) {
                // getIdentifier returns 0 when no mipmap of that name exists, so a missing month
                // passes straight through as 0.
                return context.getResources().getIdentifier("home_bg" + month, "mipmap", context.getPackageName());
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // Reached for a null context or a caught exception.
        return 0;
    }

    public static int getHomeIcochanImage(Context context){
        try {
            Calendar calendar = Calendar.getInstance();
            int month = calendar.get(Calendar.MONTH) + 1;

            if (context != null) {
                // Same month numbering as the background, so January looks up "home_icochan1".
                return context.getResources().getIdentifier("home_icochan" + month, "mipmap", context.getPackageName());
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return 0;
    }

    public static int getHeaderTextColor(Context context){
        try {
            Calendar calendar = Calendar.getInstance();
            int month = calendar.get(Calendar.MONTH) + 1;

            if (context != null) {
                int colorId = context.getResources().getIdentifier("season_header_foreground" + month, "color", context.getPackageName());

                // Skipping the colour lookup when the id is 0 keeps a missing colour from being
                // resolved.
                if (colorId > 0){
                    return context.getResources().getColor(colorId);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // A 0 result for a colour reads the same as fully transparent black.
        return 0;
    }

    public static int getHeaderBackgroundColor(Context context){
        try {
            Calendar calendar = Calendar.getInstance();
            int month = calendar.get(Calendar.MONTH) + 1;

            if (context != null) {
                int colorId = context.getResources().getIdentifier("season_header_background" + month, "color", context.getPackageName());

                if (colorId > 0) {
                    return context.getResources().getColor(colorId);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return 0;
    }

    public static int getFooterBackgroundColor(Context context){
        try {
            Calendar calendar = Calendar.getInstance();
            int month = calendar.get(Calendar.MONTH) + 1;

            if (context != null) {
                // Unlike the header methods, only a background colour is looked up for the footer.
                int colorId = context.getResources().getIdentifier("season_footer_background" + month, "color", context.getPackageName());

                if (colorId > 0) {
                    return context.getResources().getColor(colorId);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return 0;
    }
}

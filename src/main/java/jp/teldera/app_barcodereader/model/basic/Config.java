/*
 * Holds app-wide constants plus UI sizes in pixels. The UI sizes stay zero until initialize runs,
 * and initialize needs the application's DisplayInfo to be ready first.
 */
package jp.teldera.app_barcodereader.model.basic;

import jp.teldera.app_barcodereader.DisplayInfo;
import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.ui.UICommonDefinition;

public class Config {
    public static final String SOUND_NOTIFY = "notify.wav";

    public static final String IOS_STORE_ID = "480090210";
    public static final String IOS_BUNDLE_ID = "jp.co.mediaseek.BarcodeReader";

    /** 更新間隔(msec) */
    public static final int UPDATE_INTERBAL = 1000 * 60 * 60 * 6;

    public static final int MAX_USER_PAGES = 3;
    public static final int ICON_MAX_COUNT = 100;
    /** 最大キャッシュアイコン数 */
    public static final int MAX_CAHCE_ICONS = 40;

    public static final int IMAGE_OUTSIDE_RANGE_SIZE = 400;

    public static final boolean FIREBASE_DEBUG = false;

    public static final boolean CAPTURE_TEST = false;

    public static void initialize() {
        UI.initialize();
    }

    public static class UI implements UICommonDefinition {
        public static final int PAGE_FLING = 250;
        public static int PAGE_MIN_MOVE; // pix
        public static int SLIDE_ANIMATION_DISTANCE_AUTO; // pix
        public static int SLIDE_ANIMATION_DISTANCE_LEFT; // pix
        public static int SLIDE_ANIMATION_DISTANCE_RIGHT; // pix

        public static int ICON_CAPTION_HEIGHT; // pix
        public static int ICON_WIDTH; // pix
        public static int ICON_HEIGHT; // pix
        public static float ICON_CAPTION_TEXT_HEIGHT; // pix

        /**
         * Sizes come from screen width and scaled density. For a phone 1080 px wide at density 3,
         * CELL_PADDING is 30 and cellwidth is (1080 - 150) / 4 = 232. The caption height is (232 /
         * 6 = 38) * 1.25 = 47, the icon height is 279 and the caption text is 47 * 0.55 / 3 ≈ 8.6.
         * PAGE_MIN_MOVE is 90 and each slide distance is 360.
         */
        public static void initialize() {
            DisplayInfo disp = MyApplication.getMyApplication().getDisplayInfo();

            // 画面幅の1/12
            UI.PAGE_MIN_MOVE = (disp.width / 12);

            int CELL_PADDING = (int) (disp.scaledDensity * 10.0f);
            int cellwidth = 0;

            // Both branches leave room for five paddings around four cells in a row. A tablet uses
            // only 70 percent of the width, so 1600 px at density 2 gives (1120 - 100) / 4 = 255.
            if(disp.isTablet) { // タブレット
                // タブレットは幅の70％を使う
                int WIDTH_AVAREGE = disp.width / 10 * 7;
                int TOTAL_PADDING = CELL_PADDING * 5;

                // 表示領域 / 4
                cellwidth = (WIDTH_AVAREGE - TOTAL_PADDING) / 4;
            } else { // 一般的なフォン
                int WIDTH_AVAREGE = disp.width;
                int TOTAL_PADDING = CELL_PADDING * 5;

                // 表示領域 / 4
                cellwidth = (WIDTH_AVAREGE - TOTAL_PADDING) / 4;
            }

            ICON_CAPTION_HEIGHT = (int) ((cellwidth / 6) * 1.25f);

            ICON_WIDTH = cellwidth;
            ICON_HEIGHT = ICON_WIDTH + ICON_CAPTION_HEIGHT;
            // Dividing by scaledDensity turns the pixel height back into a density-independent
            // value for the text size.
            ICON_CAPTION_TEXT_HEIGHT = ICON_CAPTION_HEIGHT * 0.55f / disp.scaledDensity;

            SLIDE_ANIMATION_DISTANCE_AUTO = disp.width / 3;
            SLIDE_ANIMATION_DISTANCE_LEFT = disp.width / 3;
            SLIDE_ANIMATION_DISTANCE_RIGHT = disp.width / 3;
        }
    }
}

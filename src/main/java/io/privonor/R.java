package io.privonor;

public final class R {
    private R() {
    }

    public static final class color {
        public static final int gray_500 = 2131099836;
        public static final int gray_900 = 2131099837;
        public static final int white = 2131100835;

        private color() {
        }
    }

    public static final class drawable {
        public static final int notification_close_icon = 2131231426;
        public static final int notification_coin_icon = 2131231427;
        public static final int rc_small = 2131231452;
        public static final int shape_button_background = 2131231459;
        public static final int shape_notification_border = 2131231460;
        public static final int shape_notification_shadow = 2131231461;

        private drawable() {
        }
    }

    public static final class font {
        public static final int bold = 2131296256;
        public static final int regular = 2131296257;
        public static final int semibold = 2131296259;

        private font() {
        }
    }

    public static final class id {
        public static final int privonorNotificationCard = 2131361901;
        public static final int bottom_sheet_container = 2131361985;
        public static final int description_textview = 2131362114;
        public static final int header_image = 2131362293;
        public static final int login_card_view = 2131362406;
        public static final int notification_close = 2131362727;
        public static final int notification_close_container = 2131362728;
        public static final int notification_close_progress = 2131362729;
        public static final int notification_image = 2131362730;
        public static final int notification_message = 2131362734;
        public static final int notification_title = 2131362735;
        public static final int primary_action = 2131362853;
        public static final int roo_container = 2131362942;
        public static final int secondary_action = 2131362981;
        public static final int title_textview = 2131363164;

        private id() {
        }
    }

    public static final class layout {
        public static final int privonor_notification_layout = 2131558443;
        public static final int foundation_privonor_bottom_sheet_layout = 2131558503;

        private layout() {
        }
    }
}

package jp.co.valvilio.reward.rewardsdk;

public final class R
{
    private R()
    {
    }

    public static final class attr
    {
        public static final int adSize = 2130968618;
        public static final int locationId = 2130969423;
        public static final int uiappcontext = 2130970058;

        private attr()
        {
        }
    }

    public static final class color
    {
        public static final int rewardsdk_banner_ad_background = 2131100748;
        public static final int rewardsdk_bright_green = 2131100749;
        public static final int rewardsdk_loading = 2131100750;

        private color()
        {
        }
    }

    public static final class drawable
    {
        public static final int rakutenreward_back = 2131231439;
        public static final int rakutenreward_banner_spinner_red = 2131231440;
        public static final int rakutenreward_bottom_sheet_round_corners_bg = 2131231441;
        public static final int rakutenreward_close = 2131231442;
        public static final int rakutenreward_forward = 2131231443;
        public static final int rakutenreward_green_tick = 2131231444;
        public static final int rakutenreward_loading_spinner = 2131231445;
        public static final int rakutenreward_point_icon = 2131231446;
        public static final int rakutenreward_reload = 2131231447;
        public static final int rakutenreward_right_arrow = 2131231448;
        public static final int rakutenreward_white_circle = 2131231449;
        public static final int rakutenreward_white_warning = 2131231450;
        public static final int tutorial_1 = 2131231572;
        public static final int tutorial_2 = 2131231573;
        public static final int tutorial_3 = 2131231574;
        public static final int tutorial_4 = 2131231575;

        private drawable()
        {
        }
    }

    public static final class id
    {
        public static final int activity_root = 2131361881;
        public static final int portal_back_button = 2131362829;
        public static final int portal_bar_space = 2131362830;
        public static final int portal_close_button = 2131362831;
        public static final int portal_menu_button = 2131362832;
        public static final int portal_progress = 2131362833;
        public static final int portal_root = 2131362834;
        public static final int portal_title = 2131362835;
        public static final int portal_webview = 2131362836;
        public static final int rakutenreward_ad_banner_claim = 2131362874;
        public static final int rakutenreward_ad_banner_close = 2131362875;
        public static final int rakutenreward_ad_banner_mission_complete = 2131362876;
        public static final int rakutenreward_banner_250_error = 2131362877;
        public static final int rakutenreward_banner_250_error_icon = 2131362878;
        public static final int rakutenreward_banner_250_loading = 2131362879;
        public static final int rakutenreward_banner_250_top_layout = 2131362880;
        public static final int rakutenreward_banner_250_webview = 2131362881;
        public static final int rakutenreward_banner_50_error = 2131362882;
        public static final int rakutenreward_banner_50_error_icon = 2131362883;
        public static final int rakutenreward_banner_50_loading = 2131362884;
        public static final int rakutenreward_banner_50_top_layout = 2131362885;
        public static final int rakutenreward_banner_50_webview = 2131362886;
        public static final int rakutenreward_browser_back = 2131362887;
        public static final int rakutenreward_browser_border = 2131362888;
        public static final int rakutenreward_browser_close = 2131362889;
        public static final int rakutenreward_browser_forward = 2131362890;
        public static final int rakutenreward_browser_navigator = 2131362891;
        public static final int rakutenreward_browser_progress = 2131362892;
        public static final int rakutenreward_browser_refresh = 2131362893;
        public static final int rakutenreward_browser_title = 2131362894;
        public static final int rakutenreward_browser_toolbar = 2131362895;
        public static final int rakutenreward_browser_webview = 2131362896;

        private id()
        {
        }
    }

    public static final class integer
    {
        public static final int device_type = 2131427336;

        private integer()
        {
        }
    }

    public static final class layout
    {
        public static final int rakutenreward_ad_banner_header = 2131558751;
        public static final int rakutenreward_banner_250 = 2131558752;
        public static final int rakutenreward_banner_50 = 2131558753;
        public static final int rakutenreward_browser_activity = 2131558754;
        public static final int rakutenreward_portal_activity = 2131558755;

        private layout()
        {
        }
    }

    public static final class string
    {
        public static final int rakutenreward_browser_back = 2131952814;
        public static final int rakutenreward_browser_close = 2131952815;
        public static final int rakutenreward_browser_forward = 2131952816;
        public static final int rakutenreward_browser_reload = 2131952817;
        public static final int rakutenrewardsdk_banner_error_message = 2131952818;
        public static final int rakutenrewardsdk_banner_get_point = 2131952819;
        public static final int rakutenrewardsdk_banner_mission_complete = 2131952820;
        public static final int rakutenrewardsdk_webview_error = 2131952821;

        private string()
        {
        }
    }

    public static final class styleable
    {
        public static final int RakutenAdCommonView_adSize = 0;
        public static final int RakutenAdCommonView_locationId = 1;
        public static final int RakutenAdCommonView_uiappcontext = 2;
        public static final int[] RakutenAdCommonView = new int[] {
                2130968618, 2130969423, 2130970058
        };

        private styleable()
        {
        }
    }

}

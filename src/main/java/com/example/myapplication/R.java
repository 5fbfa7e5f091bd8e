package com.example.myapplication;

public final class R {
    private R() {
    }

    public static final class color {
        public static int ad_skip_button_solid_bg = 2131034143;
        public static int alertdialog_line = 2131034144;
        public static int article_attachment_list_divider_color = 2131034147;
        public static int black = 2131034152;
        public static int color1 = 2131034164;
        public static int color2 = 2131034165;
        public static int color3 = 2131034166;
        public static int color4 = 2131034167;
        public static int colorPrimary = 2131034168;
        public static int colorPrimaryDark = 2131034169;
        public static int colorPrimaryDarkTrans = 2131034170;
        public static int dialog_bluetooth_retry_subtitle_color = 2131034173;
        public static int dialog_bluetooth_retry_title_color = 2131034174;
        public static int encode_view = 2131034179;
        public static int google_map_circle_color = 2131034186;
        public static int google_map_dash_line_color = 2131034187;
        public static int grey_500_transparent = 2131034188;
        public static int guide_button_bg = 2131034189;
        public static int guide_skip_button_bg = 2131034190;
        public static int guide_text_color = 2131034191;
        public static int navigationBarColor = 2131034230;
        public static int parking_color = 2131034235;
        public static int polyline_color = 2131034236;
        public static int possible_result_points = 2131034239;
        public static int result_minor_text = 2131034249;
        public static int result_points = 2131034250;
        public static int result_text = 2131034251;
        public static int result_view = 2131034252;
        public static int status_text = 2131034260;
        public static int transparent = 2131034269;
        public static int viewfinder_laser = 2131034273;
        public static int viewfinder_mask = 2131034274;

        private color() {
        }
    }

    public static final class drawable {
        public static int alert_bg = 2131165264;
        public static int alert_btn_left_pressed = 2131165265;
        public static int alert_btn_right_pressed = 2131165266;
        public static int alert_btn_single_pressed = 2131165267;
        public static int alertdialog_left_selector = 2131165268;
        public static int alertdialog_right_selector = 2131165269;
        public static int alertdialog_single_selector = 2131165270;
        public static int background = 2131165271;
        public static int fit_age_icon = 2131165280;
        public static int ic_launcher = 2131165287;
        public static int ic_launcher_background = 2131165288;
        public static int ic_launcher_foreground = 2131165289;
        public static int launch_image = 2131165290;
        public static int login_btn = 2131165462;
        public static int tanki_logo = 2131165477;
        public static int title_logo = 2131165480;

        private drawable() {
        }
    }

    public static final class id {
        public static int btnBack = 2131230818;
        public static int btn_neg = 2131230819;
        public static int btn_pos = 2131230820;
        public static int flProtocol = 2131230886;
        public static int imageView3 = 2131230916;
        public static int imgBtnLogin = 2131230918;
        public static int img_line = 2131230920;
        public static int ivTankiLogo = 2131230932;
        public static int lLayout_bg = 2131230938;
        public static int launchImageView = 2131230939;
        public static int launchbtnAccept = 2131230940;
        public static int launchbtnBack = 2131230941;
        public static int launchbtnFixAge = 2131230942;
        public static int launchbtnRejct = 2131230943;
        public static int launchflProtocol = 2131230944;
        public static int launchimageView3 = 2131230945;
        public static int launchllProtocolButtons = 2131230946;
        public static int launchllTitleImage = 2131230947;
        public static int launchrlReviewContent = 2131230948;
        public static int launchwvProtocol = 2131230949;
        public static int llTitleImage = 2131230966;
        public static int progressBar = 2131231028;
        public static int splash_image = 2131231101;
        public static int textReview = 2131231128;
        public static int txt_msg = 2131231153;
        public static int txt_title = 2131231154;
        public static int webView = 2131231182;
        public static int wvProtocol = 2131231187;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_launch = 2131427356;
        public static int activity_main = 2131427357;
        public static int activity_splash = 2131427358;
        public static int view_alertdialog = 2131427434;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131492864;
        public static int ic_launcher_round = 2131492865;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131558430;
        public static int btn_login = 2131558436;
        public static int exit_control = 2131558488;
        public static int iap_get_product_info = 2131558493;
        public static int iap_obtain_owned_purchases = 2131558494;
        public static int iap_obtain_owned_purchases_record = 2131558495;
        public static int iap_order_pms = 2131558496;
        public static int iap_order_price = 2131558497;
        public static int report_role_info = 2131558543;
        public static int sdk_init = 2131558544;
        public static int the_appid = 2131558595;
        public static int the_cpid = 2131558596;
        public static int warnning = 2131558612;

        private string() {
        }
    }

    public static final class style {
        public static int AlertDialogStyle = 2131623938;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2131755008;
        public static int data_extraction_rules = 2131755009;

        private xml() {
        }
    }
}

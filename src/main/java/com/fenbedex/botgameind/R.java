package com.fenbedex.botgameind;

public final class R {
    private R() {}

    public static final class color {
        public static int black = 2131034145;
        public static int white = 2131034886;

        private color() {}
    }

    public static final class drawable {
        public static int background = 2131165306;
        public static int bg_time_box = 2131165307;
        public static int bg_time_box_blue = 2131165308;
        public static int button_bg = 2131165317;
        public static int button_danger = 2131165318;
        public static int button_gradient = 2131165319;
        public static int ic_launcher = 2131165335;
        public static int ic_launcher_background = 2131165336;
        public static int ic_launcher_foreground = 2131165337;
        public static int icon_popup = 2131165346;
        public static int icon_popup_pgsoft = 2131165347;
        public static int icon_popup_pragmatic = 2131165348;
        public static int menu_bg = 2131165371;
        public static int popup_bg = 2131165423;
        public static int popup_menu = 2131165424;
        public static int round_bg = 2131165425;
        public static int rounded_menu_background = 2131165426;

        private drawable() {}
    }

    public static final class id {
        public static int btnBack = 2131230821;
        public static int btnBigbass = 2131230822;
        public static int btnGrub = 2131230823;
        public static int btnHighplayer = 2131230824;
        public static int btnMengerti = 2131230825;
        public static int btnMinimize = 2131230826;
        public static int btnSpaceman = 2131230827;
        public static int btnTutorial = 2131230828;
        public static int fixedMenuLayout = 2131230925;
        public static int floatingMenu = 2131230928;
        public static int iconPopup = 2131230951;
        public static int imageLayout = 2131230957;
        public static int imageSpaceman = 2131230958;
        public static int menuLayout = 2131231005;
        public static int progressBar = 2131231093;
        public static int textIsi = 2131231185;
        public static int textViewPetunjuk = 2131231190;
        public static int timeText = 2131231201;
        public static int webView = 2131231236;
        public static int webview = 2131231237;

        private id() {}
    }

    public static final class layout {
        public static int activity_webview = 2131427356;
        public static int floating_icon_menu = 2131427373;
        public static int popup_cara_pakai = 2131427433;
        public static int popup_menu = 2131427434;
        public static int webview_activity = 2131427439;

        private layout() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_foreground = 2131558401;
        public static int ic_launcher_round = 2131558402;

        private mipmap() {}
    }

    public static final class string {
        public static int app_name = 2131689500;

        private string() {}
    }

    public static final class style {
        public static int Theme_ChickyRunInjector = 2131755553;
        public static int Theme_Transparent = 2131755637;

        private style() {}
    }

    public static final class xml {
        public static int backup_rules = 2131886080;
        public static int data_extraction_rules = 2131886081;

        private xml() {}
    }
}

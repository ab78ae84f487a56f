package com.welsara.agent.login;

public final class R {
    private R() {
    }

    public static final class color {
        public static int black = 0x7f060021;
        public static int purple_200 = 0x7f060319;
        public static int purple_500 = 0x7f06031a;
        public static int purple_700 = 0x7f06031b;
        public static int teal_200 = 0x7f06032a;
        public static int teal_700 = 0x7f06032b;
        public static int white = 0x7f060374;

        private color() {
        }
    }

    public static final class drawable {
        public static int app_welcome = 0x7f080077;
        public static int login_bg1 = 0x7f0800c6;
        public static int login_bg2 = 0x7f0800c7;
        public static int login_bg3 = 0x7f0800c8;
        public static int selector_button_cucc = 0x7f080119;

        private drawable() {
        }
    }

    public static final class id {
        public static int cmcc_ouath_image_logo = 0x7f09007c;
        public static int cmcc_ouath_state_text = 0x7f090081;
        public static int returnId = 0x7f0901db;
        public static int rl_colse = 0x7f0901e5;

        private id() {
        }
    }

    public static final class layout {
        public static int oauth_root_view2 = 0x7f0c007f;
        public static int title_layout = 0x7f0c0086;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int account_default_head = 0x7f0e0001;
        public static int account_default_head_n = 0x7f0e0002;
        public static int app_logo = 0x7f0e0005;
        public static int check_n = 0x7f0e0020;
        public static int check_s = 0x7f0e0021;
        public static int delete_account_icon = 0x7f0e0037;
        public static int delete_icon = 0x7f0e0038;
        public static int icon_account_select = 0x7f0e0047;
        public static int login_bg = 0x7f0e0052;
        public static int login_type_account = 0x7f0e0053;
        public static int login_type_other = 0x7f0e0054;
        public static int login_type_phone = 0x7f0e0055;
        public static int user_icon = 0x7f0e0087;
        public static int user_icon_n = 0x7f0e0088;
        public static int wechat_icon = 0x7f0e00ab;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 0x7f11001f;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_YinZXing = 0x7f120283;
        public static int loginDialog = 0x7f120479;

        private style() {
        }
    }
}

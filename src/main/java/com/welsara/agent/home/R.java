package com.welsara.agent.home;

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

    public static final class mipmap {
        public static int ai_icon = 0x7f0e0004;
        public static int arrow_right_statistics = 0x7f0e0008;
        public static int bg_double_credit_card = 0x7f0e000e;
        public static int bg_double_policy = 0x7f0e000f;
        public static int bg_double_shop = 0x7f0e0010;
        public static int bg_double_shop2 = 0x7f0e0011;
        public static int bg_fenhong = 0x7f0e0012;
        public static int bg_four_card = 0x7f0e0013;
        public static int bg_four_card2 = 0x7f0e0014;
        public static int bg_four_policy = 0x7f0e0015;
        public static int bg_four_policy2 = 0x7f0e0016;
        public static int bg_home_banner = 0x7f0e0017;
        public static int bg_single_policy = 0x7f0e001b;
        public static int check_n = 0x7f0e0020;
        public static int check_s = 0x7f0e0021;
        public static int eye_close = 0x7f0e0039;
        public static int eye_open = 0x7f0e003a;
        public static int income_bottom_bg = 0x7f0e0049;
        public static int income_left_n = 0x7f0e004a;
        public static int income_left_s = 0x7f0e004b;
        public static int income_right_n = 0x7f0e004c;
        public static int income_right_s = 0x7f0e004d;
        public static int notice_icon = 0x7f0e0063;
        public static int poit = 0x7f0e0072;
        public static int question_icon = 0x7f0e0076;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 0x7f11001f;

        private string() {
        }
    }
}

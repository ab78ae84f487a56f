package com.welsara.agent.acquisition;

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
        public static int question = 0x7f0e0075;
        public static int refresh_icon = 0x7f0e0078;
        public static int top_bg = 0x7f0e0083;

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

        private style() {
        }
    }
}

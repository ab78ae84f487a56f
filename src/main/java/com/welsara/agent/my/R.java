package com.welsara.agent.my;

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
        public static int about_icon = 0x7f0e0000;
        public static int agent_ic_withdraw_deposit = 0x7f0e0003;
        public static int balace_bg2 = 0x7f0e000c;
        public static int balace_bg3 = 0x7f0e000d;
        public static int clearing_icon = 0x7f0e0022;
        public static int default_head = 0x7f0e0035;
        public static int faceback_icon = 0x7f0e003b;
        public static int invoice_icon = 0x7f0e004e;
        public static int level_hint_icon = 0x7f0e0051;
        public static int my_item_check = 0x7f0e005e;
        public static int my_level_bg = 0x7f0e005f;
        public static int my_level_bg1 = 0x7f0e0060;
        public static int my_level_bg2 = 0x7f0e0061;
        public static int purchase_icon = 0x7f0e0073;
        public static int quesion_icon = 0x7f0e0074;
        public static int question_icon = 0x7f0e0076;
        public static int sendout_icon = 0x7f0e007b;
        public static int service_icon = 0x7f0e007c;
        public static int setting_icon = 0x7f0e007d;
        public static int sqs_icon = 0x7f0e007f;
        public static int template_icon = 0x7f0e0081;
        public static int tzr_icon = 0x7f0e0084;
        public static int user_icon = 0x7f0e0087;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 0x7f11001f;

        private string() {
        }
    }
}

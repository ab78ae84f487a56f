package com.jh.app.common;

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

        private drawable() {
        }
    }

    public static final class mipmap {
        public static int guide1 = 0x7f0e003d;
        public static int guide2 = 0x7f0e003e;
        public static int guide3 = 0x7f0e003f;
        public static int guide_i1 = 0x7f0e0040;
        public static int guide_i2 = 0x7f0e0041;
        public static int main_tab1_n = 0x7f0e0058;
        public static int main_tab1_s = 0x7f0e0059;
        public static int main_tab2_n = 0x7f0e005a;
        public static int main_tab2_s = 0x7f0e005b;
        public static int main_tab3_n = 0x7f0e005c;
        public static int main_tab3_s = 0x7f0e005d;
        public static int star_icon = 0x7f0e0080;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 0x7f11001f;

        private string() {
        }
    }

    public static final class xml {
        public static int network_security_config = 0x7f140001;
        public static int provider_paths = 0x7f140002;

        private xml() {
        }
    }
}

package com.app.media;

public final class R {
    private R() {
    }

    public static final class color {
        public static int black;
        public static int purple_200;
        public static int purple_500;
        public static int purple_700;
        public static int teal_200;
        public static int teal_700;
        public static int white;

        private color() {
        }

        static {
            black = 2131034165;
            purple_200 = 2131034287;
            purple_500 = 2131034288;
            purple_700 = 2131034289;
            teal_200 = 2131034302;
            teal_700 = 2131034303;
            white = 2131034316;
        }
    }

    public static final class drawable {
        public static int app_icon;
        public static int ic_launcher_background;
        public static int ic_launcher_foreground;
        public static int media_cloud_background;
        public static int media_icon_audio;
        public static int media_icon_image;
        public static int media_icon_video;

        private drawable() {
        }

        static {
            app_icon = 2131165421;
            ic_launcher_background = 2131165521;
            ic_launcher_foreground = 2131165522;
            media_cloud_background = 2131165774;
            media_icon_audio = 2131165775;
            media_icon_image = 2131165776;
            media_icon_video = 2131165777;
        }
    }

    public static final class mipmap {
        public static int ic_launcher;
        public static int ic_launcher_round;

        private mipmap() {
        }

        static {
            ic_launcher = 2131492864;
            ic_launcher_round = 2131492865;
        }
    }

    public static final class string {
        public static int app_name;

        private string() {
        }

        static {
            app_name = 2131624129;
        }
    }

    public static final class style {
        public static int Theme_Media;

        private style() {
        }

        static {
            Theme_Media = 2131689851;
        }
    }

    public static final class xml {
        public static int backup_rules;
        public static int data_extraction_rules;

        private xml() {
        }

        static {
            backup_rules = 2131820545;
            data_extraction_rules = 2131820547;
        }
    }
}

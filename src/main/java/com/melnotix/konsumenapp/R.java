package com.melnotix.konsumenapp;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static int ic_launcher_background = 0x7f04001f;
        public static int ic_launcher_foreground = 0x7f040020;
        public static int ic_launcher_foreground_img = 0x7f040021;
        public static int ic_launcher_foreground_inset = 0x7f040022;

        private drawable() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f080000;
        public static int ic_launcher_lama = 0x7f080001;
        public static int ic_launcher_round = 0x7f080002;
        public static int ic_launcher_round_lama = 0x7f080003;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_description = 0x7f0a0003;
        public static int app_name = 0x7f0a0004;
        public static int gcm_defaultSenderId = 0x7f0a0040;
        public static int google_api_key = 0x7f0a0041;
        public static int google_app_id = 0x7f0a0042;
        public static int google_crash_reporting_api_key = 0x7f0a0043;
        public static int google_storage_bucket = 0x7f0a0044;
        public static int project_id = 0x7f0a008a;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_JTLKonsumen = 0x7f0b000a;

        private style() {
        }
    }

    public static final class xml {
        public static int file_paths = 0x7f0d0000;
        public static int network_security_config = 0x7f0d0001;

        private xml() {
        }
    }
}

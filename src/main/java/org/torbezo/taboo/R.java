package org.torbezo.taboo;

public final class R {
    private R() {}

    public static final class array {
        public static int com_google_firebase_crashlytics_build_ids_arch = 0x7f030000;
        public static int com_google_firebase_crashlytics_build_ids_build_id = 0x7f030001;
        public static int com_google_firebase_crashlytics_build_ids_lib = 0x7f030002;

        private array() {}
    }

    public static final class color {
        public static int dark_blue = 0x7f0600a5;

        private color() {}
    }

    public static final class drawable {
        public static int ic_stat_notifications_default = 0x7f0801a3;
        public static int supercharge_logo = 0x7f080274;
        public static int taboo_splash = 0x7f080275;

        private drawable() {}
    }

    public static final class mipmap {
        public static int ic_background = 0x7f0f0000;
        public static int ic_foreground = 0x7f0f0001;
        public static int ic_launcher = 0x7f0f0002;

        private mipmap() {}
    }

    public static final class string {
        public static int app_name = 0x7f120022;
        public static int com_google_firebase_crashlytics_mapping_file_id = 0x7f12003b;
        public static int com_google_firebase_crashlytics_version_control_info = 0x7f12003c;
        public static int default_web_client_id = 0x7f12015a;
        public static int facebook_app_id = 0x7f1201a8;
        public static int facebook_client_token = 0x7f1201a9;
        public static int fb_login_protocol_scheme = 0x7f1201ad;
        public static int firebase_database_url = 0x7f1201af;
        public static int game_services_project_id = 0x7f1201b0;
        public static int gcm_defaultSenderId = 0x7f1201b1;
        public static int google_api_key = 0x7f1201b2;
        public static int google_app_id = 0x7f1201b3;
        public static int google_crash_reporting_api_key = 0x7f1201b4;
        public static int google_storage_bucket = 0x7f1201b5;
        public static int notifications_channel_id = 0x7f120207;
        public static int notifications_channel_name = 0x7f120208;
        public static int project_id = 0x7f120219;
        public static int server_client_id = 0x7f120225;

        private string() {}
    }

    public static final class style {
        public static int Theme_App = 0x7f13016f;
        public static int Theme_App_Starting = 0x7f130170;

        private style() {}
    }

    public static final class xml {
        public static int network_security_config = 0x7f150003;

        private xml() {}
    }
}

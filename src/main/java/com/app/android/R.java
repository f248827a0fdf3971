package com.app.android;

public final class R {
    public static final class drawable {
        public static final int banner = 2131099786;
        public static final int bg_score_item = 2131099787;
        public static final int bg_scoreboard = 2131099788;
        public static final int ic_baseline_east_24 = 2131099836;
        public static final int ic_baseline_west_24 = 2131099837;
        public static final int no_service = 2131099929;
        public static final int score_button = 2131099944;
    }

    public static final class id {
        public static final int admob = 2131230788;
        public static final int app = 2131230797;
    }

    public static final class layout {
        public static final int main = 2131427374;
    }

    public static final class mipmap {
        public static final int ic_launcher = 2131558400;
        public static final int ic_launcher_background = 2131558401;
        public static final int ic_launcher_foreground = 2131558402;
        public static final int ic_launcher_round = 2131558403;
    }

    public static final class string {
        public static final int app_name = 2131689500;
        public static final int applovin_banner_id = 2131689503;
        public static final int applovin_interstitial_id = 2131689507;
        public static final int applovin_rewarded_id = 2131689513;
        public static final int applovin_sdk_key = 2131689514;
        public static final int com_google_firebase_crashlytics_mapping_file_id = 2131689524;
        public static final int com_google_firebase_crashlytics_version_control_info = 2131689525;
        public static final int default_web_client_id = 2131689582;
        public static final int game_services_project_id = 2131689597;
        public static final int gcm_defaultSenderId = 2131689598;
        public static final int google_api_key = 2131689599;
        public static final int google_app_id = 2131689600;
        public static final int google_crash_reporting_api_key = 2131689601;
        public static final int google_storage_bucket = 2131689602;
        public static final int leaderboard_id = 2131689603;
        public static final int project_id = 2131689639;
        public static final int terms_condition_url = 2131689642;
    }

    public static final class style {
        public static final int GdxTheme = 2131755186;
    }

    public static final class xml {
        public static final int network_security_config = 2131886082;
        public static final int remote_config_defaults = 2131886083;
    }
}

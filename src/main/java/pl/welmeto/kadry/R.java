package pl.welmeto.kadry;

public final class R {
    private R() {}

    public static final class layout {
        public static int activity_main = 2131427358;
        private layout() {}
    }
    public static final class drawable {
        public static int ic_launcher_background = 2131165354;
        public static int ic_launcher_foreground = 2131165355;
        public static int splash = 2131165444;
        private drawable() {}
    }
    public static final class mipmap {
        public static int ic_launcher = 2131558401;
        public static int ic_launcher_foreground = 2131558402;
        public static int ic_launcher_round = 2131558403;
        private mipmap() {}
    }
    public static final class string {
        public static int app_name = 2131755036;
        public static int custom_url_scheme = 2131755073;
        public static int package_name = 2131755200;
        public static int title_activity_main = 2131755216;
        private string() {}
    }
    public static final class style {
        public static int AppTheme = 2131820555;
        public static int AppTheme_NoActionBar = 2131820556;
        public static int AppTheme_NoActionBarLaunch = 2131820557;
        private style() {}
    }
    public static final class xml {
        public static int backup_rules = 2131951616;
        public static int config = 2131951617;
        public static int data_extraction_rules = 2131951618;
        public static int file_paths = 2131951619;
        public static int network_security_config = 2131951626;
        private xml() {}
    }
    public static final class color {
        public static int ic_launcher_background = 2131034225;
        private color() {}
    }
}

package cn.renridex.tencent_vpn;

public final class R {
    private R() {}

    public static final class color {
        public static int black = 2131099681;
        public static int purple_200 = 2131100416;
        public static int purple_500 = 2131100417;
        public static int purple_700 = 2131100418;
        public static int teal_200 = 2131100434;
        public static int teal_700 = 2131100435;
        public static int white = 2131100440;

        private color() {}
    }

    public static final class drawable {
        public static int ic_launcher_background = 2131230876;
        public static int ic_launcher_foreground = 2131230877;

        private drawable() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131689472;
        public static int ic_launcher_round = 2131689473;

        private mipmap() {}
    }

    public static final class string {
        public static int app_name = 2131886121;

        private string() {}
    }

    public static final class style {
        public static int Theme_Cmnbroadcaster = 2131952195;

        private style() {}
    }
}

package capacitor.cordova.android.plugins;

public final class R {
    private R() {
    }

    public static final class anim {
        public static int slide_in_left = 2130772012;
        public static int slide_in_right = 2130772013;
        public static int slide_out_left = 2130772014;
        public static int slide_out_right = 2130772015;

        private anim() {
        }
    }

    public static final class drawable {
        public static int ic_upload = 2131165398;

        private drawable() {
        }
    }

    public static final class xml {
        public static int file_paths = 2132017154;
        public static int opener_paths = 2132017157;
        public static int sharing_paths = 2132017158;

        private xml() {
        }
    }
}

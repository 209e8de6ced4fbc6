package com.getcapacitor.community.datepicker;

public final class R {
    private R() {
    }

    public static final class id {
        public static int webview = 2131231435;

        private id() {
        }
    }

    public static final class layout {
        public static int bridge_layout_main = 2131427358;

        private layout() {
        }
    }

    public static final class string {
        public static int my_string = 2131820762;

        private string() {
        }
    }

    public static final class style {
        public static int MateriaDarkTheme = 2131886389;
        public static int MaterialLightTheme = 2131886410;
        public static int SpinnerDarkTheme = 2131886506;
        public static int SpinnerLightTheme = 2131886507;

        private style() {
        }
    }
}

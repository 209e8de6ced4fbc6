package com.ralrovik.capacitor.camera.preview.capacitorcamerapreview;

public final class R {
    private R() {
    }

    public static final class id {
        public static int camera_container = 2131230860;
        public static int camera_loader = 2131230861;
        public static int camera_loader_spinner = 2131230862;
        public static int frame_camera_cont = 2131231030;
        public static int frame_container = 2131231031;
        public static int frame_view = 2131231032;
        public static int picture_view = 2131231230;
        public static int video_view = 2131231422;
        public static int webview = 2131231435;

        private id() {
        }
    }

    public static final class layout {
        public static int bridge_layout_main = 2131427358;
        public static int camera_activity = 2131427361;

        private layout() {
        }
    }

    public static final class string {
        public static int my_string = 2131820762;

        private string() {
        }
    }

    public static final class style {
        public static int CameraPreviewTheme = 2131886381;

        private style() {
        }
    }
}

package com.lorveren.browser_sdk;

public final class R {
    private R() {
    }

    public static final class color {
        public static int black = 2131034145;
        public static int black_overlay = 2131034146;
        public static int grey = 2131034226;
        public static int light_blue_600 = 2131034230;
        public static int light_blue_900 = 2131034231;
        public static int light_blue_A200 = 2131034232;
        public static int light_blue_A400 = 2131034233;
        public static int purple_200 = 2131034902;
        public static int purple_500 = 2131034903;
        public static int purple_700 = 2131034904;
        public static int success = 2131035025;
        public static int teal_200 = 2131035032;
        public static int teal_700 = 2131035033;
        public static int transparent = 2131035036;
        public static int white = 2131035052;

        private color() {
        }
    }

    public static final class drawable {
        public static int active_leaf = 2131165328;
        public static int border_background = 2131165331;
        public static int border_background_success = 2131165332;
        public static int earthmark_logo = 2131165367;
        public static int earthmark_ratingbar_full = 2131165368;
        public static int earthmark_ratingbar_full_empty = 2131165369;
        public static int earthmark_ratingbar_full_filled = 2131165370;
        public static int ic_close = 2131165384;
        public static int inactive_leaf = 2131165400;
        public static int kindred_logo = 2131165401;

        private drawable() {
        }
    }

    public static final class id {
        public static int activate_all = 2131230794;
        public static int activate_deal = 2131230795;
        public static int activating_deal = 2131230796;
        public static int body_text = 2131230833;
        public static int click_deal_below = 2131230889;
        public static int code = 2131230895;
        public static int container = 2131230905;
        public static int coupon_button = 2131230916;
        public static int coupons_holder = 2131230917;
        public static int deal_activated = 2131230938;
        public static int earthmark_container = 2131230971;
        public static int earthmark_score = 2131230972;
        public static int go_to_app = 2131231037;
        public static int logo = 2131231100;
        public static int summary = 2131231345;
        public static int titleText = 2131231389;
        public static int window_close = 2131231442;

        private id() {
        }
    }

    public static final class layout {
        public static int balance_changed = 2131427357;
        public static int checkout_coupons = 2131427362;
        public static int coupon_item_view = 2131427363;
        public static int deal_activated = 2131427365;
        public static int deal_activating = 2131427366;
        public static int invisible_popup = 2131427385;
        public static int popup_window = 2131427455;

        private layout() {
        }
    }

    public static final class string {
        public static int activate_all_deals = 2131820573;
        public static int activate_and_earn = 2131820574;
        public static int activate_deal = 2131820575;
        public static int activate_up_to = 2131820576;
        public static int activating_cashback = 2131820577;
        public static int activating_deal = 2131820578;
        public static int balance_changed = 2131820583;
        public static int click_deal_below = 2131820601;
        public static int code = 2131820604;
        public static int copied = 2131820625;
        public static int copy = 2131820626;
        public static int copy_discount_codes_below = 2131820627;
        public static int coupons_available_checkout = 2131820629;
        public static int deal_activated = 2131820631;
        public static int go_to_app = 2131820651;
        public static int purchase_to_plant_trees = 2131820775;
        public static int summary = 2131821138;

        private string() {
        }
    }

    public static final class style {
        public static int EarthmarkRating = 2131886386;

        private style() {
        }
    }
}

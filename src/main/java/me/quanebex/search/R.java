package me.quanebex.search;

public final class R {
    private R() {
    }

    public static final class string {
        public static int bing_desc = 2131886647;
        public static int click_to_get_api_key = 2131886845;
        public static int searxng_desc_1 = 2131888192;
        public static int searxng_desc_2 = 2131888193;

        private string() {
        }
    }
}

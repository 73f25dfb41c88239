package me.quanebex.search;

public final class R {
    private R() {
    }

    public static final class string {
        public static int bing_desc = 2131886611;

        public static int click_to_get_api_key = 2131886776;

        public static int searxng_desc_1 = 2131887808;

        public static int searxng_desc_2 = 2131887809;

        private string() {
        }
    }
}

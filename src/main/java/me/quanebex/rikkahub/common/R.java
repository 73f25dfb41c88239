package me.quanebex.rikkahub.common;

public final class R {
    private R() {
    }

    public static final class string {
        public static int common_back = 2131886853;
        public static int doubao_import_log_chunk_count = 2131887085;
        public static int doubao_import_log_complete = 2131887086;
        public static int doubao_import_log_exception = 2131887087;
        public static int doubao_import_log_no_valid = 2131887088;
        public static int doubao_import_log_parse_failed = 2131887089;
        public static int doubao_import_log_preview_cancelled = 2131887090;
        public static int doubao_import_log_preview_confirmed = 2131887091;
        public static int doubao_import_log_preview_waiting = 2131887092;
        public static int doubao_import_log_progress = 2131887093;
        public static int doubao_import_log_start = 2131887094;
        public static int doubao_import_log_valid_count = 2131887095;
        public static int doubao_import_session_title = 2131887096;
        public static int doubao_import_template_bot_desc = 2131887097;
        public static int doubao_import_template_bot_name = 2131887098;

        private string() {
        }
    }
}

package me.quanebex.rikkahub.discover;

public final class R {
    private R() {
    }

    public static final class string {
        public static int assistant_enable_time_sense = 2131886263;

        public static int assistant_enable_time_sense_desc = 2131886264;

        public static int auto_task_optimization_action = 2131886533;

        public static int auto_task_optimization_desc = 2131886534;

        public static int auto_task_optimization_title = 2131886535;

        public static int discover_reading_desc = 2131886981;

        public static int discover_reading_title = 2131886982;

        public static int discover_schedule_add_task = 2131886983;

        public static int discover_schedule_all_tasks = 2131886984;

        public static int discover_schedule_complete_cheer = 2131886985;

        public static int discover_schedule_completed = 2131886986;

        public static int discover_schedule_content_hint = 2131886987;

        public static int discover_schedule_count = 2131886988;

        public static int discover_schedule_edit_task = 2131886989;

        public static int discover_schedule_high_priority = 2131886990;

        public static int discover_schedule_input_hint = 2131886991;

        public static int discover_schedule_no_completed_tasks = 2131886992;

        public static int discover_schedule_no_tasks = 2131886993;

        public static int discover_schedule_permission_desc = 2131886994;

        public static int discover_schedule_permission_title = 2131886995;

        public static int discover_schedule_remind_me = 2131886996;

        public static int discover_schedule_status_completed = 2131886997;

        public static int discover_schedule_status_pending = 2131886998;

        public static int discover_schedule_title = 2131886999;

        public static int reading_ai_thought = 2131887715;

        public static int reading_category_entertainment = 2131887716;

        public static int reading_category_knowledge = 2131887717;

        public static int reading_delete_confirm = 2131887718;

        public static int reading_empty_shelf = 2131887719;

        public static int reading_no_assistant = 2131887720;

        public static int reading_select_assistant = 2131887721;

        public static int reading_shelf_title = 2131887722;

        public static int reading_start_reading = 2131887723;

        public static int reading_upload_book = 2131887724;

        public static int schedule_category = 2131887775;

        public static int schedule_category_assistant = 2131887776;

        public static int schedule_category_user = 2131887777;

        public static int schedule_content = 2131887778;

        public static int schedule_difficulty = 2131887779;

        public static int schedule_difficulty_0 = 2131887780;

        public static int schedule_difficulty_1 = 2131887781;

        public static int schedule_difficulty_2 = 2131887782;

        public static int schedule_end_time = 2131887783;

        public static int schedule_none = 2131887785;

        public static int schedule_priority = 2131887786;

        public static int schedule_priority_0 = 2131887787;

        public static int schedule_priority_1 = 2131887788;

        public static int schedule_priority_2 = 2131887789;

        public static int schedule_reminder_time = 2131887790;

        public static int schedule_start_time = 2131887791;

        public static int schedule_urgency = 2131887795;

        public static int schedule_urgency_0 = 2131887796;

        public static int schedule_urgency_1 = 2131887797;

        public static int schedule_urgency_2 = 2131887798;

        public static int token_report_by_assistant = 2131888312;

        public static int token_report_daily_history = 2131888313;

        public static int token_report_stat_cached = 2131888314;

        public static int token_report_stat_input = 2131888315;

        public static int token_report_stat_output = 2131888316;

        public static int token_report_stat_total = 2131888317;

        public static int token_report_title = 2131888318;

        public static int token_report_today_total = 2131888319;

        private string() {
        }
    }
}

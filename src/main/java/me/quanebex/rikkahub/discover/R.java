package me.quanebex.rikkahub.discover;

public final class R {
    private R() {
    }

    public static final class string {
        public static int assistant_enable_time_sense = 2131886273;
        public static int assistant_enable_time_sense_desc = 2131886274;
        public static int auto_task_optimization_action = 2131886568;
        public static int auto_task_optimization_desc = 2131886569;
        public static int auto_task_optimization_title = 2131886570;
        public static int discover_reading_desc = 2131887058;
        public static int discover_reading_title = 2131887059;
        public static int discover_schedule_add_task = 2131887060;
        public static int discover_schedule_all_tasks = 2131887061;
        public static int discover_schedule_complete_cheer = 2131887062;
        public static int discover_schedule_completed = 2131887063;
        public static int discover_schedule_content_hint = 2131887064;
        public static int discover_schedule_count = 2131887065;
        public static int discover_schedule_edit_task = 2131887066;
        public static int discover_schedule_high_priority = 2131887067;
        public static int discover_schedule_input_hint = 2131887068;
        public static int discover_schedule_no_completed_tasks = 2131887069;
        public static int discover_schedule_no_tasks = 2131887070;
        public static int discover_schedule_permission_desc = 2131887071;
        public static int discover_schedule_permission_title = 2131887072;
        public static int discover_schedule_remind_me = 2131887073;
        public static int discover_schedule_status_completed = 2131887074;
        public static int discover_schedule_status_pending = 2131887075;
        public static int discover_schedule_title = 2131887076;
        public static int reading_ai_thought = 2131888067;
        public static int reading_category_entertainment = 2131888068;
        public static int reading_category_knowledge = 2131888069;
        public static int reading_delete_confirm = 2131888070;
        public static int reading_empty_shelf = 2131888071;
        public static int reading_no_assistant = 2131888072;
        public static int reading_select_assistant = 2131888073;
        public static int reading_shelf_title = 2131888074;
        public static int reading_start_reading = 2131888075;
        public static int reading_upload_book = 2131888076;
        public static int schedule_arrange_time = 2131888126;
        public static int schedule_category = 2131888128;
        public static int schedule_category_assistant = 2131888129;
        public static int schedule_category_user = 2131888130;
        public static int schedule_content = 2131888131;
        public static int schedule_difficulty = 2131888132;
        public static int schedule_difficulty_0 = 2131888133;
        public static int schedule_difficulty_1 = 2131888134;
        public static int schedule_difficulty_2 = 2131888135;
        public static int schedule_end_time = 2131888136;
        public static int schedule_event_date = 2131888137;
        public static int schedule_event_delete_confirm = 2131888138;
        public static int schedule_event_delete_message = 2131888139;
        public static int schedule_event_delete_title = 2131888140;
        public static int schedule_event_edit = 2131888141;
        public static int schedule_event_end_short = 2131888142;
        public static int schedule_event_name_hint = 2131888143;
        public static int schedule_event_new = 2131888144;
        public static int schedule_event_overlap_confirm = 2131888145;
        public static int schedule_event_overlap_message = 2131888146;
        public static int schedule_event_overlap_title = 2131888147;
        public static int schedule_event_pick_task = 2131888148;
        public static int schedule_event_pick_time = 2131888149;
        public static int schedule_event_save = 2131888150;
        public static int schedule_event_start_short = 2131888151;
        public static int schedule_event_time_invalid = 2131888152;
        public static int schedule_filter_all = 2131888153;
        public static int schedule_filter_scheduled = 2131888154;
        public static int schedule_filter_unscheduled = 2131888155;
        public static int schedule_none = 2131888157;
        public static int schedule_planner_view_timeline = 2131888158;
        public static int schedule_planner_view_todo = 2131888159;
        public static int schedule_priority = 2131888160;
        public static int schedule_priority_0 = 2131888161;
        public static int schedule_priority_1 = 2131888162;
        public static int schedule_priority_2 = 2131888163;
        public static int schedule_reminder_time = 2131888164;
        public static int schedule_start_time = 2131888165;
        public static int schedule_swipe_complete = 2131888166;
        public static int schedule_swipe_delete = 2131888167;
        public static int schedule_swipe_hint = 2131888168;
        public static int schedule_todo_completed_toast = 2131888171;
        public static int schedule_todo_delete_confirm = 2131888172;
        public static int schedule_todo_delete_with_events_message = 2131888173;
        public static int schedule_todo_delete_with_events_title = 2131888174;
        public static int schedule_todo_deleted_toast = 2131888175;
        public static int schedule_todo_uncompleted_toast = 2131888176;
        public static int schedule_undo = 2131888177;
        public static int schedule_urgency = 2131888179;
        public static int schedule_urgency_0 = 2131888180;
        public static int schedule_urgency_1 = 2131888181;
        public static int schedule_urgency_2 = 2131888182;
        public static int token_report_by_assistant = 2131888714;
        public static int token_report_daily_history = 2131888715;
        public static int token_report_stat_cached = 2131888716;
        public static int token_report_stat_input = 2131888717;
        public static int token_report_stat_output = 2131888718;
        public static int token_report_stat_total = 2131888719;
        public static int token_report_title = 2131888720;
        public static int token_report_today_total = 2131888721;

        private string() {
        }
    }
}

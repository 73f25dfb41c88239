package me.quanebex.rikkahub;

public final class R {
  private R() {}

  public static final class bool {
    private bool() {}

    public static int text_selection_enabled = 2131034119;
  }

  public static final class color {
    private color() {}

    public static int ic_launcher_background = 2131099805;

    public static int ic_launcher_evolia_background = 2131099806;
  }

  public static final class drawable {
    private drawable() {}

    public static int about_logo = 2131230842;

    public static int afdian = 2131230843;

    public static int c_tutorial_siliconflow = 2131230854;

    public static int c_tutorial_siliconflow2 = 2131230855;

    public static int c_tutorial_siliconflow3 = 2131230856;

    public static int c_tutorial_siliconflow4 = 2131230857;

    public static int deepthink = 2131230877;

    public static int default_generical_pfp = 2131230878;

    public static int docx = 2131230884;

    public static int ic_launcher_evolia_foreground = 2131231009;

    public static int ic_launcher_monochrome = 2131231010;

    public static int ic_lucide_camera = 2131231011;

    public static int ic_notification = 2131231020;

    public static int ic_overlay_call = 2131231021;

    public static int ic_overlay_call_end = 2131231022;

    public static int patreon = 2131231173;

    public static int pdf = 2131231174;

    public static int placeholder = 2131231175;

    public static int placeholder_dark = 2131231176;

    public static int search_activity_24 = 2131231181;

    public static int siliconflow_dark = 2131231182;

    public static int siliconflow_light = 2131231183;

    public static int small_icon = 2131231184;

    public static int tutorial_default = 2131231188;

    public static int tutorial_glm = 2131231189;

    public static int tutorial_glm1 = 2131231190;

    public static int tutorial_glm2 = 2131231191;

    public static int tutorial_glm3 = 2131231192;

    public static int tutorial_glm4 = 2131231193;

    public static int tutorial_glm5 = 2131231194;

    public static int tutorial_glm6 = 2131231195;

    public static int tutorial_openrouter = 2131231196;

    public static int tutorial_siliconflow = 2131231197;

    public static int tutorial_siliconflow1 = 2131231198;

    public static int tutorial_siliconflow2 = 2131231199;

    public static int tutorial_siliconflow3 = 2131231200;

    public static int tutorial_siliconflow4 = 2131231201;

    public static int tutorial_siliconflow5 = 2131231202;

    public static int tutorial_siliconflow6 = 2131231203;

    public static int tutorial_siliconflow7 = 2131231204;

    public static int tutorial_siliconflow8 = 2131231205;

    public static int widget_circle_background = 2131231206;
  }

  public static final class font {
    private font() {}

    public static int google_sans_code = 2131296256;

    public static int google_sans_flex = 2131296257;
  }

  public static final class layout {
    private layout() {}

    public static int widget_assistant_preview = 2131559701;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher_evolia = 2131689472;

    public static int ic_launcher_evolia_round = 2131689473;
  }

  public static final class raw {
    private raw() {}

    public static int call_hangup = 2131820544;

    public static int call_ringtone_loop = 2131820545;

    public static int emoji = 2131820546;

    public static int msg_notify_alert = 2131820547;

    public static int msg_notify_bright = 2131820548;

    public static int msg_notify_chime = 2131820549;

    public static int run = 2131820551;

    public static int world_change = 2131820552;
  }

  public static final class string {
    private string() {}

    public static int about_page_android_version = 2131886107;

    public static int about_page_architecture = 2131886108;

    public static int about_page_based_on = 2131886109;

    public static int about_page_device = 2131886110;

    public static int about_page_github = 2131886111;

    public static int about_page_introduction = 2131886112;

    public static int about_page_introduction_desc = 2131886113;

    public static int about_page_license = 2131886114;

    public static int about_page_links = 2131886115;

    public static int about_page_source_code = 2131886116;

    public static int about_page_source_code_desc = 2131886117;

    public static int about_page_system = 2131886118;

    public static int about_page_system_info = 2131886119;

    public static int about_page_title = 2131886120;

    public static int about_page_version = 2131886121;

    public static int about_page_website = 2131886122;

    public static int action_favorite = 2131886123;

    public static int action_share = 2131886124;

    public static int action_voice_call = 2131886125;

    public static int activation_always = 2131886126;

    public static int activation_keywords = 2131886127;

    public static int activation_keywords_with_count = 2131886128;

    public static int activation_rag = 2131886129;

    public static int add = 2131886130;

    public static int advanced_memory = 2131886131;

    public static int advanced_memory_desc = 2131886132;

    public static int advanced_memory_settings_group = 2131886133;

    public static int agent_automation_desc = 2131886134;

    public static int agent_automation_title = 2131886135;

    public static int agent_monitor_created_at = 2131886136;

    public static int agent_monitor_delete_confirm = 2131886137;

    public static int agent_monitor_detail_title = 2131886138;

    public static int agent_monitor_empty = 2131886139;

    public static int agent_monitor_manager = 2131886140;

    public static int agent_monitor_manager_desc = 2131886141;

    public static int agent_monitor_name_label = 2131886142;

    public static int agent_monitor_time_label = 2131886143;

    public static int agent_monitor_time_unset = 2131886144;

    public static int agent_task_add = 2131886145;

    public static int agent_task_delete_confirm = 2131886146;

    public static int agent_task_edit_title = 2131886147;

    public static int agent_task_empty = 2131886148;

    public static int agent_task_executed = 2131886149;

    public static int agent_task_instruction = 2131886150;

    public static int agent_task_instruction_memory_consolidation = 2131886151;

    public static int agent_task_manager = 2131886152;

    public static int agent_task_manager_desc = 2131886153;

    public static int agent_task_model = 2131886154;

    public static int agent_task_model_dialog_title = 2131886155;

    public static int agent_task_name = 2131886156;

    public static int agent_task_pending = 2131886157;

    public static int agent_task_preset_good_morning = 2131886158;

    public static int agent_task_preset_good_night = 2131886159;

    public static int agent_task_preset_memory_consolidation = 2131886160;

    public static int agent_task_preset_weekly_report = 2131886161;

    public static int agent_task_presets = 2131886162;

    public static int agent_task_repeat_daily = 2131886163;

    public static int agent_task_repeat_hour_unit = 2131886164;

    public static int agent_task_repeat_interval = 2131886165;

    public static int agent_task_repeat_monthly = 2131886166;

    public static int agent_task_repeat_never = 2131886167;

    public static int agent_task_repeat_weekly = 2131886168;

    public static int agent_task_repeat_yearly = 2131886169;

    public static int agent_task_scheduled_at = 2131886170;

    public static int agent_task_scheduled_time = 2131886171;

    public static int agent_task_type_diary = 2131886172;

    public static int agent_task_type_email = 2131886173;

    public static int agent_task_type_notification = 2131886174;

    public static int all_permission_tips = 2131886175;

    public static int android_integration_input_label = 2131886176;

    public static int android_integration_none = 2131886177;

    public static int android_integration_reset_confirm_text = 2131886178;

    public static int android_integration_reset_desc = 2131886179;

    public static int android_integration_reset_success = 2131886180;

    public static int android_integration_selected_text_preview = 2131886181;

    public static int android_integration_variable_hint = 2131886182;

    public static int api_error_401 = 2131886184;

    public static int api_error_404 = 2131886185;

    public static int api_error_connection_timeout = 2131886186;

    public static int api_error_host_unreachable = 2131886187;

    public static int api_error_html = 2131886188;

    public static int api_error_network_interrupted = 2131886189;

    public static int app_name = 2131886190;

    public static int app_slogan = 2131886191;

    public static int assistant_advanced_active_hours_desc = 2131886193;

    public static int assistant_advanced_active_hours_title = 2131886194;

    public static int assistant_advanced_enable_spontaneous_desc = 2131886195;

    public static int assistant_advanced_enable_spontaneous_title = 2131886196;

    public static int assistant_advanced_end_label = 2131886197;

    public static int assistant_advanced_extended_edit_entry_desc = 2131886198;

    public static int assistant_advanced_extended_edit_entry_title = 2131886199;

    public static int assistant_advanced_extended_state_desc = 2131886200;

    public static int assistant_advanced_extended_state_title = 2131886201;

    public static int assistant_advanced_frequency_desc = 2131886202;

    public static int assistant_advanced_frequency_title = 2131886203;

    public static int assistant_advanced_group_custom_request = 2131886204;

    public static int assistant_advanced_group_master = 2131886205;

    public static int assistant_advanced_group_spontaneous = 2131886206;

    public static int assistant_advanced_master_desc = 2131886207;

    public static int assistant_advanced_master_locked_hint = 2131886208;

    public static int assistant_advanced_master_title = 2131886209;

    public static int assistant_advanced_start_label = 2131886210;

    public static int assistant_context_auto_summarize_desc = 2131886211;

    public static int assistant_context_auto_summarize_title = 2131886212;

    public static int assistant_context_custom_prompts_title = 2131886213;

    public static int assistant_context_diaries_limit_desc = 2131886214;

    public static int assistant_context_diaries_limit_title = 2131886215;

    public static int assistant_context_diaries_limit_value = 2131886216;

    public static int assistant_context_enable_summarization_desc = 2131886217;

    public static int assistant_context_enable_summarization_title = 2131886218;

    public static int assistant_context_episodic_limit_desc = 2131886219;

    public static int assistant_context_episodic_limit_title = 2131886220;

    public static int assistant_context_episodic_limit_value = 2131886221;

    public static int assistant_context_episodic_summary_prompt_desc = 2131886222;

    public static int assistant_context_episodic_summary_prompt_label = 2131886223;

    public static int assistant_context_episodic_summary_prompt_title = 2131886224;

    public static int assistant_context_full_summary_prompt_desc = 2131886225;

    public static int assistant_context_full_summary_prompt_label = 2131886226;

    public static int assistant_context_full_summary_prompt_title = 2131886227;

    public static int assistant_context_group_history = 2131886228;

    public static int assistant_context_group_summary_prompts = 2131886229;

    public static int assistant_context_history_limit_desc = 2131886230;

    public static int assistant_context_history_limit_title = 2131886231;

    public static int assistant_context_history_limit_value = 2131886232;

    public static int assistant_context_include_diary_desc = 2131886233;

    public static int assistant_context_include_diary_title = 2131886234;

    public static int assistant_context_max_history_desc = 2131886235;

    public static int assistant_context_max_history_title = 2131886236;

    public static int assistant_context_no_summarizer_warning = 2131886237;

    public static int assistant_context_priority_balanced = 2131886238;

    public static int assistant_context_priority_chat = 2131886239;

    public static int assistant_context_priority_desc = 2131886240;

    public static int assistant_context_priority_group = 2131886241;

    public static int assistant_context_priority_memory = 2131886242;

    public static int assistant_context_priority_title = 2131886243;

    public static int assistant_context_refresh_desc = 2131886244;

    public static int assistant_context_refresh_title = 2131886245;

    public static int assistant_delete_master_disabled = 2131886246;

    public static int assistant_deleted = 2131886247;

    public static int assistant_detail_advanced_desc = 2131886248;

    public static int assistant_detail_advanced_title = 2131886249;

    public static int assistant_detail_export_bundle = 2131886250;

    public static int assistant_detail_export_card_v2_json = 2131886251;

    public static int assistant_detail_export_card_v2_png = 2131886252;

    public static int assistant_detail_export_failed = 2131886253;

    public static int assistant_detail_export_failed_png = 2131886254;

    public static int assistant_detail_export_options = 2131886255;

    public static int assistant_detail_group_capabilities = 2131886256;

    public static int assistant_detail_group_chat_call = 2131886257;

    public static int assistant_detail_group_configuration = 2131886258;

    public static int assistant_detail_group_other = 2131886259;

    public static int assistant_detail_history_call_desc = 2131886260;

    public static int assistant_detail_history_call_title = 2131886261;

    public static int assistant_detail_memory_desc = 2131886262;

    public static int assistant_detail_models_desc = 2131886263;

    public static int assistant_detail_models_title = 2131886264;

    public static int assistant_detail_profile_desc = 2131886265;

    public static int assistant_detail_profile_title = 2131886266;

    public static int assistant_detail_prompts_desc = 2131886267;

    public static int assistant_detail_search_history = 2131886268;

    public static int assistant_detail_tools_search_desc = 2131886269;

    public static int assistant_detail_tools_search_title = 2131886270;

    public static int assistant_detail_ui_customization_desc = 2131886271;

    public static int assistant_detail_ui_customization_title = 2131886272;

    public static int assistant_extended_appearance = 2131886275;

    public static int assistant_extended_body_fat = 2131886276;

    public static int assistant_extended_core_personality = 2131886277;

    public static int assistant_extended_diet = 2131886278;

    public static int assistant_extended_edit_title = 2131886279;

    public static int assistant_extended_eye_color = 2131886280;

    public static int assistant_extended_eyelash_length = 2131886281;

    public static int assistant_extended_eyelid_type = 2131886282;

    public static int assistant_extended_hair_color = 2131886283;

    public static int assistant_extended_hair_curliness = 2131886284;

    public static int assistant_extended_hair_length = 2131886285;

    public static int assistant_extended_height = 2131886286;

    public static int assistant_extended_interaction_habits = 2131886287;

    public static int assistant_extended_life_habits = 2131886288;

    public static int assistant_extended_muscle = 2131886289;

    public static int assistant_extended_personality = 2131886290;

    public static int assistant_extended_preferences = 2131886291;

    public static int assistant_extended_relationships = 2131886292;

    public static int assistant_extended_skin_tone = 2131886293;

    public static int assistant_extended_taboos = 2131886294;

    public static int assistant_import_page_agent_name_label = 2131886295;

    public static int assistant_import_page_core_memories_group_title = 2131886296;

    public static int assistant_import_page_core_memories_hint = 2131886297;

    public static int assistant_import_page_export_template_button = 2131886298;

    public static int assistant_import_page_history_group_title = 2131886299;

    public static int assistant_import_page_history_hint = 2131886300;

    public static int assistant_import_page_import_button = 2131886301;

    public static int assistant_import_page_import_success = 2131886302;

    public static int assistant_import_page_importing = 2131886303;

    public static int assistant_import_page_memory_archive_group_title = 2131886304;

    public static int assistant_import_page_memory_archive_hint = 2131886305;

    public static int assistant_import_page_parse_excel_failed = 2131886306;

    public static int assistant_import_page_select_file = 2131886307;

    public static int assistant_import_page_system_prompt_label = 2131886308;

    public static int assistant_import_page_title = 2131886309;

    public static int assistant_importer_error_json_parse = 2131886310;

    public static int assistant_importer_error_no_png_data = 2131886311;

    public static int assistant_importer_error_read_file = 2131886312;

    public static int assistant_importer_error_unknown_format = 2131886313;

    public static int assistant_importer_error_unknown_parse = 2131886314;

    public static int assistant_importer_error_unsupported_json = 2131886315;

    public static int assistant_importer_exporting = 2131886316;

    public static int assistant_importer_import_character = 2131886317;

    public static int assistant_importer_import_error_with_message = 2131886318;

    public static int assistant_importer_import_failed = 2131886319;

    public static int assistant_importer_import_failed_with_message = 2131886320;

    public static int assistant_importer_import_other_platform = 2131886321;

    public static int assistant_importer_import_tavern_json = 2131886322;

    public static int assistant_importer_import_tavern_png = 2131886323;

    public static int assistant_importer_imported_successfully = 2131886324;

    public static int assistant_importer_importing = 2131886325;

    public static int assistant_importer_missing_data_field = 2131886326;

    public static int assistant_importer_missing_name_field = 2131886327;

    public static int assistant_importer_missing_spec_field = 2131886328;

    public static int assistant_importer_read_json_failed = 2131886329;

    public static int assistant_importer_unsupported_file_type = 2131886330;

    public static int assistant_importer_unsupported_spec = 2131886331;

    public static int assistant_lorebooks_desc = 2131886332;

    public static int assistant_lorebooks_empty = 2131886333;

    public static int assistant_lorebooks_empty_hint = 2131886334;

    public static int assistant_lorebooks_enabled = 2131886335;

    public static int assistant_lorebooks_title = 2131886336;

    public static int assistant_memory_consolidate_now = 2131886337;

    public static int assistant_memory_consolidation_delay_value = 2131886338;

    public static int assistant_memory_consolidation_insufficient_data = 2131886339;

    public static int assistant_memory_consolidation_result = 2131886340;

    public static int assistant_memory_embedding_failed_with_reason = 2131886341;

    public static int assistant_memory_enable_desc = 2131886342;

    public static int assistant_memory_enable_master_desc = 2131886343;

    public static int assistant_memory_enable_master_title = 2131886344;

    public static int assistant_memory_enable_title = 2131886345;

    public static int assistant_memory_group_consolidation = 2131886346;

    public static int assistant_memory_group_master = 2131886347;

    public static int assistant_memory_group_settings = 2131886348;

    public static int assistant_memory_include_user_profile = 2131886349;

    public static int assistant_memory_include_user_profile_desc = 2131886350;

    public static int assistant_memory_master_content_title = 2131886351;

    public static int assistant_memory_master_last_update = 2131886352;

    public static int assistant_memory_master_never_updated = 2131886353;

    public static int assistant_memory_master_no_new_content = 2131886354;

    public static int assistant_memory_master_prompt_desc = 2131886355;

    public static int assistant_memory_master_prompt_main_hint = 2131886356;

    public static int assistant_memory_master_prompt_reset = 2131886357;

    public static int assistant_memory_master_prompt_status_custom = 2131886358;

    public static int assistant_memory_master_prompt_status_default = 2131886359;

    public static int assistant_memory_master_prompt_title = 2131886360;

    public static int assistant_memory_master_prompt_var_char = 2131886361;

    public static int assistant_memory_master_prompt_var_locale = 2131886362;

    public static int assistant_memory_now = 2131886363;

    public static int assistant_memory_now_tip = 2131886364;

    public static int assistant_memory_rag_limit_desc = 2131886365;

    public static int assistant_memory_rag_limit_title = 2131886366;

    public static int assistant_memory_rag_limit_value = 2131886367;

    public static int assistant_memory_similarity_threshold_title = 2131886368;

    public static int assistant_memory_update_masterfile = 2131886369;

    public static int assistant_memory_use_rag_retrieval_desc = 2131886370;

    public static int assistant_memory_use_rag_retrieval_title = 2131886371;

    public static int assistant_model_background_model = 2131886372;

    public static int assistant_model_background_model_desc = 2131886373;

    public static int assistant_model_group_generation = 2131886374;

    public static int assistant_model_group_models = 2131886375;

    public static int assistant_model_group_output = 2131886376;

    public static int assistant_model_max_tokens_auto = 2131886377;

    public static int assistant_model_summarizer_model = 2131886378;

    public static int assistant_model_summarizer_model_desc = 2131886379;

    public static int assistant_model_temp_balanced = 2131886380;

    public static int assistant_model_temp_chaotic = 2131886381;

    public static int assistant_model_temp_creative = 2131886382;

    public static int assistant_model_temp_default = 2131886383;

    public static int assistant_model_temp_strict = 2131886384;

    public static int assistant_model_thinking_budget_disabled = 2131886385;

    public static int assistant_model_thinking_budget_value = 2131886386;

    public static int assistant_model_top_p_default = 2131886387;

    public static int assistant_model_top_p_enabled = 2131886388;

    public static int assistant_no_conversation = 2131886389;

    public static int assistant_page_add = 2131886390;

    public static int assistant_page_add_body = 2131886391;

    public static int assistant_page_add_header = 2131886392;

    public static int assistant_page_available_variables = 2131886393;

    public static int assistant_page_background_intensity = 2131886394;

    public static int assistant_page_background_intensity_desc = 2131886395;

    public static int assistant_page_background_set = 2131886396;

    public static int assistant_page_balanced = 2131886397;

    public static int assistant_page_body_key = 2131886398;

    public static int assistant_page_body_value = 2131886399;

    public static int assistant_page_cancel = 2131886400;

    public static int assistant_page_change_background = 2131886401;

    public static int assistant_page_chaotic = 2131886402;

    public static int assistant_page_chat_background = 2131886403;

    public static int assistant_page_chat_background_desc = 2131886404;

    public static int assistant_page_chat_model = 2131886405;

    public static int assistant_page_chat_model_desc = 2131886406;

    public static int assistant_page_clone = 2131886407;

    public static int assistant_page_confirm = 2131886408;

    public static int assistant_page_context_message_count = 2131886409;

    public static int assistant_page_context_message_desc = 2131886410;

    public static int assistant_page_context_message_size = 2131886411;

    public static int assistant_page_creative = 2131886412;

    public static int assistant_page_custom_bodies = 2131886413;

    public static int assistant_page_custom_headers = 2131886414;

    public static int assistant_page_default_assistant = 2131886415;

    public static int assistant_page_delete = 2131886416;

    public static int assistant_page_delete_body = 2131886417;

    public static int assistant_page_delete_dialog_text = 2131886418;

    public static int assistant_page_delete_header = 2131886419;

    public static int assistant_page_enter_image_url = 2131886420;

    public static int assistant_page_header_name = 2131886421;

    public static int assistant_page_header_value = 2131886422;

    public static int assistant_page_image_url = 2131886423;

    public static int assistant_page_invalid_json = 2131886424;

    public static int assistant_page_local_tools_email_service_desc = 2131886425;

    public static int assistant_page_local_tools_email_service_title = 2131886426;

    public static int assistant_page_local_tools_image_generation_desc = 2131886427;

    public static int assistant_page_local_tools_javascript_engine_desc = 2131886428;

    public static int assistant_page_local_tools_javascript_engine_title = 2131886429;

    public static int assistant_page_local_tools_peek_user_title = 2131886430;

    public static int assistant_page_local_tools_print_content_desc = 2131886431;

    public static int assistant_page_local_tools_print_content_title = 2131886432;

    public static int assistant_page_local_tools_python_engine_desc = 2131886433;

    public static int assistant_page_local_tools_python_engine_title = 2131886434;

    public static int assistant_page_local_tools_python_internet_desc = 2131886435;

    public static int assistant_page_local_tools_python_internet_title = 2131886436;

    public static int assistant_page_local_tools_update_profile_desc = 2131886437;

    public static int assistant_page_local_tools_update_profile_title = 2131886438;

    public static int assistant_page_local_tools_web_page_reader_desc = 2131886439;

    public static int assistant_page_local_tools_web_page_reader_title = 2131886440;

    public static int assistant_page_manage_memory = 2131886441;

    public static int assistant_page_manage_memory_title = 2131886442;

    public static int assistant_page_material_you_from_character = 2131886443;

    public static int assistant_page_material_you_from_character_desc = 2131886444;

    public static int assistant_page_max_tokens = 2131886445;

    public static int assistant_page_max_tokens_desc = 2131886446;

    public static int assistant_page_max_tokens_limit = 2131886447;

    public static int assistant_page_max_tokens_no_limit = 2131886448;

    public static int assistant_page_max_tokens_no_token_limit = 2131886449;

    public static int assistant_page_memory = 2131886450;

    public static int assistant_page_memory_count = 2131886451;

    public static int assistant_page_memory_desc = 2131886452;

    public static int assistant_page_message_template = 2131886453;

    public static int assistant_page_message_template_desc = 2131886454;

    public static int assistant_page_name = 2131886455;

    public static int assistant_page_no_system_prompt = 2131886456;

    public static int assistant_page_preset_messages = 2131886457;

    public static int assistant_page_preset_messages_desc = 2131886458;

    public static int assistant_page_quick_message_content = 2131886459;

    public static int assistant_page_quick_message_title = 2131886460;

    public static int assistant_page_quick_messages = 2131886461;

    public static int assistant_page_quick_messages_desc = 2131886462;

    public static int assistant_page_recent_chats = 2131886463;

    public static int assistant_page_recent_chats_desc = 2131886464;

    public static int assistant_page_regex_affecting_scopes = 2131886465;

    public static int assistant_page_regex_desc = 2131886466;

    public static int assistant_page_regex_find_regex = 2131886467;

    public static int assistant_page_regex_name = 2131886468;

    public static int assistant_page_regex_replace_string = 2131886469;

    public static int assistant_page_regex_title = 2131886470;

    public static int assistant_page_regex_visual_only = 2131886471;

    public static int assistant_page_remove = 2131886472;

    public static int assistant_page_remove_background = 2131886473;

    public static int assistant_page_save = 2131886474;

    public static int assistant_page_search_placeholder = 2131886475;

    public static int assistant_page_select_background = 2131886476;

    public static int assistant_page_select_from_gallery = 2131886477;

    public static int assistant_page_stream_output = 2131886478;

    public static int assistant_page_stream_output_desc = 2131886479;

    public static int assistant_page_strict = 2131886480;

    public static int assistant_page_system_prompt = 2131886481;

    public static int assistant_page_tab_basic = 2131886482;

    public static int assistant_page_tab_local_tools = 2131886483;

    public static int assistant_page_tab_mcp = 2131886484;

    public static int assistant_page_tab_memory = 2131886485;

    public static int assistant_page_tab_prompt = 2131886486;

    public static int assistant_page_tab_request = 2131886487;

    public static int assistant_page_tags = 2131886488;

    public static int assistant_page_temperature = 2131886489;

    public static int assistant_page_temperature_value = 2131886490;

    public static int assistant_page_template_preview = 2131886491;

    public static int assistant_page_template_variable_date = 2131886492;

    public static int assistant_page_template_variable_message = 2131886493;

    public static int assistant_page_template_variable_role = 2131886494;

    public static int assistant_page_template_variable_time = 2131886495;

    public static int assistant_page_template_variables_label = 2131886496;

    public static int assistant_page_thinking_budget = 2131886497;

    public static int assistant_page_thinking_budget_default = 2131886498;

    public static int assistant_page_title = 2131886499;

    public static int assistant_page_top_p = 2131886500;

    public static int assistant_page_top_p_value = 2131886501;

    public static int assistant_page_top_p_warning = 2131886502;

    public static int assistant_page_use_assistant_avatar = 2131886503;

    public static int assistant_page_use_assistant_avatar_desc = 2131886504;

    public static int assistant_picker_expand = 2131886505;

    public static int assistant_picker_selected = 2131886506;

    public static int assistant_prompt_variables_hint = 2131886507;

    public static int assistant_reference_variables = 2131886508;

    public static int assistant_reference_variables_hint = 2131886509;

    public static int assistant_style_examples = 2131886510;

    public static int assistant_style_examples_add = 2131886511;

    public static int assistant_style_examples_normal = 2131886512;

    public static int assistant_style_examples_tip = 2131886513;

    public static int assistant_style_examples_virtual = 2131886514;

    public static int assistant_tools_camera_capture_desc = 2131886515;

    public static int assistant_tools_camera_capture_title = 2131886516;

    public static int assistant_tools_device_control_desc = 2131886517;

    public static int assistant_tools_device_control_title = 2131886518;

    public static int assistant_tools_email_not_configured_warning = 2131886519;

    public static int assistant_tools_email_not_configured_warning_desc = 2131886520;

    public static int assistant_tools_group_search = 2131886521;

    public static int assistant_tools_group_tool_calling = 2131886522;

    public static int assistant_tools_max_tool_rounds_desc = 2131886523;

    public static int assistant_tools_max_tool_rounds_title = 2131886524;

    public static int assistant_tools_max_tool_rounds_value = 2131886525;

    public static int assistant_tools_mcp_servers_desc = 2131886526;

    public static int assistant_tools_mcp_servers_title = 2131886527;

    public static int assistant_tools_prefer_built_in_search = 2131886528;

    public static int assistant_tools_prefer_built_in_search_desc = 2131886529;

    public static int assistant_tools_radio_desc = 2131886530;

    public static int assistant_tools_radio_title = 2131886531;

    public static int assistant_tools_search_off = 2131886532;

    public static int assistant_tools_search_provider = 2131886533;

    public static int assistant_ui_code_blocks_group = 2131886534;

    public static int assistant_ui_context_sources_group = 2131886535;

    public static int assistant_ui_font_custom = 2131886536;

    public static int assistant_ui_message_jumper_group = 2131886537;

    public static int assistant_ui_show_assistant_avatar_desc = 2131886538;

    public static int assistant_ui_show_assistant_avatar_title = 2131886539;

    public static int assistant_ui_show_assistant_bubbles_desc = 2131886540;

    public static int assistant_ui_show_assistant_bubbles_title = 2131886541;

    public static int assistant_ui_show_context_stacks_desc = 2131886542;

    public static int assistant_ui_show_context_stacks_title = 2131886543;

    public static int assistant_ui_state_global = 2131886544;

    public static int assistant_ui_state_off = 2131886545;

    public static int assistant_ui_state_on = 2131886546;

    public static int assistant_ui_wechat_mode_desc = 2131886547;

    public static int assistant_ui_wechat_mode_title = 2131886548;

    public static int assistant_voice_clear = 2131886549;

    public static int assistant_voice_cleared_toast = 2131886550;

    public static int assistant_voice_current_cd = 2131886551;

    public static int assistant_voice_custom_section = 2131886552;

    public static int assistant_voice_customized = 2131886553;

    public static int assistant_voice_entry_desc = 2131886554;

    public static int assistant_voice_follow_global = 2131886555;

    public static int assistant_voice_hint = 2131886556;

    public static int assistant_voice_no_global = 2131886557;

    public static int assistant_voice_preview = 2131886558;

    public static int assistant_voice_provider_fallback = 2131886559;

    public static int assistant_voice_saved_toast = 2131886560;

    public static int assistant_voice_selected_global = 2131886561;

    public static int assistant_voice_sheet_title = 2131886562;

    public static int assistant_voice_source = 2131886563;

    public static int assistant_voice_tap_set = 2131886564;

    public static int assistant_voice_title = 2131886565;

    public static int audio = 2131886566;

    public static int auto_play_tts = 2131886567;

    public static int avatar_cancel = 2131886572;

    public static int avatar_change_avatar = 2131886573;

    public static int avatar_input_url = 2131886574;

    public static int avatar_pick_emoji = 2131886575;

    public static int avatar_pick_image = 2131886576;

    public static int avatar_reset = 2131886577;

    public static int avatar_url_confirm = 2131886578;

    public static int avatar_url_dialog_title = 2131886579;

    public static int avatar_url_hint = 2131886580;

    public static int azure_dct = 2131886581;

    public static int back = 2131886582;

    public static int backup_notification_error_desc = 2131886583;

    public static int backup_notification_error_desc_final = 2131886584;

    public static int backup_notification_error_title = 2131886585;

    public static int backup_notification_success_desc = 2131886586;

    public static int backup_notification_success_title = 2131886587;

    public static int backup_page_auto_backup_on_start = 2131886588;

    public static int backup_page_auto_backup_on_start_desc = 2131886589;

    public static int backup_page_backing_up = 2131886590;

    public static int backup_page_backup_failed_with_reason = 2131886591;

    public static int backup_page_backup_items = 2131886592;

    public static int backup_page_backup_now = 2131886593;

    public static int backup_page_backup_started_background = 2131886594;

    public static int backup_page_backup_success = 2131886595;

    public static int backup_page_chat_records = 2131886596;

    public static int backup_page_connection_failed = 2131886597;

    public static int backup_page_connection_success = 2131886598;

    public static int backup_page_delete = 2131886599;

    public static int backup_page_delete_failed = 2131886600;

    public static int backup_page_delete_success = 2131886601;

    public static int backup_page_export_desc = 2131886602;

    public static int backup_page_exporting = 2131886603;

    public static int backup_page_files = 2131886604;

    public static int backup_page_import_chatbox_desc = 2131886605;

    public static int backup_page_import_desc = 2131886606;

    public static int backup_page_import_export = 2131886607;

    public static int backup_page_import_from_chatbox = 2131886608;

    public static int backup_page_import_from_other_app = 2131886609;

    public static int backup_page_importing = 2131886610;

    public static int backup_page_last_modified = 2131886611;

    public static int backup_page_loading_failed = 2131886612;

    public static int backup_page_local_backup_export = 2131886613;

    public static int backup_page_local_backup_import = 2131886614;

    public static int backup_page_max_backup_files = 2131886615;

    public static int backup_page_max_backup_files_suffix = 2131886616;

    public static int backup_page_password = 2131886617;

    public static int backup_page_path = 2131886618;

    public static int backup_page_plaintext_warning = 2131886619;

    public static int backup_page_restart_app = 2131886620;

    public static int backup_page_restart_desc = 2131886621;

    public static int backup_page_restore = 2131886622;

    public static int backup_page_restore_failed = 2131886623;

    public static int backup_page_restore_now = 2131886624;

    public static int backup_page_restore_success = 2131886625;

    public static int backup_page_restoring = 2131886626;

    public static int backup_page_schedule = 2131886627;

    public static int backup_page_size = 2131886628;

    public static int backup_page_test_connection = 2131886629;

    public static int backup_page_title = 2131886630;

    public static int backup_page_tts_cache = 2131886631;

    public static int backup_page_unknown_error = 2131886632;

    public static int backup_page_username = 2131886633;

    public static int backup_page_webdav_backup = 2131886634;

    public static int backup_page_webdav_backup_files = 2131886635;

    public static int backup_page_webdav_config_empty = 2131886636;

    public static int backup_page_webdav_server_address = 2131886637;

    public static int backup_permission = 2131886638;

    public static int backup_permission_alarm = 2131886639;

    public static int backup_permission_calendar = 2131886640;

    public static int backup_permission_camera = 2131886641;

    public static int backup_permission_exact_alarm = 2131886642;

    public static int backup_permission_location_coarse = 2131886643;

    public static int backup_permission_location_fine = 2131886644;

    public static int backup_permission_notification = 2131886645;

    public static int backup_permission_wifi = 2131886646;

    public static int built_in_search_description = 2131886653;

    public static int built_in_search_title = 2131886654;

    public static int calculating = 2131886655;

    public static int calendar_sync_desc = 2131886656;

    public static int calendar_sync_title = 2131886657;

    public static int call_action_end = 2131886658;

    public static int call_action_headset = 2131886659;

    public static int call_action_minimize = 2131886660;

    public static int call_action_mute = 2131886661;

    public static int call_action_speaker = 2131886662;

    public static int call_action_subtitle = 2131886663;

    public static int call_overlay_permission_body = 2131886671;

    public static int call_overlay_permission_go_grant = 2131886672;

    public static int call_overlay_permission_title = 2131886673;

    public static int call_ringtone_custom = 2131886674;

    public static int call_ringtone_custom_desc = 2131886675;

    public static int call_ringtone_error_invalid = 2131886676;

    public static int call_ringtone_error_too_large = 2131886677;

    public static int call_ringtone_error_too_long = 2131886678;

    public static int call_ringtone_hint = 2131886679;

    public static int call_ringtone_import_success = 2131886680;

    public static int call_ringtone_page_title = 2131886681;

    public static int call_ringtone_system_default = 2131886682;

    public static int call_ringtone_trim_cancel = 2131886683;

    public static int call_ringtone_trim_confirm = 2131886684;

    public static int call_ringtone_trim_desc = 2131886685;

    public static int call_ringtone_trim_failed = 2131886686;

    public static int call_ringtone_trim_play_preview = 2131886687;

    public static int call_ringtone_trim_processing = 2131886688;

    public static int call_ringtone_trim_title = 2131886689;

    public static int call_status_connecting = 2131886690;

    public static int call_status_disconnected = 2131886691;

    public static int call_status_ducking = 2131886692;

    public static int call_status_listening = 2131886693;

    public static int call_status_speaking = 2131886694;

    public static int call_status_thinking = 2131886695;

    public static int call_subtitle_back_to_latest = 2131886696;

    public static int call_subtitle_empty = 2131886697;

    public static int cancel = 2131886698;

    public static int cancel_edit = 2131886699;

    public static int chat_activity_mcp_count = 2131886703;

    public static int chat_activity_ran_python = 2131886704;

    public static int chat_activity_ran_python_count = 2131886705;

    public static int chat_activity_reasoned = 2131886706;

    public static int chat_activity_reasoned_duration = 2131886707;

    public static int chat_activity_reasoning = 2131886708;

    public static int chat_activity_replying = 2131886709;

    public static int chat_activity_searched_count = 2131886710;

    public static int chat_activity_searched_web = 2131886711;

    public static int chat_activity_thinking = 2131886712;

    public static int chat_activity_used_tool = 2131886713;

    public static int chat_activity_used_tools_count = 2131886714;

    public static int chat_generation_timeout = 2131886715;

    public static int chat_history_search_empty = 2131886716;

    public static int chat_history_search_hint = 2131886717;

    public static int chat_history_search_title = 2131886718;

    public static int chat_hold_to_speak = 2131886719;

    public static int chat_input_placeholder = 2131886720;

    public static int chat_load_more = 2131886721;

    public static int chat_message_tool_call_generic = 2131886722;

    public static int chat_message_tool_call_label = 2131886723;

    public static int chat_message_tool_call_result = 2131886724;

    public static int chat_message_tool_call_title = 2131886725;

    public static int chat_message_tool_create_memory = 2131886726;

    public static int chat_message_tool_delete_memory = 2131886727;

    public static int chat_message_tool_download_file = 2131886728;

    public static int chat_message_tool_edit_memory = 2131886729;

    public static int chat_message_tool_file_created = 2131886730;

    public static int chat_message_tool_python_code = 2131886731;

    public static int chat_message_tool_python_delete_file = 2131886732;

    public static int chat_message_tool_python_eval = 2131886733;

    public static int chat_message_tool_python_files = 2131886734;

    public static int chat_message_tool_python_import = 2131886735;

    public static int chat_message_tool_python_list_files = 2131886736;

    public static int chat_message_tool_python_output = 2131886737;

    public static int chat_message_tool_python_pip = 2131886738;

    public static int chat_message_tool_python_read_file = 2131886739;

    public static int chat_message_tool_python_write_file = 2131886740;

    public static int chat_message_tool_scrape_prefix = 2131886741;

    public static int chat_message_tool_scrape_web = 2131886742;

    public static int chat_message_tool_search_prefix = 2131886743;

    public static int chat_message_tool_search_results_count = 2131886744;

    public static int chat_message_tool_search_web = 2131886745;

    public static int chat_page_cancel = 2131886746;

    public static int chat_page_clear_context = 2131886747;

    public static int chat_page_consolidate = 2131886748;

    public static int chat_page_date_format_different_year = 2131886749;

    public static int chat_page_date_format_same_year = 2131886750;

    public static int chat_page_delete = 2131886751;

    public static int chat_page_edit_nickname = 2131886752;

    public static int chat_page_edit_title = 2131886753;

    public static int chat_page_edit_title_warning = 2131886754;

    public static int chat_page_export_format = 2131886755;

    public static int chat_page_export_image = 2131886756;

    public static int chat_page_export_image_desc = 2131886757;

    public static int chat_page_export_image_expand_reasoning = 2131886758;

    public static int chat_page_export_markdown = 2131886759;

    public static int chat_page_export_markdown_desc = 2131886760;

    public static int chat_page_export_share_via = 2131886761;

    public static int chat_page_export_success = 2131886762;

    public static int chat_page_history = 2131886763;

    public static int chat_page_learning_mode = 2131886764;

    public static int chat_page_learning_mode_desc = 2131886765;

    public static int chat_page_multi_select = 2131886766;

    public static int chat_page_new_chat = 2131886767;

    public static int chat_page_new_message = 2131886768;

    public static int chat_page_nickname_placeholder = 2131886769;

    public static int chat_page_no_conversations = 2131886770;

    public static int chat_page_recent = 2131886771;

    public static int chat_page_regenerate_requirement_label = 2131886772;

    public static int chat_page_regenerate_requirement_placeholder = 2131886773;

    public static int chat_page_regenerate_requirement_title = 2131886774;

    public static int chat_page_regenerate_title = 2131886775;

    public static int chat_page_return_to_chat = 2131886776;

    public static int chat_page_save = 2131886777;

    public static int chat_page_scroll_to_bottom = 2131886778;

    public static int chat_page_search_placeholder = 2131886779;

    public static int chat_page_search_result_title = 2131886780;

    public static int chat_page_title = 2131886781;

    public static int chat_page_today = 2131886782;

    public static int chat_page_yesterday = 2131886783;

    public static int chat_release_to_cancel = 2131886784;

    public static int chat_release_to_send = 2131886785;

    public static int chat_slide_up_to_cancel = 2131886786;

    public static int chat_status_typing = 2131886787;

    public static int chat_timeline_action_delete = 2131886788;

    public static int chat_timeline_action_edit = 2131886789;

    public static int chat_timeline_action_refresh = 2131886790;

    public static int chat_timeline_action_restore = 2131886791;

    public static int chat_timeline_arguments = 2131886792;

    public static int chat_timeline_cancel = 2131886793;

    public static int chat_timeline_collapse = 2131886794;

    public static int chat_timeline_delete_title = 2131886795;

    public static int chat_timeline_edit_title = 2131886796;

    public static int chat_timeline_expand = 2131886797;

    public static int chat_timeline_memory_after = 2131886798;

    public static int chat_timeline_memory_before = 2131886799;

    public static int chat_timeline_memory_content = 2131886800;

    public static int chat_timeline_memory_core = 2131886801;

    public static int chat_timeline_memory_created = 2131886802;

    public static int chat_timeline_memory_deleted = 2131886803;

    public static int chat_timeline_memory_deleted_badge = 2131886804;

    public static int chat_timeline_memory_edited = 2131886805;

    public static int chat_timeline_memory_episodic = 2131886806;

    public static int chat_timeline_no_activity = 2131886807;

    public static int chat_timeline_query = 2131886808;

    public static int chat_timeline_reply = 2131886809;

    public static int chat_timeline_result = 2131886810;

    public static int chat_timeline_save = 2131886811;

    public static int chat_timeline_sources = 2131886812;

    public static int chat_timeline_title = 2131886813;

    public static int chat_timeline_url = 2131886814;

    public static int chat_topic_started = 2131886815;

    public static int chat_topic_started_all = 2131886816;

    public static int chat_voice_asr_failed = 2131886817;

    public static int chat_voice_button = 2131886818;

    public static int chat_voice_cancel_label = 2131886819;

    public static int chat_voice_hide_transcription = 2131886820;

    public static int chat_voice_keyboard = 2131886821;

    public static int chat_voice_message = 2131886822;

    public static int chat_voice_no_asr_configured = 2131886823;

    public static int chat_voice_no_transcription = 2131886824;

    public static int chat_voice_pause = 2131886825;

    public static int chat_voice_permission_required = 2131886826;

    public static int chat_voice_play = 2131886827;

    public static int chat_voice_recording = 2131886828;

    public static int chat_voice_release_to_cancel = 2131886829;

    public static int chat_voice_release_to_transcribe = 2131886830;

    public static int chat_voice_slide_left_cancel = 2131886831;

    public static int chat_voice_slide_right_transcribe = 2131886832;

    public static int chat_voice_too_short = 2131886833;

    public static int chat_voice_transcribe = 2131886834;

    public static int chat_voice_transcribe_failed = 2131886835;

    public static int chat_voice_transcribe_label = 2131886836;

    public static int chat_voice_transcribing = 2131886837;

    public static int citations_count = 2131886838;

    public static int clear_conversations_and_segments_confirm = 2131886839;

    public static int clear_conversations_and_segments_desc = 2131886840;

    public static int clear_conversations_and_segments_group = 2131886841;

    public static int clear_conversations_and_segments_success = 2131886842;

    public static int clear_conversations_and_segments_title = 2131886843;

    public static int code_block_collapse = 2131886848;

    public static int code_block_copy = 2131886849;

    public static int code_block_expand = 2131886850;

    public static int code_block_preview = 2131886851;

    public static int collapse_translation = 2131886852;

    public static int confirm = 2131886872;

    public static int confirm_delete = 2131886873;

    public static int consolidate_cancel = 2131886874;

    public static int consolidate_cancelled = 2131886875;

    public static int consolidate_failed = 2131886876;

    public static int consolidate_failed_empty_summary = 2131886877;

    public static int consolidate_failed_insufficient = 2131886878;

    public static int consolidate_failed_no_messages = 2131886879;

    public static int consolidate_failed_no_model = 2131886880;

    public static int consolidate_failed_unknown = 2131886881;

    public static int consolidate_in_progress = 2131886882;

    public static int consolidate_now = 2131886883;

    public static int consolidate_success = 2131886884;

    public static int consolidating_in_progress = 2131886885;

    public static int consolidating_in_progress_hint = 2131886886;

    public static int consolidation_delay = 2131886887;

    public static int consolidation_delay_desc = 2131886888;

    public static int consolidation_result_episodes = 2131886889;

    public static int consolidation_result_master_updated = 2131886890;

    public static int consolidation_result_no_new_items = 2131886891;

    public static int consolidation_started = 2131886892;

    public static int context_enable_summarization = 2131886893;

    public static int context_enable_summarization_desc = 2131886894;

    public static int context_lorebooks_desc = 2131886895;

    public static int context_lorebooks_title = 2131886896;

    public static int context_management_desc = 2131886897;

    public static int context_management_title = 2131886898;

    public static int context_max_messages = 2131886899;

    public static int context_max_messages_desc = 2131886900;

    public static int context_max_messages_unlimited = 2131886901;

    public static int context_max_messages_value = 2131886902;

    public static int context_max_search_results = 2131886903;

    public static int context_max_search_results_desc = 2131886904;

    public static int context_max_search_results_unlimited = 2131886905;

    public static int context_max_search_results_value = 2131886906;

    public static int context_message_history_title = 2131886907;

    public static int context_refresh_button = 2131886908;

    public static int context_refresh_cleaned = 2131886909;

    public static int context_refresh_complete = 2131886910;

    public static int context_refresh_confirm_message = 2131886911;

    public static int context_refresh_confirm_title = 2131886912;

    public static int context_refresh_desc = 2131886913;

    public static int context_refresh_enable = 2131886914;

    public static int context_refresh_enable_desc = 2131886915;

    public static int context_refresh_last = 2131886916;

    public static int context_refresh_loading = 2131886917;

    public static int context_refresh_messages = 2131886918;

    public static int context_refresh_never = 2131886919;

    public static int context_refresh_no_summarizer = 2131886920;

    public static int context_refresh_title = 2131886921;

    public static int context_refresh_tokens = 2131886922;

    public static int context_search_results_title = 2131886923;

    public static int context_source_activated_by_user = 2131886924;

    public static int context_source_always_included = 2131886925;

    public static int context_source_contextually_relevant = 2131886926;

    public static int context_source_default_enabled = 2131886927;

    public static int context_source_historical_segment = 2131886928;

    public static int context_source_keyword_match = 2131886929;

    public static int context_source_rag_match = 2131886930;

    public static int context_source_recent_episode_boost = 2131886931;

    public static int context_source_segment_match = 2131886932;

    public static int context_sources_activation_reason = 2131886933;

    public static int context_sources_core_memory = 2131886934;

    public static int context_sources_entry_default_name = 2131886935;

    public static int context_sources_episodic_memory = 2131886936;

    public static int context_sources_lorebook_entries = 2131886937;

    public static int context_sources_memories = 2131886938;

    public static int context_sources_mode_label = 2131886939;

    public static int context_sources_modes = 2131886940;

    public static int context_sources_recent_chat = 2131886941;

    public static int context_sources_title = 2131886942;

    public static int conversation_deleted = 2131886943;

    public static int copied = 2131886944;

    public static int copy = 2131886945;

    public static int copy_all = 2131886946;

    public static int create = 2131886948;

    public static int create_fork = 2131886949;

    public static int deep_thinking = 2131886950;

    public static int default_assistant_name = 2131886951;

    public static int delete = 2131886955;

    public static int delete_memory_confirmation = 2131886956;

    public static int deselect_all = 2131886957;

    public static int detail_memory_desc = 2131886958;

    public static int detail_memory_hint = 2131886959;

    public static int detail_memory_threshold = 2131886960;

    public static int detail_memory_title = 2131886961;

    public static int diary_add_author_title = 2131886962;

    public static int diary_add_success = 2131886963;

    public static int diary_add_title = 2131886964;

    public static int diary_add_type_direct = 2131886965;

    public static int diary_add_type_direct_desc = 2131886966;

    public static int diary_add_type_scan = 2131886967;

    public static int diary_add_type_scan_desc = 2131886968;

    public static int diary_add_type_title = 2131886969;

    public static int diary_agent_commenting_to = 2131886970;

    public static int diary_agent_no_reply = 2131886971;

    public static int diary_already_generated = 2131886972;

    public static int diary_assistant_title_format = 2131886973;

    public static int diary_auto_diary_desc = 2131886974;

    public static int diary_auto_generate = 2131886975;

    public static int diary_auto_generate_time = 2131886976;

    public static int diary_auto_generate_time_label = 2131886977;

    public static int diary_comment_blocked_msg = 2131886978;

    public static int diary_comment_blocked_title = 2131886979;

    public static int diary_comment_delete_confirm = 2131886980;

    public static int diary_comment_failed = 2131886981;

    public static int diary_comment_hint = 2131886982;

    public static int diary_comment_reply = 2131886983;

    public static int diary_comment_reply_prefix = 2131886984;

    public static int diary_comment_send_as = 2131886985;

    public static int diary_comment_success = 2131886986;

    public static int diary_comment_switched_to_normal_mode = 2131886987;

    public static int diary_copied = 2131886988;

    public static int diary_crop_adjust_hint = 2131886989;

    public static int diary_crop_adjust_title = 2131886990;

    public static int diary_delete_confirm_msg = 2131886991;

    public static int diary_delete_confirm_title = 2131886992;

    public static int diary_detail_title = 2131886993;

    public static int diary_edit = 2131886994;

    public static int diary_edit_save_hint = 2131886995;

    public static int diary_empty_at_date = 2131886996;

    public static int diary_expand_hint = 2131886997;

    public static int diary_favorite_empty = 2131886998;

    public static int diary_filter_all = 2131886999;

    public static int diary_filter_user = 2131887000;

    public static int diary_generate_failed = 2131887001;

    public static int diary_generate_failed_unknown = 2131887002;

    public static int diary_generating_comment = 2131887003;

    public static int diary_handwrite_add_more_images = 2131887004;

    public static int diary_handwrite_add_more_images_desc = 2131887005;

    public static int diary_handwrite_camera = 2131887006;

    public static int diary_handwrite_gallery = 2131887007;

    public static int diary_handwrite_images_title = 2131887008;

    public static int diary_handwrite_section_title = 2131887009;

    public static int diary_load_more = 2131887010;

    public static int diary_main_agent = 2131887011;

    public static int diary_no_assistants = 2131887012;

    public static int diary_no_new_messages = 2131887013;

    public static int diary_ocr_failed = 2131887014;

    public static int diary_ocr_failed_banner = 2131887015;

    public static int diary_ocr_failed_dismiss = 2131887016;

    public static int diary_ocr_failed_view_detail = 2131887017;

    public static int diary_ocr_go_settings = 2131887018;

    public static int diary_ocr_no_model = 2131887019;

    public static int diary_ocr_parse_now = 2131887020;

    public static int diary_ocr_pending = 2131887021;

    public static int diary_ocr_processing = 2131887022;

    public static int diary_ocr_retry = 2131887023;

    public static int diary_ocr_success = 2131887024;

    public static int diary_personnel_user = 2131887025;

    public static int diary_scan_camera_desc = 2131887026;

    public static int diary_scan_entry_title = 2131887027;

    public static int diary_scan_gallery_desc = 2131887028;

    public static int diary_schedule_link = 2131887029;

    public static int diary_search_hint = 2131887030;

    public static int diary_search_no_result = 2131887031;

    public static int diary_select_agent_to_comment = 2131887032;

    public static int diary_select_date = 2131887033;

    public static int diary_select_personnel = 2131887034;

    public static int diary_select_time = 2131887035;

    public static int diary_settings = 2131887036;

    public static int diary_view_calendar = 2131887037;

    public static int diary_view_favorite = 2131887038;

    public static int diary_view_list = 2131887039;

    public static int diary_write_hint = 2131887040;

    public static int discover_page_diary = 2131887041;

    public static int discover_page_diary_delete_confirm = 2131887042;

    public static int discover_page_diary_desc = 2131887043;

    public static int discover_page_diary_empty = 2131887044;

    public static int discover_page_diary_generate = 2131887045;

    public static int discover_page_diary_generate_partial = 2131887046;

    public static int discover_page_diary_generate_partial_toast = 2131887047;

    public static int discover_page_diary_generate_success = 2131887048;

    public static int discover_page_diary_generating = 2131887049;

    public static int discover_page_diary_generating_already = 2131887050;

    public static int discover_page_diary_no_chat_today = 2131887051;

    public static int discover_page_diary_title = 2131887052;

    public static int discover_page_hour_light = 2131887053;

    public static int discover_page_hour_light_desc = 2131887054;

    public static int discover_page_schedule = 2131887055;

    public static int discover_page_schedule_desc = 2131887056;

    public static int discover_page_title = 2131887057;

    public static int discover_token_usage_desc = 2131887077;

    public static int discover_token_usage_title = 2131887078;

    public static int donate_page_afdian_desc = 2131887079;

    public static int donate_page_donation_methods = 2131887080;

    public static int donate_page_patreon_desc = 2131887081;

    public static int donate_page_sponsor_list = 2131887082;

    public static int donate_page_title = 2131887083;

    public static int done = 2131887084;

    public static int drag_to_reorder = 2131887099;

    public static int edit = 2131887101;

    public static int editing = 2131887102;

    public static int elevenlabs_dct = 2131887103;

    public static int email_error_auth = 2131887104;

    public static int email_error_protocol = 2131887105;

    public static int email_test_connection_failed = 2131887106;

    public static int email_test_connection_success = 2131887107;

    public static int embedding_gen_completed = 2131887108;

    public static int embedding_gen_none = 2131887109;

    public static int embedding_gen_success = 2131887110;

    public static int emoji_picker_search_placeholder = 2131887111;

    public static int emoji_picker_select_skin_tone = 2131887112;

    public static int error_select_model_first = 2131887132;

    public static int estimated_capacity = 2131887133;

    public static int expand_translation = 2131887186;

    public static int export_format_lastchat = 2131887187;

    public static int export_format_sillytavern = 2131887188;

    public static int export_format_tavern = 2131887189;

    public static int export_image_warning = 2131887190;

    public static int export_label = 2131887191;

    public static int export_options_always_included_hint = 2131887192;

    public static int export_options_confirm = 2131887193;

    public static int export_options_include_lorebooks = 2131887194;

    public static int export_options_include_memories = 2131887195;

    public static int export_success = 2131887196;

    public static int favorites_add_failed = 2131887203;

    public static int favorites_add_success = 2131887204;

    public static int favorites_chat_history_title = 2131887205;

    public static int favorites_detail_title = 2131887206;

    public static int favorites_empty = 2131887207;

    public static int favorites_page_title = 2131887208;

    public static int feature_desktop_pet = 2131887209;

    public static int feature_desktop_pet_desc = 2131887210;

    public static int fonts_page_axis_roundness = 2131887211;

    public static int fonts_page_axis_width = 2131887212;

    public static int fonts_page_code_blocks_desc = 2131887213;

    public static int fonts_page_code_blocks_title = 2131887214;

    public static int fonts_page_content_desc = 2131887215;

    public static int fonts_page_content_title = 2131887216;

    public static int fonts_page_font_axes = 2131887217;

    public static int fonts_page_font_source = 2131887218;

    public static int fonts_page_font_source_custom = 2131887219;

    public static int fonts_page_font_source_default = 2131887220;

    public static int fonts_page_group_general = 2131887221;

    public static int fonts_page_headers_content_desc = 2131887222;

    public static int fonts_page_headers_content_title = 2131887223;

    public static int fonts_page_headers_desc = 2131887224;

    public static int fonts_page_headers_title = 2131887225;

    public static int fonts_page_opentype_features = 2131887226;

    public static int fonts_page_preview_title = 2131887227;

    public static int fonts_page_reset_all_dialog_text = 2131887228;

    public static int fonts_page_reset_all_dialog_title = 2131887229;

    public static int fonts_page_reset_font_dialog_text = 2131887230;

    public static int fonts_page_reset_font_dialog_title = 2131887231;

    public static int fonts_page_typo_size = 2131887232;

    public static int fonts_page_typo_spacing = 2131887233;

    public static int fonts_page_typography = 2131887234;

    public static int fonts_page_use_same_font_desc = 2131887235;

    public static int fonts_page_use_same_font_title = 2131887236;

    public static int fonts_page_variable_font_info = 2131887237;

    public static int gemini_dct = 2131887238;

    public static int generating_embeddings = 2131887239;

    public static int grant_permission = 2131887243;

    public static int greeting_early_hours = 2131887244;

    public static int greeting_early_morning = 2131887245;

    public static int greeting_late_evening = 2131887246;

    public static int greeting_lunch_time = 2131887247;

    public static int hour_light_developing = 2131887249;

    public static int hour_light_title = 2131887250;

    public static int img_gen_title = 2131887252;

    public static int imggen_page_aspect_ratio = 2131887253;

    public static int imggen_page_aspect_ratio_desc = 2131887254;

    public static int imggen_page_aspect_ratio_landscape = 2131887255;

    public static int imggen_page_aspect_ratio_portrait = 2131887256;

    public static int imggen_page_aspect_ratio_square = 2131887257;

    public static int imggen_page_cancel = 2131887258;

    public static int imggen_page_cancel_generation_message = 2131887259;

    public static int imggen_page_cancel_generation_title = 2131887260;

    public static int imggen_page_confirm = 2131887261;

    public static int imggen_page_delete = 2131887262;

    public static int imggen_page_gallery = 2131887263;

    public static int imggen_page_generate_image = 2131887264;

    public static int imggen_page_generation_count = 2131887265;

    public static int imggen_page_generation_count_desc = 2131887266;

    public static int imggen_page_image_saved_success = 2131887267;

    public static int imggen_page_model_selection = 2131887268;

    public static int imggen_page_model_selection_desc = 2131887269;

    public static int imggen_page_no_generated_images = 2131887270;

    public static int imggen_page_prompt_placeholder = 2131887271;

    public static int imggen_page_save = 2131887272;

    public static int imggen_page_save_failed = 2131887273;

    public static int imggen_page_settings_title = 2131887274;

    public static int imggen_page_title = 2131887275;

    public static int import_config_dialog_title = 2131887276;

    public static int import_config_importing = 2131887277;

    public static int import_config_include_components = 2131887278;

    public static int import_config_lorebooks = 2131887279;

    public static int import_config_lorebooks_desc = 2131887280;

    public static int import_config_memories = 2131887281;

    public static int import_config_memories_desc = 2131887282;

    public static int import_config_missing_models = 2131887283;

    public static int import_config_missing_models_desc = 2131887284;

    public static int import_config_ready = 2131887285;

    public static int import_config_reconfigure_after = 2131887286;

    public static int import_doubao_cancel_import = 2131887287;

    public static int import_doubao_confirm_continue = 2131887288;

    public static int import_doubao_download_log = 2131887289;

    public static int import_doubao_download_template = 2131887290;

    public static int import_doubao_failed = 2131887291;

    public static int import_doubao_log_save_error = 2131887292;

    public static int import_doubao_log_saved = 2131887293;

    public static int import_doubao_no_valid_messages = 2131887294;

    public static int import_doubao_options = 2131887295;

    public static int import_doubao_parse_failed = 2131887296;

    public static int import_doubao_preview_desc = 2131887297;

    public static int import_doubao_preview_first_segment = 2131887298;

    public static int import_doubao_preview_title = 2131887299;

    public static int import_doubao_progress_title = 2131887300;

    public static int import_doubao_role_assistant = 2131887301;

    public static int import_doubao_role_user = 2131887302;

    public static int import_doubao_rounds_desc = 2131887303;

    public static int import_doubao_rounds_label = 2131887304;

    public static int import_doubao_select_file = 2131887305;

    public static int import_doubao_select_file_hint = 2131887306;

    public static int import_doubao_selected_count = 2131887307;

    public static int import_doubao_set_main = 2131887308;

    public static int import_doubao_set_main_desc = 2131887309;

    public static int import_doubao_start_button = 2131887310;

    public static int import_doubao_success = 2131887311;

    public static int import_doubao_template_save_failed = 2131887312;

    public static int import_doubao_template_saved = 2131887313;

    public static int import_doubao_title = 2131887314;

    public static int import_label = 2131887315;

    public static int import_memory_add = 2131887316;

    public static int import_memory_core_content_label = 2131887317;

    public static int import_memory_core_keywords_label = 2131887318;

    public static int import_memory_core_title = 2131887319;

    public static int import_memory_default_milestone_label = 2131887320;

    public static int import_memory_l1_desc = 2131887321;

    public static int import_memory_l1_generating = 2131887322;

    public static int import_memory_l1_stop = 2131887323;

    public static int import_memory_l1_title = 2131887324;

    public static int import_memory_l3_placeholder = 2131887325;

    public static int import_memory_l3_title = 2131887326;

    public static int import_memory_milestone_content_label = 2131887327;

    public static int import_memory_milestone_time_label = 2131887328;

    public static int import_memory_milestone_title = 2131887329;

    public static int import_memory_submit_button = 2131887330;

    public static int import_memory_success_toast = 2131887331;

    public static int import_memory_title = 2131887332;

    public static int injection_position_after_system = 2131887335;

    public static int injection_position_at_depth = 2131887336;

    public static int injection_position_before_latest = 2131887337;

    public static int injection_position_before_system = 2131887338;

    public static int injection_position_top_of_chat = 2131887339;

    public static int language_english = 2131887341;

    public static int language_follow_system = 2131887342;

    public static int language_french = 2131887343;

    public static int language_german = 2131887344;

    public static int language_italian = 2131887345;

    public static int language_japanese = 2131887346;

    public static int language_korean = 2131887347;

    public static int language_simplified_chinese = 2131887348;

    public static int language_spanish = 2131887349;

    public static int language_traditional_chinese = 2131887350;

    public static int last_run_time = 2131887351;

    public static int loading = 2131887352;

    public static int local_tool_time_sense = 2131887353;

    public static int local_tool_time_sense_desc = 2131887354;

    public static int lorebook_detail_add_entry_hint = 2131887355;

    public static int lorebook_detail_no_entries = 2131887356;

    public static int lorebook_detail_not_found = 2131887357;

    public static int lorebook_edit = 2131887358;

    public static int lorebook_embedding_reembed_failed = 2131887359;

    public static int lorebook_embedding_reembed_success = 2131887360;

    public static int lorebook_embedding_reembedding = 2131887361;

    public static int lorebook_embedding_stale_message = 2131887362;

    public static int lorebook_embedding_stale_reembed = 2131887363;

    public static int lorebook_embedding_stale_title = 2131887364;

    public static int lorebook_entry_activation_type = 2131887365;

    public static int lorebook_entry_add = 2131887366;

    public static int lorebook_entry_case_sensitive = 2131887367;

    public static int lorebook_entry_deleted = 2131887368;

    public static int lorebook_entry_edit = 2131887369;

    public static int lorebook_entry_injection_position = 2131887370;

    public static int lorebook_entry_keywords = 2131887371;

    public static int lorebook_entry_keywords_placeholder = 2131887372;

    public static int lorebook_entry_name = 2131887373;

    public static int lorebook_entry_name_placeholder = 2131887374;

    public static int lorebook_entry_prompt = 2131887375;

    public static int lorebook_entry_prompt_placeholder = 2131887376;

    public static int lorebook_entry_rag_threshold = 2131887377;

    public static int lorebook_entry_rag_threshold_desc = 2131887378;

    public static int lorebook_entry_scan_depth = 2131887379;

    public static int lorebook_entry_unnamed = 2131887380;

    public static int lorebook_entry_use_regex = 2131887381;

    public static int lorebook_export_error = 2131887382;

    public static int lorebook_export_format = 2131887383;

    public static int lorebook_export_success = 2131887384;

    public static int lorebook_import_success = 2131887385;

    public static int lorebook_search_entries_placeholder = 2131887386;

    public static int lorebook_select_to_toggle = 2131887387;

    public static int lorebook_toggle_assistants = 2131887388;

    public static int lorebooks_page_cover = 2131887389;

    public static int lorebooks_page_cover_hint = 2131887390;

    public static int lorebooks_page_create_lorebook = 2131887391;

    public static int lorebooks_page_deleted = 2131887392;

    public static int lorebooks_page_description = 2131887393;

    public static int lorebooks_page_description_placeholder = 2131887394;

    public static int lorebooks_page_description_text = 2131887395;

    public static int lorebooks_page_description_title = 2131887396;

    public static int lorebooks_page_empty_desc = 2131887397;

    public static int lorebooks_page_empty_title = 2131887398;

    public static int lorebooks_page_entries_count = 2131887399;

    public static int lorebooks_page_name = 2131887400;

    public static int lorebooks_page_name_placeholder = 2131887401;

    public static int lorebooks_page_no_description = 2131887402;

    public static int lorebooks_page_unnamed = 2131887403;

    public static int lorebooks_picker_none = 2131887404;

    public static int lorebooks_picker_title = 2131887405;

    public static int lorebooks_section_available = 2131887406;

    public static int manual_archive_exit_confirm_leave = 2131887507;

    public static int manual_archive_exit_confirm_message = 2131887508;

    public static int manual_archive_exit_confirm_stay = 2131887509;

    public static int manual_archive_exit_confirm_title = 2131887510;

    public static int manual_archive_l1 = 2131887511;

    public static int manual_archive_l1_empty_summary = 2131887512;

    public static int manual_archive_l1_loading = 2131887513;

    public static int manual_archive_l1_no_messages = 2131887514;

    public static int manual_archive_l1_no_model = 2131887515;

    public static int manual_archive_l1_nothing_to_archive = 2131887516;

    public static int manual_archive_l1_success = 2131887517;

    public static int manual_archive_l1_timeout = 2131887518;

    public static int master_memory_backup_confirm = 2131887519;

    public static int master_memory_backup_message = 2131887520;

    public static int master_memory_backup_title = 2131887521;

    public static int master_memory_update_done = 2131887522;

    public static int master_memory_update_failed = 2131887523;

    public static int master_memory_update_started = 2131887524;

    public static int master_memory_update_success = 2131887525;

    public static int mcp_picker_syncing = 2131887549;

    public static int mcp_picker_title = 2131887550;

    public static int mcp_tool_desc_batch_apply_selected = 2131887551;

    public static int mcp_tool_desc_batch_preview_desc = 2131887552;

    public static int mcp_tool_desc_batch_preview_title = 2131887553;

    public static int mcp_tool_desc_batch_retry = 2131887554;

    public static int mcp_tool_desc_batch_select = 2131887555;

    public static int mcp_tool_desc_batch_simplify_selected = 2131887556;

    public static int mcp_tool_desc_customized_tag = 2131887557;

    public static int mcp_tool_desc_empty = 2131887558;

    public static int mcp_tool_desc_page_hint = 2131887559;

    public static int mcp_tool_desc_page_title = 2131887560;

    public static int mcp_tool_desc_preview_desc = 2131887561;

    public static int mcp_tool_desc_preview_title = 2131887562;

    public static int mcp_tool_desc_readonly_name_hint = 2131887563;

    public static int mcp_tool_desc_reset_btn = 2131887564;

    public static int mcp_tool_desc_reset_confirm_text = 2131887565;

    public static int mcp_tool_desc_reset_confirm_title = 2131887566;

    public static int mcp_tool_desc_search_hint = 2131887567;

    public static int mcp_tool_desc_server_all = 2131887568;

    public static int mcp_tool_desc_simplify_btn = 2131887569;

    public static int mcp_tool_desc_simplify_hint = 2131887570;

    public static int memory_action_add = 2131887577;

    public static int memory_action_optimize = 2131887578;

    public static int memory_action_regenerate_embeddings = 2131887579;

    public static int memory_action_regenerate_segment = 2131887580;

    public static int memory_debugger_group = 2131887581;

    public static int memory_mode_advanced = 2131887582;

    public static int memory_mode_advanced_desc = 2131887583;

    public static int memory_mode_basic = 2131887584;

    public static int memory_mode_basic_desc = 2131887585;

    public static int memory_mode_basic_rag = 2131887586;

    public static int memory_mode_basic_rag_desc = 2131887587;

    public static int memory_mode_basic_recent = 2131887588;

    public static int memory_mode_basic_recent_desc = 2131887589;

    public static int memory_mode_disabled = 2131887590;

    public static int memory_mode_hybrid = 2131887591;

    public static int memory_mode_hybrid_desc = 2131887592;

    public static int memory_mode_keyword = 2131887593;

    public static int memory_mode_keyword_desc = 2131887594;

    public static int memory_mode_label = 2131887595;

    public static int memory_mode_off = 2131887596;

    public static int memory_mode_off_desc = 2131887597;

    public static int memory_mode_semantic = 2131887598;

    public static int memory_mode_semantic_desc = 2131887599;

    public static int memory_optimize_no_change = 2131887600;

    public static int memory_optimize_success = 2131887601;

    public static int memory_optimizing = 2131887602;

    public static int memory_optimizing_progress = 2131887603;

    public static int memory_regenerate_requirement_label = 2131887604;

    public static int memory_regenerate_requirement_placeholder = 2131887605;

    public static int memory_regenerate_requirement_title = 2131887606;

    public static int memory_retrieval_strategy_desc = 2131887607;

    public static int memory_retrieval_strategy_title = 2131887608;

    public static int memory_settings_group = 2131887609;

    public static int memory_sort_alphabetical = 2131887610;

    public static int memory_sort_button_desc = 2131887611;

    public static int memory_sort_newest = 2131887612;

    public static int memory_sort_oldest = 2131887613;

    public static int memory_statistics = 2131887614;

    public static int memory_type_core = 2131887615;

    public static int memory_type_episodic = 2131887616;

    public static int menu = 2131887617;

    public static int menu_page_afternoon_greeting = 2131887618;

    public static int menu_page_ai_translator = 2131887619;

    public static int menu_page_evening_greeting = 2131887620;

    public static int menu_page_favorites = 2131887621;

    public static int menu_page_image_generation = 2131887622;

    public static int menu_page_knowledge_base = 2131887623;

    public static int menu_page_llm_leaderboard = 2131887624;

    public static int menu_page_morning_greeting = 2131887625;

    public static int menu_page_night_greeting = 2131887626;

    public static int mermaid_diagram = 2131887627;

    public static int mermaid_export = 2131887628;

    public static int mermaid_export_failed = 2131887629;

    public static int mermaid_export_success = 2131887630;

    public static int mermaid_preview = 2131887631;

    public static int message_deleted = 2131887632;

    public static int milestone_content = 2131887633;

    public static int milestone_label = 2131887634;

    public static int milestone_label_placeholder = 2131887635;

    public static int milestone_time = 2131887636;

    public static int milestone_time_placeholder = 2131887637;

    public static int mimo_dct = 2131887638;

    public static int minimal_input_camera = 2131887639;

    public static int minimal_input_files = 2131887640;

    public static int minimal_input_lorebooks = 2131887641;

    public static int minimal_input_lorebooks_desc = 2131887642;

    public static int minimal_input_modes = 2131887643;

    public static int minimal_input_modes_desc = 2131887644;

    public static int minimal_input_photos = 2131887645;

    public static int minimal_input_search = 2131887646;

    public static int minimal_input_search_desc = 2131887647;

    public static int minimal_input_summarize = 2131887648;

    public static int minimal_input_summarize_desc = 2131887649;

    public static int minimal_input_thinking = 2131887650;

    public static int minimal_input_thinking_desc = 2131887651;

    public static int minimax_dct = 2131887652;

    public static int model_list_favorite = 2131887653;

    public static int model_list_no_providers = 2131887654;

    public static int model_list_search_placeholder = 2131887655;

    public static int model_list_select_model = 2131887656;

    public static int modes_page_add_file = 2131887657;

    public static int modes_page_add_image = 2131887658;

    public static int modes_page_add_mode = 2131887659;

    public static int modes_page_attachments = 2131887660;

    public static int modes_page_default_enabled = 2131887661;

    public static int modes_page_default_enabled_desc = 2131887662;

    public static int modes_page_default_off = 2131887663;

    public static int modes_page_default_on = 2131887664;

    public static int modes_page_deleted = 2131887665;

    public static int modes_page_depth = 2131887666;

    public static int modes_page_description_text = 2131887667;

    public static int modes_page_description_title = 2131887668;

    public static int modes_page_edit_mode = 2131887669;

    public static int modes_page_empty_desc = 2131887670;

    public static int modes_page_empty_title = 2131887671;

    public static int modes_page_enable_by_default = 2131887672;

    public static int modes_page_injection_position = 2131887673;

    public static int modes_page_name = 2131887674;

    public static int modes_page_name_placeholder = 2131887675;

    public static int modes_page_prompt = 2131887676;

    public static int modes_page_prompt_placeholder = 2131887677;

    public static int modes_page_unnamed = 2131887678;

    public static int modes_picker_count = 2131887679;

    public static int modes_picker_none = 2131887680;

    public static int modes_picker_title = 2131887681;

    public static int more_options = 2131887682;

    public static int new_chat_action_create_image = 2131887752;

    public static int new_chat_action_more = 2131887753;

    public static int new_chat_action_translate = 2131887754;

    public static int new_chat_stat_avg_messages = 2131887755;

    public static int new_chat_stat_days = 2131887756;

    public static int new_chat_stat_most_used_model = 2131887757;

    public static int new_chat_stat_streak = 2131887758;

    public static int new_chat_stat_total_chats = 2131887759;

    public static int new_chat_template_brainstorm = 2131887760;

    public static int new_chat_template_brainstorm_prompt = 2131887761;

    public static int new_chat_template_code = 2131887762;

    public static int new_chat_template_code_prompt = 2131887763;

    public static int new_chat_template_learn = 2131887764;

    public static int new_chat_template_learn_prompt = 2131887765;

    public static int new_chat_template_write = 2131887766;

    public static int new_chat_template_write_prompt = 2131887767;

    public static int no_embedding = 2131887768;

    public static int no_matching_memories = 2131887769;

    public static int no_memories_yet = 2131887770;

    public static int no_text_content_to_copy = 2131887771;

    public static int notification_action_cancel_task = 2131887773;

    public static int notification_channel_agent_task = 2131887774;

    public static int notification_channel_ai_messages = 2131887775;

    public static int notification_channel_assistant_updates = 2131887776;

    public static int notification_channel_background_task = 2131887777;

    public static int notification_channel_backup = 2131887778;

    public static int notification_channel_chat_completed = 2131887779;

    public static int notification_channel_chat_generation = 2131887780;

    public static int notification_channel_data_backup = 2131887781;

    public static int notification_channel_diary_updates = 2131887782;

    public static int notification_channel_incoming_call = 2131887783;

    public static int notification_channel_relationship_profile = 2131887784;

    public static int notification_channel_wake_word = 2131887785;

    public static int notification_chat_generating = 2131887786;

    public static int notification_page_call_ringtone = 2131887787;

    public static int notification_page_call_ringtone_desc = 2131887788;

    public static int notification_page_go_to_system = 2131887789;

    public static int notification_page_message_sound = 2131887790;

    public static int notification_page_message_sound_desc = 2131887791;

    public static int notification_page_sound_section = 2131887792;

    public static int notification_page_switch_ai_reply = 2131887793;

    public static int notification_page_switch_ai_reply_desc = 2131887794;

    public static int notification_page_switch_backup = 2131887795;

    public static int notification_page_switch_backup_desc = 2131887796;

    public static int notification_page_switch_call = 2131887797;

    public static int notification_page_switch_call_desc = 2131887798;

    public static int notification_page_switch_diary = 2131887799;

    public static int notification_page_switch_diary_desc = 2131887800;

    public static int notification_page_switch_profile = 2131887801;

    public static int notification_page_switch_profile_desc = 2131887802;

    public static int notification_page_title = 2131887803;

    public static int notification_voice_call_active = 2131887804;

    public static int notification_wake_word_active = 2131887805;

    public static int openia_dct = 2131887806;

    public static int operation_description = 2131887807;

    public static int operation_manual = 2131887808;

    public static int perm_accessibility_desc = 2131887814;

    public static int permission_camera = 2131887815;

    public static int permission_camera_desc = 2131887816;

    public static int permission_check_accessibility = 2131887817;

    public static int permission_check_accessibility_desc = 2131887818;

    public static int permission_check_auto_start = 2131887819;

    public static int permission_check_auto_start_desc = 2131887820;

    public static int permission_check_battery_optimization = 2131887821;

    public static int permission_check_battery_optimization_desc = 2131887822;

    public static int permission_check_btn_check = 2131887823;

    public static int permission_check_camera = 2131887824;

    public static int permission_check_camera_desc = 2131887825;

    public static int permission_check_floating_window = 2131887826;

    public static int permission_check_floating_window_desc = 2131887827;

    public static int permission_check_location = 2131887828;

    public static int permission_check_location_desc = 2131887829;

    public static int permission_check_notification = 2131887830;

    public static int permission_check_notification_desc = 2131887831;

    public static int permission_check_overlay = 2131887832;

    public static int permission_check_overlay_desc = 2131887833;

    public static int permission_check_title = 2131887834;

    public static int permission_check_usage_stats = 2131887835;

    public static int permission_check_usage_stats_desc = 2131887836;

    public static int permission_check_wifi = 2131887837;

    public static int permission_check_wifi_desc = 2131887838;

    public static int permission_desc_goto_setting = 2131887839;

    public static int permission_desc_require_permission = 2131887840;

    public static int permission_diaog_title = 2131887841;

    public static int permission_file = 2131887842;

    public static int permission_go_to_settings = 2131887843;

    public static int permission_notification = 2131887844;

    public static int permission_notification_desc = 2131887845;

    public static int permission_overlay_desc = 2131887846;

    public static int permission_overlay_title = 2131887847;

    public static int permission_permanently_denied = 2131887848;

    public static int permission_required = 2131887849;

    public static int permissions_required = 2131887850;

    public static int pet_input_hint = 2131887851;

    public static int pet_trigger_manual = 2131887852;

    public static int photo = 2131887853;

    public static int pin_chat = 2131887854;

    public static int pinned_chats = 2131887855;

    public static int placeholder_battery_level = 2131887856;

    public static int placeholder_char = 2131887857;

    public static int placeholder_current_date = 2131887858;

    public static int placeholder_current_datetime = 2131887859;

    public static int placeholder_current_time = 2131887860;

    public static int placeholder_device_info = 2131887861;

    public static int placeholder_locale = 2131887862;

    public static int placeholder_model_id = 2131887863;

    public static int placeholder_model_name = 2131887864;

    public static int placeholder_nickname = 2131887865;

    public static int placeholder_system_version = 2131887866;

    public static int placeholder_timezone = 2131887867;

    public static int placeholder_user = 2131887868;

    public static int print_card_cancel = 2131887869;

    public static int print_card_cancel_hint = 2131887870;

    public static int print_card_cancel_print = 2131887871;

    public static int print_card_cancelling = 2131887872;

    public static int print_card_completed_note = 2131887873;

    public static int print_card_confirm = 2131887874;

    public static int print_card_no_device = 2131887875;

    public static int print_card_preview = 2131887876;

    public static int print_card_progress_fmt = 2131887877;

    public static int print_card_retry = 2131887878;

    public static int print_card_status_awaiting = 2131887879;

    public static int print_card_status_cancelled = 2131887880;

    public static int print_card_status_completed = 2131887881;

    public static int print_card_status_connecting = 2131887882;

    public static int print_card_status_failed = 2131887883;

    public static int print_card_status_preparing = 2131887884;

    public static int print_card_status_sending = 2131887885;

    public static int print_card_status_unknown = 2131887886;

    public static int print_card_task_missing = 2131887887;

    public static int printer_energy_custom_fmt = 2131887888;

    public static int printer_energy_custom_hint = 2131887889;

    public static int printer_energy_custom_more = 2131887890;

    public static int printer_energy_custom_title = 2131887891;

    public static int printer_energy_custom_value_fmt = 2131887892;

    public static int printer_energy_dark = 2131887893;

    public static int printer_energy_dialog_cancel = 2131887894;

    public static int printer_energy_dialog_confirm = 2131887895;

    public static int printer_energy_light = 2131887896;

    public static int printer_energy_medium = 2131887897;

    public static int printer_page_auto_print = 2131887898;

    public static int printer_page_auto_print_confirm_cancel = 2131887899;

    public static int printer_page_auto_print_confirm_enable = 2131887900;

    public static int printer_page_auto_print_confirm_message = 2131887901;

    public static int printer_page_auto_print_confirm_title = 2131887902;

    public static int printer_page_auto_print_desc = 2131887903;

    public static int printer_page_device_group = 2131887904;

    public static int printer_page_device_none = 2131887905;

    public static int printer_page_device_none_desc = 2131887906;

    public static int printer_page_device_unnamed = 2131887907;

    public static int printer_page_energy = 2131887908;

    public static int printer_page_energy_desc = 2131887909;

    public static int printer_page_help_content = 2131887910;

    public static int printer_page_help_title = 2131887911;

    public static int printer_page_no_devices = 2131887912;

    public static int printer_page_no_devices_desc = 2131887913;

    public static int printer_page_reconnect = 2131887914;

    public static int printer_page_reconnect_desc = 2131887915;

    public static int printer_page_remove_device = 2131887916;

    public static int printer_page_remove_device_desc = 2131887917;

    public static int printer_page_scan = 2131887918;

    public static int printer_page_scan_desc = 2131887919;

    public static int printer_page_scan_group = 2131887920;

    public static int printer_page_scan_result_fmt = 2131887921;

    public static int printer_page_scan_results_group = 2131887922;

    public static int printer_page_test_print = 2131887923;

    public static int printer_page_test_print_desc = 2131887924;

    public static int printer_page_title = 2131887925;

    public static int processing_items = 2131887926;

    public static int profile_history_desc = 2131887927;

    public static int profile_history_empty = 2131887928;

    public static int profile_history_field_title = 2131887929;

    public static int profile_history_restore_done = 2131887930;

    public static int profile_history_title = 2131887931;

    public static int prompt_injections_page_injection_types = 2131887932;

    public static int prompt_injections_page_lorebooks = 2131887933;

    public static int prompt_injections_page_lorebooks_desc = 2131887934;

    public static int prompt_injections_page_modes = 2131887935;

    public static int prompt_injections_page_modes_desc = 2131887936;

    public static int provider_type_hint = 2131887937;

    public static int quote = 2131887940;

    public static int radio_add_to_queue = 2131887941;

    public static int radio_all_episodes = 2131887942;

    public static int radio_backup_audio = 2131887943;

    public static int radio_backup_expires = 2131887944;

    public static int radio_cancel = 2131887945;

    public static int radio_channel_actions = 2131887946;

    public static int radio_channel_desc = 2131887947;

    public static int radio_channel_empty = 2131887948;

    public static int radio_channel_name = 2131887949;

    public static int radio_channel_prompt = 2131887950;

    public static int radio_channel_title_fallback = 2131887951;

    public static int radio_channels_empty = 2131887952;

    public static int radio_create_channel = 2131887953;

    public static int radio_create_channel_title = 2131887954;

    public static int radio_delete = 2131887955;

    public static int radio_delete_channel = 2131887956;

    public static int radio_delete_channel_confirm = 2131887957;

    public static int radio_delete_channel_title = 2131887958;

    public static int radio_discover_desc = 2131887959;

    public static int radio_discover_title = 2131887960;

    public static int radio_draft_notice = 2131887961;

    public static int radio_drafts_empty = 2131887962;

    public static int radio_drag_sort = 2131887963;

    public static int radio_edit_channel = 2131887964;

    public static int radio_edit_channel_title = 2131887965;

    public static int radio_episode_actions = 2131887966;

    public static int radio_episode_detail = 2131887967;

    public static int radio_exit_search = 2131887968;

    public static int radio_export = 2131887969;

    public static int radio_export_audio = 2131887970;

    public static int radio_export_audio_confirm = 2131887971;

    public static int radio_export_desc = 2131887972;

    public static int radio_generate_audio = 2131887973;

    public static int radio_generating = 2131887974;

    public static int radio_host = 2131887975;

    public static int radio_host_unknown = 2131887976;

    public static int radio_like = 2131887977;

    public static int radio_like_desc = 2131887978;

    public static int radio_like_episode = 2131887979;

    public static int radio_liked_empty = 2131887980;

    public static int radio_mode_current = 2131887981;

    public static int radio_mode_list_loop = 2131887982;

    public static int radio_mode_repeat_one = 2131887983;

    public static int radio_mode_sequential = 2131887984;

    public static int radio_mode_shuffle = 2131887985;

    public static int radio_next_episode = 2131887986;

    public static int radio_next_episode_desc = 2131887987;

    public static int radio_no_audio = 2131887988;

    public static int radio_no_episodes = 2131887989;

    public static int radio_no_match = 2131887990;

    public static int radio_page_title = 2131887991;

    public static int radio_pause = 2131887992;

    public static int radio_play = 2131887993;

    public static int radio_play_all = 2131887994;

    public static int radio_play_now = 2131887995;

    public static int radio_play_this = 2131887996;

    public static int radio_playback_mode = 2131887997;

    public static int radio_playback_queue = 2131887998;

    public static int radio_playback_settings = 2131887999;

    public static int radio_playlist_title = 2131888000;

    public static int radio_publish_episode = 2131888001;

    public static int radio_published_at = 2131888002;

    public static int radio_queue_empty = 2131888003;

    public static int radio_regenerate = 2131888004;

    public static int radio_remove_from_queue = 2131888005;

    public static int radio_rename = 2131888006;

    public static int radio_rename_title = 2131888007;

    public static int radio_restore_backup = 2131888008;

    public static int radio_save = 2131888009;

    public static int radio_script = 2131888010;

    public static int radio_script_empty = 2131888011;

    public static int radio_search_all = 2131888012;

    public static int radio_search_channel = 2131888013;

    public static int radio_search_drafts = 2131888014;

    public static int radio_search_episodes = 2131888015;

    public static int radio_search_liked = 2131888016;

    public static int radio_seek_back = 2131888017;

    public static int radio_seek_forward = 2131888018;

    public static int radio_share_card_title = 2131888019;

    public static int radio_share_loading = 2131888020;

    public static int radio_share_playing = 2131888021;

    public static int radio_share_tap_play = 2131888022;

    public static int radio_share_unavailable = 2131888023;

    public static int radio_sleep_end = 2131888024;

    public static int radio_sleep_end_of_episode = 2131888025;

    public static int radio_sleep_minutes = 2131888026;

    public static int radio_sleep_off = 2131888027;

    public static int radio_sleep_off_chip = 2131888028;

    public static int radio_sleep_remaining = 2131888029;

    public static int radio_sleep_timer = 2131888030;

    public static int radio_sort_newest = 2131888031;

    public static int radio_sort_oldest = 2131888032;

    public static int radio_speed_only_current = 2131888033;

    public static int radio_speed_title = 2131888034;

    public static int radio_status_draft = 2131888035;

    public static int radio_status_published = 2131888036;

    public static int radio_stop = 2131888037;

    public static int radio_tab_channels = 2131888038;

    public static int radio_tab_drafts = 2131888039;

    public static int radio_tab_liked = 2131888040;

    public static int radio_toast_audio_missing = 2131888041;

    public static int radio_toast_audio_missing_regen = 2131888042;

    public static int radio_toast_backup_restored = 2131888043;

    public static int radio_toast_channel_created = 2131888044;

    public static int radio_toast_channel_deleted = 2131888045;

    public static int radio_toast_channel_deleted_with = 2131888046;

    public static int radio_toast_channel_updated = 2131888047;

    public static int radio_toast_liked = 2131888048;

    public static int radio_toast_no_audio_export = 2131888049;

    public static int radio_toast_no_playable = 2131888050;

    public static int radio_toast_published = 2131888051;

    public static int radio_toast_queued_next = 2131888052;

    public static int radio_toast_title_updated = 2131888053;

    public static int radio_toast_unliked = 2131888054;

    public static int radio_toggle_sort = 2131888055;

    public static int radio_unlike = 2131888056;

    public static int radio_unlike_episode = 2131888057;

    public static int radio_updated_at = 2131888058;

    public static int rag_debugger_desc = 2131888059;

    public static int rag_keyword_threshold_title = 2131888060;

    public static int rag_limit_title = 2131888061;

    public static int rag_memory_retrieval = 2131888062;

    public static int rag_memory_retrieval_desc = 2131888063;

    public static int rag_settings_group = 2131888064;

    public static int reasoning_auto = 2131888077;

    public static int reasoning_auto_desc = 2131888078;

    public static int reasoning_custom = 2131888079;

    public static int reasoning_heavy = 2131888080;

    public static int reasoning_heavy_desc = 2131888081;

    public static int reasoning_light = 2131888082;

    public static int reasoning_light_desc = 2131888083;

    public static int reasoning_medium = 2131888084;

    public static int reasoning_medium_desc = 2131888085;

    public static int reasoning_off = 2131888086;

    public static int reasoning_off_desc = 2131888087;

    public static int reasoning_set_budget = 2131888088;

    public static int regenerate = 2131888089;

    public static int regenerate_cancelled_placeholder = 2131888090;

    public static int regenerate_confirm = 2131888091;

    public static int regenerate_description = 2131888092;

    public static int regenerate_failed_placeholder = 2131888093;

    public static int regenerate_title = 2131888094;

    public static int reset = 2131888095;

    public static int retrieval_results_count = 2131888096;

    public static int retrieval_score = 2131888097;

    public static int rp_opt_add_rule = 2131888098;

    public static int rp_opt_custom_text_styling = 2131888099;

    public static int rp_opt_custom_text_styling_desc = 2131888100;

    public static int rp_opt_dialog_add_rule = 2131888101;

    public static int rp_opt_dialog_color_hex = 2131888102;

    public static int rp_opt_dialog_edit_rule = 2131888103;

    public static int rp_opt_dialog_pattern_custom = 2131888104;

    public static int rp_opt_dialog_pattern_h_level = 2131888105;

    public static int rp_opt_dialog_pattern_hint = 2131888106;

    public static int rp_opt_dialog_pattern_label = 2131888107;

    public static int rp_opt_dialog_pattern_placeholder = 2131888108;

    public static int rp_opt_dialog_presets = 2131888109;

    public static int rp_opt_no_rules_yet = 2131888110;

    public static int rp_opt_pattern_blockquote = 2131888111;

    public static int rp_opt_pattern_bold = 2131888112;

    public static int rp_opt_pattern_h1 = 2131888113;

    public static int rp_opt_pattern_h2 = 2131888114;

    public static int rp_opt_pattern_h3 = 2131888115;

    public static int rp_opt_pattern_h4 = 2131888116;

    public static int rp_opt_pattern_h5 = 2131888117;

    public static int rp_opt_pattern_h6 = 2131888118;

    public static int rp_opt_pattern_inline_code = 2131888119;

    public static int rp_opt_pattern_italic = 2131888120;

    public static int rp_opt_pattern_strikethrough = 2131888121;

    public static int rp_opt_supported_patterns = 2131888122;

    public static int save = 2131888123;

    public static int schedule_add_task = 2131888124;

    public static int schedule_all_done = 2131888125;

    public static int schedule_button_tip = 2131888127;

    public static int schedule_no_tasks = 2131888156;

    public static int schedule_title = 2131888169;

    public static int schedule_today_progress = 2131888170;

    public static int schedule_unfinished_tasks = 2131888178;

    public static int search = 2131888183;

    public static int search_ability_scrape = 2131888184;

    public static int search_ability_search = 2131888185;

    public static int search_memories = 2131888186;

    public static int search_picker_title = 2131888188;

    public static int segment_regenerate_cancelled = 2131888194;

    public static int segment_regenerate_error = 2131888195;

    public static int segment_regenerate_no_messages = 2131888196;

    public static int segment_regenerate_no_segment = 2131888197;

    public static int segment_regenerate_success = 2131888198;

    public static int segment_regenerate_timeout_first_token = 2131888199;

    public static int segment_regenerate_timeout_overall = 2131888200;

    public static int segment_regenerating_hint = 2131888201;

    public static int select_all = 2131888202;

    public static int select_and_copy = 2131888203;

    public static int send = 2131888205;

    public static int setting_asr_page_language = 2131888206;

    public static int setting_asr_page_language_description = 2131888207;

    public static int setting_asr_page_name = 2131888208;

    public static int setting_asr_page_name_description = 2131888209;

    public static int setting_asr_page_name_placeholder = 2131888210;

    public static int setting_asr_page_offline = 2131888211;

    public static int setting_asr_page_offline_description = 2131888212;

    public static int setting_asr_page_title = 2131888213;

    public static int setting_chat_input_style = 2131888214;

    public static int setting_chat_input_style_desc = 2131888215;

    public static int setting_chat_input_style_floating = 2131888216;

    public static int setting_chat_input_style_minimal = 2131888217;

    public static int setting_display_check_for_updates_desc = 2131888218;

    public static int setting_display_check_for_updates_title = 2131888219;

    public static int setting_display_fonts_desc = 2131888220;

    public static int setting_display_fonts_title = 2131888221;

    public static int setting_display_group_advanced = 2131888222;

    public static int setting_display_page_amoled_dark_mode_desc = 2131888223;

    public static int setting_display_page_amoled_dark_mode_title = 2131888224;

    public static int setting_display_page_auto_collapse_thinking_desc = 2131888225;

    public static int setting_display_page_auto_collapse_thinking_title = 2131888226;

    public static int setting_display_page_chat_list_model_icon_desc = 2131888227;

    public static int setting_display_page_chat_list_model_icon_title = 2131888228;

    public static int setting_display_page_code_block_auto_collapse_desc = 2131888229;

    public static int setting_display_page_code_block_auto_collapse_title = 2131888230;

    public static int setting_display_page_code_block_auto_wrap_desc = 2131888231;

    public static int setting_display_page_code_block_auto_wrap_title = 2131888232;

    public static int setting_display_page_create_new_conversation_on_start_desc = 2131888233;

    public static int setting_display_page_developer_mode = 2131888234;

    public static int setting_display_page_developer_mode_desc = 2131888235;

    public static int setting_display_page_enable_message_generation_haptic_effect_desc = 2131888236;

    public static int setting_display_page_enable_message_generation_haptic_effect_title = 2131888237;

    public static int setting_display_page_font_size_preview = 2131888238;

    public static int setting_display_page_font_size_title = 2131888239;

    public static int setting_display_page_message_jumper_position_desc = 2131888240;

    public static int setting_display_page_message_jumper_position_title = 2131888241;

    public static int setting_display_page_notification_message_generated = 2131888242;

    public static int setting_display_page_notification_message_generated_desc = 2131888243;

    public static int setting_display_page_show_assistant_bubbles_desc = 2131888244;

    public static int setting_display_page_show_assistant_bubbles_title = 2131888245;

    public static int setting_display_page_show_message_jumper_desc = 2131888246;

    public static int setting_display_page_show_message_jumper_title = 2131888247;

    public static int setting_display_page_show_model_name_desc = 2131888248;

    public static int setting_display_page_show_model_name_title = 2131888249;

    public static int setting_display_page_show_token_usage_desc = 2131888250;

    public static int setting_display_page_show_token_usage_title = 2131888251;

    public static int setting_display_page_show_updates_desc = 2131888252;

    public static int setting_display_page_show_updates_title = 2131888253;

    public static int setting_display_page_show_user_avatar_desc = 2131888254;

    public static int setting_display_page_show_user_avatar_title = 2131888255;

    public static int setting_display_page_skip_crop_image_desc = 2131888256;

    public static int setting_display_page_skip_crop_image_title = 2131888257;

    public static int setting_display_page_title = 2131888258;

    public static int setting_display_rp_optimizations_desc = 2131888259;

    public static int setting_display_rp_optimizations_title = 2131888260;

    public static int setting_display_ui_customization_desc = 2131888261;

    public static int setting_display_wechat_mode = 2131888262;

    public static int setting_display_wechat_mode_desc = 2131888263;

    public static int setting_email_page_account = 2131888264;

    public static int setting_email_page_auth_code = 2131888265;

    public static int setting_email_page_auth_code_help = 2131888266;

    public static int setting_email_page_auth_code_hint = 2131888267;

    public static int setting_email_page_enable = 2131888268;

    public static int setting_email_page_enable_desc = 2131888269;

    public static int setting_email_page_test_button = 2131888270;

    public static int setting_email_page_test_failed = 2131888271;

    public static int setting_email_page_test_success = 2131888272;

    public static int setting_email_page_testing = 2131888273;

    public static int setting_email_page_title = 2131888274;

    public static int setting_extensions_email_configured_fmt = 2131888275;

    public static int setting_extensions_group = 2131888276;

    public static int setting_extensions_not_configured = 2131888277;

    public static int setting_extensions_printer_configured_fmt = 2131888278;

    public static int setting_extensions_search_status_fmt = 2131888279;

    public static int setting_extensions_title = 2131888280;

    public static int setting_mcp_page_add_header = 2131888281;

    public static int setting_mcp_page_add_one_to_get_started = 2131888282;

    public static int setting_mcp_page_add_server = 2131888283;

    public static int setting_mcp_page_basic_settings = 2131888284;

    public static int setting_mcp_page_custom_headers = 2131888285;

    public static int setting_mcp_page_custom_headers_desc = 2131888286;

    public static int setting_mcp_page_custom_server = 2131888287;

    public static int setting_mcp_page_custom_server_desc = 2131888288;

    public static int setting_mcp_page_delete_header = 2131888289;

    public static int setting_mcp_page_enable = 2131888290;

    public static int setting_mcp_page_enable_desc = 2131888291;

    public static int setting_mcp_page_get_authorization_guide = 2131888292;

    public static int setting_mcp_page_header_name = 2131888293;

    public static int setting_mcp_page_header_name_placeholder = 2131888294;

    public static int setting_mcp_page_header_value = 2131888295;

    public static int setting_mcp_page_header_value_placeholder = 2131888296;

    public static int setting_mcp_page_name = 2131888297;

    public static int setting_mcp_page_name_desc = 2131888298;

    public static int setting_mcp_page_name_placeholder = 2131888299;

    public static int setting_mcp_page_no_mcp_servers_found = 2131888300;

    public static int setting_mcp_page_save = 2131888301;

    public static int setting_mcp_page_server_url = 2131888302;

    public static int setting_mcp_page_sse_url_desc = 2131888303;

    public static int setting_mcp_page_sse_url_placeholder = 2131888304;

    public static int setting_mcp_page_streamable_http_url_desc = 2131888305;

    public static int setting_mcp_page_streamable_http_url_placeholder = 2131888306;

    public static int setting_mcp_page_title = 2131888307;

    public static int setting_mcp_page_tools = 2131888308;

    public static int setting_mcp_page_tools_unavailable_message = 2131888309;

    public static int setting_mcp_page_transport_type = 2131888310;

    public static int setting_mcp_page_transport_type_desc = 2131888311;

    public static int setting_mcp_page_url_label = 2131888312;

    public static int setting_model_page_chat_model = 2131888313;

    public static int setting_model_page_chat_model_desc = 2131888314;

    public static int setting_model_page_diary_model = 2131888315;

    public static int setting_model_page_diary_model_desc = 2131888316;

    public static int setting_model_page_diary_prompt = 2131888317;

    public static int setting_model_page_diary_prompt_desc = 2131888318;

    public static int setting_model_page_embedding_model = 2131888319;

    public static int setting_model_page_embedding_model_desc = 2131888320;

    public static int setting_model_page_learning_mode = 2131888321;

    public static int setting_model_page_learning_mode_desc = 2131888322;

    public static int setting_model_page_memory_model = 2131888323;

    public static int setting_model_page_memory_model_desc = 2131888324;

    public static int setting_model_page_ocr_model = 2131888325;

    public static int setting_model_page_ocr_model_desc = 2131888326;

    public static int setting_model_page_ocr_prompt_vars = 2131888327;

    public static int setting_model_page_prompt = 2131888328;

    public static int setting_model_page_rerank_model = 2131888329;

    public static int setting_model_page_rerank_model_desc = 2131888330;

    public static int setting_model_page_reset_to_default = 2131888331;

    public static int setting_model_page_suggestion_model = 2131888332;

    public static int setting_model_page_suggestion_model_desc = 2131888333;

    public static int setting_model_page_suggestion_prompt_vars = 2131888334;

    public static int setting_model_page_summarizer_guidelines = 2131888335;

    public static int setting_model_page_summarizer_prompt_vars = 2131888336;

    public static int setting_model_page_title = 2131888337;

    public static int setting_model_page_title_model = 2131888338;

    public static int setting_model_page_title_model_desc = 2131888339;

    public static int setting_page_about = 2131888340;

    public static int setting_page_about_desc = 2131888341;

    public static int setting_page_assistant = 2131888342;

    public static int setting_page_assistant_desc = 2131888343;

    public static int setting_page_basic_settings = 2131888344;

    public static int setting_page_built_in_tools = 2131888345;

    public static int setting_page_built_in_tools_desc = 2131888346;

    public static int setting_page_built_in_tools_search = 2131888347;

    public static int setting_page_built_in_tools_search_desc = 2131888348;

    public static int setting_page_built_in_tools_url_context = 2131888349;

    public static int setting_page_built_in_tools_url_context_desc = 2131888350;

    public static int setting_page_chat_settings = 2131888351;

    public static int setting_page_chat_storage = 2131888352;

    public static int setting_page_chat_storage_desc = 2131888353;

    public static int setting_page_clear_cache = 2131888354;

    public static int setting_page_clear_cache_confirm_message = 2131888355;

    public static int setting_page_clear_cache_confirm_title = 2131888356;

    public static int setting_page_clear_cache_desc = 2131888357;

    public static int setting_page_clear_cache_success = 2131888358;

    public static int setting_page_color_mode = 2131888359;

    public static int setting_page_color_mode_dark = 2131888360;

    public static int setting_page_color_mode_light = 2131888361;

    public static int setting_page_color_mode_system = 2131888362;

    public static int setting_page_config = 2131888363;

    public static int setting_page_config_api_desc = 2131888364;

    public static int setting_page_config_api_title = 2131888365;

    public static int setting_page_data_backup = 2131888366;

    public static int setting_page_data_backup_desc = 2131888367;

    public static int setting_page_data_settings = 2131888368;

    public static int setting_page_default_model = 2131888369;

    public static int setting_page_default_model_desc = 2131888370;

    public static int setting_page_display_setting = 2131888371;

    public static int setting_page_display_setting_desc = 2131888372;

    public static int setting_page_documentation = 2131888373;

    public static int setting_page_documentation_desc = 2131888374;

    public static int setting_page_donate = 2131888375;

    public static int setting_page_donate_coffee = 2131888376;

    public static int setting_page_donate_coffee_desc = 2131888377;

    public static int setting_page_donate_desc = 2131888378;

    public static int setting_page_dynamic_color = 2131888379;

    public static int setting_page_dynamic_color_desc = 2131888380;

    public static int setting_page_email_service = 2131888381;

    public static int setting_page_extension_service = 2131888382;

    public static int setting_page_extension_service_desc = 2131888383;

    public static int setting_page_feedback = 2131888384;

    public static int setting_page_feedback_desc = 2131888385;

    public static int setting_page_general_settings = 2131888386;

    public static int setting_page_generation_timeout = 2131888387;

    public static int setting_page_generation_timeout_desc = 2131888388;

    public static int setting_page_generation_timeout_suffix = 2131888389;

    public static int setting_page_language = 2131888390;

    public static int setting_page_mcp = 2131888391;

    public static int setting_page_mcp_desc = 2131888392;

    public static int setting_page_model_and_services = 2131888393;

    public static int setting_page_no_share_app = 2131888394;

    public static int setting_page_notification = 2131888395;

    public static int setting_page_notification_desc = 2131888396;

    public static int setting_page_permission_check = 2131888397;

    public static int setting_page_permission_check_desc = 2131888398;

    public static int setting_page_printer_service = 2131888399;

    public static int setting_page_prompt_injections = 2131888400;

    public static int setting_page_prompt_injections_desc = 2131888401;

    public static int setting_page_providers = 2131888402;

    public static int setting_page_providers_desc = 2131888403;

    public static int setting_page_search_add_provider = 2131888404;

    public static int setting_page_search_common_options = 2131888405;

    public static int setting_page_search_delete_provider = 2131888406;

    public static int setting_page_search_provider_type = 2131888407;

    public static int setting_page_search_providers = 2131888408;

    public static int setting_page_search_result_size = 2131888409;

    public static int setting_page_search_service = 2131888410;

    public static int setting_page_search_service_desc = 2131888411;

    public static int setting_page_search_title = 2131888412;

    public static int setting_page_share = 2131888413;

    public static int setting_page_share_desc = 2131888414;

    public static int setting_page_share_text = 2131888415;

    public static int setting_page_theme_setting = 2131888416;

    public static int setting_page_theme_type_high_contrast = 2131888417;

    public static int setting_page_theme_type_medium_contrast = 2131888418;

    public static int setting_page_theme_type_standard = 2131888419;

    public static int setting_page_tts_service = 2131888420;

    public static int setting_page_tts_service_desc = 2131888421;

    public static int setting_page_wake_word = 2131888422;

    public static int setting_page_wake_word_desc = 2131888423;

    public static int setting_provider_minimax_group_id = 2131888424;

    public static int setting_provider_minimax_realtime_hint = 2131888425;

    public static int setting_provider_minimax_realtime_title = 2131888426;

    public static int setting_provider_minimax_realtime_voice = 2131888427;

    public static int setting_provider_minimax_realtime_voice_hint = 2131888428;

    public static int setting_provider_page_abilities = 2131888429;

    public static int setting_provider_page_add = 2131888430;

    public static int setting_provider_page_add_custom_provider = 2131888431;

    public static int setting_provider_page_add_custom_provider_desc = 2131888432;

    public static int setting_provider_page_add_from_list = 2131888433;

    public static int setting_provider_page_add_model = 2131888434;

    public static int setting_provider_page_add_models_hint = 2131888435;

    public static int setting_provider_page_add_new_model = 2131888436;

    public static int setting_provider_page_add_provider = 2131888437;

    public static int setting_provider_page_add_provider_override = 2131888438;

    public static int setting_provider_page_advanced_settings = 2131888439;

    public static int setting_provider_page_api_base_url = 2131888440;

    public static int setting_provider_page_api_key = 2131888441;

    public static int setting_provider_page_api_path = 2131888442;

    public static int setting_provider_page_audio = 2131888443;

    public static int setting_provider_page_balance_api_path = 2131888444;

    public static int setting_provider_page_balance_authorize_key = 2131888445;

    public static int setting_provider_page_balance_info = 2131888446;

    public static int setting_provider_page_balance_json_key = 2131888447;

    public static int setting_provider_page_balance_user_id = 2131888448;

    public static int setting_provider_page_basic_settings = 2131888449;

    public static int setting_provider_page_chat_model = 2131888450;

    public static int setting_provider_page_choose_provider = 2131888451;

    public static int setting_provider_page_configuration = 2131888452;

    public static int setting_provider_page_configure_provider_override = 2131888453;

    public static int setting_provider_page_delete_dialog_text = 2131888454;

    public static int setting_provider_page_disabled = 2131888455;

    public static int setting_provider_page_edit_model = 2131888456;

    public static int setting_provider_page_embedding_model = 2131888457;

    public static int setting_provider_page_enable = 2131888458;

    public static int setting_provider_page_enabled = 2131888459;

    public static int setting_provider_page_filter_example = 2131888460;

    public static int setting_provider_page_filter_placeholder = 2131888461;

    public static int setting_provider_page_image = 2131888462;

    public static int setting_provider_page_image_input = 2131888463;

    public static int setting_provider_page_image_method = 2131888464;

    public static int setting_provider_page_image_method_diffusion = 2131888465;

    public static int setting_provider_page_image_method_multimodal = 2131888466;

    public static int setting_provider_page_image_model = 2131888467;

    public static int setting_provider_page_image_qr_decode_failed = 2131888468;

    public static int setting_provider_page_image_read_failed = 2131888469;

    public static int setting_provider_page_import_dialog_message = 2131888470;

    public static int setting_provider_page_import_dialog_title = 2131888471;

    public static int setting_provider_page_import_success = 2131888472;

    public static int setting_provider_page_input_modality = 2131888473;

    public static int setting_provider_page_location = 2131888474;

    public static int setting_provider_page_model_count = 2131888475;

    public static int setting_provider_page_model_display_name = 2131888476;

    public static int setting_provider_page_model_display_name_placeholder = 2131888477;

    public static int setting_provider_page_model_id = 2131888478;

    public static int setting_provider_page_model_id_placeholder = 2131888479;

    public static int setting_provider_page_model_name = 2131888480;

    public static int setting_provider_page_model_type = 2131888481;

    public static int setting_provider_page_models = 2131888482;

    public static int setting_provider_page_name = 2131888483;

    public static int setting_provider_page_network_proxy = 2131888484;

    public static int setting_provider_page_no_models = 2131888485;

    public static int setting_provider_page_no_models_no_api_key = 2131888486;

    public static int setting_provider_page_no_models_with_api_key = 2131888487;

    public static int setting_provider_page_no_permission = 2131888488;

    public static int setting_provider_page_no_providers_but_preset = 2131888489;

    public static int setting_provider_page_no_qr_found = 2131888490;

    public static int setting_provider_page_output_modality = 2131888491;

    public static int setting_provider_page_pick_from_gallery = 2131888492;

    public static int setting_provider_page_private_key = 2131888493;

    public static int setting_provider_page_project_id = 2131888494;

    public static int setting_provider_page_provider_override = 2131888495;

    public static int setting_provider_page_provider_override_desc = 2131888496;

    public static int setting_provider_page_proxy_host = 2131888497;

    public static int setting_provider_page_proxy_password = 2131888498;

    public static int setting_provider_page_proxy_port = 2131888499;

    public static int setting_provider_page_proxy_username = 2131888500;

    public static int setting_provider_page_qr_decode_failed = 2131888501;

    public static int setting_provider_page_reasoning = 2131888502;

    public static int setting_provider_page_response_api = 2131888503;

    public static int setting_provider_page_response_api_warning = 2131888504;

    public static int setting_provider_page_save = 2131888505;

    public static int setting_provider_page_save_success = 2131888506;

    public static int setting_provider_page_scan_error = 2131888507;

    public static int setting_provider_page_scan_qr_code = 2131888508;

    public static int setting_provider_page_search_lobehub = 2131888509;

    public static int setting_provider_page_search_placeholder = 2131888510;

    public static int setting_provider_page_search_providers = 2131888511;

    public static int setting_provider_page_select_from_gallery = 2131888512;

    public static int setting_provider_page_select_icon = 2131888513;

    public static int setting_provider_page_service_account_email = 2131888514;

    public static int setting_provider_page_share = 2131888515;

    public static int setting_provider_page_test = 2131888516;

    public static int setting_provider_page_test_connection = 2131888517;

    public static int setting_provider_page_test_success = 2131888518;

    public static int setting_provider_page_text = 2131888519;

    public static int setting_provider_page_title = 2131888520;

    public static int setting_provider_page_tool = 2131888521;

    public static int setting_provider_page_vertex_ai = 2131888522;

    public static int setting_provider_siliconflow_register_hint = 2131888523;

    public static int setting_provider_tutorial_button = 2131888524;

    public static int setting_provider_tutorial_title = 2131888525;

    public static int setting_provider_zhipu_register_hint = 2131888526;

    public static int setting_tts_page_add = 2131888527;

    public static int setting_tts_page_add_provider = 2131888528;

    public static int setting_tts_page_add_provider_content_description = 2131888529;

    public static int setting_tts_page_api_key = 2131888530;

    public static int setting_tts_page_api_key_description = 2131888531;

    public static int setting_tts_page_api_key_description_azure = 2131888532;

    public static int setting_tts_page_api_key_description_elevenlabs = 2131888533;

    public static int setting_tts_page_api_key_description_gemini = 2131888534;

    public static int setting_tts_page_api_key_placeholder_azure = 2131888535;

    public static int setting_tts_page_api_key_placeholder_elevenlabs = 2131888536;

    public static int setting_tts_page_api_key_placeholder_gemini = 2131888537;

    public static int setting_tts_page_api_key_placeholder_openai = 2131888538;

    public static int setting_tts_page_azure_filter_all = 2131888539;

    public static int setting_tts_page_azure_filter_female = 2131888540;

    public static int setting_tts_page_azure_filter_gender_all = 2131888541;

    public static int setting_tts_page_azure_filter_male = 2131888542;

    public static int setting_tts_page_azure_filter_neural = 2131888543;

    public static int setting_tts_page_azure_filter_standard = 2131888544;

    public static int setting_tts_page_azure_style_no_styles = 2131888545;

    public static int setting_tts_page_azure_style_picker_search_placeholder = 2131888546;

    public static int setting_tts_page_azure_style_picker_title = 2131888547;

    public static int setting_tts_page_azure_voice_picker_empty = 2131888548;

    public static int setting_tts_page_azure_voice_picker_search_placeholder = 2131888549;

    public static int setting_tts_page_azure_voice_picker_title = 2131888550;

    public static int setting_tts_page_base_url = 2131888551;

    public static int setting_tts_page_base_url_description = 2131888552;

    public static int setting_tts_page_base_url_placeholder = 2131888553;

    public static int setting_tts_page_default_gemini_name = 2131888554;

    public static int setting_tts_page_default_name = 2131888555;

    public static int setting_tts_page_default_openai_name = 2131888556;

    public static int setting_tts_page_default_system_name = 2131888557;

    public static int setting_tts_page_disabled = 2131888558;

    public static int setting_tts_page_edit_provider = 2131888559;

    public static int setting_tts_page_emotion = 2131888560;

    public static int setting_tts_page_emotion_description = 2131888561;

    public static int setting_tts_page_emotion_placeholder = 2131888562;

    public static int setting_tts_page_enabled = 2131888563;

    public static int setting_tts_page_language = 2131888564;

    public static int setting_tts_page_language_description = 2131888565;

    public static int setting_tts_page_minimax_style_picker_title = 2131888566;

    public static int setting_tts_page_minimax_voice_picker_title = 2131888567;

    public static int setting_tts_page_model = 2131888568;

    public static int setting_tts_page_model_description = 2131888569;

    public static int setting_tts_page_model_id = 2131888570;

    public static int setting_tts_page_model_id_description = 2131888571;

    public static int setting_tts_page_model_placeholder_gemini = 2131888572;

    public static int setting_tts_page_model_placeholder_openai = 2131888573;

    public static int setting_tts_page_more_options_content_description = 2131888574;

    public static int setting_tts_page_name = 2131888575;

    public static int setting_tts_page_name_description = 2131888576;

    public static int setting_tts_page_name_placeholder = 2131888577;

    public static int setting_tts_page_pitch = 2131888578;

    public static int setting_tts_page_pitch_description = 2131888579;

    public static int setting_tts_page_provider_gemini = 2131888580;

    public static int setting_tts_page_provider_openai = 2131888581;

    public static int setting_tts_page_provider_system = 2131888582;

    public static int setting_tts_page_provider_type = 2131888583;

    public static int setting_tts_page_provider_type_description = 2131888584;

    public static int setting_tts_page_region = 2131888585;

    public static int setting_tts_page_region_description = 2131888586;

    public static int setting_tts_page_select = 2131888587;

    public static int setting_tts_page_selected = 2131888588;

    public static int setting_tts_page_speech_rate = 2131888589;

    public static int setting_tts_page_speech_rate_description = 2131888590;

    public static int setting_tts_page_speed = 2131888591;

    public static int setting_tts_page_speed_description = 2131888592;

    public static int setting_tts_page_test_text = 2131888593;

    public static int setting_tts_page_title = 2131888594;

    public static int setting_tts_page_voice = 2131888595;

    public static int setting_tts_page_voice_default = 2131888596;

    public static int setting_tts_page_voice_description = 2131888597;

    public static int setting_tts_page_voice_id = 2131888598;

    public static int setting_tts_page_voice_id_description = 2131888599;

    public static int setting_tts_page_voice_name = 2131888600;

    public static int setting_tts_page_voice_name_default = 2131888601;

    public static int setting_tts_page_voice_name_description = 2131888602;

    public static int setting_tts_page_voice_name_placeholder = 2131888603;

    public static int setting_tts_page_voice_name_placeholder_gemini = 2131888604;

    public static int setting_tts_page_voice_offline = 2131888605;

    public static int setting_tts_page_voice_online = 2131888606;

    public static int setting_ui_customization_title = 2131888607;

    public static int setting_user_profile = 2131888608;

    public static int setting_voice_page_title = 2131888609;

    public static int setting_voice_tab_asr = 2131888610;

    public static int setting_voice_tab_tts = 2131888611;

    public static int setting_wake_word_apply = 2131888612;

    public static int setting_wake_word_assistant = 2131888613;

    public static int setting_wake_word_assistant_fallback = 2131888614;

    public static int setting_wake_word_assistant_follow = 2131888615;

    public static int setting_wake_word_assistant_hint = 2131888616;

    public static int setting_wake_word_assistant_updated = 2131888617;

    public static int setting_wake_word_custom = 2131888618;

    public static int setting_wake_word_custom_desc = 2131888619;

    public static int setting_wake_word_delete_model = 2131888620;

    public static int setting_wake_word_download = 2131888621;

    public static int setting_wake_word_enable = 2131888622;

    public static int setting_wake_word_enable_off = 2131888623;

    public static int setting_wake_word_enable_on = 2131888624;

    public static int setting_wake_word_group_basic = 2131888625;

    public static int setting_wake_word_group_model = 2131888626;

    public static int setting_wake_word_group_test = 2131888627;

    public static int setting_wake_word_group_wake = 2131888628;

    public static int setting_wake_word_help_content = 2131888629;

    public static int setting_wake_word_help_title = 2131888630;

    public static int setting_wake_word_model_builtin = 2131888631;

    public static int setting_wake_word_model_bundled_not_ready = 2131888632;

    public static int setting_wake_word_model_copying = 2131888633;

    public static int setting_wake_word_model_downloading = 2131888634;

    public static int setting_wake_word_model_downloading_archive = 2131888635;

    public static int setting_wake_word_model_error = 2131888636;

    public static int setting_wake_word_model_extracting = 2131888637;

    public static int setting_wake_word_model_not_downloaded = 2131888638;

    public static int setting_wake_word_model_ready = 2131888639;

    public static int setting_wake_word_model_status = 2131888640;

    public static int setting_wake_word_page_title = 2131888641;

    public static int setting_wake_word_prepare_builtin = 2131888642;

    public static int setting_wake_word_reset = 2131888643;

    public static int setting_wake_word_sensitivity = 2131888644;

    public static int setting_wake_word_sensitivity_desc = 2131888645;

    public static int setting_wake_word_sensitivity_high = 2131888646;

    public static int setting_wake_word_sensitivity_low = 2131888647;

    public static int setting_wake_word_test_desc = 2131888648;

    public static int setting_wake_word_test_failed = 2131888649;

    public static int setting_wake_word_test_hint = 2131888650;

    public static int setting_wake_word_test_launching = 2131888651;

    public static int setting_wake_word_test_success = 2131888652;

    public static int setting_wake_word_test_title = 2131888653;

    public static int setting_wake_word_test_trigger = 2131888654;

    public static int settings = 2131888655;

    public static int share = 2131888656;

    public static int share_handler_page_title = 2131888657;

    public static int shortcut_chat_with = 2131888658;

    public static int shortcut_take_picture = 2131888659;

    public static int silicon_flow_built_in_models = 2131888662;

    public static int silicon_flow_description = 2131888663;

    public static int silicon_flow_website = 2131888664;

    public static int similarity_all = 2131888665;

    public static int similarity_exact = 2131888666;

    public static int similarity_threshold = 2131888667;

    public static int skip = 2131888668;

    public static int stat_core = 2131888670;

    public static int stat_embedded = 2131888671;

    public static int stat_episodic = 2131888672;

    public static int stat_total = 2131888673;

    public static int stop = 2131888678;

    public static int summarizer_warning = 2131888679;

    public static int syncing_context_animation_hint = 2131888681;

    public static int systemtts_dct = 2131888682;

    public static int tag_input_dialog_create_new = 2131888684;

    public static int tag_input_dialog_existing_tags = 2131888685;

    public static int tag_input_dialog_label = 2131888686;

    public static int tag_input_dialog_placeholder = 2131888687;

    public static int tag_input_dialog_tag_exists = 2131888688;

    public static int tag_input_dialog_title = 2131888689;

    public static int take_picture = 2131888690;

    public static int temp_exit_to_chat_cancel = 2131888691;

    public static int temp_exit_to_chat_confirm = 2131888692;

    public static int temp_exit_to_chat_message = 2131888693;

    public static int temp_exit_to_chat_title = 2131888694;

    public static int temporary_chat_description = 2131888696;

    public static int temporary_chat_exit_cancel = 2131888697;

    public static int temporary_chat_exit_confirm = 2131888698;

    public static int temporary_chat_exit_message = 2131888699;

    public static int temporary_chat_exit_title = 2131888700;

    public static int temporary_chat_title = 2131888701;

    public static int test_button = 2131888702;

    public static int test_query_placeholder = 2131888703;

    public static int test_tts = 2131888704;

    public static int theme_name_autumn = 2131888705;

    public static int theme_name_black = 2131888706;

    public static int theme_name_nightsky_blue = 2131888707;

    public static int theme_name_ocean = 2131888708;

    public static int theme_name_sakura = 2131888709;

    public static int theme_name_spring = 2131888710;

    public static int time_label_daytime_chatter = 2131888711;

    public static int time_label_early_bird = 2131888712;

    public static int time_label_night_owl = 2131888713;

    public static int tool_peek_user_desc = 2131888722;

    public static int tools_warning = 2131888723;

    public static int translate = 2131888726;

    public static int translating = 2131888727;

    public static int translation_clear = 2131888728;

    public static int translation_language_selection_title = 2131888729;

    public static int translation_model_not_configured = 2131888730;

    public static int translation_text = 2131888731;

    public static int tts = 2131888732;

    public static int tts_error_concurrency = 2131888733;

    public static int tts_filter_dialog_add = 2131888734;

    public static int tts_filter_dialog_desc_only_read = 2131888735;

    public static int tts_filter_dialog_desc_skip = 2131888736;

    public static int tts_filter_dialog_edit = 2131888737;

    public static int tts_filter_dialog_end_pattern_label = 2131888738;

    public static int tts_filter_dialog_mode_label = 2131888739;

    public static int tts_filter_dialog_pattern_hint = 2131888740;

    public static int tts_filter_dialog_pattern_label = 2131888741;

    public static int tts_filter_dialog_pattern_placeholder = 2131888742;

    public static int tts_filter_mode_only_read = 2131888743;

    public static int tts_filter_mode_skip = 2131888744;

    public static int tts_filter_rules_desc_content = 2131888745;

    public static int tts_filter_rules_desc_title = 2131888746;

    public static int tts_filter_rules_filter_emojis_desc = 2131888747;

    public static int tts_filter_rules_filter_emojis_title = 2131888748;

    public static int tts_filter_rules_no_rules = 2131888749;

    public static int tts_filter_rules_title = 2131888750;

    public static int tts_mute_time_desc = 2131888751;

    public static int tts_mute_time_end = 2131888752;

    public static int tts_mute_time_start = 2131888753;

    public static int tts_mute_time_title = 2131888754;

    public static int tts_voice_synthesis_service_desc = 2131888755;

    public static int tts_voice_synthesis_service_title = 2131888756;

    public static int ui_customization_code_blocks_title = 2131888757;

    public static int ui_customization_haptics_title = 2131888758;

    public static int ui_customization_media_title = 2131888759;

    public static int ui_customization_message_jumper_title = 2131888760;

    public static int ui_customization_ui_haptic_feedback_desc = 2131888761;

    public static int ui_customization_ui_haptic_feedback_title = 2131888762;

    public static int ui_mode_normal = 2131888763;

    public static int ui_mode_picker_title = 2131888764;

    public static int ui_mode_wechat = 2131888765;

    public static int undo = 2131888766;

    public static int unknown_language = 2131888767;

    public static int unpin_chat = 2131888768;

    public static int update_action_go = 2131888769;

    public static int update_action_know = 2131888770;

    public static int update_banner_desc = 2131888771;

    public static int update_banner_title = 2131888772;

    public static int update_checking = 2131888773;

    public static int update_dialog_changelog = 2131888774;

    public static int update_dialog_download = 2131888775;

    public static int update_dialog_later = 2131888776;

    public static int update_dialog_no_changelog = 2131888777;

    public static int update_dialog_title = 2131888778;

    public static int update_is_latest = 2131888779;

    public static int upload_file = 2131888780;

    public static int use_global = 2131888781;

    public static int use_web_search = 2131888782;

    public static int user_default_name = 2131888783;

    public static int user_profile_appearance = 2131888784;

    public static int user_profile_birthday = 2131888785;

    public static int user_profile_birthday_placeholder = 2131888786;

    public static int user_profile_desc = 2131888787;

    public static int user_profile_diet = 2131888788;

    public static int user_profile_email = 2131888789;

    public static int user_profile_email_hint = 2131888790;

    public static int user_profile_health = 2131888791;

    public static int user_profile_important_relationships = 2131888792;

    public static int user_profile_interaction_preferences = 2131888793;

    public static int user_profile_nickname = 2131888794;

    public static int user_profile_occupation = 2131888795;

    public static int user_profile_preferences = 2131888796;

    public static int user_profile_taboos = 2131888797;

    public static int video = 2131888798;

    public static int wake_word_audio_init_failed = 2131888799;

    public static int wake_word_detector_init_failed = 2131888800;

    public static int wake_word_model_prepare_failed = 2131888801;

    public static int warning_no_default_chat_model = 2131888802;

    public static int warning_no_embedding_model = 2131888803;

    public static int web_search_disabled = 2131888804;

    public static int web_search_enabled = 2131888805;

    public static int widget_assistant_description = 2131888806;

    public static int widget_assistant_name = 2131888807;

    public static int widget_config_title = 2131888808;

    public static int a11y_cancel = 2131888809;

    public static int a11y_confirm = 2131888810;

    public static int assistant_context_summarizer_warning = 2131888811;

    public static int assistant_page_all_chats = 2131888812;

    public static int assistant_page_delete_dialog_cant_delete = 2131888813;

    public static int context_refresh_cancel_button = 2131888814;

    public static int context_refresh_confirm_button = 2131888815;

    public static int context_refresh_done_button = 2131888816;

    public static int deleted = 2131888817;

    public static int mcp_tool_desc_hint_body = 2131888818;

    public static int mcp_tool_desc_hint_title = 2131888819;

    public static int mcp_tool_desc_single_apply = 2131888820;

    public static int print_card_confirm_print = 2131888821;

    public static int printer_page_auto_print_confirm = 2131888822;

    public static int printer_page_auto_print_confirm_no = 2131888823;

    public static int printer_page_auto_print_confirm_ok = 2131888824;

    public static int radio_search_placeholder = 2131888825;

    public static int retry = 2131888826;

    public static int sampler_item_deleted = 2131888827;

    public static int setting_wake_word_custom_apply = 2131888828;

    public static int setting_wake_word_custom_placeholder = 2131888829;

    public static int setting_wake_word_custom_save = 2131888830;

    public static int setting_wake_word_model_copy = 2131888831;

    public static int setting_wake_word_model_delete = 2131888832;

    public static int setting_wake_word_model_download = 2131888833;

    public static int assistant_detail_advanced = 2131889400;

    public static int assistant_detail_auto_diary = 2131889401;

    public static int assistant_detail_chat_model = 2131889402;

    public static int assistant_detail_context = 2131889403;

    public static int assistant_detail_detail_memory = 2131889404;

    public static int assistant_detail_diary_model = 2131889405;

    public static int assistant_detail_export = 2131889406;

    public static int assistant_detail_export_card_json = 2131889407;

    public static int assistant_detail_export_card_png = 2131889408;

    public static int assistant_detail_extended = 2131889409;

    public static int assistant_detail_haptics = 2131889410;

    public static int assistant_detail_import = 2131889411;

    public static int assistant_detail_lorebook_entries = 2131889412;

    public static int assistant_detail_memory_model = 2131889413;

    public static int assistant_detail_model = 2131889414;

    public static int assistant_detail_model_default = 2131889415;

    public static int assistant_detail_personality = 2131889416;

    public static int assistant_detail_profile = 2131889417;

    public static int assistant_detail_stream_output = 2131889418;

    public static int assistant_detail_summarizer_model = 2131889419;

    public static int assistant_detail_task_every = 2131889420;

    public static int assistant_detail_temperature = 2131889421;

    public static int assistant_detail_tokens_today = 2131889422;

    public static int assistant_detail_tokens_today_value = 2131889423;

    public static int assistant_detail_tools = 2131889424;

    public static int assistant_detail_ui = 2131889425;

    public static int assistant_detail_voice = 2131889426;

    public static int assistant_detail_wechat_mode = 2131889427;

    public static int assistant_detail_wechat_mode_desc = 2131889428;

    public static int assistant_memory_empty = 2131889429;

    public static int assistant_memory_stats = 2131889430;

    public static int assistant_page_unnamed = 2131889431;

    public static int assistant_voice_global = 2131889432;

    public static int assistant_voice_setting_json = 2131889433;

    public static int import_doubao_desc = 2131889434;

    public static int import_memory_milestones = 2131889435;

    public static int import_memory_sessions = 2131889436;

    public static int assistant_voice_preview_text = 2131889480;

    public static int setting_tts_page_minimax_voice_system = 2131889636;

    public static int setting_tts_page_minimax_voice_clone = 2131889637;

    public static int setting_tts_page_minimax_voice_design = 2131889638;

    public static int setting_tts_page_minimax_pick_sample = 2131889639;

    public static int setting_tts_page_minimax_pick_prompt_audio = 2131889640;

    public static int setting_tts_page_minimax_prompt_text = 2131889641;

    public static int setting_tts_page_minimax_clone_voice_id = 2131889642;

    public static int setting_tts_page_minimax_noise_reduction = 2131889643;

    public static int setting_tts_page_minimax_volume_normalization = 2131889644;

    public static int setting_tts_page_minimax_clone = 2131889645;

    public static int setting_tts_page_minimax_design_prompt = 2131889646;

    public static int setting_tts_page_minimax_design = 2131889647;

    public static int call_action_accept = 2131889530;

    public static int call_action_decline = 2131889531;
  }

  public static final class style {
    private style() {}

    public static int Theme_Rikkahub = 2131952386;

    public static int Theme_Rikkahub_Translucent = 2131952387;
  }

  public static final class xml {
    private xml() {}

    public static int _generated_res_locale_config = 2132082688;

    public static int accessibility_service_config = 2132082689;

    public static int backup_rules = 2132082690;

    public static int data_extraction_rules = 2132082691;

    public static int file_paths = 2132082692;

    public static int remote_config_defaults = 2132082698;

    public static int shortcuts = 2132082699;

    public static int widget_assistant_info = 2132082700;
  }
}

/*
 * Holds two deny lists, one of LocalToolOption values and one of tool-name strings, plus a helper
 * that strips the listed options from a list.
 */
package me.quanebex.rikkahub.data.ai.tools

import me.quanebex.rikkahub.core.data.model.LocalToolOption

object TemporarySessionToolRules {
    val blockedOptions: Set<LocalToolOption> = setOf(
        LocalToolOption.CallControl,
        LocalToolOption.AgentAutomation,
        LocalToolOption.ScheduleManagement,
        LocalToolOption.UpdateProfile,
        LocalToolOption.MilestoneManagement,
        LocalToolOption.RadioStation,
        LocalToolOption.PeekUser,
        LocalToolOption.EmailService,
        LocalToolOption.DeviceControl,
        LocalToolOption.CameraCapture,
    )

    /**
     * filterOptions never reads this set; any lookup against it is an exact, case-sensitive string
     * match.
     */
    val blockedToolNames: Set<String> = setOf(
        "call_control",
        "agent_task_manager",
        "schedule_manager",
        "update_profile",
        "milestone_manager",
        "peek_user",
        "qq_email_service",
        "device_control",
        "device_alarm_timer_manager",
        "list_apps",
        "list_app_locks",
        "camera_capture",
        "get_radio_tool_schema",
        "call_radio_tool",
        "create_memory",
        "edit_memory",
        "delete_memory",
    )

    fun filterOptions(options: List<LocalToolOption>): List<LocalToolOption> {
        // Returns a new list that keeps the input order and any repeated allowed options; an empty
        // input gives an empty result.
        return options.filterNot { it in blockedOptions }
    }
}

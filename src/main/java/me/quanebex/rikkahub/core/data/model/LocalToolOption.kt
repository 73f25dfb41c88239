/*
 * Sixteen field-less singletons form a closed set, so a when over LocalToolOption can be
 * exhaustive without an else branch, and each object's serial name is all that is written for it.
 */
package me.quanebex.rikkahub.core.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A built-in tool an assistant may call. Stored in the assistant's "localTools" array as
 * {"type": "<serial name>"}.
 */
@Serializable
sealed class LocalToolOption {
    /**
     * Each serial name is the stored "type" value. Renaming one stops assistants saved under the
     * old name from decoding, while renaming only the Kotlin object leaves stored JSON readable.
     */
    @Serializable @SerialName("time_sense") data object TimeSense : LocalToolOption()
    @Serializable @SerialName("schedule_management") data object ScheduleManagement : LocalToolOption()
    @Serializable @SerialName("print_content") data object PrintContent : LocalToolOption()
    @Serializable @SerialName("email_service") data object EmailService : LocalToolOption()
    @Serializable @SerialName("call_control") data object CallControl : LocalToolOption()
    @Serializable @SerialName("update_profile") data object UpdateProfile : LocalToolOption()
    @Serializable @SerialName("radio_station") data object RadioStation : LocalToolOption()
    @Serializable @SerialName("peek_user") data object PeekUser : LocalToolOption()
    @Serializable @SerialName("device_control") data object DeviceControl : LocalToolOption()
    @Serializable @SerialName("agent_automation") data object AgentAutomation : LocalToolOption()
    @Serializable @SerialName("web_page_reader") data object WebPageReader : LocalToolOption()
    @Serializable @SerialName("python_engine") data object PythonEngine : LocalToolOption()
    @Serializable @SerialName("javascript_engine") data object JavascriptEngine : LocalToolOption()
    @Serializable @SerialName("image_generation") data object ImageGeneration : LocalToolOption()
    @Serializable @SerialName("camera_capture") data object CameraCapture : LocalToolOption()
    @Serializable @SerialName("milestone_management") data object MilestoneManagement : LocalToolOption()
}

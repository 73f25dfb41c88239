package me.quanebex.rikkahub.core.data.db.entity

/**
 * The single row (id 0) of user_device_state: what the user's device was last seen doing.
 */
data class UserDeviceStateEntity(
    val id: Int = 0,
    val foregroundApp: String = "",
    val foregroundAppName: String = "",
    val isScreenOn: Boolean = false,
    val todayDurationMs: Long = 0,
    val recentActions: String = "",
    val screenContext: String = "",
    val appSessionStartMs: Long = 0,
    val continuousSessionStartMs: Long = 0,
    val latitude: Double = 0.0,
    val longitude: Double = 0.0,
    val locationName: String = "",
    val wifiSsid: String = "",
    val isWifiConnected: Boolean = false,
    val lastUpdated: Long = System.currentTimeMillis(),
)

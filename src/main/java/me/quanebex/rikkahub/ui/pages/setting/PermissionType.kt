/*
 * Kinds of device permission or system setting a settings page handles.
 */
package me.quanebex.rikkahub.ui.pages.setting

enum class PermissionType {
    BATTERY_OPTIMIZATION,
    LOCATION,
    CAMERA,
    NOTIFICATION,
    AUTO_START,
    USAGE_STATS,
    ACCESSIBILITY,
    OVERLAY,
}

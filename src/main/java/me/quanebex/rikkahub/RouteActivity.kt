/*
 * The app's one activity, which the start fills in: notifications, the wake word and media
 * playback open it.
 */
package me.quanebex.rikkahub

import androidx.activity.ComponentActivity

class RouteActivity : ComponentActivity()

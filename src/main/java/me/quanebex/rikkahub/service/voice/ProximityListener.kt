/*
 * Turns proximity sensor events into a near/far flag and passes it to the manager's
 * handleProximityChanged.
 */
package me.quanebex.rikkahub.service.voice

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.util.Log
import kotlin.ranges.coerceAtLeast

internal class ProximityListener(
    private val sensor: Sensor,
    private val manager: VoiceCallManager,
) : SensorEventListener {
    override fun onSensorChanged(event: SensorEvent?) {
        val v = event?.values ?: return
        if (v.isEmpty()) return
        val distance = v[0]
        val max = sensor.maximumRange.coerceAtLeast(5f)
        // A maximum range of 8 gives threshold 4, so a reading of 0 is near and 8 is far; ranges
        // under 5 are raised to 5, giving threshold 2.5.
        val near = distance < (max * 0.5f)
        Log.v("VoiceCallManager", "Proximity: distance=$distance cm, threshold=${max * 0.5f} cm, near=$near")
        manager.handleProximityChanged(near)
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
}

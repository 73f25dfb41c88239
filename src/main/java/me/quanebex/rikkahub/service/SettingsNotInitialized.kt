/*
 * Reports true while the settings' init flag is still false.
 */
package me.quanebex.rikkahub.service

import me.quanebex.rikkahub.data.datastore.Settings

private suspend fun Settings.isSettingsNotInitialized(): Boolean {
    return init.not()
}

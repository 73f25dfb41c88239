/*
 * Reports whether two conversation ids are equal by Uuid value equality.
 */
package me.quanebex.rikkahub.ui.pages.discover

import kotlin.uuid.Uuid

internal suspend fun sameConversation(uuid: Uuid, convId: Uuid): Boolean {
    return uuid == convId
}

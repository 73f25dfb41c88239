/*
 * String constants recording whether the user or the agent started a call.
 */
package me.quanebex.rikkahub.core.data.db.entity

object CallInitiator {
    const val USER = "user"
    const val AGENT = "agent"
}

package me.quanebex.rikkahub.core.data.repository

import me.quanebex.rikkahub.core.data.db.dao.UserDeviceStateDAO

/**
 * What the user's device was last seen doing.
 */
class UserDeviceStateRepository(private val dao: UserDeviceStateDAO)

/*
 * An open exception that carries only a message, so radio service errors can extend it.
 */
package me.quanebex.rikkahub.data.radio

open class RadioServiceException(message: String) : Exception(message)

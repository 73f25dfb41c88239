/*
 * Declares a RadioServiceException subtype whose only data is the message string passed to its
 * parent.
 */
package me.quanebex.rikkahub.data.radio

class RadioEpisodeContentChangedException(message: String) : RadioServiceException(message)

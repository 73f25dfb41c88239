/*
 * The order of the diary's authors: the main assistant first, the rest as the settings list them.
 */
package me.quanebex.rikkahub.ui.pages.discover

import me.quanebex.rikkahub.core.data.model.Assistant

class DiaryPersonnelListComparator : Comparator<Assistant> by MainAssistantComparator()

class DiaryVMPersonnelListComparator : Comparator<Assistant> by MainAssistantComparator()

package me.quanebex.rikkahub.data.planner

/** An event the planner saved, as its save result lists it. */
typealias PlannerSavedEvent = PlannerSaveResult.SavedEventInfo

package me.quanebex.rikkahub.discover.ui

enum class PlannerView { TIMELINE, TODO }

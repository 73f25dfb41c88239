/*
 * Paper presets sized in points. The thermal rolls are flagged continuous and share A4's 842pt
 * height.
 */
package me.quanebex.rikkahub.data.planner

/**
 * 白板日程：纸张规格。数值均"单位 pt（点 = 1/72 英寸）"。
 */
enum class PlannerPaper(
    val displayName: String,
    val widthPt: Float,
    val heightPt: Float,
    val marginPt: Float,
    val bodyFontPt: Float,
    val continuous: Boolean,
) {
    A4(displayName = "A4", widthPt = 595f, heightPt = 842f, marginPt = 40f, bodyFontPt = 10.5f, continuous = false),
    /**
     * 58 mm × 72 / 25.4 ≈ 164.4pt, and 80 mm gives 226.8pt.
     */
    PAPER_58MM(displayName = "58mm热敏纸", widthPt = 164.4f, heightPt = 842f, marginPt = 10f, bodyFontPt = 8f, continuous = true),
    PAPER_80MM(displayName = "80mm热敏纸", widthPt = 226.8f, heightPt = 842f, marginPt = 12f, bodyFontPt = 9f, continuous = true),
}

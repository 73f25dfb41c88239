package me.quanebex.highlight

import android.content.Context

/** 代码高亮器。应用只构造它，还没有调用它的成员。 */
class Highlighter(context: Context)

package me.quanebex.rikkahub.data.backgroundtask

/** 表示本次执行期间已丢失执行租约。 */
class TaskLeaseLostException : Exception("执行租约已丢失")

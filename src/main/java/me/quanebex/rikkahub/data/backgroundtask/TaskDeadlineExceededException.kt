/*
 * Exception whose message reports a task exceeding its total time limit, queueing included.
 */
package me.quanebex.rikkahub.data.backgroundtask

class TaskDeadlineExceededException : Exception("任务执行超时（总时限自创建起 50 分钟，含排队等待时间）")

/*
 * Acts as a bound function reference with no arguments to the view model's pagination retry,
 * usable wherever a Function0 is expected.
 */
package me.quanebex.rikkahub.ui.pages.chat

import kotlin.jvm.internal.FunctionReferenceImpl

// Adapter: bound method reference ChatVM::retryPagination
class RetryPaginationFunction(receiver: Any) : FunctionReferenceImpl(0, receiver, ChatVM::class.java, "retryPagination", "retryPagination()V", 0), Function0<Any?> {
    /**
     * The receiver must be a ChatVM, or the cast throws.
     */
    override fun invoke() {
        (receiver as ChatVM).retryPagination()
    }
}

/*
 * Wraps one scope so that a plain string callback can cancel it.
 */
package com.fenvaro.tools.soundmeter.backup.repository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

// 以错误信息取消协程作用域
internal class ErrorReporter6(
    private val scope: CoroutineScope
) : (String) -> Unit {
    override fun invoke(errorMsg: String) {
        reportError(errorMsg)
    }

    fun reportError(errorMsg: String) {
        // Throws IllegalStateException when the scope's context holds no Job, so it cannot be
        // cancelled.
        scope.cancel(errorMsg)
    }
}

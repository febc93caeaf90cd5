/*
 * Wraps a Boolean callback as a function object, passing each value through unchanged.
 */
package com.fenvaro.tools.soundmeter.backup.repository

internal class ForwardResult(private val callback: (Boolean) -> Unit) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) = callback(value)
}

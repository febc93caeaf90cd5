/*
 * Returns the bytes held in an in-memory output stream as UTF-8 text, and any other stream type
 * fails the cast.
 */
package com.fenvaro.tools.soundmeter.backup.repository

import java.io.ByteArrayOutputStream
import java.io.OutputStream

internal class ReadStreamText(private val stream: OutputStream) {
    fun read(): String? {
        return (stream as ByteArrayOutputStream).toString("UTF-8")
    }
}

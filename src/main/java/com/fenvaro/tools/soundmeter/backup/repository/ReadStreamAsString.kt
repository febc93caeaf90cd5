/*
 * Returns a ByteArrayOutputStream's bytes as UTF-8 text; any other stream type makes the cast
 * throw.
 */
package com.fenvaro.tools.soundmeter.backup.repository

import java.io.ByteArrayOutputStream
import java.io.OutputStream

private suspend fun readStreamAsString(stream: OutputStream): String {
    return (stream as ByteArrayOutputStream).toString("UTF-8")
}

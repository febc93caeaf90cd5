/*
 * Deletes one success record by its id through the shared database instance.
 */
package com.fenvaro.tools.soundmeter.backup.repository

import database.AppDatabase

internal class DeleteSuccess(private val id: Long) {
    suspend operator fun invoke() {
        AppDatabase.getInstance().successDao().deleteById(id)
    }
}

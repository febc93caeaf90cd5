/*
 * Deletes one failure record by its id through the shared database instance.
 */
package com.fenvaro.tools.soundmeter.backup.repository

import database.AppDatabase

internal class DeleteFailure(private val id: Long) {
    suspend operator fun invoke() {
        AppDatabase.getInstance().failureDao().deleteById(id)
    }
}

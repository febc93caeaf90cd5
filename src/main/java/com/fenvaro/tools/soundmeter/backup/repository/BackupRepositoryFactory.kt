/*
 * Exposes the BackupRepository constructor as a function value taking an Application.
 */
package com.fenvaro.tools.soundmeter.backup.repository

import android.app.Application

/**
 * 工厂类用于创建 BackupRepository
 */
internal class BackupRepositoryFactory {
    companion object {
        val FACTORY: (Application) -> BackupRepository = ::BackupRepository
    }
}

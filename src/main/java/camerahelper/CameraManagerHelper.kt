/*
 * Holds one CameraManager for the whole process. Readers see null until init has run, and any
 * later init replaces the held manager.
 */
package camerahelper

import android.hardware.camera2.CameraManager

/**
 * The CameraManager that the camera backend prepared with, for the process.
 */
object CameraManagerHelper {
    var cameraManager: CameraManager? = null
        private set

    fun init(manager: CameraManager) {
        cameraManager = manager
    }
}

/*
 * Makes the camera backend and keeps the last one made, so that release can free it.
 */
package com.fenvaro.lib.cameracompat;

/**
 * Chooses and makes the camera backend. Only the Camera2 backend exists, so AUTO means API_2.
 */
final class CameraFactory {
    private static CameraController controller;

    private CameraFactory() {
    }

    static CameraApi resolveBackend(CameraApi api) {
        return CameraApi.API_2;
    }

    /**
     * The backend is prepared on its first permission check (CameraController.hasPermission).
     */
    static CameraController create(CameraApi api) {
        // Each call makes a new backend, and release frees only the most recent one.
        controller = new Camera2Impl();
        return controller;
    }

    static void release(CameraApi api) {
        if (controller != null) {
            controller.release();
            // Cleared so that a second release does nothing.
            controller = null;
        }
    }
}

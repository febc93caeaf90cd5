/*
 * Selects the camera backend that CameraFactory makes.
 */
package com.fenvaro.lib.cameracompat;

/**
 * The camera API a backend drives. AUTO lets CameraFactory choose; Camera2 is the only backend.
 */
public enum CameraApi {
    AUTO, API_2
}

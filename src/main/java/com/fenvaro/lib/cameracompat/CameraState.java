/*
 * Holds a backend's current state in a volatile field, so a write on one camera thread is seen by
 * reads on the others. The values rise as the camera progresses, and isPreviewing relies on that
 * order.
 */
package com.fenvaro.lib.cameracompat;

/**
 * A backend's state: 1 closed, 2 opened, 4 configuring, 8 configured, 16 previewing, 32 focusing,
 * 64 autofocus trigger, 128 precapture, 256 AE lock, 512 capturing. Read and written from the
 * camera threads.
 */
class CameraState {
    private volatile int value;

    CameraState(int value) {
        this.value = value;
    }

    int getValue() {
        return value;
    }

    void setValue(int value) {
        this.value = value;
    }
}

/*
 * Turns camera2 capture results into the steps of Camera2Impl's still-capture sequence and into
 * focus reports. Camera2Impl passes this monitor with its preview, AF trigger, precapture and
 * AE-lock requests, so every partial or total result reaches updateStates. In the states those
 * trigger methods set, a qualifying result calls the next step, which changes cameraState and
 * focusRequestId. In other states, AF transitions go to the focus listeners. Frame numbers already
 * handled are skipped until setState calls reset.
 */
package com.fenvaro.lib.cameracompat;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.Face;

import androidx.annotation.NonNull;

class AfAeStateMonitor extends Camera2Impl.ResultCallback {
    final Camera2Impl camera;
    /**
     * -1 matches no AF state, so the first AF result always counts as a change.
     */
    private int lastAfState = -1;
    private long lastAfFrame = -1;
    private long lastAeFrame = -1;
    /**
     * Counts unlocked results of the AE-lock sequence; the else branch below sets it back to 0.
     */
    private int sameSequenceCount = 0;


    /**
     * The superclass is an inner class of Camera2Impl, so camera.super() binds the given camera as
     * its enclosing instance.
     */
    AfAeStateMonitor(Camera2Impl camera) {
        camera.super();
        this.camera = camera;
    }

    @Override
    public void updateStates(CaptureResult result) {
        Integer tempAf = result.get(CaptureResult.CONTROL_AF_STATE);
        Integer aeStateMaybe = result.get(CaptureResult.CONTROL_AE_STATE);
        // Without an AF state the whole result is ignored, its AE state included.
        if (tempAf == null) {
            return;
        }
        // 64, 128 and 256 are set by triggerAutoFocus, triggerPrecapture and startAeLock just
        // before their requests are sent.
        switch (camera.cameraState.getValue()) {
            case 64:
                // Autofocus trigger sent: continue with precapture once AF has settled
                if (CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED == tempAf
                        || CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED == tempAf
                        || CaptureResult.CONTROL_AF_STATE_PASSIVE_FOCUSED == tempAf
                        || CaptureResult.CONTROL_AF_STATE_PASSIVE_UNFOCUSED == tempAf
                        || (camera.focusRequestId == result.getSequenceId()
                        && tempAf == CaptureResult.CONTROL_AF_STATE_INACTIVE)) {
                    // INACTIVE counts only from the trigger's own sequence. triggerPrecapture then
                    // sets state 128, so later results stop arriving here.
                    camera.triggerPrecapture();
                }
                break;
            case 128:
                /*
                 * CONTROL_AE_STATE can be null on some devices
                 */
                if (aeStateMaybe != null
                        && aeStateMaybe != CaptureResult.CONTROL_AE_STATE_PRECAPTURE
                        && aeStateMaybe != CaptureResult.CONTROL_AE_STATE_FLASH_REQUIRED
                        && aeStateMaybe != CaptureResult.CONTROL_AE_STATE_CONVERGED) {
                    // AE is still searching. Clearing focusRequestId after the precapture's own
                    // result lets the next result of any sequence, such as the preview, satisfy
                    // the branch below.
                    if (camera.focusRequestId == result.getSequenceId()) {
                        camera.focusRequestId = 0;
                    }
                } else if (camera.focusRequestId == result.getSequenceId() || camera.focusRequestId == 0) {
                    // isCapturing is set true only by takePicture, so its requests go to the
                    // burst, while capturePhoto locks AE first.
                    if (camera.isCapturing) {
                        camera.captureZslBurst();
                    } else {
                        camera.startAeLock();
                    }
                }
                break;
            case 256:
                // Wait for AE to lock, giving up after a few results of the same sequence
                if (aeStateMaybe != null
                        && aeStateMaybe != CaptureResult.CONTROL_AE_STATE_LOCKED
                        && sameSequenceCount <= 8) {
                    // Example: nine unlocked results of the lock sequence raise the count from 0
                    // to 9, and the tenth then captures below.
                    if (camera.focusRequestId == result.getSequenceId()) {
                        sameSequenceCount++;
                    }
                } else {
                    sameSequenceCount = 0;
                    if (camera.focusRequestId == result.getSequenceId()) {
                        camera.captureZslPicture();
                    }
                }
                break;
            default:
                // A partial and a total result of one frame share its number, so only the first is
                // handled and older frames are dropped.
                if (result.getFrameNumber() > lastAfFrame) {
                    final int afState = tempAf;
                    // The flag gates only the passive states; locked states are reported on every
                    // new frame.
                    boolean changeFlag = (afState != lastAfState);
                    lastAfState = afState;
                    lastAfFrame = result.getFrameNumber();
                    switch (afState) {
                        case CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED:
                        case CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED:
                            if (camera.focusCallback != null) {
                                camera.focusCallback.onAutoFocus(afState == CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED, camera.cameraId);
                            }
                            break;

                        case CaptureResult.CONTROL_AF_STATE_PASSIVE_SCAN:
                        case CaptureResult.CONTROL_AF_STATE_PASSIVE_FOCUSED:
                        case CaptureResult.CONTROL_AF_STATE_PASSIVE_UNFOCUSED:
                            if (changeFlag && camera.continuousFocusCallback != null) {
                                camera.continuousFocusCallback.onFocusMoving(afState == CaptureResult.CONTROL_AF_STATE_PASSIVE_SCAN, camera.cameraId);
                            }
                            break;
                    }
                }
                break;
        }

        // takePicture reads aeState to decide whether to meter first.
        if (aeStateMaybe != null
                && result.getFrameNumber() > lastAeFrame) {
            camera.aeState = aeStateMaybe.intValue();
            lastAeFrame = result.getFrameNumber();
        }

        Face[] faces = result.get(CaptureResult.STATISTICS_FACES);
        boolean canUseFD = camera.cameraState.getValue() >= 16;
        if (canUseFD) {
            synchronized (camera.faceLock) {
            }
        }
    }

    @Override
    public void reset() {
        this.lastAfState = -1;
        this.lastAfFrame = -1;
        this.lastAeFrame = -1;
    }

    @Override
    public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
        if (camera.startPreviewSequenceId == result.getSequenceId() && !camera.previewStarted) {
            if (camera.cameraState.getValue() == 1) {
                return;
            }
            camera.previewStarted = true;
            camera.stateCallback.onPreviewStarted(camera.cameraId);
        }
        updateStates(result);
        if (camera.isReprocessing()) {
            camera.zslReprocessor.onCaptureResult(result);
        }
    }

    @Override
    public void onCaptureFailed(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull CaptureFailure failure) {
        if (camera.startPreviewSequenceId == failure.getSequenceId()) {
            final boolean previewStarted = camera.previewStarted;
        }
        if (camera.focusRequestId == failure.getSequenceId()) {
            // Autoexposure and capture failed; nothing to recover here
        }
    }

    @Override
    public void onCaptureProgressed(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull CaptureResult partialResult) {
        updateStates(partialResult);
    }


}

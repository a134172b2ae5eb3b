/*
 * Switches the torch through camera2's CameraManager. It walks the camera ids in the order the
 * system lists them and acts on the first whose characteristics report a flash unit. turnOn and
 * turnOff share that lookup, so both reach the same camera while the list stays the same.
 */
package utils;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.util.Log;

/**
 * Turns the torch of the first camera with a flash on or off.
 */
public class FlashlightController {
    private final CameraManager cameraManager;

    public FlashlightController(Context context) {
        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
    }

    public void turnOn() {
        setTorch(true);
    }

    public void turnOff() {
        setTorch(false);
    }

    private void setTorch(boolean on) {
        try {
            for (String id : cameraManager.getCameraIdList()) {
                // A missing flash key reads as null, which counts as no flash.
                if (Boolean.TRUE.equals(cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE))) {
                    cameraManager.setTorchMode(id, on);
                    return;
                }
            }
        } catch (CameraAccessException e) {
            // A failure is only logged and the caller gets no signal; with no flash camera at all,
            // nothing happens either.
            Log.e("FlashlightController", "torch unavailable", e);
        }
    }
}

/*
 * Stand-in for the device camera under Robolectric: a shadow of android.hardware.Camera whose
 * takePicture hands the JPEG callback the bytes of the image file named by the system property
 * camera.picture, and whose preview sizes include 1280x720, a 16:9 size wider than 1200.
 */
package stubs;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;

@Implements(Camera.class)
public class ShadowCameraStub extends ShadowCamera {

    private static final String WIDE_SIZE = "1280x720";

    @RealObject
    private Camera camera;

    @Implementation
    @Override
    protected Camera.Parameters getParameters() {
        Camera.Parameters parameters = super.getParameters();
        String sizes = parameters.get("preview-size-values");
        if (sizes == null || !sizes.contains(WIDE_SIZE)) {
            parameters.set("preview-size-values", sizes == null ? WIDE_SIZE : sizes + "," + WIDE_SIZE);
        }
        return parameters;
    }

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        byte[] picture;
        try {
            picture = Files.readAllBytes(Paths.get(System.getProperty("camera.picture")));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        if (shutter != null) {
            shutter.onShutter();
        }
        if (jpeg != null) {
            jpeg.onPictureTaken(picture, camera);
        }
    }
}

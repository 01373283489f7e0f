/*
 * Stand-in for the EasyImage photo picker library (pl.aprilapps.easyphotopicker): openCamera
 * starts the system camera (MediaStore.ACTION_IMAGE_CAPTURE) writing into a temp file that it
 * remembers, and handleActivityResult hands that file to the callback when the camera returns.
 */
package pl.aprilapps.easyphotopicker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class EasyImage {

    public enum ImageSource {
        CAMERA
    }

    // Below 0x10000, as FragmentActivity requires, and apart from the app's own 1001.
    private static final int REQ_TAKE_PICTURE = 3476;

    private static File cameraFile;
    private static int cameraType;

    public static void openCamera(Activity activity, int type) {
        try {
            File dir = activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir();
            cameraFile = File.createTempFile("EasyImage_", ".jpg", dir);
            cameraType = type;
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
            activity.startActivityForResult(intent, REQ_TAKE_PICTURE);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void handleActivityResult(int requestCode, int resultCode, Intent data, Activity activity, DefaultCallback callbacks) {
        if (requestCode != REQ_TAKE_PICTURE || cameraFile == null) {
            return;
        }
        File file = cameraFile;
        cameraFile = null;
        if (resultCode != Activity.RESULT_OK) {
            // Cancelled: nothing is reported, the empty temp file goes.
            file.delete();
        } else if (file.length() > 0) {
            callbacks.onImagePicked(file, ImageSource.CAMERA, cameraType);
        } else {
            callbacks.onImagePickerError(new FileNotFoundException("The camera wrote no picture to " + file), ImageSource.CAMERA, cameraType);
        }
    }
}

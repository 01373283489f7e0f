/*
 * Stand-in for EasyImage's DefaultCallback (pl.aprilapps.easyphotopicker): what
 * EasyImage.handleActivityResult reports to, a picked file or an error.
 */
package pl.aprilapps.easyphotopicker;

import java.io.File;

public abstract class DefaultCallback {

    public abstract void onImagePicked(File imageFile, EasyImage.ImageSource source, int type);

    public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {
    }
}

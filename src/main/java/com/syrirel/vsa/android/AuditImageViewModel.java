/*
 * Wraps one audit image as an AnodeObject holding an AnodeFile, built either from a stored object
 * or from a local image Uri.
 */
package com.syrirel.vsa.android;

import android.graphics.Bitmap;
import android.net.Uri;

import com.solvera.anode.AnodeFile;
import com.solvera.anode.AnodeObject;
import com.syrirel.vsa.android.util.BitmapHelper;

import java.io.ByteArrayOutputStream;

public class AuditImageViewModel {

    public AnodeObject imageObject;
    public AnodeFile imageFile;

    public Uri localImageUri;

    /**
     * Prefers the "image" file and uses the "medium" variant only when that is absent.
     */
    AuditImageViewModel(AnodeObject imageObject) {
        this.imageObject = imageObject;
        imageFile = imageObject.getFile("image");
        if (imageFile == null) {
            // Fall back to the medium-sized variant.
            imageFile = imageObject.getFile("image", "medium");
        }
    }

    /**
     * Decodes the Uri through BitmapHelper, encodes it as JPEG, and wraps the bytes in a new
     * "audit_image" object.
     */
    AuditImageViewModel(Uri localUri) {
        localImageUri = localUri;
        Bitmap scaledBitmap =
                BitmapHelper.decodeImageUri(localUri);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Quality 80 of 0–100 trades size against fidelity.
        scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
        byte[] imageBytes = bos.toByteArray();
        imageFile = new AnodeFile("image.jpg", imageBytes);
        imageObject = new AnodeObject("audit_image");
        imageObject.setObject("image", imageFile);
    }

}

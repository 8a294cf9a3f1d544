package com.valnofen.warningmonitor.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Takes a picture or picks one from the gallery, crops its centre square, scales it to an avatar
 * and saves it as a PNG file, then tells the listener.
 */
public class CropImage {

    private static final int REQUEST_CAMERA = 101;
    private static final int REQUEST_GALLERY = 102;
    private static final int SIZE = 200;

    private final Activity mActivity;
    private OnCropImageListener mListener;
    private Uri mOutput;

    public CropImage(Activity activity) {
        mActivity = activity;
    }

    public void setCropListener(OnCropImageListener listener) {
        mListener = listener;
    }

    /**
     * Asks the camera for a picture; it is written to output when that names a file, otherwise the
     * camera's own small picture is used.
     */
    public void takePicture(Uri output) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        mOutput = output != null && output.getPath() != null && !output.getPath().isEmpty() ? output : null;
        if (mOutput != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mOutput);
        }
        mActivity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    public void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        mActivity.startActivityForResult(intent, REQUEST_GALLERY);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CAMERA && requestCode != REQUEST_GALLERY) {
            return;
        }
        Bitmap picture = resultCode == Activity.RESULT_OK ? read(requestCode, data) : null;
        if (picture == null) {
            mListener.onCancel();
            return;
        }
        int side = Math.min(picture.getWidth(), picture.getHeight());
        Bitmap square = Bitmap.createBitmap(picture, (picture.getWidth() - side) / 2, (picture.getHeight() - side) / 2, side, side);
        Bitmap avatar = Bitmap.createScaledBitmap(square, SIZE, SIZE, true);
        File file = new File(mActivity.getCacheDir(), "avatar_crop_" + System.currentTimeMillis() + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            avatar.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            mListener.onCancel();
            return;
        }
        mListener.onCropOk(file);
    }

    private Bitmap read(int requestCode, Intent data) {
        if (requestCode == REQUEST_CAMERA) {
            if (mOutput != null) {
                return BitmapFactory.decodeFile(mOutput.getPath());
            }
            return data == null ? null : (Bitmap) data.getParcelableExtra("data");
        }
        if (data == null || data.getData() == null) {
            return null;
        }
        try (InputStream in = mActivity.getContentResolver().openInputStream(data.getData())) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    public interface OnCropImageListener {
        void onCropOk(File file);

        void onCancel();
    }
}

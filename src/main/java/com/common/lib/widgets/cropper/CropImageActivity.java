/*
 * crop starts the screen. onCreate reads which source to use, gets a bitmap from ImageSourceDevice
 * and previews it, or cancels when no bitmap comes back. mSource holds the current picture: each
 * rotate replaces it and redraws the preview, and submit crops it with cropSquare, writes it with
 * save and returns the path. A failed save keeps the screen open with a toast.
 */
package com.common.lib.widgets.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.common.lib.widgets.cropper.device.ImageSourceDevice;
import com.valravia.student.graduate.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Takes a picture from the camera or the album, shows the square that will be kept (the largest
 * centred square; the picture can be rotated first) and, on confirm, saves that square as a PNG
 * in the cache dir. The caller gets RESULT_OK with the file's path in
 * {@link #TAG_CROP_IMAGE_RESULT_PATH}, or RESULT_CANCELED.
 */
public class CropImageActivity extends Activity implements View.OnClickListener {
    /**
     * The result comes back to the calling activity under this request code.
     */
    public static final int REQUEST_CODE_CROP_IMAGE = 9999;
    public static final String TAG_CROP_IMAGE_RESULT_PATH = "tag_crop_image_result_path";
    private static final String TAG_CHOOSE_IMAGE_TYPE = "tag_choose_image_type";
    /** Longest side of the saved image, in pixels. */
    private static final int MAX_SIZE = 640;

    public enum ChooseImageType {
        TYPE_CHOOSE_FROM_CAMERA, TYPE_CHOOSE_FROM_ALBUM
    }

    public enum CropImageType {
        TYPE_CROP_IMAGE_SQUARE
    }

    private ImageView mImageView;
    /**
     * The picture as currently rotated; the preview is drawn on a copy, so this bitmap never
     * carries the mask.
     */
    private Bitmap mSource;

    /**
     * Starts the screen for a result with request code 9999. Square is the only crop type.
     */
    public static void crop(Activity activity, ChooseImageType chooseType,
            CropImageType cropType) {
        Intent intent = new Intent(activity, CropImageActivity.class);
        intent.putExtra(TAG_CHOOSE_IMAGE_TYPE, chooseType);
        activity.startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_activity_crop_image);
        mImageView = (ImageView) findViewById(R.id.crop_image);
        findViewById(R.id.crop_btn_cancel).setOnClickListener(this);
        findViewById(R.id.crop_btn_rotate).setOnClickListener(this);
        findViewById(R.id.crop_btn_submit).setOnClickListener(this);

        // A missing extra counts as the camera: only an explicit album choice reads from the
        // album.
        boolean fromCamera = getIntent().getSerializableExtra(TAG_CHOOSE_IMAGE_TYPE)
                != ChooseImageType.TYPE_CHOOSE_FROM_ALBUM;
        mSource = ImageSourceDevice.obtainImage(this, fromCamera);
        if (mSource == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        showPreview();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.crop_btn_cancel) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (id == R.id.crop_btn_rotate) {
            Matrix matrix = new Matrix();
            matrix.postRotate(90);
            // Each tap makes a new bitmap turned 90 degrees, so width and height swap, and
            // showPreview works out the kept square again.
            mSource = Bitmap.createBitmap(mSource, 0, 0, mSource.getWidth(), mSource.getHeight(),
                    matrix, true);
            showPreview();
        } else if (id == R.id.crop_btn_submit) {
            try {
                // The crop is taken from the rotated source, so the saved square matches what the
                // preview showed.
                File file = save(cropSquare(mSource));
                Intent data = new Intent();
                data.putExtra(TAG_CROP_IMAGE_RESULT_PATH, file.getAbsolutePath());
                setResult(RESULT_OK, data);
                finish();
            } catch (IOException e) {
                // No result is set and the screen stays open, so the user can try again.
                Toast.makeText(this, R.string.crop_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Shows the picture with everything outside the kept square darkened.
     */
    private void showPreview() {
        // Drawing on a mutable copy leaves mSource unmasked for later rotates and crops.
        Bitmap preview = mSource.copy(Bitmap.Config.ARGB_8888, true);
        int width = preview.getWidth();
        int height = preview.getHeight();
        int size = Math.min(width, height);
        int left = (width - size) / 2;
        int top = (height - size) / 2;
        Paint mask = new Paint();
        mask.setColor(getResources().getColor(R.color.crop_mask));
        Canvas canvas = new Canvas(preview);
        // The top and bottom bands span the full width and the side strips cover only the square's
        // rows, so no area is darkened twice; for 800x600 (size 600, left 100, top 0) both bands
        // are empty and the strips cover x 0..100 and 700..800.
        canvas.drawRect(0, 0, width, top, mask);
        canvas.drawRect(0, top + size, width, height, mask);
        canvas.drawRect(0, top, left, top + size, mask);
        canvas.drawRect(left + size, top, width, top + size, mask);
        mImageView.setImageBitmap(preview);
    }

    /**
     * The largest centred square of the source, scaled down to at most MAX_SIZE.
     */
    static Bitmap cropSquare(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        // For 1000x800 the size is 800 and the square starts at (100, 0); for 500x300 it also
        // starts at (100, 0) and stays 300x300.
        Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - size) / 2,
                (source.getHeight() - size) / 2, size, size);
        if (size > MAX_SIZE) {
            // An 800 square becomes 640x640; a square of 640 or less keeps its size.
            square = Bitmap.createScaledBitmap(square, MAX_SIZE, MAX_SIZE, true);
        }
        return square;
    }

    private File save(Bitmap bitmap) throws IOException {
        // The millisecond time in the name gives each save its own file.
        File file = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".png");
        FileOutputStream out = new FileOutputStream(file);
        try {
            // A false return from compress becomes an IOException, so onClick handles it like a
            // write error.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                throw new IOException("compress failed");
            }
        } finally {
            out.close();
        }
        return file;
    }
}

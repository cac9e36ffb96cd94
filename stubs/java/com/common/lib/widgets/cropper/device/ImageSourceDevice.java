/*
 * Device stand-in: the phone's camera and photo album. No camera or gallery exists where the app
 * runs here, so this hands back a generated picture in their place: a landscape "photo" for the
 * camera, a portrait one for the album, each with a centred disc so a crop can be seen.
 */
package com.common.lib.widgets.cropper.device;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class ImageSourceDevice {

    /**
     * @param fromCamera true for a camera shot, false for a picture chosen from the album
     * @return the picture, or null when the device gives none
     */
    public static Bitmap obtainImage(Context context, boolean fromCamera) {
        int width = fromCamera ? 800 : 600;
        int height = fromCamera ? 600 : 900;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(fromCamera ? Color.rgb(70, 130, 180) : Color.rgb(60, 160, 90));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(255, 200, 60));
        canvas.drawCircle(width / 2f, height / 2f, Math.min(width, height) / 3f, paint);
        return bitmap;
    }
}

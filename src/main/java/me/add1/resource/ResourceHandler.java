package me.add1.resource;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads images for {@link ImageResource}s: fetches the bytes (http(s) through OkHttp, other uris
 * through the content resolver) and decodes them on worker threads, keeps the bitmaps in a memory
 * cache when enabled and hands each result to its callback on the main thread. One instance per
 * app, made by {@link Builder#build(Context)}.
 */
public class ResourceHandler {
    private static final String TAG = "ResourceHandler";

    private static ResourceHandler sInstance;

    /**
     * Receives a loaded bitmap on the main thread; null when loading failed.
     */
    public interface Callback {
        void onResourceLoaded(ImageResource resource, Bitmap bitmap);
    }

    private final Context mContext;
    private final LruCache<String, Bitmap> mBitmapCache;
    private final OkHttpClient mClient = new OkHttpClient();
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            // daemon: loading images never keeps the process alive
            Thread thread = new Thread(r, TAG);
            thread.setDaemon(true);
            return thread;
        }
    });
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private ResourceHandler(Context context, boolean bitmapCache) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext()
                : context;
        if (bitmapCache) {
            int kb = (int) Math.min(Runtime.getRuntime().maxMemory() / 1024 / 8, Integer.MAX_VALUE);
            mBitmapCache = new LruCache<String, Bitmap>(kb) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return Math.max(1, value.getRowBytes() * value.getHeight() / 1024);
                }
            };
        } else {
            mBitmapCache = null;
        }
    }

    /**
     * The app's handler; made with the bitmap cache if nothing has built one yet.
     */
    public static synchronized ResourceHandler getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ResourceHandler(context, true);
        }
        return sInstance;
    }

    /**
     * @return the cached bitmap, or null when it is not in memory
     */
    public Bitmap getBitmap(ImageResource resource) {
        return mBitmapCache == null ? null : mBitmapCache.get(resource.getKey());
    }

    /**
     * Loads the resource off the main thread and calls back on the main thread.
     */
    public void requestResource(final ImageResource resource, final Callback callback) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    bitmap = decode(resource, fetch(resource.uri));
                } catch (Exception e) {
                    Log.w(TAG, "load " + resource.uri + ": " + e);
                }
                if (bitmap != null && mBitmapCache != null) {
                    mBitmapCache.put(resource.getKey(), bitmap);
                }
                final Bitmap result = bitmap;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResourceLoaded(resource, result);
                    }
                });
            }
        });
    }

    private byte[] fetch(Uri uri) throws IOException {
        String scheme = uri.getScheme();
        if ("http".equals(scheme) || "https".equals(scheme)) {
            Response response = mClient.newCall(new Request.Builder().url(uri.toString()).build())
                    .execute();
            try {
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code());
                }
                return response.body().bytes();
            } finally {
                response.body().close();
            }
        }
        InputStream in = mContext.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("no stream");
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /**
     * Decodes the bytes; with both limits set, a thumbnail is sampled down to about the limits and
     * a crop is cut to the limits' aspect ratio and scaled to them.
     */
    static Bitmap decode(ImageResource resource, byte[] data) {
        int width = resource.limitWidth;
        int height = resource.limitHeight;
        boolean limited = width > 0 && height > 0;
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (limited && resource.supportThumb) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            int sample = 1;
            while (options.outWidth / (sample * 2) >= width
                    && options.outHeight / (sample * 2) >= height) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (bitmap == null || !limited || !resource.supportCrop) {
            return bitmap;
        }
        int srcWidth = bitmap.getWidth();
        int srcHeight = bitmap.getHeight();
        // largest part of the image with the limits' aspect ratio, centred
        int cropWidth = Math.min(srcWidth, (int) ((long) srcHeight * width / height));
        int cropHeight = Math.min(srcHeight, (int) ((long) srcWidth * height / width));
        if (cropWidth <= 0 || cropHeight <= 0) {
            return bitmap;
        }
        Bitmap cropped = Bitmap.createBitmap(bitmap, (srcWidth - cropWidth) / 2,
                (srcHeight - cropHeight) / 2, cropWidth, cropHeight);
        if (cropWidth > width) {
            cropped = Bitmap.createScaledBitmap(cropped, width, height, true);
        }
        return cropped;
    }

    public static class Builder {
        private boolean bitmapCache;

        /** Keeps decoded bitmaps in a memory cache. */
        public Builder enableBitmapCache() {
            bitmapCache = true;
            return this;
        }

        /**
         * Transport for http(s) uris: 1 is OkHttp, the only one this build carries, so the value
         * changes nothing.
         */
        public Builder setHttpType(int type) {
            return this;
        }

        /**
         * Makes the app's handler, in place of any made before.
         */
        public ResourceHandler build(Context context) {
            synchronized (ResourceHandler.class) {
                sInstance = new ResourceHandler(context, bitmapCache);
                return sInstance;
            }
        }
    }
}

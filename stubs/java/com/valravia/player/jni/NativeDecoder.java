/*
 * Device stand-in: the native media decoder of the player SDK (libffmpeg + libmediaplayer behind
 * com.valravia.player.jni.MediaPlayer's _xxx calls). It decodes and draws nothing. For the media
 * url it is given it works out a duration, then reports prepare, duration, ready, a play position
 * every second while playing, seeks and the end, through MediaPlayer.postEventFromNative as the
 * native side does. The duration is the url's "duration" parameter (seconds) when present, else
 * the media's byte length (HTTP HEAD Content-Length, or the local file's size) at 64 KB a second.
 * A media that cannot be reached reports the decoder's open or network errors.
 */
package com.valravia.player.jni;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.SurfaceView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * The decoder keeps one state: prepareAsync probes on a new thread and prepare probes on the
 * caller's thread, and both apply the result on the main looper only if stop or close has not
 * bumped the generation since. While playing, the position is the stored position plus the time
 * since playingSince, capped at the duration. A main-looper tick reports it each second until it
 * reaches the duration.
 */
public class NativeDecoder {
    private static final String TAG = "NativeDecoder";
    // Event codes of MediaPlayer.
    private static final int OPEN_MEDIA_FAILED = 3;
    private static final int SEEK_MEDIA_SUCCESS = 4;
    private static final int GET_MEDIA_INFO_SUCCESS = 7;
    private static final int READY_TO_PLAY = 8;
    private static final int PLAY_ENDOF = 9;
    private static final int MEDIA_TOTAL_DURATION = 10;
    private static final int MEDIA_CURRENT_POS = 11;
    private static final int NETWORK_CONNECT_FAILED = 14;
    private static final int NETWORK_REQUEST_TIMEOUT = 17;

    private static final int BYTES_PER_SECOND = 64 * 1024;
    private static final int TICK_MS = 1000;
    private static final int VIDEO_WIDTH = 640;
    private static final int VIDEO_HEIGHT = 360;

    private static boolean debug;
    private static long nextHandle = 1;

    private final MediaPlayer player;
    private final Handler clock = new Handler(Looper.getMainLooper());
    /** Bumped by stop/close, so a prepare still running for an older open is dropped. */
    private volatile int generation;
    private String url;
    private int startPos;
    private boolean prepared;
    private int duration;
    private int position;
    private long playingSince = -1;

    public NativeDecoder(MediaPlayer player) {
        this.player = player;
    }

    public static void setDebugInfo(boolean isDebug) {
        debug = isDebug;
    }

    /** Gives the Java player its non-zero native context, as the native _newPlayer does. */
    public int newPlayer() {
        try {
            Field f = MediaPlayer.class.getDeclaredField("nativeContext");
            f.setAccessible(true);
            synchronized (NativeDecoder.class) {
                f.setLong(player, nextHandle++);
            }
            return 0;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public void releasePlayer() {
        close();
    }

    public int setDataSource(String path, int startPos) {
        if (path == null || path.length() == 0) {
            return -1;
        }
        this.url = path;
        this.startPos = startPos;
        return 0;
    }

    public int prepareAsync() {
        if (url == null) {
            return -1;
        }
        final int gen = generation;
        final String media = url;
        new Thread(new Runnable() {
            @Override
            public void run() {
                open(gen, media);
            }
        }, "NativeDecoder-open").start();
        return 0;
    }

    public int prepare() {
        if (url == null) {
            return -1;
        }
        open(generation, url);
        return 0;
    }

    public int start() {
        if (!prepared) {
            return -1;
        }
        if (playingSince < 0) {
            playingSince = SystemClock.uptimeMillis();
            clock.removeCallbacks(tick);
            clock.post(tick);
        }
        return 0;
    }

    public int pause() {
        if (playingSince >= 0) {
            position = current();
            playingSince = -1;
            clock.removeCallbacks(tick);
        }
        return 0;
    }

    public int seekTo(int time) {
        if (!prepared) {
            return -1;
        }
        position = Math.max(0, Math.min(time, duration));
        if (playingSince >= 0) {
            playingSince = SystemClock.uptimeMillis();
        }
        post(SEEK_MEDIA_SUCCESS, position, 0);
        return 0;
    }

    public int stop() {
        generation++;
        playingSince = -1;
        clock.removeCallbacks(tick);
        return 0;
    }

    public int close() {
        stop();
        prepared = false;
        duration = 0;
        position = 0;
        return 0;
    }

    public int getVideoWidth() {
        return prepared ? VIDEO_WIDTH : 0;
    }

    public int getVideoHeight() {
        return prepared ? VIDEO_HEIGHT : 0;
    }

    public int getDuration() {
        return duration;
    }

    public int setDisplay(SurfaceView surfaceView) {
        return 0;
    }

    private int current() {
        if (playingSince < 0) {
            return position;
        }
        return (int) Math.min(duration, position + SystemClock.uptimeMillis() - playingSince);
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            int pos = current();
            if (pos >= duration) {
                position = duration;
                playingSince = -1;
                post(MEDIA_CURRENT_POS, duration, 0);
                post(PLAY_ENDOF, 0, 0);
            } else {
                post(MEDIA_CURRENT_POS, pos, 0);
                clock.postDelayed(this, TICK_MS);
            }
        }
    };

    /** Works out the duration off the main thread, then reports on the main thread. */
    private void open(final int gen, String media) {
        int what;
        int length = 0;
        try {
            length = probeDuration(media);
            what = 0;
        } catch (SocketTimeoutException e) {
            what = NETWORK_REQUEST_TIMEOUT;
        } catch (FileNotFoundException | NumberFormatException e) {
            what = OPEN_MEDIA_FAILED;
        } catch (IOException e) {
            what = NETWORK_CONNECT_FAILED;
        }
        final int error = what;
        final int ms = length;
        clock.post(new Runnable() {
            @Override
            public void run() {
                if (gen != generation) {
                    return;
                }
                if (error != 0) {
                    post(error, 0, 0);
                    return;
                }
                prepared = true;
                duration = ms;
                position = Math.max(0, Math.min(startPos, duration));
                post(MEDIA_TOTAL_DURATION, duration, 0);
                post(GET_MEDIA_INFO_SUCCESS, 0, 0);
                post(READY_TO_PLAY, 0, 0);
            }
        });
    }

    static int probeDuration(String media) throws IOException {
        String seconds = queryParameter(media, "duration");
        if (seconds != null) {
            return Integer.parseInt(seconds) * 1000;
        }
        long size;
        if (media.startsWith("http://") || media.startsWith("https://")) {
            size = contentLength(media, "HEAD");
            if (size == -405) {
                size = contentLength(media, "GET");
            }
        } else {
            File file = new File(media.startsWith("file://") ? media.substring(7) : media);
            if (!file.isFile()) {
                throw new FileNotFoundException(media);
            }
            size = file.length();
        }
        if (size <= 0) {
            throw new FileNotFoundException(media + " has no length");
        }
        return (int) Math.max(1000, size * 1000 / BYTES_PER_SECOND);
    }

    /** The Content-Length, or -405 when the server refuses the method. */
    private static long contentLength(String media, String method) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(media).openConnection();
        try {
            c.setRequestMethod(method);
            c.setConnectTimeout(15000);
            c.setReadTimeout(15000);
            int code = c.getResponseCode();
            if (code == 405 || code == 501) {
                return -405;
            }
            if (code >= 400) {
                throw new FileNotFoundException(media + ": HTTP " + code);
            }
            String length = c.getHeaderField("Content-Length");
            return length == null ? -1 : Long.parseLong(length.trim());
        } finally {
            c.disconnect();
        }
    }

    private static String queryParameter(String media, String name) {
        int q = media.indexOf('?');
        if (q < 0) {
            return null;
        }
        for (String pair : media.substring(q + 1).split("&")) {
            if (pair.startsWith(name + "=")) {
                return pair.substring(name.length() + 1);
            }
        }
        return null;
    }

    /** Native code calls MediaPlayer's private static postEventFromNative; so does this. */
    private void post(int what, int arg1, int arg2) {
        if (debug) {
            Log.d(TAG, "event " + what + " " + arg1 + " " + arg2);
        }
        try {
            Method m = MediaPlayer.class.getDeclaredMethod("postEventFromNative",
                    Object.class, int.class, int.class, int.class);
            m.setAccessible(true);
            m.invoke(null, player, what, arg1, arg2);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}

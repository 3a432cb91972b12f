package com.DorlaLin.desandro;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Decodes thumbnails from the assets off the main thread and caches them, one loader per app
 */
public final class ThumbnailLoader {

    private static ThumbnailLoader instance;

    private final Context context;

    /**
     * Decoded thumbnails by asset path, read and written on the main thread only
     */
    private final Map<String, BitmapDrawable> cache = new HashMap<>();

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ThumbnailLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ThumbnailLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ThumbnailLoader(context);
        }
        return instance;
    }

    /**
     * @param path
     *            Asset path of the image
     * @param callback
     *            Receives the drawable on the main thread once it is decoded
     * @return The cached drawable, or null while it is being decoded
     */
    public BitmapDrawable loadThumbnail(final String path, final ImageLoadCallback callback) {
        final BitmapDrawable cached = cache.get(path);
        if (cached != null) {
            return cached;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = context.getAssets().open(path)) {
                    final BitmapDrawable drawable = new BitmapDrawable(context.getResources(), BitmapFactory.decodeStream(in));
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            cache.put(path, drawable);
                            callback.onImageLoaded(drawable);
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        return null;
    }
}

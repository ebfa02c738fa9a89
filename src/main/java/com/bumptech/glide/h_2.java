/*
 * Builds a Glide instance, creating a default for each of the two executors, bitmap pool, memory
 * cache, disk cache factory, engine and decode format that is still null when a() runs. One
 * MemorySizeCalculator built from the application context sizes both the bitmap pool and the
 * memory cache. The engine is created last among the loading parts because it takes the memory
 * cache, disk cache factory and both executors.
 */
package com.bumptech.glide;

import android.content.Context;
import android.os.Build;

import com.bumptech.glide.load.*;
import com.bumptech.glide.load.engine.*;
import com.bumptech.glide.load.engine.bitmap_recycle.*;
import com.bumptech.glide.load.engine.cache.*;
import com.bumptech.glide.load.engine.executor.*;

import java.util.concurrent.ExecutorService;

public class h_2 {
    private final Context a;
    private ExecutorService e;
    private ExecutorService f;
    private BitmapPool c;
    private Engine b;
    private MemoryCache d;
    private DiskCache.Factory h;
    private DecodeFormat g;

    public h_2(Context context) {
        // The application context is kept rather than the caller's context, so the builder and the
        // Glide it builds do not hold on to a shorter-lived component.
        this.a = context.getApplicationContext();
    }

    Glide a() {
        if (e == null) {
            final int cores = Math.max(1, Runtime.getRuntime().availableProcessors());//可用处理器核数或者1
            e = new FifoPriorityThreadPoolExecutor(cores);
        }
        if (f == null) {
            // The single-thread pool goes to Engine ahead of the per-core pool, so the two are not
            // interchangeable.
            f = new FifoPriorityThreadPoolExecutor(1);
        }

        MemorySizeCalculator sizeCalculator = new MemorySizeCalculator(a);

        if (c == null) {
            // On API levels below Honeycomb no sized LRU pool is built and a BitmapPoolAdapter is
            // used instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                int size = sizeCalculator.getBitmapPoolSize();
                c = new LruBitmapPool(size);
            } else {
                c = new BitmapPoolAdapter();
            }
        }

        if (d == null) {
            d = new LruResourceCache(sizeCalculator.getMemoryCacheSize());
        }

        if (h == null) {
            h = new InternalCacheDiskCacheFactory(a);
        }

        if (b == null) {
            b = new Engine(d, h, f, e);
        }

        if (g == null) {
            g = DecodeFormat.DEFAULT;
        }

        return new Glide(b, d, c, a, g);
    }

    /**
     * Returns this so calls can be chained; passing null leaves g null, and a() then falls back to
     * DecodeFormat.DEFAULT.
     */
    public h_2 a(DecodeFormat decodeFormat) {
        this.g = decodeFormat;
        return this;
    }
}

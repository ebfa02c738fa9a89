package com.b.a;

import android.content.Context;
import android.os.Build;

import com.b.a.d.b.a.c;
import com.b.a.d.b.a.d;
import com.b.a.d.b.a.f;
import com.b.a.d.b.b.a;
import com.b.a.d.b.b.g;
import com.b.a.d.b.b.h;
import com.b.a.d.b.b.i;

import java.util.concurrent.ExecutorService;

/**
 * Builder that fills in any component still null when a() runs. Fields set before that call are
 * kept as they are.
 */
public class h_2 {
    private final Context a;
    private ExecutorService e;
    private ExecutorService f;
    private c c;
    private com.b.a.d.b.c_2 b;
    private h d;
    private a.a_2 h;
    private com.b.a.d.a_2 g;

    public h_2(Context context) {
        this.a = context.getApplicationContext();
    }

    g_2 a() {
        if (e == null) {
            final int cores = Math.max(1, Runtime.getRuntime().availableProcessors());//可用处理器核数或者1
            e = new com.b.a.d.b.c.a(cores);
        }
        if (f == null) {
            // Executor f gets exactly one thread, while e gets one per core.
            f = new com.b.a.d.b.c.a(1);
        }

        i sizeCalculator = new i(a);

        if (c == null) {
            // From HONEYCOMB on, c is given the size from sizeCalculator.b(). Older versions get
            // d, which takes no size.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                int size = sizeCalculator.b();
                c = new f(size);
            } else {
                c = new d();
            }
        }

        if (d == null) {
            d = new g(sizeCalculator.a());
        }

        if (h == null) {
            h = new com.b.a.d.b.b.f(a);
        }

        if (b == null) {
            b = new com.b.a.d.b.c_2(d, h, f, e);
        }

        if (g == null) {
            // This default applies only when a(decodeFormat) was not called, or was called with
            // null.
            g = com.b.a.d.a_2.d;
        }

        return new g_2(b, d, c, a, g);
    }

    /**
     * Returns this so calls can be chained. It must be called before a() to take effect.
     */
    public h_2 a(com.b.a.d.a_2 decodeFormat) {
        this.g = decodeFormat;
        return this;
    }
}

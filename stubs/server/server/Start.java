/*
 * The start: runs the app under Robolectric, its host here, against StubServer. SplashActivity is
 * launched as the launcher would, the activities it opens are followed, and what each screen shows
 * is printed. Run it with the README's start command; the tests drive the app through the same
 * helpers.
 */
package server;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.fenviren.vestigedemo.R;
import com.fenviren.vestigedemo.activity.HomeActivity;
import com.fenviren.vestigedemo.activity.SplashActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class Start {

    /**
     * Runs the main looper while the app's network and image threads work, until done() holds.
     * Main-looper time moves on by a millisecond a turn, so that frames, and the work that waits
     * on them, come.
     */
    public static void until(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            pass(Duration.ofMillis(1));
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting on the app");
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Lets main-looper time pass, running what falls due, as timers and delayed posts need. Time
     * moves a frame at a time, so that work held for the next frame runs within it.
     */
    public static void pass(Duration time) {
        Duration frame = ShadowChoreographer.getFrameDelay();
        for (Duration left = time; !left.isNegative() && !left.isZero(); left = left.minus(frame)) {
            shadowOf(Looper.getMainLooper()).idleFor(left.compareTo(frame) < 0 ? left : frame);
        }
    }

    /**
     * Launches SplashActivity and lets its 2 s delay pass, which sends the first request. Frames
     * are drawn only as time passes, so that endless loading animations keep main-looper time
     * exact.
     */
    public static ActivityController<SplashActivity> launch() {
        // On a device frames come on their own; here they come only as pass moves main-looper
        // time.
        ShadowChoreographer.setPaused(true);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        pass(Duration.ofSeconds(2));
        return splash;
    }

    /** Waits until the activity starts another one, then starts that one as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> to) {
        until(() -> {
            Intent next = shadowOf(from).peekNextStartedActivity();
            return next != null && next.getComponent() != null && next.getComponent().getClassName().equals(to.getName());
        });
        Intent intent = shadowOf(from).getNextStartedActivity();
        shadowOf(from).getNextStartedActivityForResult();
        // Robolectric only records the intent given to startActivity, so nothing runs until it is
        // built and set up here.
        return Robolectric.buildActivity(to, intent).setup();
    }

    @Test
    public void run() throws Exception {
        StubServer server = StubServer.start();
        System.out.println("stand-in server at " + server.base());
        SplashActivity splash = launch().get();
        System.out.println("SplashActivity: loading the catalogue");
        HomeActivity home = follow(splash, HomeActivity.class).get();
        System.out.println("HomeActivity");
        TabLayout tabs = home.findViewById(R.id.home_tab);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            tabs.getTabAt(i).select();
            pass(Duration.ofMillis(100));
            System.out.println("  tab [" + tabs.getTabAt(i).getText().toString().trim() + "]");
            print(home.findViewById(R.id.frag_container), "    ");
        }
        System.out.println("requests answered by the stand-in server: " + server.requests().size());
    }

    /** Prints the first rows of each list below view, and a web view's content. */
    static void print(View view, String indent) {
        if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            list.measure(0, 0);
            list.layout(0, 0, 1080, 1920);
            int count = list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
            StringBuilder rows = new StringBuilder();
            for (int i = 0; i < list.getChildCount() && i < 3; i++) {
                rows.append(i == 0 ? "" : " | ").append(text(list.getChildAt(i)));
            }
            System.out.println(indent + view.getResources().getResourceEntryName(view.getId()) + " (" + count + " rows): " + rows);
        } else if (view instanceof WebView) {
            System.out.println(indent + "web view: " + shadowOf((WebView) view).getLastLoadData().data);
        } else if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }

    static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                String inner = text(group.getChildAt(i));
                if (!inner.isEmpty() && !(group.getChildAt(i) instanceof Button)) {
                    text.append(text.length() == 0 ? "" : " ").append(inner);
                }
            }
        }
        return text.toString();
    }
}

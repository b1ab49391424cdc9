package com.jalrefen.napuledeliveryitalia;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jalrefen.napuledeliveryitalia.activity.ActHome;
import com.jalrefen.napuledeliveryitalia.activity.ActSplash;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared set-up for the app's tests: the stub server, a clean state, and waiting for replies. */
@RunWith(AppTestBase.Runner.class)
public abstract class AppTestBase {

    /**
     * Loads the stub server (and Gson, its state's types) outside Robolectric's sandboxes, so that the one server
     * of this JVM serves the tests of every graphics mode, each of which runs in a sandbox of its own.
     */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .doNotAcquirePackage("stubserver").doNotAcquirePackage("com.google.gson").build();
        }
    }

    @Before
    public void startServer() {
        StubServer.start();
        StubServer.reset();
    }

    /** Lets every snackbar time out: material's SnackbarManager is static and would hold a stale one for the next test. */
    @After
    public void letSnackbarsTimeOut() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    }

    /** Idles the main looper until the condition holds (server replies arrive on it), at most 20 s (a loaded 2-core machine is slow). */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("condition not met in time", System.currentTimeMillis() < end);
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /** Idles the main looper for a second of real time, so that a reply the test can't see, or a failure, is handled. */
    public static void waitAWhile() {
        long end = System.currentTimeMillis() + 1000;
        waitUntil(() -> System.currentTimeMillis() > end);
    }

    /** Opens the screen and goes back at once, before the reply to its request is handled. */
    public static void openAndLeave(ActHome home, Fragment screen) {
        home.switchContent(screen, screen.getClass().getSimpleName(), true);
        home.getSupportFragmentManager().executePendingTransactions();
        home.getSupportFragmentManager().popBackStackImmediate();
    }

    /** What a pull does: the spinner shows and the layout's listener runs (Robolectric can't drag it). */
    public static void pullToRefresh(SwipeRefreshLayout layout) throws ReflectiveOperationException {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /**
     * Waits for a message (a snackbar) on the fake clock, so that one replacing a shown snackbar can animate in, then
     * lets it time out so that the next one shows at once.
     */
    public static void waitForText(Activity activity, String text) {
        try {
            waitUntil(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                return screenText(activity).contains(text);
            });
        } catch (AssertionError e) {
            throw new AssertionError("no \"" + text + "\" in:\n" + screenText(activity));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    }

    /** Starts ActSplash, follows it to ActHome and returns ActHome once its first screen shows. */
    public static ActHome launchHome(Intent splashIntent) {
        ActivityController<ActSplash> splash = Robolectric.buildActivity(ActSplash.class, splashIntent).setup();
        final Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && next[0].getComponent().getClassName().equals(ActHome.class.getName()));
        ActHome home = Robolectric.buildActivity(ActHome.class, next[0]).setup().get();
        waitUntil(() -> visibleFragment(home) != null);
        return home;
    }

    public static ActHome launchHome() {
        return launchHome(new Intent(RuntimeEnvironment.getApplication(), ActSplash.class));
    }

    public static Fragment visibleFragment(FragmentActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f != null && f.isVisible()) return f;
        }
        return null;
    }

    /** Waits until the visible fragment is of the given class. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T waitForFragment(FragmentActivity activity, Class<T> type) {
        waitUntil(() -> type.isInstance(visibleFragment(activity)));
        return (T) visibleFragment(activity);
    }

    /** All the texts shown below a view, one a line, for assertions on what the screen shows. */
    public static String screenText(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), sb);
        }
    }

    public static String screenText(Activity activity) {
        return screenText(activity.getWindow().getDecorView());
    }
}

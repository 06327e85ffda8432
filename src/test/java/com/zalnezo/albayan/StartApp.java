/*
 * Runs the app from SplashActivity against a fresh BackendServer on a free port and follows at
 * most five screens. For each screen, settle advances the looper and draws frames until the screen
 * starts another activity or five seconds pass. show then prints the visible texts and saves a
 * PNG, and the next screen is built from the intent the app started. The base-URL property is set
 * before the first activity is built, and the server is stopped in finally even when a screen
 * throws.
 */
package com.zalnezo.albayan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalnezo.albayan.backend.BackendServer;
import com.zalnezo.albayan.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;

/**
 * Starts the app here: the stand-in backend on loopback, then the launcher activity under
 * Robolectric, following each screen the app opens. For every screen it prints the texts shown
 * and writes a PNG to target/start/ (or the directory in -Dalbayan.screens).
 * Run: {@code mvn -q -Dtest=StartApp test}
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    /** How long a screen may take to open the next one. */
    private static final long SETTLE_MS = 5000;

    @Test
    public void start() throws Exception {
        // Port 0 takes any free port. The property points the app's requests at this server.
        BackendServer backend = BackendServer.start(0);
        System.setProperty("albayan.baseUrl", backend.getBaseUrl());
        // A relative default resolves against the working directory. mkdirs returns false when the
        // directory already exists, and that case is fine here.
        File dir = new File(System.getProperty("albayan.screens", "target/start"));
        dir.mkdirs();
        try {
            Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // n numbers the PNG files from 1 to 5. The loop also ends as soon as a screen opens
            // nothing within SETTLE_MS.
            for (int n = 1; screen != null && n <= 5; n++) {
                Intent next = settle(screen);
                show(screen, new File(dir, n + "-" + screen.getClass().getSimpleName() + ".png"));
                // The intent's component names the class to open. Building the activity with that
                // intent passes along any extras the previous screen set.
                screen = next == null ? null
                        : (Activity) Robolectric.buildActivity(
                                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                        .setup().get();
            }
        } finally {
            backend.stop();
        }
    }

    /**
     * Runs the main looper and its clock, drawing frames as a display would so that animations
     * run, until the screen starts another one or SETTLE_MS pass.
     */
    private static Intent settle(Activity screen) throws InterruptedException {
        // The deadline is wall-clock time. Each round advances the looper clock by 50 ms and then
        // sleeps 50 ms, so the looper clock moves on by at most about 5 seconds per screen.
        long end = System.currentTimeMillis() + SETTLE_MS;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            draw(screen.getWindow().getDecorView());
            finishEndedAnimations(screen.getWindow().getDecorView());
            // getNextStartedActivity removes the intent it returns. An intent with no component is
            // therefore dropped, and the wait continues.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                return next;
            }
            // The sleep gives background threads, such as network replies, time to post their
            // results to the main looper before the next round.
            Thread.sleep(50);
        }
        return null;
    }

    /** Takes off the animations that have run their course, as the display's next frame does. */
    private static void finishEndedAnimations(View view) {
        // An animation that has ended but is still attached can keep the view in its final
        // animated state. Clearing it lets the next draw show the view as laid out.
        if (view.getAnimation() != null && view.getAnimation().hasEnded()) {
            view.clearAnimation();
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                finishEndedAnimations(group.getChildAt(i));
            }
        }
    }

    private static Bitmap draw(View root) {
        // The qualifiers give a 360x640 dp screen at xhdpi, which is 720x1280 px. A zero width or
        // height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static void show(Activity screen, File png) throws IOException {
        View root = screen.getWindow().getDecorView();
        System.out.println("== " + screen.getClass().getSimpleName() + " ==");
        printTexts(root);
        Bitmap bitmap = draw(root);
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   picture: " + png.getPath());
    }

    private static void printTexts(View view) {
        // isShown is false when the view or any ancestor is not visible, so a hidden subtree is
        // skipped as a whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}

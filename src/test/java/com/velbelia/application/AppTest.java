/*
 * Checks the application's own jobs under Robolectric, on the activity Host launches before each
 * test: start-up values, the renderer's sizes and frames, touch routing, the back key and activity
 * results, URLs and UIRunnable. Calls made through Native, and touches, reach the engine only when
 * a frame is drawn, so most checks read frame(). The activity's own pause and resume are logged at
 * once and read through engine(). The two static helpers build a two-pointer touch and idle the
 * main looper for a test that waits on another thread.
 */
package com.velbelia.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.eightfloor.piratesolitaire3.paymium.mob.R;
import com.velbelia.modules.Module;
import com.velbelia.modules.ModuleManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

/** The application's own jobs: start, game loop, touch, back key and results, URLs, UI runs. */
public class AppTest extends Host {

    /**
     * Checks what start-up leaves behind: the activity published in ActivityMain.mActivity, the GL
     * view as the game frame's first child, and the language and data paths that Java reports.
     */
    @Test
    public void startLoadsEngineAndReportsWhatTheApplicationFound() throws Exception {
        android.app.Application application = RuntimeEnvironment.getApplication();
        assertTrue(application instanceof Application);
        assertSame(activity, ActivityMain.mActivity);
        assertSame(glView(), ((FrameLayout) activity.findViewById(R.id.mainGame)).getChildAt(0));
        assertEquals("en", Java.getLanguage());
        assertEquals(application.getFilesDir().getAbsolutePath(), Java.getInternalDataPath());
        assertSame(application.getAssets(), Java.getAssetManager());
        // Robolectric's external storage starts unmounted; the path is filled once it is mounted.
        assertEquals("", Java.getExternalDataPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Running onCreate again makes the application read the storage state once more, now that
        // it counts as mounted.
        application.onCreate();
        assertEquals(application.getExternalFilesDir(null).getAbsolutePath(), Java.getExternalDataPath());

        // The activity's pause and resume reach the engine at once, without waiting for a frame.
        controller.pause();
        assertEquals(Collections.singletonList("OnPause"), engine());
        controller.resume();
        assertEquals(Collections.singletonList("OnResume"), engine());
    }

    @Test
    public void gameLoopReportsLargerSideFirstAndRunsQueuedCallbacksBeforeTheFrame() throws Exception {
        android.opengl.GLSurfaceView.Renderer renderer = renderer();
        renderer.onSurfaceCreated(null, null);
        // Both orientations report 1280 720 because the larger side comes first, so a portrait and
        // a landscape surface of one size look alike to the engine.
        renderer.onSurfaceChanged(null, 720, 1280);
        renderer.onSurfaceChanged(null, 1280, 720);
        assertEquals(Arrays.asList("OnSurfaceCreated", "OnSurfaceChanged 1280 720", "OnSurfaceChanged 1280 720"), engine());

        // These calls are queued rather than logged: nothing reaches the engine until the next
        // frame, which runs them in call order before OnDrawFrame.
        Native.onAdWillOpen("AdMob");
        Native.onResume();
        assertEquals(Collections.emptyList(), engine());
        assertEquals(Arrays.asList("OnAdWillOpen AdMob", "OnResume", "OnDrawFrame"), frame());

        // While the view counts as paused, a frame still draws but holds the queued OnPause back,
        // and OnPause arrives with the first frame after the flag is cleared. The flag is static,
        // so the finally resets it for later tests.
        GLSurfaceView.mIsPaused = true;
        try {
            Native.onPause();
            assertEquals(Collections.singletonList("OnDrawFrame"), frame());
        } finally {
            GLSurfaceView.mIsPaused = false;
        }
        assertEquals(Arrays.asList("OnPause", "OnDrawFrame"), frame());
    }

    @Test
    public void touchesReachTheEngineWithIndexIdAndPosition() throws Exception {
        GLSurfaceView view = glView();
        assertTrue(view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0)));
        assertTrue(view.onTouchEvent(twoPointers(MotionEvent.ACTION_MOVE)));
        // The pointer index 1 is packed above ACTION_POINTER_INDEX_SHIFT, so only the second
        // pointer, id 7, is reported as lifted.
        assertTrue(view.onTouchEvent(twoPointers(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT))));
        assertTrue(view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 12, 24, 0)));

        // Each touch line reads pointer index, pointer id, x and y. The move reports both pointers
        // of its event.
        assertEquals(Arrays.asList(
                "OnTouchDown 0 0 10 20",
                "OnTouchMove 0 0 11 21", "OnTouchMove 1 7 30 40",
                "OnTouchUp 1 7 30 40",
                "OnTouchUp 0 0 12 24",
                "OnDrawFrame"), frame());
    }

    /** Pointer 0 (id 0) at 11,21 and pointer 1 (id 7) at 30,40. */
    static MotionEvent twoPointers(int action) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        float[][] positions = { { 11, 21 }, { 30, 40 } };
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i == 0 ? 0 : 7;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = positions[i][0];
            coords[i].y = positions[i][1];
        }
        // After the coordinates come meta state, button state, x and y precision, device, edge
        // flags, source and flags.
        return MotionEvent.obtain(0, 0, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * A registered module is offered the back key and activity results before the activity. While
     * it consumes them, the back key leaves the activity open.
     */
    @Test
    public void backKeyAndActivityResultsGoToTheModulesFirst() {
        final boolean[] consume = { true };
        final int[] results = { 0 };
        Module module = new Module() {
            @Override
            public boolean onBackPressed() {
                return consume[0];
            }

            @Override
            public boolean onActivityResult(int aRequestCode, int aResultCode, Intent aIntent) {
                results[0]++;
                return consume[0];
            }
        };
        // The name begins with '!', which sorts before '#' and letters, so in ModuleManager's name
        // order this module is asked before the other modules registered in the JVM.
        ModuleManager.instance().Add("!consumer", module);
        try {
            activity.onBackPressed();
            assertFalse(activity.isFinishing());
            Intent pick = new Intent(Intent.ACTION_PICK);
            activity.startActivityForResult(pick, 5);
            shadowOf(activity).receiveResult(pick, android.app.Activity.RESULT_OK, null);
            assertEquals(1, results[0]);

            // Once the module declines, the back key falls through to the activity and finishes
            // it.
            consume[0] = false;
            activity.onBackPressed();
            assertTrue(activity.isFinishing());
        } finally {
            // Registration outlives the test, so the module is removed even when an assertion
            // fails.
            ModuleManager.instance().remove("!consumer");
        }
    }

    @Test
    public void openURLStartsAViewIntent() {
        Java.openURL("https://example.com/news");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://example.com/news"), intent.getData());
    }

    @Test
    public void uiRunnableRunsNowWaitsAndDelays() throws Exception {
        final AtomicBoolean ran = new AtomicBoolean();
        assertTrue(new UIRunnable(activity, new Runnable() {
            public void run() {
                ran.set(true);
            }
        }).run());
        assertTrue(ran.get());
        assertFalse(new UIRunnable(null, new Runnable() {
            public void run() {
            }
        }).run());

        // The task notifies on its own monitor when it runs, and runAndWait is called from a
        // second thread whose result is read only after that thread ends.
        final Runnable notifying = new Runnable() {
            public void run() {
                synchronized (this) {
                    notify();
                }
            }
        };
        final AtomicBoolean waited = new AtomicBoolean();
        Thread caller = new Thread() {
            public void run() {
                waited.set(new UIRunnable(activity, notifying).runAndWait());
            }
        };
        caller.start();
        // Posted work runs only when the main looper is idled, so this thread keeps idling it
        // until the caller has returned.
        idleUntil(() -> !caller.isAlive());
        assertTrue(waited.get());

        final AtomicBoolean delayed = new AtomicBoolean();
        long start = System.nanoTime();
        assertTrue(new UIRunnable(activity, new Runnable() {
            public void run() {
                delayed.set(true);
            }
        }).runWithDelay(100));
        idleUntil(delayed::get);
        // A delay of 100 ms is 100,000,000 ns, the least time that must pass before the task has
        // run.
        assertTrue(System.nanoTime() - start >= 100_000_000L);
    }

    /** Runs the main looper, as Android's UI thread would, until the flag is up. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        // Stops after ten seconds of wall time at most, and the final assertion then fails the
        // test if the flag is still down.
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue(done.getAsBoolean());
    }
}

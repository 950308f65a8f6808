/*
 * Exercises the rules the jobs rest on and their error paths: module order and duplicate names,
 * the GL view's 5-6-5 config choice, unconsumed touches, ignored ad types and providers, single
 * registration, failing store checks, mismatched product arrays, and runAndWait from the UI
 * thread. Configs is a small EGL10 that serves given configs and sizes to the chooser, which is
 * read from the view by reflection. Where nothing should reach the engine, a test compares a
 * frame's lines with lines(), which holds only OnDrawFrame.
 */
package com.velbelia.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.MotionEvent;

import com.velbelia.modules.AmazonAppstoreWrapper;
import com.velbelia.modules.GooglePlayWrapper;
import com.velbelia.modules.MillennialMediaWrapper;
import com.velbelia.modules.Module;
import com.velbelia.modules.ModuleManager;
import com.velbelia.modules.UnityAdsWrapper;

import junit.framework.AssertionFailedError;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/** The rules and error paths that the jobs rest on. */
public class RulesTest extends Host {

    /**
     * Add accepts a new name and refuses a taken one, keeping the first module, while
     * onBackPressed asks the modules in name order and stops at the first that consumes.
     */
    @Test
    public void moduleManagerOffersInNameOrderAndKeepsTheFirstOfAName() {
        final List<String> asked = new ArrayList<String>();
        Module second = consumer("#b", asked);
        Module first = consumer("#a", asked);
        ModuleManager manager = ModuleManager.instance();
        assertTrue(manager.Add("#b", second));
        assertTrue(manager.Add("#a", first));
        try {
            // The duplicate is refused, so find still returns the module first added under "#a".
            assertFalse(manager.Add("#a", consumer("#a again", asked)));
            assertSame(first, manager.find("#a"));
            // "#a" sorts before "#b" and consumes, so "#b" is never asked, although it was added
            // first.
            assertTrue(manager.onBackPressed());
            assertEquals(List.of("#a"), asked);
        } finally {
            manager.remove("#a");
            manager.remove("#b");
        }
        // Once removed, the name is unknown, so a second remove reports false.
        assertFalse(manager.remove("#a"));
    }

    private static Module consumer(final String name, final List<String> asked) {
        return new Module() {
            @Override
            public boolean onBackPressed() {
                asked.add(name);
                // Consuming every back key makes the first module asked the last one asked.
                return true;
            }
        };
    }

    /**
     * The chooser accepts only a config with red 5, green 6, blue 5 and alpha 0, and it fails with
     * a distinct message when there is no match and when there are no configs at all.
     */
    @Test
    public void configChooserTakesOnlyAnExact565Config() throws Exception {
        android.opengl.GLSurfaceView.EGLConfigChooser chooser = configChooser();
        EGLConfig wide = new EGLConfig() {};
        EGLConfig exact = new EGLConfig() {};
        int[] wideSizes = { 8, 8, 8, 8 };
        int[] exactSizes = { 5, 6, 5, 0 };

        // The 8-8-8-8 config is listed first, yet the exact one is returned, so the chooser does
        // not just take the first config.
        assertSame(exact, chooser.chooseConfig(egl(new EGLConfig[] { wide, exact }, wideSizes, exactSizes), null));
        try {
            chooser.chooseConfig(egl(new EGLConfig[] { wide }, wideSizes), null);
            fail("a config without 5-6-5 was chosen");
        } catch (IllegalArgumentException expected) {
            assertEquals("Suitable config can not be found.", expected.getMessage());
        }
        try {
            chooser.chooseConfig(egl(new EGLConfig[0]), null);
            fail("a config was chosen among none");
        } catch (IllegalArgumentException expected) {
            assertEquals("No suitable configs.", expected.getMessage());
        }
    }

    private android.opengl.GLSurfaceView.EGLConfigChooser configChooser() throws Exception {
        // The platform view keeps its chooser in a private field with no getter, so the test reads
        // it by reflection.
        Field field = android.opengl.GLSurfaceView.class.getDeclaredField("mEGLConfigChooser");
        field.setAccessible(true);
        return (android.opengl.GLSurfaceView.EGLConfigChooser) field.get(glView());
    }

    /**
     * Each sizes row belongs to the config at the same position.
     */
    private static EGL10 egl(EGLConfig[] configs, int[]... sizes) {
        return new Configs(configs, sizes);
    }

    /**
     * An EGL that has the given configs, with the given red, green, blue and alpha sizes in that
     * order. A plain class, as Robolectric can't initialize EGL10 itself (a proxy would).
     */
    private static final class Configs implements EGL10 {
        private final List<EGLConfig> mConfigs;
        private final int[][] mSizes;

        Configs(EGLConfig[] configs, int[][] sizes) {
            mConfigs = List.of(configs);
            mSizes = sizes;
        }

        /**
         * Serves a call that only counts (a null array) as well as a call that fills the array,
         * and ignores the attributes and the requested size.
         */
        public boolean eglChooseConfig(EGLDisplay display, int[] attributes, EGLConfig[] configs, int size, int[] count) {
            if (configs != null) {
                mConfigs.toArray(configs);
            }
            count[0] = mConfigs.size();
            return true;
        }

        public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
            // Looks up the row by the config's position and the column by the attribute. For the
            // exact config, at index 1, EGL_GREEN_SIZE gives mSizes[1][1], which is 6.
            int[] keys = { EGL_RED_SIZE, EGL_GREEN_SIZE, EGL_BLUE_SIZE, EGL_ALPHA_SIZE };
            for (int i = 0; i < keys.length; i++) {
                if (keys[i] == attribute) {
                    value[0] = mSizes[mConfigs.indexOf(config)][i];
                    return true;
                }
            }
            // Any other attribute is reported as not found.
            return false;
        }

        /**
         * Every other EGL call is inert: booleans return false, objects null, and eglGetError
         * reports EGL_SUCCESS.
         */
        public boolean eglCopyBuffers(EGLDisplay d, EGLSurface s, Object p) { return false; }
        public EGLContext eglCreateContext(EGLDisplay d, EGLConfig c, EGLContext s, int[] a) { return null; }
        public EGLSurface eglCreatePbufferSurface(EGLDisplay d, EGLConfig c, int[] a) { return null; }
        public EGLSurface eglCreatePixmapSurface(EGLDisplay d, EGLConfig c, Object p, int[] a) { return null; }
        public EGLSurface eglCreateWindowSurface(EGLDisplay d, EGLConfig c, Object w, int[] a) { return null; }
        public boolean eglDestroyContext(EGLDisplay d, EGLContext c) { return false; }
        public boolean eglDestroySurface(EGLDisplay d, EGLSurface s) { return false; }
        public boolean eglGetConfigs(EGLDisplay d, EGLConfig[] c, int n, int[] a) { return false; }
        public EGLContext eglGetCurrentContext() { return null; }
        public EGLDisplay eglGetCurrentDisplay() { return null; }
        public EGLSurface eglGetCurrentSurface(int r) { return null; }
        public EGLDisplay eglGetDisplay(Object d) { return null; }
        public int eglGetError() { return EGL_SUCCESS; }
        public boolean eglInitialize(EGLDisplay d, int[] v) { return false; }
        public boolean eglMakeCurrent(EGLDisplay d, EGLSurface w, EGLSurface r, EGLContext c) { return false; }
        public boolean eglQueryContext(EGLDisplay d, EGLContext c, int a, int[] v) { return false; }
        public String eglQueryString(EGLDisplay d, int n) { return null; }
        public boolean eglQuerySurface(EGLDisplay d, EGLSurface s, int a, int[] v) { return false; }
        public boolean eglReleaseThread() { return false; }
        public boolean eglSwapBuffers(EGLDisplay d, EGLSurface s) { return false; }
        public boolean eglTerminate(EGLDisplay d) { return false; }
        public boolean eglWaitGL() { return false; }
        public boolean eglWaitNative(int e, Object b) { return false; }
    }

    /**
     * A touch is not consumed when the event is null or its action names a pointer the event
     * lacks, and such a touch queues nothing for the engine.
     */
    @Test
    public void touchWithoutItsPointerIsNotConsumed() throws Exception {
        GLSurfaceView view = glView();
        assertFalse(view.onTouchEvent(null));
        // A single-pointer event whose action names pointer index 1, one past its end.
        MotionEvent pastTheEnd = MotionEvent.obtain(0, 0,
                MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 5, 5, 0);
        assertFalse(view.onTouchEvent(pastTheEnd));
        assertEquals(lines(), frame());
    }

    /**
     * Ad calls with an ad type outside the 0 to 2 used elsewhere, or naming a provider that was
     * never registered, queue nothing for the engine.
     */
    @Test
    public void unknownAdTypeOrProviderDoesNothing() throws Exception {
        Java.adInitializeMillennialMedia("apid");
        // Drains whatever the initialization queued, so the final check sees only the calls below.
        frame();
        Java.adLoadAd(MillennialMediaWrapper.TAG, 3, "");
        Java.adShowAd(MillennialMediaWrapper.TAG, -1, "");
        Java.adLoadAd("NoSuchNetwork", 2, "");
        Java.adShowVideoAd("NoSuchNetwork", "");
        assertEquals(lines(), frame());
    }

    /**
     * A second initialization with another game ID does not register a second module, and the
     * shared wrapper keeps its first configuration.
     */
    @Test
    public void aModuleIsRegisteredOnce() throws Exception {
        Java.adInitializeUnityAds("firstGame");
        Java.adInitializeUnityAds("secondGame");
        UnityAdsWrapper wrapper = UnityAdsWrapper.getInstance();
        assertSame(wrapper, ModuleManager.instance().find(UnityAdsWrapper.TAG));
        Bundle info = new Bundle();
        info.putString("GameID", "thirdGame");
        // Already initialized by the first call, so initialize returns false without reading the
        // new GameID.
        assertFalse(wrapper.initialize(activity, info));
    }

    /**
     * Each store wrapper refuses to initialize when its check fails, and neither failure queues an
     * engine callback.
     */
    @Test
    public void storeChecksFailTheirInit() throws Exception {
        // No Amazon Appstore on this device.
        assertFalse(AmazonAppstoreWrapper.getInstance().initialize(activity));
        // Google Play is there, but billing is not granted.
        install("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions("com.android.vending.BILLING");
        // With the package present and BILLING denied, initialize reports false.
        assertFalse(GooglePlayWrapper.getInstance().initialize(activity, "publicKey"));
        assertEquals(lines(), frame());
    }

    /**
     * Two product IDs meet one consumable flag; since flag i belongs to ID i, the mismatch must
     * stop the call with a junit.framework assertion.
     */
    @Test(expected = AssertionFailedError.class)
    public void productsWithoutAFlagEachAreRefused() {
        GooglePlayWrapper.getInstance().loadProducts(new String[] { "gems", "noads" }, new boolean[] { true });
    }

    @Test(timeout = 10000)
    public void runAndWaitOnTheUiThreadRunsTheTaskAndReturns() {
        final List<String> ran = new ArrayList<String>();
        Runnable task = new Runnable() {
            @Override
            public synchronized void run() {
                ran.add("ran");
                // notify needs the monitor, which the synchronized run holds.
                notify();
            }
        };
        // The test thread is Robolectric's main thread, so this call comes from the UI thread
        // itself.
        long start = System.currentTimeMillis();
        assertTrue(new UIRunnable(activity, task).runAndWait());
        // The task must have run, and the call must return well within five seconds rather than
        // after the 10-second test timeout interrupts it.
        assertTrue("waited until the timeout's interrupt", System.currentTimeMillis() - start < 5000);
        assertEquals(List.of("ran"), ran);
    }
}

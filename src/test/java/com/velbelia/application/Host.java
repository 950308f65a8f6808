package com.velbelia.application;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.widget.FrameLayout;

import com.eightfloor.piratesolitaire3.paymium.mob.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Does the host's part for the tests, as Start does for a run: grants the manifest's permissions,
 * launches ActivityMain and drives the GL view's renderer. Modules, wrappers and stand-ins stay
 * alive for the whole test JVM, so each test asks only for what its own calls bring.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Host {

    protected ActivityController<ActivityMain> controller;
    protected ActivityMain activity;
    private int mSeen;

    @Before
    public void launch() throws Exception {
        Start.grantManifestPermissions();
        Native.mRunnableQueue.clear();
        controller = Robolectric.buildActivity(ActivityMain.class).setup();
        activity = controller.get();
        frame();
    }

    @After
    public void close() {
        if (!activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    protected GLSurfaceView glView() {
        return (GLSurfaceView) ((FrameLayout) activity.findViewById(R.id.mainGame)).getChildAt(0);
    }

    protected android.opengl.GLSurfaceView.Renderer renderer() throws Exception {
        return Start.renderer(glView());
    }

    /** The engine's lines logged since the last call. */
    protected List<String> engine() {
        List<String> lines = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PlayJinProject")) {
            lines.add(item.msg);
        }
        List<String> fresh = new ArrayList<String>(lines.subList(mSeen, lines.size()));
        mSeen = lines.size();
        return fresh;
    }

    /** Draws one frame, which runs the queued engine callbacks, and returns the engine's new lines. */
    protected List<String> frame() throws Exception {
        renderer().onDrawFrame(null);
        return engine();
    }

    /** The engine's lines for one frame: the given callbacks, then the frame itself. */
    protected static List<String> lines(String... callbacks) {
        List<String> lines = new ArrayList<String>(Arrays.asList(callbacks));
        lines.add("OnDrawFrame");
        return lines;
    }

    /** Installs a store app's package, as a device that has the store has it. */
    protected void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

}

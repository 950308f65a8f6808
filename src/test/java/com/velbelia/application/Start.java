package com.velbelia.application;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.FrameLayout;

import com.eightfloor.piratesolitaire3.paymium.mob.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;

/**
 * The start: does the host's part of a run on a device and prints what the engine stand-in logged.
 * Run it with {@code mvn -q test -Dtest=Start}.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        grantManifestPermissions();
        ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup();
        FrameLayout game = controller.get().findViewById(R.id.mainGame);
        android.opengl.GLSurfaceView.Renderer renderer = renderer((android.opengl.GLSurfaceView) game.getChildAt(0));

        // Robolectric has no surface: drive the renderer as the GL thread would.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 720, 1280);
        renderer.onDrawFrame(null);

        controller.pause().stop().destroy();

        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PlayJinProject")) {
            System.out.println(item.msg);
        }
    }

    /** Android grants the manifest's permissions at install; Robolectric grants none by itself. */
    static void grantManifestPermissions() throws Exception {
        android.app.Application application = RuntimeEnvironment.getApplication();
        PackageInfo info = application.getPackageManager()
                .getPackageInfo(application.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(application).grantPermissions(info.requestedPermissions);
    }

    /** The renderer that the GL view handed to android.opengl.GLSurfaceView.setRenderer. */
    static android.opengl.GLSurfaceView.Renderer renderer(android.opengl.GLSurfaceView view) throws Exception {
        Field field = android.opengl.GLSurfaceView.class.getDeclaredField("mRenderer");
        field.setAccessible(true);
        return (android.opengl.GLSurfaceView.Renderer) field.get(view);
    }

}

/*
 * Starts MainActivity under Robolectric the way a device would. It can grant the app's
 * permissions, gives the shadow camera view-angle and zoom parameters, and registers a
 * ForegroundService binder so that bindService succeeds. The activity goes through create, start,
 * postCreate and resume, the service is created and bound, and the view is made visible. The main
 * looper is then idled, so posted startup work has run when the controller is returned.
 */
package com.LannoRex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.hardware.Camera;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

/** Does the host's part that Robolectric leaves out: the user's permissions, the device's camera, the service binding. */
public final class Host {
    public static final String[] PERMISSIONS = {"android.permission.CAMERA", "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION", "android.permission.WRITE_EXTERNAL_STORAGE"};

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The device: a camera that reports its view angles and zoom, as a real one does. */
    public static void camera() {
        // The parameters are set as string pairs: view angles of 60 and 45, and one zoom ratio for
        // each zoom index from 0 to the max-zoom of 4.
        Camera camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        parameters.set("horizontal-view-angle", "60");
        parameters.set("vertical-view-angle", "45");
        parameters.set("zoom-supported", "true");
        parameters.set("max-zoom", "4");
        parameters.set("zoom-ratios", "100,150,200,300,400");
        parameters.set("zoom", "0");
        camera.setParameters(parameters);
    }

    /** Starts MainActivity as Android does, the user allowing (or not) what it asks. */
    public static ActivityController<MainActivity> start(boolean grant) {
        Application app = app();
        if (grant) {
            shadowOf(app).grantPermissions(PERMISSIONS);
        }
        camera();
        ServiceController<ForegroundService> service = Robolectric.buildService(ForegroundService.class);
        // The binder has to be registered before the launch, because the activity binds during
        // onStart.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ForegroundService.class),
                service.get().binder);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create().start().postCreate(null).resume();
        // bindService with BIND_AUTO_CREATE (onStart) creates the service, then binds it, once the launch has run.
        service.create().bind();
        controller.visible();
        ShadowLooper.idleMainLooper();
        return controller;
    }
}

/*
 * Shows the camera preview on its own surface and keeps the camera's zoom limits. The constructor
 * reads zoom support and maxZoom once and, on first use, fills the shared view angles from the
 * camera. The surface callbacks start and stop the preview as the surface comes and goes.
 * applyZoom() pushes the held zoom field to the camera, zoomRatio() sets a given step and reports
 * its magnification, and focusArea() turns a normalised tap into a camera focus rectangle.
 */
package app.settings;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.LannoRex.GlobalVariable;

/**
 * The camera preview under the overlay. It shows the camera once its surface exists, holds the
 * zoom step that MainActivity's pinch changes, and takes the tap-to-focus result.
 */
public final class DialogHost extends SurfaceView implements SurfaceHolder.Callback, Camera.AutoFocusCallback {
    public Camera camera;
    public SurfaceHolder holder;
    // zoom step of the camera, 0..maxZoom
    public int zoom = 0;
    public int maxZoom;
    public boolean zoomSupported;

    public DialogHost(Context context, Camera camera) {
        super(context);
        this.camera = camera;
        this.holder = getHolder();
        // Registers this view for surfaceCreated and surfaceDestroyed, which start and stop the
        // preview.
        this.holder.addCallback(this);
        Camera.Parameters parameters = camera.getParameters();
        // Zoom support and the highest step are read from the camera once, here.
        this.zoomSupported = parameters.isZoomSupported();
        this.maxZoom = parameters.getMaxZoom();
        // The application object must be a GlobalVariable, or this cast throws ClassCastException.
        GlobalVariable settings = (GlobalVariable) context.getApplicationContext();
        // With no visible angle stored (VisibleAngle_Horizontal 0), the camera's own angles are
        // taken, as loadSettings takes stored ones: unzoomed, the view angles are the full ones.
        if (settings.horizontalAngle == 0.0f) {
            settings.horizontalAngle = parameters.getHorizontalViewAngle();
            settings.verticalAngle = parameters.getVerticalViewAngle();
            settings.zoomedHorizontalAngle = settings.horizontalAngle;
            settings.zoomedVerticalAngle = settings.verticalAngle;
        }
    }

    /**
     * Maps a touch point given as 0..1 of the preview to the camera's -1000..1000 area
     * coordinates. The square is 200 units (a tenth of the width) times coefficient, centred on
     * the point and moved inside the edges. Example: (0.5, 0.5, 1.5) gives (-150, -150, 150, 150).
     */
    public static Rect focusArea(float x, float y, float coefficient) {
        int size = (int) (200.0f * coefficient);
        // x * 2000 - 1000 maps 0..1 to -1000..1000, and the clamp keeps the whole square inside.
        // Example: (0, 1, 1) gives size 200; left -1100 is raised to -1000 and top 900 is lowered
        // to 800, so the result is (-1000, 800, -800, 1000).
        int left = Math.max(-1000, Math.min(1000 - size, (int) (x * 2000.0f - 1000.0f) - size / 2));
        int top = Math.max(-1000, Math.min(1000 - size, (int) (y * 2000.0f - 1000.0f) - size / 2));
        return new Rect(left, top, left + size, top + size);
    }

    /**
     * Sets the held zoom step on the camera.
     */
    public final void applyZoom() {
        // The parameters are read fresh each time, so the other settings already on the camera are
        // written back unchanged.
        Camera.Parameters parameters = camera.getParameters();
        parameters.setZoom(zoom);
        camera.setParameters(parameters);
    }

    /**
     * Sets zoom step z on the camera and returns its magnification. getZoomRatios() is in
     * hundredths, so 250 gives 2.5.
     */
    public final float zoomRatio(int z) {
        Camera.Parameters parameters = camera.getParameters();
        parameters.setZoom(z);
        camera.setParameters(parameters);
        // z must lie in 0..maxZoom to index getZoomRatios(), which holds one entry per step.
        return parameters.getZoomRatios().get(z) / 100.0f;
    }

    @Override
    public final void onAutoFocus(boolean success, Camera camera) {
        // The focus stays where the tap put it until the next tap.
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        // As MainActivity starts it: a camera already released (onPause) only skips this.
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
        }
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
        // onPause releases and nulls the camera first, which only skips this.
        try {
            camera.stopPreview();
        } catch (Exception e) {
        }
    }
}

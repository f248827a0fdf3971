// Part of the GPU stand-in (a device and its GL thread, not rebuilt here): a Robolectric shadow of
// GLSurfaceView that drives the renderer on the main looper. Once the view is attached, the surface
// is created and sized, then a frame is drawn every 16 ms while the view is resumed. Queued events
// run at once, as the GL thread would run them before its next frame.
package gpu;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

@Implements(GLSurfaceView.class)
public class ShadowGLSurfaceView extends org.robolectric.shadows.ShadowGLSurfaceView {
    private static final long FRAME_MS = 16;

    @RealObject
    private GLSurfaceView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private GLSurfaceView.Renderer renderer;
    private boolean surfaceCreated, attached, paused;
    private final Runnable frame = this::drawFrame;

    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer renderer) {
        this.renderer = renderer;
    }

    /**
     * The mode is ignored here, so frames keep coming in RENDERMODE_WHEN_DIRTY, where
     * GLSurfaceView draws only on requestRender.
     */
    @Implementation
    protected void setRenderMode(int renderMode) {
    }

    @Implementation
    protected void requestRender() {
    }

    @Implementation
    protected void queueEvent(Runnable event) {
        event.run();
    }

    @Implementation
    protected void onAttachedToWindow() {
        attached = true;
        handler.post(this::createSurface);
    }

    @Implementation
    protected void onDetachedFromWindow() {
        attached = false;
        handler.removeCallbacks(frame);
    }

    @Implementation
    @Override
    protected void onPause() {
        paused = true;
        handler.removeCallbacks(frame);
    }

    @Implementation
    @Override
    protected void onResume() {
        paused = false;
        scheduleFrame();
    }

    private void createSurface() {
        if (!attached || renderer == null || surfaceCreated) return;
        GL10 gl = gl();
        DisplayMetrics metrics = view.getResources().getDisplayMetrics();
        // The config is null here, unlike GLSurfaceView, which passes the EGLConfig it chose.
        renderer.onSurfaceCreated(gl, null);
        renderer.onSurfaceChanged(gl, view.getWidth() > 0 ? view.getWidth() : metrics.widthPixels,
                view.getHeight() > 0 ? view.getHeight() : metrics.heightPixels);
        surfaceCreated = true;
        scheduleFrame();
    }

    private void scheduleFrame() {
        handler.removeCallbacks(frame);
        if (surfaceCreated && attached && !paused) handler.postDelayed(frame, FRAME_MS);
    }

    private void drawFrame() {
        if (!surfaceCreated || !attached || paused) return;
        renderer.onDrawFrame(gl());
        scheduleFrame();
    }

    private static GL10 gl() {
        return (GL10) ((EGL10) EGLContext.getEGL()).eglGetCurrentContext().getGL();
    }
}

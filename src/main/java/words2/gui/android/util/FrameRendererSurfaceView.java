/*
 * Runs a background thread that draws frames through a TimedDrawer onto a transparent surface
 * layered above the window. The surface callbacks gate the loop: surfaceCreated marks the surface
 * ready, start launches the loop only when it is ready, and surfaceDestroyed stops and joins the
 * thread before releasing the surface. Each frame clears the canvas, hands the renderer a fixed
 * start time and the frame's own start time, posts the canvas, then sleeps to stay near 60 frames
 * per second. rendering and surfaceHolder are volatile because the loop thread reads them while
 * the UI thread changes them.
 */
package words2.gui.android.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import app.util.TimedDrawer;

public class FrameRendererSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    private volatile SurfaceHolder surfaceHolder;
    private Thread renderThread;
    private volatile boolean rendering;
    private boolean surfaceReady;
    /**
     * Set only when start() launches a loop, so it is the loop's start time and not the previous
     * frame's time.
     */
    private long lastFrameTime;
    private TimedDrawer renderer;

    public void start() {
        // Does nothing before surfaceCreated or while a loop thread is still running, so repeated
        // calls never start a second loop; a loop ended by a throwing renderer can be started again.
        if (surfaceReady && (renderThread == null || !renderThread.isAlive())) {
            lastFrameTime = System.nanoTime();
            renderThread = new Thread(this::renderLoop);
            rendering = true;
            renderThread.start();
        }
    }

    private void dispatchFrame(long startTime, long curTime, Canvas canvas) {
        if (renderer != null) {
            renderer.draw(startTime, curTime, canvas);
        }
    }

    private void renderLoop() {
        try {
            while (rendering) {
                // surfaceDestroyed nulls the holder, so a loop still running after that ends here
                // instead of locking a released surface.
                if (surfaceHolder == null)
                    return;

                long startTime = System.nanoTime();
                Canvas canvas = surfaceHolder.lockCanvas();
                if (canvas != null) {
                    // Clearing to transparent keeps pixels from the last frame from showing
                    // through, since the surface format is transparent.
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    try {
                        dispatchFrame(lastFrameTime, startTime, canvas);
                    } finally {
                        // Posting in finally keeps the canvas from staying locked when the
                        // renderer throws; that exception still ends the loop through the outer
                        // catch.
                        surfaceHolder.unlockCanvasAndPost(canvas);
                    }
                }

                // Sleep for the rest of the frame to cap at about 60 frames per second
                int frameDuration = (int) ((System.nanoTime() - startTime) / 1000000);
                // Integer division gives 16 ms, so a frame that took 5 ms sleeps 11 ms and one
                // that took 20 ms does not sleep.
                final int targetFrameDuration = 1000 / 60;
                if (frameDuration < targetFrameDuration) {
                    try {
                        Thread.sleep(targetFrameDuration - frameDuration);
                    } catch (InterruptedException e) {
                        // ignored
                    }
                }
            }
        } catch (Exception e) {
            // ignored
        }
    }

    public FrameRendererSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void stop() {
        if (renderThread == null)
            return;

        // The loop checks this flag once per frame, so the join below waits for at most the frame
        // in progress plus its sleep.
        rendering = false;
        while (true) try {
            // Waits until the loop has ended; only an exception leads to another join.
            renderThread.join();
            break;
        } catch (Exception e) {
            // ignored
        }
        renderThread = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Drawn above the window with a transparent format, so the views beneath show through the
        // cleared pixels.
        setZOrderOnTop(true);
        getHolder().setFormat(PixelFormat.TRANSPARENT);
        // Guards against registering the callback twice when the view is detached and attached
        // again.
        if (surfaceHolder == null) {
            surfaceHolder = getHolder();
            surfaceHolder.addCallback(this);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        this.surfaceHolder = holder;
        // A loop left from an earlier surface is stopped here but not restarted; start must be
        // called again.
        if (renderThread != null) {
            rendering = false;
            try {
                renderThread.join();
            } catch (InterruptedException ex) {
                // ignored
            }
        }
        surfaceReady = true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // ignored
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        stop();
        // Released only after stop() has joined the thread, so no frame is locking the canvas at
        // that point.
        surfaceHolder.getSurface().release();
        surfaceHolder = null;
        surfaceReady = false;
    }

    public void setRenderer(TimedDrawer renderer) {
        this.renderer = renderer;
    }
}

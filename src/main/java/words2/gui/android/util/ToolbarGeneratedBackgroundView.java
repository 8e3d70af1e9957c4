/*
 * Draws a generated background once into an off-screen bitmap and copies that bitmap to the screen
 * on every draw. setup supplies the primary drawer, an offset passed to both drawers, the
 * collapsing toolbar and an optional secondary drawer. On the first onDraw the primary drawer
 * fills the cached bitmap, falling back to a PlainAnimatedBackground when none was set. The
 * secondary drawer, if present, is drawn into a separate bitmap of the same size that becomes the
 * toolbar's content scrim.
 */
package words2.gui.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import app.util.PlainAnimatedBackground;
import app.util.OverlayDrawer;

import com.google.android.material.appbar.CollapsingToolbarLayout;

public class ToolbarGeneratedBackgroundView extends View {

    private OverlayDrawer primaryBackground;
    private Bitmap backgroundBitmap;
    private Float offset;
    private Canvas bitmapCanvas;
    private OverlayDrawer secondaryBackground;
    private CollapsingToolbarLayout toolbarLayout;

    public ToolbarGeneratedBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void createBitmap() {
        // Sized to the view when first drawn; Bitmap.createBitmap throws IllegalArgumentException
        // if the width or height is still 0.
        backgroundBitmap = Bitmap.createBitmap(
                getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        bitmapCanvas = new Canvas(backgroundBitmap);
    }

    private void drawPrimary() {
        if (primaryBackground == null)
            primaryBackground = new PlainAnimatedBackground();
        primaryBackground.draw(getContext(), bitmapCanvas, offset);
    }

    private void drawSecondary() {
        // toolbarLayout must be set whenever a secondary drawer is, since the scrim is installed
        // on it.
        if (secondaryBackground != null) {
            Bitmap bitmap = Bitmap.createBitmap(
                    getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            secondaryBackground.draw(getContext(), canvas, offset);
            toolbarLayout.setContentScrim(new BitmapDrawable(getResources(), bitmap));
        }
    }

    public void setup(OverlayDrawer primaryBackground, Float offset, CollapsingToolbarLayout toolbarLayout, OverlayDrawer secondaryBackground) {
        this.primaryBackground = primaryBackground;
        this.offset = offset;
        this.toolbarLayout = toolbarLayout;
        this.secondaryBackground = secondaryBackground;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The bitmap is built only once, so a later size change or a later setup call keeps the
        // first image.
        if (backgroundBitmap == null) {
            createBitmap();
            drawPrimary();
            drawSecondary();
        }
        canvas.drawBitmap(backgroundBitmap, 0.0f, 0.0f, null);
    }
}

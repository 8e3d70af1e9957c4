/*
 * Supplies per-tile color values and a darkening overlay to the TileBackgroundDrawable superclass.
 * Every tile gets the same saturation, brightness and contrast, and a hue that rises with vertical
 * position, minus a random jitter.
 */
package words2.gui.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

import app.util.TileBackgroundDrawable;

import app.common.RandomSource;

public class GradientBackgroundView extends TileBackgroundDrawable
{
    @Override
    protected void drawVignette(Context context, Canvas canvas)
    {
        // Draw an additional gradient in which the colors stay the same but the opacity changes.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // start is fully transparent and end is black at alpha 0xC0, so the overlay darkens from
        // nothing at the top to mostly opaque at the bottom.
        int start = 0, end = 0xC0000000;
        LinearGradient linearGradient = new LinearGradient(0, 0, 0, this.height, start,
            end, Shader.TileMode.REPEAT);

        paint.setShader(linearGradient);
        canvas.drawRect(0, 0, this.width, this.height, paint);
    }

    @Override
    protected float hue(Tile tile)
    {
        // nextInt(20) yields 0 to 19. For a tile at y = 0 the hue is 202 minus that jitter, so 183
        // to 202. At y = height the base becomes 222.
        return tile.y / this.height * 20f + 202f - RandomSource.get().nextInt(20);
    }

    @Override
    protected float saturation(Tile tile)
    {
        return 0.89f;
    }

    @Override
    protected float brightness(Tile tile)
    {
        return 0.72f;
    }

    @Override
    protected float contrast(Tile tile)
    {
        return 0.8f;
    }
}

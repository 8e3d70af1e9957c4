package app.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RadialGradient;
import android.graphics.Shader;

import java.util.Random;

import words2.gui.android.R;
import app.common.RandomSource;
import app.ui.ColorMath;

/**
 * Create geometric colored triangle tiles arranged in a grid with additional modifications applied
 */
public abstract class TileBackgroundDrawable implements OverlayDrawer {
    /**
     * Height of the prominent app bar dimension, set in setup. It is separate from draw's
     * referenceY argument.
     */
    private int appbarHeight;
    protected Random random;
    protected int width;
    protected int height;
    protected int tileSize;
    protected Path path;
    /**
     * Tile side divided by √2; a 48 px tile gives about 33.9.
     */
    protected float diagonal;
    /**
     * Width divided by app bar height, such as 1080 / 180 = 6. It stretches the vignette
     * horizontally.
     */
    protected float scale;

    /**
     * A tile in the grid
     */
    public static class Tile {
        /*
        * Tile color palette
        */
        public enum Palette {
            COLOR1,
            COLOR2,
            COLOR3,
            GRAYSCALE
        }

        public enum Shape {
            CIRCLE,
            RECT,
            TRIANGLE
        }

        public Shape shape;

        /**
         * Corners of a square tile
         */
        public PointF[] corners;

        /**
         * The palette of this tile
         */
        public Palette palette;

        /**
         * The x coordinate of the tile's center
         */
        public float x;

        /**
         * The y coordinate of the tile's center
         */
        public float y;

        /**
         * Angle of the tile's center around the reference point
         */
        public float angle;

        /**
         * Scaled distance of the tile's center from the reference point
         */
        public float distance;

        public int colorIndex;
    }

    /**
     * Draw a tile onto the canvas
     *
     * @param canvas to draw on
     * @param paint to draw with
     * @param hsv to draw with
     * @param tile to draw
     */
    private void drawTile(Canvas canvas, Paint paint, float[] hsv, Tile tile) {
        hsv[1] = saturation(tile);
        hsv[0] = hue(tile) % 360;
        hsv[2] = brightness(tile);
        int c = ColorMath.shiftHue(Color.HSVToColor(hsv), 0.0f);
        float contrast = contrast(tile);
        paint.setColor(adjustColor(tile.distance, c));
        // Only tiles with saturation of at least 0.33 get a diagonal gradient. It runs from the
        // base color to a variant with a hue shift of −40 to +19 and random adjust offsets in
        // [−0.25, 0.25).
        if (hsv[1] >= 0.33) {
            int variant = ColorMath.adjust(ColorMath.shiftHue(Color.HSVToColor(hsv), RandomSource.get().nextInt(60) - 40),
                    RandomSource.get().nextFloat() * 0.5f - 0.25f, RandomSource.get().nextFloat() * 0.5f - 0.25f);
            paint.setShader(new LinearGradient(tile.corners[0].x, tile.corners[0].y, tile.corners[2].x, tile.corners[2].y,
                    new int[]{c, variant}, null, Shader.TileMode.CLAMP));
        }
        canvas.drawRect(tile.corners[0].x, tile.corners[0].y, tile.corners[2].x, tile.corners[2].y, paint);
        // Cleared before the shape is drawn, so the overlay uses a flat color and the next tile
        // starts without a gradient.
        paint.setShader(null);

        switch (tile.shape) {
            case TRIANGLE:
                drawTriangleTile(canvas, paint, hsv, c, contrast, tile.distance, tile.x, tile.y, tile.corners);
                break;
            case CIRCLE:
                drawCircleTile(canvas, paint, hsv, c, contrast, tile.distance, tile.x, tile.y, tile.corners);
                break;
            case RECT:
                drawRectTile(canvas, paint, hsv, c, contrast, tile.distance, tile.x, tile.y, tile.corners);
                break;
        }
    }

    /**
     * Draw one or two triangles on a tile
     * @param canvas to draw on
     * @param paint to draw with
     * @param hsv the tile's hsv values
     * @param c the tile's base color
     * @param contrast multiplier
     * @param distance the tile's distance value, passed to adjustColor
     * @param x center x coordinate
     * @param y center y coordinate
     * @param corners of the tile
     */
    private void drawTriangleTile(Canvas canvas, Paint paint, float[] hsv, int c, float contrast, float distance, float x, float y, PointF[] corners) {
        // Corners run clockwise from top-left, so three consecutive corners form the half-square
        // on one side of a diagonal.
        int startCorner = random.nextInt(4);

        path.reset();

        path.moveTo(corners[startCorner % 4].x, corners[startCorner % 4].y);
        path.lineTo(corners[(startCorner + 1) % 4].x, corners[(startCorner + 1) % 4].y);
        path.lineTo(corners[(startCorner + 2) % 4].x, corners[(startCorner + 2) % 4].y);

        path.close();
        paint.setColor(adjustColor(distance, ColorMath.adjust(ColorMath.shiftHue(c, 8), -0.1f, -0.2f * contrast)));
        canvas.drawPath(path, paint);

        // Half the time, a second triangle on the other diagonal is drawn over the first. They
        // overlap in the quarter along the edge between corners startCorner+1 and startCorner+2.
        if (random.nextBoolean()) {
            path.reset();

            path.moveTo(corners[(startCorner + 1) % 4].x, corners[(startCorner + 1) % 4].y);
            path.lineTo(corners[(startCorner + 2) % 4].x, corners[(startCorner + 2) % 4].y);
            path.lineTo(corners[(startCorner + 3) % 4].x, corners[(startCorner + 3) % 4].y);

            path.close();
            paint.setColor(adjustColor(distance, ColorMath.adjust(ColorMath.shiftHue(c, 12), -0.1f, -0.1f * contrast)));
            canvas.drawPath(path, paint);
        }
    }

    /**
     * Draw a circle on a tile
     * @param canvas to draw on
     * @param paint to draw with
     * @param hsv the tile's hsv values
     * @param c the tile's base color
     * @param contrast multiplier
     * @param distance the tile's distance value, passed to adjustColor
     * @param x center x coordinate
     * @param y center y coordinate
     * @param corners of the tile
     */
    private void drawCircleTile(Canvas canvas, Paint paint, float[] hsv, int c, float contrast, float distance, float x, float y, PointF[] corners) {
        // The radius uses the field tileSize, giving a third of the tile side. Hues within 20° of
        // 120 get a shift of 25 instead of 15.
        paint.setColor(adjustColor(distance, ColorMath.adjust(ColorMath.shiftHue(c, Math.abs(hsv[0] - 120) < 20 ? 25 : 15), -0.1f, -0.15f * contrast)));
        // The +0.5 undoes the −0.5 applied to the tile center in draw.
        canvas.drawCircle(x + 0.5f, y + 0.5f, this.tileSize / 3f, paint);
    }

    /**
     * Draw a square on a tile
     * @param canvas to draw on
     * @param paint to draw with
     * @param hsv the tile's hsv values
     * @param c the tile's base color
     * @param contrast multiplier
     * @param distance the tile's distance value, passed to adjustColor
     * @param x center x coordinate
     * @param y center y coordinate
     * @param corners of the tile
     */
    private void drawRectTile(Canvas canvas, Paint paint, float[] hsv, int c, float contrast, float distance, float x, float y, PointF[] corners) {
        paint.setColor(adjustColor(distance, ColorMath.adjust(ColorMath.shiftHue(c, Math.abs(hsv[0] - 120) < 20 ? 25 : 15), -0.1f, -0.15f * contrast)));
        // The square spans half the tile. With the −0.5 center offset and the +1, it stays centred
        // on the true middle: a 100 px tile with center 49.5 spans 24.5 to 75.5, around 50.
        float halfSide = this.tileSize / 4f;
        canvas.drawRect(x - halfSide, y - halfSide, x + halfSide + 1, y + halfSide + 1, paint);
    }

    /**
     * Setup parameters
     *  @param context Android {@link Context} to draw from
     * @param canvas to draw on
     */
    private void setup(Context context, Canvas canvas) {
        random = RandomSource.get();
        width = canvas.getWidth();
        height = canvas.getHeight();

        // Must be positive, because draw takes a modulo and divides by it.
        tileSize = context.getResources().getDimensionPixelSize(R.dimen.background_box_size);
        diagonal = (float) (tileSize / Math.sqrt(2));

        appbarHeight = context.getResources().getDimensionPixelSize(R.dimen.prominent_appbar_height);
        scale = width / (float) appbarHeight;
        path = new Path();
    }

    /**
     * Draw the background image
     *
     * @param context Android {@link Context} to draw from
     * @param canvas to draw on
     * @param referenceY y coordinate of the reference point for tile distances
     */
    @Override
    public void draw(Context context, Canvas canvas, Float referenceY) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        // setup must come before the grid math below, which reads width, height and tileSize.
        setup(context, canvas);

        // Centers the grid by splitting the leftover width minus one tile between both edges. For
        // width 1080 and tile 100, 80 − 100 = −20 halves to −10, so 11 columns cover −10 to 1090.
        float xAdjust = width % tileSize - tileSize;
        xAdjust = Math.round(xAdjust / 2);
        float yAdjust = height % tileSize - tileSize;
        yAdjust = Math.round(yAdjust / 2);
        float[] hsv = new float[3];
        // One extra column and row keep the shifted grid reaching the right and bottom edges.
        Tile[][] tiles = new Tile[width / tileSize + 1][height / tileSize + 1];
        // Rows are the outer loop, which fixes the order random values are consumed in. Swapping
        // the loops changes the pattern drawn from the same source.
        for (int y = 0; y < tiles[0].length; ++y) {
            for (int x = 0; x < tiles.length; ++x) {
                Tile tile = new Tile();
                tiles[x][y] = tile;
                tile.corners = new PointF[]{new PointF(x * tileSize + xAdjust, y * tileSize + yAdjust),
                        new PointF(x * tileSize + tileSize + xAdjust, y * tileSize + yAdjust),
                        new PointF(x * tileSize + tileSize + xAdjust, y * tileSize + tileSize + yAdjust),
                        new PointF(x * tileSize + xAdjust, y * tileSize + tileSize + yAdjust)};

                // Rolls 0 to 8 give a triangle (9 in 11); 9 gives a circle and 10 a square (1 in
                // 11 each).
                int roll = random.nextInt(11);
                if (roll < 9) {
                    tile.shape = Tile.Shape.TRIANGLE;
                } else if (roll < 10) {
                    tile.shape = Tile.Shape.CIRCLE;
                } else {
                    tile.shape = Tile.Shape.RECT;
                }

                // The center sits half a pixel before the tile middle; the circle and square
                // drawers add it back.
                tile.x = x * tileSize + tileSize / 2f - 0.5f + xAdjust;
                tile.y = y * tileSize + tileSize / 2f - 0.5f + yAdjust;

                // offset from the horizontal center at the reference height
                float xOffset = width / 2f - tile.x;
                // A null referenceY throws on unboxing.
                float yOffset = referenceY - tile.y;
                // Adding π puts the angle in the range 0 to 2π radians.
                tile.angle = (float) ((float) Math.atan2(yOffset, xOffset) + Math.PI);
                // Elliptical distance scaled by appbarHeight / 1.5, with vertical offsets weighing
                // more (÷0.15 against ÷0.7). With appbarHeight 180, 120 px straight below gives
                // about 2.58, and 120 px to the side about 1.20.
                tile.distance = (float) (Math.sqrt(xOffset * xOffset / 0.7 + yOffset * yOffset / 0.15) / (appbarHeight / 1.5f));

                drawTile(canvas, paint, hsv, tile);
            }
        }
        drawVignette(context, canvas);
    }

    /**
     * Apply a vignette darkening the edges of the image
     *  @param context the Android {@link Context} to draw from
     * @param canvas to draw on
     */
    protected void drawVignette(Context context, Canvas canvas) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int[] colors = new int[]{0, 0, 0, 0, 0, 0, 0, 2171169, 1075912993, -2145312479, -534699743, -14606047};
        float x = width / 2f;
        float y = height / 2f;
        // With null positions, the twelve colors spread evenly from the center out to radius
        // height / 2. CLAMP keeps the last color beyond that radius.
        paint.setShader(new RadialGradient(x, y, y, colors, null, Shader.TileMode.CLAMP));
        canvas.save();
        // Scaling around the center stretches the circle into an ellipse, scale × 1.3 wide and 1.5
        // high. Save and restore keep the scale from reaching later drawing.
        canvas.scale(scale * 1.3f, 1.5f, x, y);
        canvas.drawRect(0, 0, width, height, paint);
        canvas.restore();
    }

    /*
     * The below methods can be overridden by subclasses to change details of the display
     */

    /**
     * @param tile to compute the color for
     * @return the hue in degrees
     */
    protected abstract float hue(Tile tile);

    /**
     * @param tile to compute the color for
     * @return the brightness
     */
    protected float brightness(Tile tile) {
        // Hues within 20° of 240 get up to +0.2: cos(0) / 5 = 0.2 at 240, about 0.11 near the 20°
        // edge, then 0 beyond it.
        float difference = (hue(tile) % 360) - 240;
        // brighten tiles with a hue close to blue
        float result = Math.abs(difference) < 20 ? (float) (Math.cos(Math.abs(difference) / 20)) / 5 : 0;
        // Brightness grows with distance and is not capped at 1: distance 1 gives 0.4 + 0.25 =
        // 0.65, and distance 2 gives about 1.11.
        return result + (float) (Math.pow(tile.distance, 1.5) / 4) + 0.4f;
    }

    /**
     * @param tile to compute the color for
     * @return the saturation
     */
    protected float saturation(Tile tile) {
        return 0.85f;
    }

    /**
     * @param tile for which to calculate the contrast
     * @return the contrast multiplier
     */
    protected float contrast(Tile tile) {
        return 1;
    }

    /**
     * Adjust the color a last time before drawing
     *
     * @param distance the tile's distance value
     * @param color to adjust
     * @return the adjusted color
     */
    protected int adjustColor(float distance, int color) {
        // By default the color is returned unchanged.
        return identity(color);
    }

    /**
     * The identity function as an overridable method
     *
     * @param color for return
     * @return the color
     */
    protected static int identity(int color) {
        return color;
    }

}

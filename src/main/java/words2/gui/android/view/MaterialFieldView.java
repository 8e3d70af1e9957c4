package words2.gui.android.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import words2.gui.android.activity.game.ending.AllWordsFoundAnimation;
import words2.gui.android.activity.game.ending.TimeoutAnimation;

import app.grid.GridConfig;
import app.grid.LetterGrid;

import app.ui.ColorMath;
import app.util.LegacyRendering;
import app.util.TextMetrics;

import words2.gui.android.R;
import words2.gui.android.activity.game.FieldViewEndingAnimation;

/**
 * Square letter-grid view. It draws tiles, pointers along the active path and the ending
 * animation, and forwards raw touches to the controller.
 */
@SuppressLint("ClickableViewAccessibility")
public class MaterialFieldView extends View implements View.OnTouchListener
{
    public enum EndingState
    {
        TIMEOUT,
        ALL_WORDS_FOUND
    }

    public MaterialFieldView(Context context, AttributeSet attributes)
    {
        this(context, attributes, 0);
    }

    public MaterialFieldView(Context context, AttributeSet attributes, int flags)
    {
        super(context, attributes, flags);
        // Both constructors end here, so the paints, path and default controller always exist
        // after construction.
        init();
    }

    /**
     * Draws a pointer from one cell to another
     */
    protected void drawConnector(Canvas canvas, float x, float y, int xDelta, int yDelta)
    {
        canvas.save();
        // The table is indexed by delta + 1, so both deltas must be in -1..1. For example, xDelta
        // 1 and yDelta 0 give row 1, column 2, which is 90 degrees.
        canvas.rotate(ROTATION_TABLE[yDelta + 1][xDelta + 1], x, y);

        int size = this.controller.getLetters().size;
        // Diagonal steps (|dx| + |dy| == 2) get a longer line, 0.8 against 0.42.
        float alignment = (Math.abs(xDelta) + Math.abs(yDelta)) != 2 ? 0.42f : 0.8f;
        int triangleHeight = 8;

        float sizeRatio = 2.666f;
        // This local size is a fraction of a real cell. A 450 px width on a 4-wide grid gives 450
        // / 4 / 5.625 = 20.
        float cellSize = (float) this.getWidthWithPadding() / size / 5.625f;
        float triangleWidth = cellSize / sizeRatio;
        float lineLength = cellSize * alignment;
        float pointerBottomY = cellSize / 2;
        // With cellSize 20, pointerBottomY is 10 and pointerWidth is 10 * 0.75 / 8 = 0.9375.
        float pointerWidth = pointerBottomY * 0.75f / triangleHeight;

        this.linePaint.setStrokeWidth(pointerBottomY / 4);
        this.linePaint.setColor(this.theme.getGreyColor());
        // These arguments map to drawPointer's height, width and lineLength parameters, in that
        // order.
        this.drawPointer(canvas, x, y, lineLength, triangleWidth, pointerWidth);
        canvas.restore();
    }

    /**
     * Draws a pointer.
     */
    protected void drawPointer(Canvas canvas, float x, float y, float height, float width, float lineLength)
    {
        float bottomY = y + height;
        // 1.414 approximates the square root of 2.
        float ledgeLength = lineLength / 1.414f;
        float centerX = x + width;

        // The stem runs from y - height down to y + height + lineLength.
        canvas.drawLine(x, (y - height), x, bottomY + lineLength, this.linePaint);

        // The path is a shared field, so it is reset before each pointer is built.
        this.path.reset();
        this.path.moveTo(x + ledgeLength, y - height - ledgeLength);
        this.path.lineTo(x - ledgeLength, y - height - ledgeLength);
        this.path.lineTo(centerX + ledgeLength, y - height + width + ledgeLength);
        this.path.lineTo(x - width - ledgeLength, y - height + width + ledgeLength);
        this.path.close();
        canvas.drawPath(this.path, this.linePaint);
    }

    /**
     * Draws the pointers connecting the cells of the active path.
     */
    protected void drawConnections(Canvas canvas)
    {
        // A locked controller shows its selection, and an empty selection counts as none.
        // Otherwise a selectable controller's in-progress path is used.
        GridConfig activePath = this.controller.isLocked() ? this.controller.getSelection() : null;

        if (activePath != null && activePath.length() == 0)
            activePath = null;
        if (activePath == null && this.controller.isSelectable())
            activePath = this.controller.getPath();
        if (activePath != null)
        {
            // Cells arrive as {x, y} pairs in the reused selectedCells list.
            activePath.collectCells(this.selectedCells);
            
            this.linePaint.setColor(ARGB_GOOGLE);

            // One pointer is drawn per adjacent pair, so n cells give n - 1 pointers and a single
            // cell gives none.
            for (int i = 0; i < this.selectedCells.size() - 1; i++)
            {
                int cx = this.selectedCells.get(i)[0];
                int cy = this.selectedCells.get(i)[1];
                int dx = this.selectedCells.get(i + 1)[0] - cx;
                int dy = this.selectedCells.get(i + 1)[1] - cy;

                // This is the midpoint between the two cell centers, (cx + dx / 2 + 0.5) *
                // cellSize. With cx 1, dx 1 and cellSize 100, it is 200, the shared edge.
                this.drawConnector(canvas, (2 * cx + dx + 1) * this.cellSize / 2, (2 * cy + dy + 1) * this.cellSize / 2, dx, dy);
            }
        }
    }

    /**
     * Draws the tile containing the character at a certain cell.
     */
    protected void drawCell(Canvas canvas, float size, int x, int y, int textHeight)
    {
        // A missing letter renders as a blank tile.
        Character c = this.controller.getLetters().getLetter(x, y);
        String character = String.valueOf(Character.toUpperCase(c == null ? ' ' : c));
        boolean foundWords = this.isInFoundWord(x, y);
        boolean highlighted = this.isHighlighted(x, y);
        float stroke;
        int bgColor, tileColor, textColor;

        // This text color holds unless the cell turns out to be the active path cell below.
        this.textPaint.setColor(foundWords ? this.theme.getTileTextColor() : this.theme.getHighlightColor());

        bgColor = this.theme.getBackgroundColor();
        tileColor = this.theme.getLightTextColor();

        // Choose colors and margin to use based on states
        if (foundWords)
        {
            bgColor = this.theme.getAccentColor();
            tileColor = this.theme.getTileColor();
            // Found tiles use a thinner margin (1/27) than other tiles (1/18).
            stroke = 1f / 27f;
        }
        else if (highlighted)
        {
            bgColor = this.theme.getAccentColor();
            tileColor = this.theme.getTileColor();
            stroke = 1f / 18f;
        }
        else
        {
            stroke = 1f / 18f;
        }

        // Determine selection and find colors
        GridConfig selection = foundWords ? (this.controller.isLocked() ? this.controller.getSelection() : null) :
            (highlighted && this.controller.isSelectable() ? this.controller.getPath() : null);

        // Choose text color according to conditions
        textColor = foundWords ? this.theme.getBoardColor() : this.theme.getNoColor();

        // Check if this is the active cell
        if ((selection != null) && selection.getCurrentCell()[0] == x && selection.getCurrentCell()[1] == y)
        {
            // On the current cell, a found word is inverted to a dark tile. A path cell instead
            // gets its accent and tile colors shifted by the same two factors.
            if (foundWords)
            {
                bgColor = this.theme.getDarkTextColor();
                textColor = this.theme.getButtonColor();
                tileColor = bgColor;
            }
            else
            {
                bgColor = ColorMath.adjust(this.theme.getAccentColor(), ACTIVE_CELL_SATURATION_DELTA, ACTIVE_CELL_VALUE_DELTA);
                tileColor = ColorMath.adjust(this.theme.getTileColor(), ACTIVE_CELL_SATURATION_DELTA, ACTIVE_CELL_VALUE_DELTA);
                this.textPaint.setColor(this.theme.getClearColor());
            }
        }

        this.drawTile(canvas, this.linePaint, this.textPaint, textColor, size, x, y, size * GAMEPLAY_TEXT_STROKE_RATIO, textHeight, character, bgColor, tileColor, stroke, foundWords, highlighted);
    }

    protected void drawTile(Canvas canvas, Paint linePaint, Paint textPaint, int textColor, float cellSize, int column, int row, float textStroke, int textHeight, String letter, int bgColor, int tileColor, float textMargin, boolean isFound, boolean isHighlighted)
    {
        // The corner size is a fraction of the cell. With cellSize 120, bgStroke is 10; against a
        // 16 px minimum it gives 16 / 120 ≈ 0.133.
        float resDimenSize = getResources().getDimensionPixelSize(R.dimen.field_corner_minimum_size);
        float bgStroke = (int) (cellSize / 12);
        float cornerSize = Math.max(bgStroke, resDimenSize) / cellSize;

        canvas.save();
        // The ending animation is drawn first so the tile paints over it.
        this.drawEnding(canvas, cellSize, column, row);
        // The shadow is truncated to whole pixels: 120 * 0.025 = 3. Found tiles get four times
        // that, 12.
        float shadowSize = (int) (cellSize * TILE_SHADOW_RATIO);
        this.boardRenderer.drawTile(
            canvas, linePaint, textPaint,
            textColor, cellSize, column, row, textStroke * BG_LINE_RATIO, textHeight, letter, bgColor, tileColor,
            textMargin, isFound ? shadowSize * 4 : shadowSize,
            this.theme.getShadowColor(), cornerSize);
        canvas.restore();
    }

    /**
     * Draws the active cells.
     */
    protected void drawCells(Canvas canvas, LetterGrid board)
    {
        // The outer loop walks rows and the inner loop walks columns, matching drawCell's (x =
        // column, y = row).
        for (int row = 0; row < board.size; row++)
            for (int column = 0; column < board.size; column++)
                this.drawCell(canvas, this.cellSize, column, row, this.charHeight);
    }

    /**
     * Returns the cell (column, row) under the point (x, y). In strict mode null is returned
     * unless the point lies within 0.4 cells of the cell's center.
     */
    int[] getCellAt(double x, double y, boolean strict)
    {
        this.layoutIfNeeded();
        float cellSize = this.cellSize;
        // Touches are in view coordinates; the board is drawn offset by the padding and, on a
        // view wider than high, by the centring (see onDraw).
        double gridX = (x - this.getPaddingLeft() - this.getCenteringOffset()) / cellSize;
        double gridY = (y - this.getPaddingTop()) / cellSize;

        // If the value are within bounds...
        int rawColumn = (int) gridX, rawRow = (int) gridY;

        // The casts truncate toward zero, so only points at least one full cell left of or above
        // the grid are rejected here.
        if (rawColumn >= 0 && rawRow >= 0)
        {
            // Evaluate whether or not we're at the edge
            int maximum = this.controller.getLetters().size;
            // Ensure we don't go out of bounds
            int column = rawColumn >= maximum ? maximum - 1 : rawColumn;
            // Points past the right or bottom edge clamp to the last cell.
            int row = rawRow >= maximum ? maximum - 1 : rawRow;

            // Calculate the distance from the center
            double deltaX = gridX - column - 0.5, deltaY = gridY - row - 0.5;
            // Maximum distance from the center in strict mode
            double threshold = 0.4;

            // If precision is wanted, we will return the value if it's less than 0.4;
            // otherwise we will return the first estimated value from the beginning.
            if (!strict || deltaX * deltaX + deltaY * deltaY < threshold * threshold)
                return new int[]{column, row};
        }

        // In every other case, do NOT return anything.
        return null;
    }

    /**
     * Initializes this UI element
     */
    protected void init()
    {
        // Initialize administrative stuff
        this.controller = new BasicBoardController(new LetterGrid(4));
        // The default controller over a 4x4 grid lets layout run before setController.
        this.path = new Path();
        this.boardRenderer = new TileRenderer();
        // Create drawing objects
        this.textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.backgroundPaint.setStyle(Paint.Style.FILL);
        // Color 0 makes drawBackground skip the background entirely.
        this.backgroundPaint.setColor(0);
        this.textPaint.setTextAlign(Paint.Align.CENTER);

        // Attach the touch listener
        this.setOnTouchListener(this);

        // Legacy rendering is applied only below Android P.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P)
            LegacyRendering.apply(this);
    }

    /**
     * Disables touch.
     */
    public void disableTouch()
    {
        // With the listener removed, onTouch no longer forwards events to the controller.
        this.setOnTouchListener(null);
    }
    
    protected void drawBackground(Canvas canvas, LetterGrid board)
    {
        if (this.backgroundPaint.getColor() != 0)
        {
            this.boundsRect.set(0, 0, 
                this.viewSize - this.getPaddingLeft() - this.getPaddingRight(), 
                this.getHeight() - this.getPaddingTop() - this.getPaddingBottom());

            // The corner radius is a tenth of a cell, for example 400 / 4 * 0.1 = 10.
            float radius = (float) this.getWidthWithPadding() / board.size * 0.1f;

            canvas.drawRoundRect(this.boundsRect, radius, radius, this.backgroundPaint);
        }
    }

    public List<Integer> getAllWordsFoundIndices()
    {
        // foundAnimation stays null until setController runs.
        return this.foundAnimation.getFoundIndices();
    }

    private FieldViewEndingAnimation getEndingAnimation()
    {
        // Any state other than ALL_WORDS_FOUND, including null (not ended), selects the timeout
        // animation. drawTile always draws through it, so setController must run before the first
        // draw.
        return this.endingState == EndingState.ALL_WORDS_FOUND ? this.foundAnimation : this.timeoutAnimation;
    }

    /**
     * Gets the duration of the current ending animation.
     */
    public long getEndingDuration()
    {
        return this.getEndingAnimation().getDuration();
    }

    protected int getWidthWithPadding()
    {
        return this.viewSize - this.getPaddingLeft() - this.getPaddingRight();
    }

    /**
     * Returns whether this instance is in an ended state.
     */
    public boolean isEnded()
    {
        return this.endingState != null;
    }

    /**
     * Returns true if the cell at (col, row) is part of the current selection.
     */
    protected boolean isInFoundWord(int col, int row)
    {
        // Here "found word" just means the controller's selection contains the cell.
        GridConfig selection = this.controller.getSelection();

        return selection != null && selection.contains(col, row);
    }

    /**
     * Returns true if the cell at (col, row) is part of the current path.
     */
    protected boolean isHighlighted(int col, int row)
    {
        GridConfig activePath = this.controller.getPath();

        return activePath != null && activePath.contains(col, row);
    }

    /**
     * Updates the cell size and text size based on how large this UI element is.
     */
    protected void updateCellSize(LetterGrid board)
    {
        // This is integer division: 450 / 4 gives 112, and the remainder stays unused at the edge.
        this.cellSize = this.getWidthWithPadding() / board.size;
        this.textPaint.setTextSize(this.getCharSize());
        this.charHeight = TextMetrics.measure(this.textPaint).height();
    }

    /**
     * Gets the ratio to be dotted with the individual cell size to receive
     * the text character size.
     */
    protected float getTextSizeRatio()
    {
        return 0.5f;
    }

    /**
     * Get the text character size that will be applied in the UI.
     */
    protected float getCharSize()
    {
        return this.cellSize * this.getTextSizeRatio();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        LetterGrid board = this.controller.getLetters();

        // Sizes are computed while needsLayout is set, using viewSize from onMeasure.
        this.layoutIfNeeded();

        // PREPARATION
        ////////////////
        canvas.save();
        // The padding offset puts drawing in board coordinates. The background goes first, then
        // tiles, then connectors on top.
        canvas.translate(this.getPaddingLeft(), this.getPaddingTop());
        // If the view is wider than high, center the board horizontally
        canvas.translate(this.getCenteringOffset(), 0);

        // DRAWING
        ///////////
        // Draw the background
        this.drawBackground(canvas, board);

        // Draw all cells
        this.drawCells(canvas, board);
        // Draw the connections part over the board
        this.drawConnections(canvas);

        // REVERT
        canvas.restore();
    }

    private float getCenteringOffset()
    {
        return getWidth() > getHeight() ? (getWidth() - getHeight()) / 2f : 0f;
    }

    private void layoutIfNeeded()
    {
        if (this.needsLayout)
        {
            this.updateCellSize(this.controller.getLetters());
            this.needsLayout = false;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // The height spec is ignored, so the view is always width-by-width.
        int globalSize = MeasureSpec.getSize(widthMeasureSpec);

        // This view needs to be a square
        this.viewSize = globalSize;
        // Cell and text sizes follow viewSize, so they are computed again before their next use.
        this.needsLayout = true;
        this.setMeasuredDimension(globalSize, globalSize);
    }

    /**
     * Start the ending animation of a type.
     */
    public void startEnding(EndingState type)
    {
        // The state is set before start() so that getEndingAnimation picks the matching animation.
        this.endingState = type;
        this.getEndingAnimation().start();
    }

    private void drawEnding(Canvas canvas, float cellSize, int x, int y)
    {
        this.getEndingAnimation().draw(canvas, cellSize, x, y);
    }

    /**
     * Stops any running ending animation.
     */
    public void stopEnding()
    {
        // endingState is left as is, so isEnded() stays true after stopping.
        this.getEndingAnimation().cancelAnimation();
    }
    public void setController(TouchHandler controller)
    {
        this.controller = controller;
        // Another controller may bring another grid size.
        this.needsLayout = true;

        // The animations are created once, sized from the first controller's grid. Later
        // controllers reuse them.
        if (this.foundAnimation == null)
        {
            this.foundAnimation = new AllWordsFoundAnimation(this, controller.getLetters().size);
            this.timeoutAnimation = new TimeoutAnimation(this, controller.getLetters().size);
        }
        this.invalidate();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event)
    {
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                this.controller.onTouchDown(event);
                break;
            case MotionEvent.ACTION_UP:
                this.controller.onTouchUp(event);
                break;
            case MotionEvent.ACTION_MOVE:
                this.controller.onTouchMove(event);
                break;
        }
        // The event is always consumed so MOVE and UP keep arriving after DOWN. Other actions,
        // such as CANCEL, are not forwarded.
        return true;
    }

    public void setTheme(ColorPalette theme)
    {
        this.theme = theme;
    }

    public void setTypeface(Typeface typeface)
    {
        this.textPaint.setTypeface(typeface);
    }
    private TimeoutAnimation timeoutAnimation;
    private AllWordsFoundAnimation foundAnimation;
    
    private EndingState endingState;

    private static final double TILE_SHADOW_RATIO = 0.025;
    protected static final int ARGB_GOOGLE = 0xFF757575;
    private static final float ACTIVE_CELL_SATURATION_DELTA = -0.3f;
    private static final float ACTIVE_CELL_VALUE_DELTA = 0.2f;
    private static final float BG_LINE_RATIO = 5f;
    protected static final float GAMEPLAY_TEXT_STROKE_RATIO = 0.04f;

    /**
     * Degrees for canvas.rotate, indexed [dy + 1][dx + 1]. An upward step (0, -1) is 0, and a
     * rightward step (1, 0) is 90.
     */
    protected static final int[][] ROTATION_TABLE = {
        { 315, 0, 45 },
        { 270, 0, 90 },
        { 225, 180, 135 }
    };
    protected boolean needsLayout = true;
    protected RectF boundsRect = new RectF();
    protected List<int[]> selectedCells = new ArrayList<int[]>();
    protected ColorPalette theme;
    protected int viewSize;
    protected float cellSize;
    protected int charHeight;
    // Objects
    protected TouchHandler controller;
    protected TileRenderer boardRenderer;
    protected Paint linePaint, textPaint, backgroundPaint;
    protected Path path;
}

/*
 * Presents a letter grid without any interaction. The handler reports itself as locked and not
 * selectable, and its touch callbacks do nothing. Its selection is whatever was last passed to
 * setCurrentWord, and MaterialFieldView.init uses one over a new LetterGrid(4) as its default
 * controller.
 */
package words2.gui.android.view;

import android.view.MotionEvent;

import app.grid.GridConfig;
import app.grid.LetterGrid;

public class BasicBoardController implements TouchHandler
{
    public BasicBoardController(LetterGrid board)
    {
        this.board = board;
    }

    @Override
    public GridConfig getSelection()
    {
        // Null until setCurrentWord is called. Because isLocked returns true, MaterialFieldView
        // draws this value as the locked selection.
        return this.currentWord;
    }

    @Override
    public GridConfig getPath()
    {
        // No path or text ever exists here, so callers must accept null from both.
        return null;
    }

    @Override
    public String getText()
    {
        return null;
    }

    @Override
    public boolean isSelectable()
    {
        return false;
    }

    @Override
    public boolean isLocked()
    {
        return true;
    }

    @Override
    public void clearSelection()
    {
    }

    @Override
    public LetterGrid getLetters()
    {
        return this.board;
    }

    @Override
    public void reset()
    {
    }

    /**
     * Touches are ignored, so the selection only changes through setCurrentWord.
     */
    @Override
    public void onTouchDown(MotionEvent event)
    {
    }

    @Override
    public void onTouchMove(MotionEvent event)
    {
    }

    @Override
    public void onTouchUp(MotionEvent event)
    {
    }

    public void setCurrentWord(GridConfig currentWord)
    {
        this.currentWord = currentWord;
    }
    protected LetterGrid board;
    protected GridConfig currentWord;
}

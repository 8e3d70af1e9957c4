/*
 * Lays out one column per play, each stacking the name, the score and a coloured block that
 * carries the rank. setNumberOfPlayers fills in grey placeholder columns. bindData replaces them
 * with the real plays in snapshot order, sizes each block from its rank and can grow the blocks
 * from the bottom one after another.
 */
package words2.gui.android.activity.gameover.results;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.UiHelper;

import java.util.List;

import words2.common.dto.GamePlayDto;
import words2.gui.android.activity.gameover.GameStandings;

/**
 * The game's standings as a podium: one column per play, best first, each with the player's name,
 * score and a block in the player's colour whose height follows the rank (equal scores share a
 * rank and a height). Before the result the columns are grey and empty.
 */
public class PodiumView extends LinearLayout {
    private static final int GREY = 0xFFE0E0E0;

    public PodiumView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // Children sit at the bottom, so blocks of different heights share one base line.
        setGravity(Gravity.BOTTOM);
    }

    public void setNumberOfPlayers(int count) {
        removeAllViews();
        for (int i = 0; i < count; i++) {
            // Each placeholder column gets a quarter of the full block height until the result
            // arrives.
            addColumn("", "", "", GREY, 1f / 4);
        }
    }

    public void bindData(GameStandings snapshot, boolean animate) {
        // Placeholders and earlier columns are removed first, so binding again never doubles the
        // columns.
        removeAllViews();
        List<GamePlayDto> plays = snapshot.getGamePlays();
        int count = plays.size();
        for (int i = 0; i < count; i++) {
            GamePlayDto play = plays.get(i);
            int rank = snapshot.getRank(play.user.id);
            // Rank 1 of 4 gives (4-1+1)/4, full height, and rank 4 gives a quarter; tied players
            // share a rank and so share a height. The colour follows the user's index in the
            // snapshot, not the loop position.
            View block = addColumn(play.user.name, String.valueOf(play.score), rank + ".",
                    UiHelper.shade500(snapshot.getUserIndex(play.user.id)), (count - rank + 1f) / count);
            if (animate) {
                // Putting the pivot at the block's bottom edge makes the scale grow upward. The
                // height comes from the layout params because the view has not been measured yet.
                block.setPivotY(block.getLayoutParams().height);
                block.setScaleY(0f);
                // The delay is 100 ms times (count - i), so the last column starts first: with 3
                // plays the delays are 300, 200 and 100 ms.
                block.animate().scaleY(1f).setStartDelay(100L * (count - i)).setDuration(400L).start();
            }
        }
    }

    private View addColumn(String name, String score, String rank, int color, float heightRatio) {
        LinearLayout column = new LinearLayout(getContext());
        column.setOrientation(VERTICAL);
        column.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        column.addView(label(name, false));
        column.addView(label(score, true));
        TextView block = label(rank, true);
        block.setBackgroundColor(color);
        block.setTextColor(0xFFFFFFFF);
        block.setGravity(Gravity.CENTER);
        // 96 dp is the height of a full block; heightRatio scales it down.
        int maxHeight = (int) (96 * getResources().getDisplayMetrics().density);
        column.addView(block, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (maxHeight * heightRatio)));
        // Zero width with weight 1 gives every column an equal share of the width.
        LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
        int margin = (int) (4 * getResources().getDisplayMetrics().density);
        params.setMargins(margin, 0, margin, 0);
        addView(column, params);
        return block;
    }

    private TextView label(String text, boolean bold) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setGravity(Gravity.CENTER_HORIZONTAL);
        view.setSingleLine(true);
        view.setTextColor(0xFF212121);
        if (bold) {
            view.setTypeface(Typeface.DEFAULT_BOLD);
        }
        return view;
    }
}

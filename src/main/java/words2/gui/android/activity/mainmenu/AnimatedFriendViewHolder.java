/*
 * Draws the current user's own row in the friends list in a distinct style and, on its first bind,
 * can play an entry animation over it. The constructor stores the previous position, score and
 * rating and the animate flag. bind lets FriendViewHolder fill the row, recolours it, hides the
 * position and score views and fills the diff views. When animate is still set, animateSlide runs
 * once for the position pair and once for the score pair; otherwise resetAlpha makes the hidden
 * views visible again. The flag is cleared after the first animated bind, so later rebinds of the
 * same holder show the row statically.
 */
package words2.gui.android.activity.mainmenu;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import app.util.UiHelper;

import words2.common.dto.FriendDto;
import words2.gui.android.R;

class AnimatedFriendViewHolder extends FriendViewHolder {

    private final long previousPosition;
    private final float previousScore;
    private final Double previousRating;
    private final TextView positionDiffView;
    private final TextView scoreDiffView;
    private final TextView prevPositionView;
    private final TextView prevScoreView;
    private final long fadeDuration = 1000;
    private final long slideDuration = 1000;
    private boolean animate;

    AnimatedFriendViewHolder(MainMenuActivity activity, View view, long previousPosition, float previousScore, Double previousRating, boolean animate) {
        super(activity, view);
        UiHelper.styleRow(itemView, -9079435);
        positionDiffView = view.findViewById(R.id.positionDiffTextView);
        scoreDiffView = view.findViewById(R.id.scoreDiffTextView);
        prevPositionView = view.findViewById(R.id.prevPositionTextView);
        prevScoreView = view.findViewById(R.id.prevScoreTextView);
        this.previousPosition = previousPosition;
        this.previousScore = previousScore;
        this.previousRating = previousRating;
        this.animate = animate;
        // A previous position of 0 turns the animation off, whatever flag was passed in.
        if (previousPosition == 0) {
            this.animate = false;
        }
    }

    @Override
    void bind(int position, FriendDto friend) {
        super.bind(position, friend);
        // Replaces the colours set by super.bind with one fixed packed ARGB colour, which also
        // tints any compound drawable on the position view.
        int color = -328966;
        positionView.setTextColor(color);
        TextViewCompat.setCompoundDrawableTintList(positionView, UiHelper.colorStateList(color));
        nameView.setTextColor(color);
        scoreView.setTextColor(color);

        // Both views start invisible here. Either the animation fades them in or resetAlpha
        // restores them, so skipping both would leave them hidden.
        positionView.setAlpha(0);
        scoreView.setAlpha(0);
        // A positive value means the rank improved. A previous position of 5 and a current
        // one-based rank of 3 give 2, shown as "▲ 2" in the gain colour.
        long positionDiff = previousPosition - position;
        positionDiffView.setAlpha(0);
        positionDiffView.setTextColor(diffColor(positionDiff));
        positionDiffView.setText(formatDiffValue(positionDiff));
        prevPositionView.setText(String.valueOf(previousPosition));

        scoreDiffView.setAlpha(0);

        if (animate) {
            animateDiffs();
            // Cleared so that a rebind of this holder, for example after scrolling back, does not
            // replay the animation.
            animate = false;
        } else {
            resetAlpha();
        }
    }

    private void animateIn() {
        // The score pair starts 600 ms after the position pair, which staggers the two columns.
        animateSlide(positionDiffView, 0, positionView);
        animateSlide(scoreDiffView, 600, scoreView);
    }

    private void animateDiffs() {
        animateIn();
    }

    // Shows the diff view for a while, then brings the original view back in its place.
    private void animateSlide(View diffView, long startDelay, View originalView) {
        // diffSet.setDuration(fadeDuration) forces every child to 1000 ms but keeps each child's
        // own start delay. The diff view therefore rises from half a row below and fades in during
        // the first second, holds, then sinks and fades out from 2000 to 3000 ms after startDelay.
        ObjectAnimator translateInAnimator = ObjectAnimator.ofFloat(diffView, View.TRANSLATION_Y, getRowHeight() / 2f, 0f).setDuration(slideDuration);
        ObjectAnimator fadeInAnimator = ObjectAnimator.ofFloat(diffView, View.ALPHA, 0f, 1f).setDuration(fadeDuration);
        Animator fadeOutAnimator = ObjectAnimator.ofFloat(diffView, View.ALPHA, 1f, 0f).setDuration(fadeDuration);
        fadeOutAnimator.setStartDelay(fadeDuration * 2);
        Animator translateOutAnimator = ObjectAnimator.ofFloat(diffView, View.TRANSLATION_Y, 0f, getRowHeight() / 2f).setDuration(slideDuration);
        translateOutAnimator.setStartDelay(slideDuration * 2);
        AnimatorSet diffSet = new AnimatorSet();
        diffSet.setInterpolator(new OvershootInterpolator());
        diffSet.setDuration(fadeDuration).setStartDelay(startDelay);
        diffSet.playTogether(translateInAnimator, fadeInAnimator, translateOutAnimator, fadeOutAnimator);
        diffSet.start();

        // The original view starts 2000 ms after startDelay, just as the diff view begins to
        // leave, and drops in from half a row above while fading in. OvershootInterpolator lets
        // both sets pass their end value briefly before settling.
        ObjectAnimator translateInOriginalAnimator = ObjectAnimator.ofFloat(originalView, View.TRANSLATION_Y, -getRowHeight() / 2f, 0f).setDuration(slideDuration);
        ObjectAnimator fadeInOriginalAnimator = ObjectAnimator.ofFloat(originalView, View.ALPHA, 0f, 1f).setDuration(fadeDuration);
        AnimatorSet originalSet = new AnimatorSet();
        originalSet.setInterpolator(new OvershootInterpolator());
        originalSet.setDuration(fadeDuration).setStartDelay(startDelay + slideDuration * 2);
        originalSet.playTogether(translateInOriginalAnimator, fadeInOriginalAnimator);
        originalSet.start();
    }

    /**
     * Returns "=" for zero. Otherwise it returns the up or down triangle glyph followed by the
     * absolute value, so -4 gives "▼ 4".
     */
    private String formatDiff(int diff) {
        String diffStr = String.valueOf(Math.abs(diff));
        if (diff == 0) {
            return "=";
        } else {
            if (diff > 0) {
                return "\u25B2 " + diffStr;
            } else {
                return "\u25BC " + diffStr;
            }
        }
    }

    /**
     * Narrows the long difference to int, so the text is exact for differences within the int
     * range.
     */
    private String formatDiffValue(long diff) {
        return formatDiff((int) diff);
    }

    /**
     * Picks one of three packed ARGB colours: a neutral one when the magnitude is below 0.01, one
     * for gains and one for losses.
     */
    private int diffColor(float diff) {
        if (Math.abs(diff) < 0.01) {
            return -4342339;
        } else if (diff > 0) {
            return -10044566;
        } else {
            return -1092784;
        }
    }

    private void resetAlpha() {
        positionView.setAlpha(1);
        scoreView.setAlpha(1);
    }

    /**
     * Read from resources on each call. Half of this height is the slide distance in both
     * directions.
     */
    private int getRowHeight() {
        return activity.getResources().getDimensionPixelSize(R.dimen.main_activity_row_height);
    }
}

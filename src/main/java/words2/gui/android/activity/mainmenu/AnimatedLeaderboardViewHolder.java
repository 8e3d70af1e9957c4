/*
 * Highlights the current user's row in the leaderboard and, once, animates how its rank and value
 * changed since a stored previous state. bind lets LeaderboardViewHolder fill the row, recolours
 * it, hides the position and score views, and fills the two diff views and their previous-value
 * labels. For the SCORE type the value difference is a whole number; for other types it is a
 * decimal rating difference. The animation is skipped when the constructor saw a previous position
 * of 0, when neither rank nor value changed, or after it has played once. In those cases
 * resetAlpha shows the row directly.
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

import words2.common.dto.LeaderboardItemDto;
import words2.common.dto.LeaderboardTypeDto;
import words2.gui.android.R;

class AnimatedLeaderboardViewHolder extends LeaderboardViewHolder {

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

    AnimatedLeaderboardViewHolder(MainMenuActivity activity, View view, long previousPosition, float previousScore, Double previousRating, boolean animate) {
        super(activity, view);
        positionDiffView = view.findViewById(R.id.positionDiffTextView);
        scoreDiffView = view.findViewById(R.id.scoreDiffTextView);
        prevPositionView = view.findViewById(R.id.prevPositionTextView);
        prevScoreView = view.findViewById(R.id.prevScoreTextView);
        this.previousPosition = previousPosition;
        this.previousScore = previousScore;
        this.previousRating = previousRating;
        this.animate = animate;
        // A previous position of 0 disables the animation before any bind happens.
        if (previousPosition == 0) {
            this.animate = false;
        }
    }

    @Override
    void bind(LeaderboardItemDto item, LeaderboardTypeDto type, int rowsFromGap) {
        super.bind(item, type, rowsFromGap);
        int color = -328966;
        positionView.setTextColor(color);
        TextViewCompat.setCompoundDrawableTintList(positionView, UiHelper.colorStateList(color));
        nameView.setTextColor(color);
        scoreView.setTextColor(color);

        positionView.setAlpha(0);
        scoreView.setAlpha(0);
        // A previous rank of 12 and a current rank of 9 give 3, rendered "▲ 3". A move from 9 to
        // 12 gives -3 and "▼ 3".
        long positionDiff = previousPosition - item.getPosition();
        positionDiffView.setAlpha(0);
        positionDiffView.setTextColor(diffColor(positionDiff));
        positionDiffView.setText(formatDiffValue(positionDiff));
        prevPositionView.setText(String.valueOf(previousPosition));

        scoreDiffView.setAlpha(0);
        if (type == LeaderboardTypeDto.SCORE) {
            // Subtracts the float previous score from the long value and casts to int. A value of
            // 1250 against 1200.0 gives 50, shown as "▲ 50".
            int scoreDiff = (int) (item.getLongValue() - previousScore);
            scoreDiffView.setTextColor(diffColor(scoreDiff));
            scoreDiffView.setText(formatPositionDiff(scoreDiff));
            prevScoreView.setText(String.valueOf((int) previousScore));
            // With no change in either column there is nothing to show, so the row is displayed
            // without animation.
            if (positionDiff == 0 && scoreDiff == 0) {
                animate = false;
            }
        } else {
            // A non-null previousRating is used as the difference itself, not as an old value.
            // Only when it is null is the difference computed as the current value minus
            // previousScore, so 15.3 against 14.8 gives about 0.5.
            float ratingDiff = previousRating == null ? (float) (item.getValue() - previousScore) : previousRating.floatValue();
            scoreDiffView.setTextColor(diffColor(ratingDiff));
            scoreDiffView.setText(formatScoreDiff(ratingDiff));
            prevScoreView.setText(UiHelper.formatDecimal(previousScore));
            // Uses the same 0.01 threshold as diffColor and formatScoreDiff, so a rating change
            // that displays as "=" also suppresses the animation.
            if (positionDiff == 0 && Math.abs(ratingDiff) < 0.01) {
                animate = false;
            }
        }

        if (animate) {
            animateIn();
            // Cleared so that rebinding this recycled holder does not replay the animation.
            animate = false;
        } else {
            resetAlpha();
        }
    }

    private void animateIn() {
        animateDiffs();
    }

    private void animateDiffs() {
        animateSlide(positionDiffView, 0, positionView);
        // The score pair is delayed by 600 ms relative to the position pair.
        animateSlide(scoreDiffView, 600, scoreView);
    }

    // Shows the diff view for a while, then brings the original view back in its place.
    private void animateSlide(View diffView, long startDelay, View originalView) {
        // getRowHeight() / 2 is integer division before widening to float, so an odd height such
        // as 75 px slides by 37 px. The set's setDuration makes every child last 1000 ms, while
        // the outgoing animators keep their 2000 ms start delays.
        ObjectAnimator translateInAnimator = ObjectAnimator.ofFloat(diffView, View.TRANSLATION_Y, getRowHeight() / 2, 0).setDuration(slideDuration);
        ObjectAnimator fadeInAnimator = ObjectAnimator.ofFloat(diffView, View.ALPHA, 0, 1).setDuration(fadeDuration);
        Animator fadeOutAnimator = ObjectAnimator.ofFloat(diffView, View.ALPHA, 1, 0).setDuration(fadeDuration);
        fadeOutAnimator.setStartDelay(fadeDuration * 2);
        Animator translateOutAnimator = ObjectAnimator.ofFloat(diffView, View.TRANSLATION_Y, 0, getRowHeight() / 2).setDuration(slideDuration);
        translateOutAnimator.setStartDelay(slideDuration * 2);
        AnimatorSet diffSet = new AnimatorSet();
        diffSet.setInterpolator(new OvershootInterpolator());
        diffSet.setDuration(fadeDuration).setStartDelay(startDelay);
        diffSet.playTogether(translateInAnimator, fadeInAnimator, translateOutAnimator, fadeOutAnimator);
        diffSet.start();

        // The original view comes back 2000 ms after startDelay, dropping from half a row above as
        // the diff view leaves.
        ObjectAnimator translateInOriginalAnimator = ObjectAnimator.ofFloat(originalView, View.TRANSLATION_Y, -getRowHeight() / 2, 0).setDuration(slideDuration);
        ObjectAnimator fadeInOriginalAnimator = ObjectAnimator.ofFloat(originalView, View.ALPHA, 0, 1).setDuration(fadeDuration);
        AnimatorSet originalSet = new AnimatorSet();
        originalSet.setInterpolator(new OvershootInterpolator());
        originalSet.setDuration(fadeDuration).setStartDelay(startDelay + slideDuration * 2);
        originalSet.playTogether(translateInOriginalAnimator, fadeInOriginalAnimator);
        originalSet.start();
    }

    /**
     * Applies the same 0.01 tolerance as diffColor. Otherwise it prints the triangle and the
     * magnitude as formatted by UiHelper.formatDecimal.
     */
    private String formatScoreDiff(float diff) {
        String diffStr = UiHelper.formatDecimal(Math.abs(diff));
        if (Math.abs(diff) < 0.01) {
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
     * Returns "=" for zero, or else a triangle and the absolute value. It formats both position
     * and score differences.
     */
    private String formatPositionDiff(int diff) {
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
     * Narrows the long to int, so the text is exact only for differences within the int range.
     */
    private String formatDiffValue(long diff) {
        return formatPositionDiff((int) diff);
    }

    /**
     * Picks a neutral colour below a magnitude of 0.01, one colour for gains and another for
     * losses.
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
     * Half of this pixel height is the slide distance of both animations.
     */
    private int getRowHeight() {
        return activity.getResources().getDimensionPixelSize(R.dimen.main_activity_row_height);
    }
}

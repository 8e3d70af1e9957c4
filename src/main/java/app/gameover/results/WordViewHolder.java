/*
 * Finds a row's views once, when the holder is created, so binding only sets text, colours and
 * indicators. Both adapters and both ResultsAdapter row layouts use it; findViewById yields null
 * for an id a layout lacks, and separator binding touches only container, backgroundView and
 * wordText.
 */
package app.gameover.results;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import words2.gui.android.R;
import words2.gui.android.activity.gameover.results.IndicatorView;

class WordViewHolder extends RecyclerView.ViewHolder {
  final View container;
  final View backgroundView;
  final TextView wordText;
  final TextView scoreText;
  final IndicatorView indicator1;
  final IndicatorView indicator2;
  final IndicatorView indicator3;
  final IndicatorView indicator4;

  WordViewHolder(View view) {
    super(view);

    container = view.findViewById(R.id.container);
    backgroundView = view.findViewById(R.id.backgroundView);
    wordText = view.findViewById(R.id.wordTextView);
    scoreText = view.findViewById(R.id.scoreTextView);
    indicator1 = view.findViewById(R.id.indicatorView1);
    indicator2 = view.findViewById(R.id.indicatorView2);
    indicator3 = view.findViewById(R.id.indicatorView3);
    indicator4 = view.findViewById(R.id.indicatorView4);
  }
}

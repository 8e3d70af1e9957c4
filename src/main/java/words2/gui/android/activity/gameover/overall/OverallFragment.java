/*
 * Fills the grid's overall page from the result, leaderboard and score distribution, which arrive
 * separately. Every setter and every show calls refresh, which draws whatever has arrived and
 * skips the rest. Nothing is drawn until both the view and a result exist. refresh colours this
 * game's players by their order in the snapshot. It then builds the leaderboard rows, inserting a
 * gap row before the player's own part and scrolling to the player's row. Finally it draws the
 * distribution as one weighted bar per score, with the player's own score in the player's colour.
 */
package words2.gui.android.activity.gameover.overall;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.Pair;
import app.util.LeaderboardRanks;
import app.util.UiHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import words2.common.dto.GamePlayDto;
import words2.common.dto.GameResultDto;
import words2.common.dto.LeaderboardItemDto;
import words2.common.dto.LetterGridScoreDistributionDto;
import words2.gui.android.R;
import words2.gui.android.activity.gameover.GameOverFragment;
import words2.gui.android.view.AdvancedProgressBar;

/**
 * The grid's overall page (instant games only): the leaderboard of everyone who played this grid,
 * with this game's players marked in their colours and the player's own position on top, and the
 * distribution of the grid's scores. Both load on a show after the result, until they arrive.
 */
public class OverallFragment extends GameOverFragment
{
	/**
	 * Colour of every distribution bar except the one at the player's own score.
	 */
	private static final int GREY = 0xFFBDBDBD;

	private AdvancedProgressBar progressBar;
	private RecyclerView leaderboardView;
	private TextView positionText;
	private OverallPositionView positionView;
	private SparkleAnimationView sparkleView;
	private LinearLayout distributionView;
	private TextView distributionText;
	/**
	 * Both stay null until the host delivers them; a null leaderboard is what makes onShow request
	 * a load again.
	 */
	private List<LeaderboardItemDto> leaderboard;
	private LetterGridScoreDistributionDto scoreDistribution;

	public AdvancedProgressBar getProgressBar()
	{
		return progressBar;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_overall, container, false);
		progressBar = view.findViewById(R.id.progress);
		leaderboardView = view.findViewById(R.id.overall_leaderboard);
		leaderboardView.setLayoutManager(new LinearLayoutManager(getContext()));
		positionText = view.findViewById(R.id.overall_position_text);
		positionView = view.findViewById(R.id.overall_position_view);
		sparkleView = view.findViewById(R.id.overall_sparkles);
		distributionView = view.findViewById(R.id.overall_distribution);
		distributionText = view.findViewById(R.id.overall_distribution_text);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// Draws anything that arrived before the view existed, because the setters' refresh calls
		// return early while there is no view.
		refresh();
	}

	/**
	 * Loads while nothing has arrived, so a failed load is tried again on the next show.
	 */
	@Override
	protected void onShow(boolean firstShow)
	{
		// The load also needs a result; without one, refresh runs instead and returns at once.
		if (leaderboard == null && getResult() != null)
			getHostActivity().loadLeaderboardAndScores();
		else
			refresh();
	}

	@Override
	protected void onHide()
	{
		// The sparkle view exists only after onCreateView, so a hide that comes before it is
		// skipped.
		if (sparkleView != null)
			sparkleView.stopAnimation();
	}

	public void setLeaderboard(List<LeaderboardItemDto> leaderboard)
	{
		this.leaderboard = leaderboard;
		refresh();
	}

	public void setScoreDistribution(LetterGridScoreDistributionDto scoreDistribution)
	{
		this.scoreDistribution = scoreDistribution;
		refresh();
	}

	public void refresh()
	{
		GameResultDto result = getResult();
		if (getView() == null || result == null)
			return;
		// This game's players by user id, valued with their colours.
		Map<Long, Integer> colors = new HashMap<>();
		// Colours follow each play's position in the snapshot's list of plays.
		List<GamePlayDto> plays = getSnapshot().getGamePlays();
		for (int i = 0; i < plays.size(); i++)
			colors.put(plays.get(i).user.id, UiHelper.shade500(i));
		if (leaderboard != null)
			showLeaderboard(result.gamePlay.user.id, colors);
		if (scoreDistribution != null)
			showDistribution(result.gamePlay.score, colors.get(result.gamePlay.user.id));
	}

	private void showLeaderboard(long userId, Map<Long, Integer> colors)
	{
		// A null row marks the gap in positions before the player's own part of the list.
		Pair<Integer, Integer> rank = LeaderboardRanks.findUserRank(leaderboard, userId);
		// Works on a copy, so inserting the gap row leaves the stored leaderboard unchanged for
		// later refreshes.
		List<LeaderboardItemDto> rows = new ArrayList<>(leaderboard);
		// findUserRank gives the player's row index in the list with the gap in it as first, and
		// where the gap goes as second; a negative value means there is none.
		if (rank.second >= 0)
			rows.add(rank.second, null);
		leaderboardView.setAdapter(new RowAdapter(rows, colors));
		// A player missing from the leaderboard gets no position text, no marker and no scroll.
		if (rank.first < 0)
		{
			positionText.setText("");
			positionView.clear();
			return;
		}
		LeaderboardItemDto own = rows.get(rank.first);
		// Shows the player's position and marks it in the player's colour. The list then scrolls
		// so that up to two rows sit above the player's row.
		positionText.setText(getString(R.string.position_dot, (int) own.getPosition()));
		positionView.set(colors.get(userId));
		((LinearLayoutManager) leaderboardView.getLayoutManager()).scrollToPositionWithOffset(Math.max(rank.first - 2, 0), 0);
		// A place on the grid's podium earns sparkles.
		if (own.getPosition() <= 3 && isUserVisible())
			sparkleView.startAnimation();
	}

	private void showDistribution(int ownScore, int ownColor)
	{
		// The TreeMap orders the bars by score, from lowest on the left to highest on the right.
		TreeMap<Integer, Integer> counts = new TreeMap<>(scoreDistribution.numberOfPlayersForScore);
		// max starts at 1, so the bar height division never divides by zero, even for an empty
		// distribution or one with only zero counts.
		int max = 1;
		int total = 0;
		int below = 0;
		for (Map.Entry<Integer, Integer> entry : counts.entrySet())
		{
			max = Math.max(max, entry.getValue());
			total += entry.getValue();
			// Only strictly lower scores count as beaten; equal scores do not.
			if (entry.getKey() < ownScore)
				below += entry.getValue();
		}
		// Old bars are removed first because refresh may run several times.
		distributionView.removeAllViews();
		int height = getResources().getDimensionPixelSize(R.dimen.gameover_overall_distribution_height);
		for (Map.Entry<Integer, Integer> entry : counts.entrySet())
		{
			View bar = new View(getContext());
			bar.setBackgroundColor(entry.getKey() == ownScore ? ownColor : GREY);
			// Height scales with the count relative to the largest count: with a 120 px height, a
			// count of 5 against a maximum of 20 gives 30 px. The minimum of 1 px keeps every
			// score visible, and equal weights give every bar the same width.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, Math.max(1, height * entry.getValue() / max), 1f);
			params.setMargins(1, 0, 1, 0);
			distributionView.addView(bar, params);
		}
		// Example: 200 plays with 150 below the player's score shows 75 and 200; an empty
		// distribution shows 0 instead of dividing by zero.
		distributionText.setText(getString(R.string.gameover_overall_better_than,
				UiHelper.formatNumber(total == 0 ? 0 : 100.0 * below / total), total));
	}

	private static class RowHolder extends RecyclerView.ViewHolder
	{
		final OverallPositionView marker;
		final TextView position;
		final TextView name;
		final TextView score;
		final TextView time;

		RowHolder(View view)
		{
			super(view);
			marker = view.findViewById(R.id.overall_row_marker);
			position = view.findViewById(R.id.overall_row_position);
			name = view.findViewById(R.id.overall_row_name);
			score = view.findViewById(R.id.overall_row_score);
			time = view.findViewById(R.id.overall_row_time);
		}
	}

	private static class RowAdapter extends RecyclerView.Adapter<RowHolder>
	{
		private final List<LeaderboardItemDto> rows;
		private final Map<Long, Integer> colors;

		/**
		 * rows may hold one null entry, which is drawn as the gap row.
		 */
		RowAdapter(List<LeaderboardItemDto> rows, Map<Long, Integer> colors)
		{
			this.rows = rows;
			this.colors = colors;
		}

		@Override
		public RowHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			return new RowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_overall_row, parent, false));
		}

		@Override
		public void onBindViewHolder(RowHolder holder, int index)
		{
			LeaderboardItemDto item = rows.get(index);
			// The gap row shows only an ellipsis, with no marker.
			if (item == null)
			{
				holder.marker.clear();
				holder.position.setText("");
				holder.name.setText("…");
				holder.score.setText("");
				holder.time.setText("");
				return;
			}
			// The value encodes score * 1000000 + the last word's time in milliseconds.
			long value = item.getLongValue();
			Integer color = colors.get(item.getUserId());
			// Only this game's players have colours. Other rows get no marker and dark position
			// text, while coloured markers get white text.
			if (color == null)
				holder.marker.clear();
			else
				holder.marker.set(color);
			holder.position.setTextColor(color == null ? 0xFF212121 : 0xFFFFFFFF);
			holder.position.setText(String.valueOf(item.getPosition()));
			holder.name.setText(item.getUserName());
			// Example: 42003500 shows a score of 42 and a formatted time of 3500 ms.
			holder.score.setText(String.valueOf(value / 1000000));
			holder.time.setText(UiHelper.formatMillis(value % 1000000));
		}

		@Override
		public int getItemCount()
		{
			return rows.size();
		}
	}
}

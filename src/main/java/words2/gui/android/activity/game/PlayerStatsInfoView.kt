/*
 * Compound view that shows a player's name, rating, number of games and rank. onFinishInflate
 * inflates its layout into this view and looks up the four text views. bindStats must therefore
 * run only after inflation finishes, or the lateinit fields throw.
 */
package words2.gui.android.activity.game

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import android.widget.TextView
import app.util.UiHelper
import words2.common.dto.UserStatsDto
import words2.gui.android.R

class PlayerStatsInfoView(context: Context?, attrs: AttributeSet?) : RelativeLayout(context, attrs) {

    private lateinit var nameTextView: TextView
    private lateinit var ratingTextView: TextView
    private lateinit var numberOfGamesTextView: TextView
    private lateinit var rankTextView: TextView

    fun bindStats(nickname: String?, slot: Int, statsDto: UserStatsDto?) {
        nameTextView.text = nickname ?: ""
        nameTextView.setBackgroundColor(UiHelper.shade700(slot))
        // A player without stats shows not applicable everywhere.
        if (statsDto == null) {
            val none = resources.getString(R.string.not_applicable)
            ratingTextView.text = none
            numberOfGamesTextView.text = none
            rankTextView.text = none
            return
        }

        // The rating is shown with no decimals, so 1523.6 is displayed as 1524.
        ratingTextView.text = String.format("%.0f", statsDto.rating)

        numberOfGamesTextView.text = statsDto.numberOfGames.toString()

        val rank = statsDto.rank
        // A rank of -1 means the player has no rank and shows not applicable; any other rank shows
        // with a prefix, so 5 becomes #5.
        rankTextView.text = if (rank == -1L)
            resources.getString(R.string.not_applicable)
        else
            "#$rank"
    }

    override fun onFinishInflate() {

        super.onFinishInflate()

        LayoutInflater.from(context).inflate(R.layout.view_game_playerstats, this)
        nameTextView = findViewById(R.id.player_name_text_view)
        ratingTextView = findViewById(R.id.player_rating_text_view)
        numberOfGamesTextView = findViewById(R.id.player_numberofgames_text_view)
        rankTextView = findViewById(R.id.player_rank_text_view)
    }
}

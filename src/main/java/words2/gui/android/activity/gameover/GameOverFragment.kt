/*
 * Base fragment for a game-over page. It holds a game result and a letter grid, saves both across
 * recreation, and has subclasses display the result through setResultVisible. A result set while
 * the view exists is shown at once with animation. A result restored or set before the view exists
 * is shown without animation once the view is laid out. The standings for the result are built on
 * first use and then cached.
 */
package words2.gui.android.activity.gameover

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import util.ViewUtils
import app.util.VisibilityAwareFragment
import words2.common.dto.GameResultDto
import words2.common.dto.LetterGridDto

open class GameOverFragment : VisibilityAwareFragment<GameOverActivity>() {

    private var cachedSnapshot: GameStandings? = null

    private var gameResult: GameResultDto? = null

    var letterGrid: LetterGridDto? = null

    override fun onCreate(savedInstanceState: Bundle?) {

        // On recreation, setGameResult only stores the restored result here because the view does
        // not exist yet; onViewCreated displays it later.
        if (savedInstanceState != null) {
            letterGrid = savedInstanceState.getSerializable(ARG_LETTER_GRID_DTO) as LetterGridDto?
            setGameResult(savedInstanceState.getSerializable(ARG_RESULT_DTO) as GameResultDto?)
        }

        super.onCreate(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {

        super.onSaveInstanceState(outState)

        outState.putSerializable(ARG_RESULT_DTO, gameResult)
        outState.putSerializable(ARG_LETTER_GRID_DTO, letterGrid)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)

        // Game result set before the view was created
        if (gameResult != null) {

            ViewUtils.runWhenLaidOut(view) { setResultVisible(false) }
        }
    }

    protected open fun setResultVisible(animate: Boolean) {}

    protected open fun getMenuId(): Int {
        return 0
    }

    protected val snapshot: GameStandings?
        get() {

            // Returns null until a result is set; the first call with a result builds
            // GameStandings, and later calls reuse it.
            val gameResult = gameResult ?: return null

            if (cachedSnapshot == null) {
                cachedSnapshot = GameStandings(gameResult)
            }

            return cachedSnapshot
        }

    protected fun setGameResult(gameResult: GameResultDto?) {

        this.gameResult = gameResult

        if (isAdded && activity != null && view != null) {
            setResultVisible(true)
        }
    }

    protected val resultLetterGrid: LetterGridDto?
        get() = if (gameResult == null) null else gameResult!!.letterGrid

    protected fun getResult(): GameResultDto? {
        return gameResult
    }

    protected open fun onMenuItemChosen(menuItem: MenuItem?) {}

    protected open fun setupMenu(menu: Menu?) {}

    companion object {

        private const val ARG_RESULT_DTO = "resultDto"
        private const val ARG_LETTER_GRID_DTO = "letterGridDto"
    }
}

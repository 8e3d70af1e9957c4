/*
 * Shows the game-over results: a podium, a word list, the letter grid with the selected word
 * highlighted, a definition panel for primary languages and a per-word found percentage.
 * onCreateView wires the views and installs a placeholder WordResultsAdapter, and setResultVisible
 * later calls setupResults to swap in a ResultsAdapter built from the snapshot. onWordSelected
 * swaps the podium for the grid, shows a cached definition or starts an async load, and applies or
 * requests statistics. Definitions are cached per word in wordDefinitions, which survives
 * instance-state saving, while attributions live only in wordSources.
 */
package app.gameover.results

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.async.ErrorHandler
import app.grid.GridConfig
import app.grid.LetterGrid
import app.ui.ActivityTheme
import app.util.Languages
import app.util.SpacingItemDecoration
import app.util.TypefaceProvider
import app.util.UiHelper
import words2.common.dto.LanguageDto
import words2.common.dto.LetterGridWordsStatisticsDto
import words2.common.dto.WordDefinitionsDto
import words2.gui.android.R
import words2.gui.android.Words2Application
import words2.gui.android.activity.gameover.GameOverFragment
import words2.gui.android.activity.gameover.results.PodiumView
import words2.gui.android.activity.gameover.results.SpeedyLinearLayoutManager
import words2.gui.android.view.AdvancedProgressBar
import words2.gui.android.view.BasicBoardController
import words2.gui.android.view.MaterialFieldView
import java.util.Locale

/**
 * Fragment showing results and definitions after game over
 */
@SuppressLint("NotifyDataSetChanged")
class GameOverResultsFragment : GameOverFragment() {
    /**
     * Holds the placeholder adapter until setupResults runs, which is why most callers check for
     * ResultsAdapter with is or as?.
     */
    lateinit var wordsRecyclerView: RecyclerView
        private set
    private lateinit var podiumView: PodiumView

    private lateinit var fieldContainer: RelativeLayout
    private lateinit var fieldView: MaterialFieldView
    private lateinit var definitionScrollView: ScrollView
    private lateinit var definitionTextView: TextView
    private lateinit var wordnikBadgeView: ImageView
    private lateinit var percentageTextView: TextView
    /**
     * Null until setupMenu finds the toggle item.
     */
    private var notFoundMenuItem: MenuItem? = null

    var progressBar: AdvancedProgressBar? = null
        private set
    /**
     * Every assignment recomputes the percentage shown for the current selection.
     */
    var statistics: LetterGridWordsStatisticsDto? = null
        set(value) {
            field = value
            updatePercentage()
        }

    private var fieldController: BasicBoardController? = null
    /**
     * -1 means no selection. It is restored from saved state and handed to setupResults.
     */
    private var selectedWordIndex = -1
    /**
     * Maps a word to its formatted HTML or the not-found text. It is a var so a restored map can
     * replace it.
     */
    private var wordDefinitions = HashMap<String, String>()
    /**
     * Not saved in the bundle, so after a restore the cached words have no source and the badge
     * stays hidden for them.
     */
    private val wordSources = HashMap<String, String>()

    /**
     * Null while the placeholder adapter is installed or when the adapter reports no selection.
     */
    private val currentWord: String?
        get() = (wordsRecyclerView.getAdapter() as? ResultsAdapter)
            ?.getSelectedWord()

    private fun openWordnikPage() {
        // Does nothing without a selected word.
        val word = currentWord ?: return
        val uri = Uri.parse("https://www.wordnik.com/words/$word")
        ActivityTheme.openUri(context, uri, R.string.browserNotFound)
    }

    /**
     * Hides the badge and shows a loading text at once. The callback stores the result under the
     * requested word, even if the selection has changed meanwhile.
     */
    private fun loadDefinition(word: String) {
        wordnikBadgeView.alpha = 0f
        definitionTextView.setText(R.string.loading_definition)
        Words2Application.getAsyncManager().loadWordDefinitions(gameLanguage, word, ErrorHandler(hostActivity) { details ->
            storeDefinition(word, details)
        })
    }

    private fun showDefinition(word: String) {
        // Async results for a word that is no longer selected are cached but not displayed.
        if (word != currentWord) {
            return
        }

        val definition = wordDefinitions[word] ?: return

        definitionTextView.text = HtmlCompat.fromHtml(definition, HtmlCompat.FROM_HTML_MODE_LEGACY)
        // Scrolls back so a new definition starts at its first line.
        definitionScrollView.scrollTo(0, 0)

        val source = wordSources[word]

        if (source.isNullOrEmpty()) {
            wordnikBadgeView.alpha = 0f
        } else {
            // Locale.ENGLISH keeps the lowercasing independent of the device locale. An
            // attribution such as "from Wordnik" fades the badge in over 200 ms.
            val lower = source.lowercase(Locale.ENGLISH)
            if (lower.contains("wordnik")) {
                wordnikBadgeView.animate()
                    .alpha(1f)
                    .setDuration(200L)
                    .start()
            } else {
                wordnikBadgeView.animate()
                    .alpha(0f)
                    .setDuration(200L)
                    .start()
            }
        }
    }

    private fun storeDefinition(word: String, details: WordDefinitionsDto?) {
        val definition: String
        val source: String

        // Null and empty definition lists both yield the not-found text with an empty source,
        // which hides the badge. That text is cached too, so selecting the same word again does
        // not reload it.
        if (details?.definitions != null && details.definitions.isNotEmpty()) {
            source = details.sourceAttribution
            definition = DefinitionFormatter.formatDefinitions(details)
        } else {
            source = ""
            definition = getString(R.string.definition_not_found)
        }

        wordDefinitions[word] = definition
        wordSources[word] = source

        showDefinition(word)
    }

    private fun updateMenuState(adapter: ResultsAdapter) {
        // This only acts when the item is visible, which depends on the hide-not-found-words
        // preference. The toggle is disabled when there are no missing words.
        notFoundMenuItem
            ?.takeIf { it.isVisible }
            ?.also {
                if (adapter.hasMissing()) {
                    setVisibilityToggle(adapter.isShowingFound)
                    it.isEnabled = true
                } else {
                    it.isEnabled = false
                }
            }
    }

    /**
     * true means only found words are listed, so the item offers to show the not-found ones. false
     * offers to hide them.
     */
    private fun setVisibilityToggle(showingFoundOnly: Boolean) {
        if (showingFoundOnly) {
            notFoundMenuItem!!.setIcon(R.drawable.ic_visibility)
            notFoundMenuItem!!.setTitle(R.string.show_not_found_words)
        } else {
            notFoundMenuItem!!.setIcon(R.drawable.ic_visibility_off)
            notFoundMenuItem!!.setTitle(R.string.hide_not_found_words)
        }
    }

    /**
     * Rank of the local user in the snapshot, narrowed to Int.
     */
    private var playerPosition = 0

    /**
     * Requires letterGrid and snapshot to be non-null. Each call builds a fresh controller, so any
     * earlier highlight on the grid is dropped.
     */
    private fun setupResults(animate: Boolean, selectedWordIndex: Int) {
        val fieldModel = LetterGrid(letterGrid!!.size, letterGrid!!.letters)
        fieldController = BasicBoardController(fieldModel)
        fieldView.setController(fieldController)
        fieldContainer.visibility = View.VISIBLE

        playerPosition = snapshot!!.getRank(
            Words2Application.getPreferences().userId
        ).toInt()

        val resultsAdapter = ResultsAdapter(
            hostActivity,
            this,
            snapshot!!.grid,
            snapshot,
            Words2Application.getPreferences().isHideNotFoundWords
        )

        wordsRecyclerView.adapter = resultsAdapter
        // setupMenu may have run before this adapter existed, so the menu is synced here as well.
        updateMenuState(resultsAdapter)

        podiumView.bindData(snapshot, animate)

        // The fall-down layout animation runs only when the results are first revealed with
        // animation.
        if (animate) {
            val controller = AnimationUtils.loadLayoutAnimation(
                context, R.anim.layout_animation_fall_down
            )
            wordsRecyclerView.layoutAnimation = controller
            wordsRecyclerView.scheduleLayoutAnimation()
        }

        // Selection is restored only after the adapter is attached.
        if (selectedWordIndex >= 0) {
            resultsAdapter.selectPosition(selectedWordIndex)
        }
    }

    /**
     * Found share across all games. With 3 finds in 12 games the result is 25.0, and a word
     * missing from wordStats shows 0. statistics must be set whenever a word is selected.
     */
    private fun updatePercentage() {
        currentWord?.also { word ->
            val stats = statistics!!.wordStats[word]
            val percentage = if (stats == null) 0.0
            else 100.0 * stats.found / statistics!!.numberOfGames

            percentageTextView.text =
                getString(R.string.number_and_percentage, UiHelper.formatNumber(percentage))
            // The whole list is redrawn, which is why the class suppresses the
            // NotifyDataSetChanged lint warning.
            wordsRecyclerView.getAdapter()!!.notifyDataSetChanged()
        }
    }

    fun toggleNotFoundWords() {
        val adapter = wordsRecyclerView.adapter as ResultsAdapter

        // toggle view
        val showFoundOnly = !adapter.isShowingFound
        // The first visible row is read before setFoundOnly changes the list contents.
        val topPos = (wordsRecyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
        val pos = adapter.setFoundOnly(showFoundOnly)
        // scroll back to the top
        if (topPos == 0 && pos == 0) {
            // Scrolls to the top 300 ms later on the main looper, and only when the list was at
            // its first row and setFoundOnly returned 0.
            Handler(Looper.getMainLooper()).postDelayed({
                wordsRecyclerView.smoothScrollToPosition(0)
            }, 300L)
        }

        setVisibilityToggle(showFoundOnly)
    }

    override fun getMenuId(): Int = R.menu.gameover_results_toolbar_menu

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val root: View = inflater.inflate(R.layout.fragment_results, container, false)
        progressBar = root.findViewById(R.id.progress)

        wordsRecyclerView = root.findViewById(R.id.wordsListView)
        wordsRecyclerView.setLayoutManager(
            SpeedyLinearLayoutManager(
                context, RecyclerView.VERTICAL, false
            )
        )

        wordsRecyclerView.addItemDecoration(
            SpacingItemDecoration(
                resources.getDimensionPixelSize(R.dimen.list_top_margin)
            )
        )

        // A placeholder adapter, so the list has one before any results exist.
        wordsRecyclerView.adapter = WordResultsAdapter(letterGrid)

        podiumView = root.findViewById(R.id.podium)
        podiumView.setNumberOfPlayers(hostActivity!!.args.numberOfPlayers)

        percentageTextView = root.findViewById(R.id.percentageTextView)

        // Primary languages take the definition layout and secondary ones the edit-hint layout.
        // Primary is checked first, and any other language gets the plain layout.
        fieldContainer = root.findViewById(when {
            isDefinitionLayout -> R.id.field_def_container
            isEditHintLayout -> R.id.field_edithint_container
            else -> R.id.field_container
        })

        fieldView = root.findViewById(when {
            isDefinitionLayout -> R.id.field_def_view
            isEditHintLayout -> R.id.field_edithint_view
            else -> R.id.field_view
        })

        fieldView.setTheme(SeparatorStyle())

        fieldView.setTypeface(TypefaceProvider.createMonoBold(context))

        definitionScrollView = root.findViewById(R.id.definition_scroll_view)
        definitionTextView = root.findViewById(R.id.definition_text_view)

        wordnikBadgeView = root.findViewById(R.id.wordnik_badge)
        wordnikBadgeView.alpha = 0f
        wordnikBadgeView.setOnClickListener { openWordnikPage() }

        savedInstanceState?.also {
            // The saved index is used only if the snapshot already exists, otherwise
            // selectedWordIndex stays -1.
            if (snapshot != null) {
                selectedWordIndex = it.getInt("selectedWordIndex")
            }

            val definitions = it.getSerializable("wordDefinitions")
            if (definitions is Map<*, *>) {
                // Unchecked cast: the map is trusted to hold String keys and values because
                // onSaveInstanceState writes this same HashMap.
                wordDefinitions = definitions as HashMap<String, String>
            }
        }

        val html = HtmlCompat.fromHtml(
            getString(
                R.string.gameover_results_edit_dictionary_hint,
                getString(R.string.edit_dictionary)
            ), HtmlCompat.FROM_HTML_MODE_LEGACY
        )

        root.findViewById<TextView>(R.id.edit_dictionary_hint).text = html

        return root
    }

    override fun onSaveInstanceState(outState: Bundle) {
        val adapter = wordsRecyclerView.getAdapter()
        // The index is saved only once real results are shown, while definitions are always saved.
        if (adapter is ResultsAdapter) {
            outState.putInt("selectedWordIndex", adapter.selectedPosition)
        }
        outState.putSerializable("wordDefinitions", wordDefinitions)
        super.onSaveInstanceState(outState)
    }

    override fun onMenuItemChosen(item: MenuItem?) {
        val id = item!!.getItemId()
        if (id == R.id.expand_notfound_words) {
            toggleNotFoundWords()
        }
    }

    override fun setupMenu(menu: Menu?) {
        notFoundMenuItem = menu!!.findItem(R.id.expand_notfound_words)
        // Starts disabled, and updateMenuState enables it once the adapter reports missing words.
        notFoundMenuItem!!.isEnabled = false
        notFoundMenuItem!!.setVisible(Words2Application.getPreferences().isHideNotFoundWords)

        // The menu can be built before onCreateView has assigned the list.
        if (this::wordsRecyclerView.isInitialized) {
            val adapter = wordsRecyclerView.adapter
            if (adapter is ResultsAdapter) {
                updateMenuState(adapter)
            }
        }
    }

    override fun setResultVisible(visible: Boolean) {
        // The visibility flag doubles as the animate flag, and any restored selection is
        // reapplied.
        setupResults(visible, selectedWordIndex)
    }

    /**
     * Needs setupResults to have run, since fieldController is dereferenced with !!. The grid
     * fades in and the podium fades out over 250 ms.
     */
    fun onWordSelected(word: String, coords: GridConfig?) {
        fieldController!!.setCurrentWord(coords)
        fieldView.invalidate()
        fieldContainer.animate()
            .alpha(1f)
            .setDuration(250L)
            .start()

        podiumView.animate()
            .alpha(0f)
            .setDuration(250L)
            .start()

        if (isDefinitionLayout) {
            if (wordDefinitions.containsKey(word)) {
                showDefinition(word)
            } else {
                loadDefinition(word)
            }
        }

        if (Words2Application.getPreferences().isWordStats) {
            // The first selection asks the host to load statistics, and the statistics setter then
            // shows the percentage. Later selections reuse the loaded data.
            if (statistics == null) {
                hostActivity!!.loadWordsStats()
            } else {
                updatePercentage()
            }
        }
    }

    /**
     * Reverses onWordSelected's fade, bringing the podium back over the grid.
     */
    fun showPodium() {
        fieldContainer.animate()
            .alpha(0f)
            .setDuration(250L)
            .start()

        podiumView.animate()
            .alpha(1f)
            .setDuration(250L)
            .start()
    }

    override fun onHide() {
        (this.wordsRecyclerView.adapter as? ResultsAdapter)
            ?.clearSelection(true)
    }

    /**
     * Each language property reads hostActivity on every access, so they are valid only while the
     * fragment is attached.
     */
    private val isEditHintLayout: Boolean
        get() = Languages.isSecondary(gameLanguage)

    private val isDefinitionLayout: Boolean
        get() = Languages.isPrimary(gameLanguage)

    private val gameLanguage: LanguageDto
        get() = hostActivity!!.language
}

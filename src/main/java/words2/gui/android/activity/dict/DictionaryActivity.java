/*
 * Shows a game's accepted and unaccepted words in one list. A tap marks or unmarks a word, and a
 * long press opens a search for it. The word sets arrive as a GameWordSets extra. The marks live
 * in preferences: onResume loads them into the adapter and onPause writes them back, so the
 * adapter built in onCreate exists whenever they run.
 */
package words2.gui.android.activity.dict;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashSet;

import app.core.IntentKeys;
import app.gameover.model.GameWordSets;
import app.ui.ActivityTheme;

import words2.gui.android.R;
import words2.gui.android.Words2Application;
import words2.gui.android.view.ToolbarController;

public class DictionaryActivity extends AppCompatActivity {

    private WordListAdapter wordAdapter;

    /**
     * Launches for a result with request code 1111. The word sets travel as an extra under the
     * IntentKeys key for this class, and getArgs reads them back under that same key.
     */
    public static void start(Activity sender, GameWordSets args) {
        Intent intent = new Intent(sender, DictionaryActivity.class);
        intent.putExtra(IntentKeys.of(DictionaryActivity.class), args);

        sender.startActivityForResult(intent, 1111);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is applied before setContentView so the inflated layout picks it up.
        ActivityTheme.apply(this);

        setContentView(R.layout.activity_dict);
        new ToolbarController(this, true, false);


        RecyclerView recyclerView = findViewById(R.id.words_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Each getArgs call reads the intent extra again. The adapter copies and sorts the two
        // sets and holds no marks until onResume fills them.
        wordAdapter = new WordListAdapter(getArgs().getLanguage(), getArgs().getAcceptedWords(), getArgs().getUnacceptedWords());
        recyclerView.setAdapter(wordAdapter);

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both the toolbar's up button and the send item just close the screen; the marks are
        // stored by onPause, which runs as the activity finishes.
        if (item.getItemId() == android.R.id.home || item.getItemId() == R.id.menu_send) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Stores copies of the adapter's marking sets: the accepted-word marks as removed words,
        // the unaccepted-word marks as added words. onResume reads them back, so marks survive
        // leaving and returning.
        Words2Application.getPreferences().saveWordLists(new HashSet<>(wordAdapter.getAcceptedSet()), new HashSet<>(wordAdapter.getUnacceptedSet()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and on every return to the screen, so the marks saved by onPause
        // reappear and every row is rebound.
        wordAdapter.updateSets(
                Words2Application.getPreferences().getRemovedWords(),
                Words2Application.getPreferences().getAddedWords()
        );
    }

    private GameWordSets getArgs() {
        return (GameWordSets) getIntent().getSerializableExtra(IntentKeys.of(DictionaryActivity.class));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.dict_activity_toolbar_menu, menu);
        return true;
    }
}

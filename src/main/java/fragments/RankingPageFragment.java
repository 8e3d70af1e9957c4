package fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.VisibilityAwareFragment;

import words2.gui.android.R;
import words2.gui.android.Words2Application;
import words2.gui.android.activity.mainmenu.MainMenuActivity;

/**
 * A main-menu page holding one ranking list. It loads when shown without a list; later refreshes
 * reload only a page that has been shown.
 */
public abstract class RankingPageFragment extends VisibilityAwareFragment<MainMenuActivity> {
    protected RecyclerView list;
    private TextView emptyText;
    private boolean shown;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_menu_page, container, false);
        list = view.findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        emptyText = view.findViewById(R.id.empty_text);
        emptyText.setText(getEmptyText());
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Shown before the view existed: load now.
        if (shown && list.getAdapter() == null) {
            load();
        }
    }

    @Override
    protected void onShow(boolean firstShow) {
        // Not the first show of a page recreated from saved state, but its list is still empty.
        shown = true;
        if (list != null && list.getAdapter() == null) {
            load();
        }
    }

    public void refresh() {
        if (shown && list != null) {
            load();
        }
    }

    public void pause() {
    }

    /** The stored user name changed: the own row shows it. */
    public abstract void refreshSelfName();

    protected abstract void load();

    protected abstract int getEmptyText();

    /** Whether the page still shows, so a loaded list can go on it. */
    protected boolean isShowing() {
        return list != null && getHostActivity() != null;
    }

    protected void showList(RecyclerView.Adapter<?> adapter, boolean empty) {
        list.setAdapter(adapter);
        emptyText.setVisibility(empty ? View.VISIBLE : View.GONE);
        Words2Application.getUiHelper().animateList(list);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        list = null;
    }
}

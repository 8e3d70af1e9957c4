/*
 * Shows a dialog with a grid of language cards, two per row, where each card holds one or two flag
 * images above the language label. The cards are built once in the constructor, and two maps keyed
 * by language keep each card's layout and label so that highlightRow can recolor them. The current
 * language is highlighted. Tapping a card, or pressing OK, passes the selection to the listener
 * and dismisses the dialog. show() must have created the dialog before confirm can dismiss it.
 */
package app.util;

import app.common.Pair;
import app.common.ValueListener;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DimenRes;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.cardview.widget.CardView;

import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.shape.CornerFamily;
import com.google.android.material.shape.ShapeAppearanceModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import words2.common.dto.LanguageDto;
import words2.gui.android.R;

public class LanguageDialog {
	private final AlertDialog.Builder builder;
	private AlertDialog dialog;
	private LanguageDto selectedLanguage;
	private final ValueListener<LanguageDto> listener;
	private final Activity activity;
	/**
	 * These maps are filled in buildContent. The selected language must be one of the listed
	 * items, because highlightRow dereferences the entries it looks up.
	 */
	private final Map<LanguageDto, LinearLayout> rowLayouts = new HashMap<>();
	private final Map<LanguageDto, TextView> rowLabels = new HashMap<>();
	/**
	 * This is the resource id of the theme's selectableItemBackground. It is restored when a card
	 * loses its highlight.
	 */
	private final int itemBackground;

	public LanguageDialog(Activity activity, LanguageDto selectedLanguage, ValueListener<LanguageDto> listener) {
		this.activity = activity;
		this.selectedLanguage = selectedLanguage;
		this.listener = listener;

		// Passing true resolves attribute references, so outValue.resourceId holds the final
		// drawable resource.
		TypedValue outValue = new TypedValue();
		activity.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
		itemBackground = outValue.resourceId;

		// buildContent runs here, so both maps are filled and the initial highlight is set before
		// any click can arrive.
		builder = new DialogBuilder(activity)
			.setTitle(R.string.language_dialog_title)
			.setPositiveButton(R.string.ok, this::onPositiveClicked)
			.setView(buildContent());
	}

	private ShapeableImageView createFlagView(int flagRes) {
		ShapeableImageView view = new ShapeableImageView(activity);
		view.setScaleType(ImageView.ScaleType.FIT_CENTER);
		view.setImageDrawable(AppCompatResources.getDrawable(activity, flagRes));
		// The flag corners are rounded to two thirds of the card radius.
		view.setShapeAppearanceModel(ShapeAppearanceModel.builder().setAllCorners(CornerFamily.ROUNDED, dimenPixels(R.dimen.card_radius) * 0.666f).build());
		return view;
	}

	private void onPositiveClicked(DialogInterface dialog, int which) {
		confirm();
	}

	/**
	 * The old card is un-highlighted before the field changes, and the choice is confirmed at
	 * once, so a single tap closes the dialog.
	 */
	private void selectLanguage(LanguageDto language) {
		highlightRow(selectedLanguage, false);
		selectedLanguage = language;
		highlightRow(selectedLanguage, true);
		confirm();
	}

	/**
	 * This uses the dialog assigned in show(), so it is reached only through clicks on a shown
	 * dialog.
	 */
	private void confirm() {
		listener.onSuccess(selectedLanguage);
		dialog.dismiss();
	}

	private View buildContent() {
		int padding = dimenPixels(R.dimen.language_dialog_margin);

		LinearLayout dialogLayout = new LinearLayout(activity);
		dialogLayout.setPadding(padding, padding, padding, padding);
		dialogLayout.setOrientation(LinearLayout.VERTICAL);

		List<LanguageItem> items = Languages.languageItems(activity);
		int margin = dimenPixels(R.dimen.language_dialog_grid_margin);

		LinearLayout.LayoutParams gridParams;
		LinearLayout row = null;
		int i = 0;
		// Two language cards per row
		for (LanguageItem item : items) {
			// Even indexes start a new row; for example, items 0 and 1 share row 0, and item 2
			// opens row 1.
			int col = i % 2;
			if (col == 0) {
				row = new LinearLayout(activity);
				row.setOrientation(LinearLayout.HORIZONTAL);

				gridParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
				// Every row except the last gets a bottom margin. With 5 items the last row index
				// is (5-1)/2 = 2, so rows 0 and 1 get the margin and row 2, holding only item 4,
				// does not.
				if (i / 2 != (items.size() - 1) / 2) {
					gridParams.bottomMargin = margin;
				}
				row.setLayoutParams(gridParams);
				dialogLayout.addView(row);
			}

			CardView langView = new CardView(activity);

			gridParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
			// Each card takes half the margin on its inner side, so the gap between the two cards
			// equals one full margin.
			if (col == 0) {
				gridParams.rightMargin = margin / 2;
			} else {
				gridParams.leftMargin = margin / 2;
			}
			langView.setLayoutParams(gridParams);
			langView.setRadius(dimenPixels(R.dimen.card_radius));
			langView.setCardElevation(0f);
			langView.setCardBackgroundColor(0);

			LinearLayout layout = new LinearLayout(activity);
			layout.setFocusable(true);
			layout.setClickable(true);
			layout.setPadding(0, dimenPixels(R.dimen.language_dialog_cell_padding_top), 0, dimenPixels(R.dimen.language_dialog_cell_padding_bottom));
			layout.setBackgroundResource(itemBackground);
			layout.setOrientation(LinearLayout.VERTICAL);

			LinearLayout.LayoutParams flagParams;

			Pair<Integer, Integer> flags = Languages.getFlagResources(item.language);
			LinearLayout flagContainer = new LinearLayout(activity);
			flagContainer.setGravity(Gravity.CENTER_HORIZONTAL);
			ShapeableImageView flagView1 = createFlagView(flags.first);

			flagParams = new LinearLayout.LayoutParams(dimenPixels(R.dimen.language_dialog_flag_size), dimenPixels(R.dimen.language_dialog_flag_size), 0);
			flagParams.bottomMargin = dimenPixels(R.dimen.language_dialog_flag_margin_bottom);
			flagParams.gravity = Gravity.CENTER_HORIZONTAL;
			flagView1.setLayoutParams(flagParams);
			flagContainer.addView(flagView1);
			// Some languages show a second flag next to the first one inside the same centered
			// container.
			if (flags.second != null) {
				ShapeableImageView flagView2 = createFlagView(flags.second);

				LinearLayout.LayoutParams secondFlagParams = new LinearLayout.LayoutParams(dimenPixels(R.dimen.language_dialog_flag_size), dimenPixels(R.dimen.language_dialog_flag_size), 0);
				secondFlagParams.bottomMargin = dimenPixels(R.dimen.language_dialog_flag_margin_bottom);
				secondFlagParams.gravity = Gravity.CENTER_HORIZONTAL;
				flagView2.setLayoutParams(secondFlagParams);
				// This is set after setLayoutParams, but it changes the same params objects before
				// layout, so it still applies. The gap between the two flags is twice the
				// horizontal margin.
				secondFlagParams.leftMargin = flagParams.rightMargin = dimenPixels(R.dimen.language_dialog_flag_margin_horizontal);

				flagContainer.addView(flagView2);
			}
			layout.addView(flagContainer);

			TextView textView = new TextView(activity);

			textView.setText(item.label);
			// dimenPixels already returns pixels, so the size is given in pixel units rather than
			// sp.
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimenPixels(R.dimen.dialog_text_size));
			textView.setGravity(Gravity.CENTER_HORIZONTAL);
			layout.addView(textView);
			rowLabels.put(item.language, textView);

			langView.addView(layout);
			row.addView(langView);

			rowLayouts.put(item.language, layout);

			layout.setOnClickListener(v -> onRowClicked(item, v));
			++i;
		}
		highlightRow(selectedLanguage, true);
		return dialogLayout;
	}

	/**
	 * Selecting replaces the ripple with solid grey and light text. Deselecting restores the
	 * ripple and dark text.
	 */
	private void highlightRow(LanguageDto language, boolean select) {
		LinearLayout layout = rowLayouts.get(language);
		TextView textView = rowLabels.get(language);
		if (select) {
			layout.setBackgroundColor(0xFF9E9E9E);
			textView.setTextColor(0xFFFAFAFA);
		} else {
			layout.setBackgroundResource(itemBackground);
			textView.setTextColor(0xFF212121);
		}
	}

	private void onRowClicked(LanguageItem item, View v) {
		selectLanguage(item.language);
	}

	private int dimenPixels(@DimenRes int resId) {
		return activity.getResources().getDimensionPixelSize(resId);
	}

	public void show() {
		// A finishing activity's window can no longer host a dialog, so nothing is shown and
		// dialog stays unset.
		if (!activity.isFinishing()) {
			dialog = builder.show();
		}
	}
}

/*
 * Colors a replay board from one player index through the UiHelper shade helpers: shade 500 for
 * tiles, accent and dark text, shade 800 for board and buttons, and shade 100 for grey. Shadow
 * returns 0, which as an ARGB int is fully transparent.
 */
package words2.gui.android.activity.gameover.replay;

import app.util.UiHelper;

import words2.gui.android.view.ColorPalette;

public class ReplayFieldTheme extends ColorPalette
{
	private final int index;

	ReplayFieldTheme(int index)
	{
		this.index = index;
	}

	@Override
	public int getTileColor()
	{
		return UiHelper.shade500(index);
	}

	@Override
	public int getBoardColor()
	{
		return UiHelper.shade800(index);
	}

	@Override
	public int getAccentColor()
	{
		return UiHelper.shade500(index);
	}

	@Override
	public int getShadowColor()
	{
		return 0;
	}

	@Override
	public int getDarkTextColor()
	{
		return UiHelper.shade500(index);
	}

	@Override
	public int getButtonColor()
	{
		return UiHelper.shade800(index);
	}

	@Override
	public int getGreyColor()
	{
		return UiHelper.shade100(index);
	}
}

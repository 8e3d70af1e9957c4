/*
 * Returns fixed ARGB color ints for text, tiles, board, highlight, accent, shadow, buttons and
 * background; the class holds no state, so every call yields the same value.
 */
package words2.gui.android.view;

public class ColorPalette {

	public int getLightTextColor() {
		return 0xfffafafa;
	}

	public int getTileColor() {
		return 0xff42a5f5;
	}

	public int getTileTextColor() {
		return 0xfffafafa;
	}

	public int getBoardColor() {
		return 0xff1e88e5;
	}

	public int getDarkTextColor() {
		return 0xff424242;
	}

	/**
	 * This and getClearColor both return zero, whose alpha byte is 0, so the color is fully
	 * transparent.
	 */
	public int getNoColor() {
		return 0x00000000;
	}

	public int getHighlightColor() {
		return 0xff1976d2;
	}

	public int getAccentColor() {
		return 0xff42a5f5;
	}

	public int getShadowColor() {
		return 0xff757575;
	}

	public int getButtonColor() {
		return 0xff0d47a1;
	}

	public int getGreyColor() {
		return 0xffbdbdbd;
	}

	public int getClearColor() {
		return 0x00000000;
	}

	public int getBackgroundColor() {
		return 0xfffafafa;
	}
}

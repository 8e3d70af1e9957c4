package app.game;

import words2.gui.android.view.ColorPalette;

/**
 * Board colours of a live game: teal tiles, so a room's board looks apart from an instant game's.
 */
public class GameTheme extends ColorPalette {

    @Override
    public int getTileColor() {
        return 0xff26a69a;
    }

    @Override
    public int getAccentColor() {
        return 0xff26a69a;
    }

    @Override
    public int getBoardColor() {
        return 0xff00897b;
    }

    @Override
    public int getHighlightColor() {
        return 0xff00796b;
    }

    @Override
    public int getButtonColor() {
        return 0xff004d40;
    }
}

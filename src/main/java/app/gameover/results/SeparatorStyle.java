/*
 * A palette that uses one opaque light gray for both the background and the light text colour, and
 * 0 as the shadow colour.
 */
package app.gameover.results;

import words2.gui.android.view.ColorPalette;

public class SeparatorStyle extends ColorPalette {
  private final static int gray = 0xffe0e0e0;

  @Override
  public int getBackgroundColor() {
    return gray;
  }

  @Override
  public int getLightTextColor() {
    return gray;
  }

  @Override
  public int getShadowColor() {
    return 0;
  }
}

package words2.gui.android.activity.gameover

/**
 * The finished game's settings that the replay needs: its length in seconds.
 */
class GameConfig(val durationSeconds: Int)

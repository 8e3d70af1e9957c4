package app.profile.model

/** Stores the stats for a particular user, language and size.  */
data class UserLangSizeStats(
        private val size: Int,
        val numberOfGames: Int,
        val hundredPercentGames: Int,
        val fastest100PercentCompletion: Int?
) {

    /**
     * The private size field is left out of the getters but still used by equals, hashCode and
     * this string.
     */
    override fun toString(): String {
        return "UserLangSizeStatsData(size=$size, numberOfGames=$numberOfGames, _100percentGames=$hundredPercentGames, fastest100PercentCompletion=$fastest100PercentCompletion)"
    }
}

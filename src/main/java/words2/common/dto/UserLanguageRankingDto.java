/*
 * Carries one user's rating and score in one language, with public fields set directly or through
 * the full constructor.
 */
package words2.common.dto;

import java.io.Serializable;

public class UserLanguageRankingDto implements Serializable {
    public UserDto user;
    public LanguageDto language;
    public double rating;
    public int score;

    public UserLanguageRankingDto(UserDto user, LanguageDto language, double rating, int score) {
        this.user = user;
        this.language = language;
        this.rating = rating;
        this.score = score;
    }

    public UserLanguageRankingDto() {}
}

package words2.common.dto;

import java.io.Serializable;

public class UserLanguageStatsDto implements Serializable {
    public LanguageDto language;
    public int score;
    public double rating;
    public int numberOfGames;
    public int numberOf3x3games;
    public int numberOf4x4games;
    public int numberOf5x5games;
    // Games in which all words of the grid were found.
    public int _100percent3x3games;
    public int _100percent4x4games;
    public int _100percent5x5games;
    // Null when no such game exists.
    public Integer fastest100percent3x3TimeMillis;
    public Integer fastest100percent4x4TimeMillis;
    public Integer fastest100percent5x5TimeMillis;
    // Number of first, second and third places.
    public int numberOfPos1;
    public int numberOfPos2;
    public int numberOfPos3;

    public UserLanguageStatsDto() {}
}

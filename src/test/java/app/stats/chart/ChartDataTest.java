/*
 * Builds detailed stats for one user, with five games over five days, and checks every per-day
 * series the charts draw from them: game counts, per-mode figures, the rating carried across idle
 * days, and the distribution of places. A ChartContext fixes the span from the registration day to
 * "now", and each series or data point reads its values for one language. The test reads each
 * series through the same size()/get() pair that the charts use.
 */
package app.stats.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import words2.common.dto.GamePlayStatsDto;
import words2.common.dto.LanguageDto;
import words2.common.dto.UserDetailedStatsDto;
import words2.common.dto.UserDto;
import words2.common.dto.UserTypeDto;

@RunWith(RobolectricTestRunner.class)
public class ChartDataTest {
    /**
     * Both the play dates and "now" use UTC, so each game falls on the calendar day its at() call
     * names.
     */
    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    private static Date at(int day, int hour) {
        final GregorianCalendar calendar = new GregorianCalendar(UTC);
        // clear() zeroes the seconds and milliseconds that set() leaves alone, so two calls with
        // the same day and hour give equal instants; the month field counts from zero.
        calendar.clear();
        calendar.set(2024, 2, day, hour, 0);
        return calendar.getTime();
    }

    /**
     * Copies every index in order, nulls included, so a series can be compared with Arrays.asList.
     */
    private static <T extends Number> List<T> values(ChartDataSet<T> data) {
        final List<T> list = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            list.add(data.get(i));
        }
        return list;
    }

    /** Registered 1 March, viewed 5 March: five days, games bucketed by language and day. */
    @Test
    public void dataSetsFromKnownStats() {
        final List<GamePlayStatsDto> plays = Arrays.asList(
                new GamePlayStatsDto(LanguageDto.en1, 3, at(4, 8), 40, 100, 5, 1000),
                new GamePlayStatsDto(LanguageDto.en1, 3, at(1, 11), 30, 100, 1, 1010),
                new GamePlayStatsDto(LanguageDto.en1, 3, at(1, 15), 20, 80, 2, 1005),
                new GamePlayStatsDto(LanguageDto.hu, 3, at(2, 9), 10, 50, 3, 990),
                new GamePlayStatsDto(LanguageDto.en1, 4, at(3, 23), 50, 100, 1, 1020));
        final UserDetailedStatsDto stats = new UserDetailedStatsDto(new UserDto(7, "Ann", UserTypeDto.HUMAN),
                false, at(1, 10), new ArrayList<>(), plays);
        final GregorianCalendar now = new GregorianCalendar(UTC);
        now.setTime(at(5, 12));
        final ChartContext context = new ChartContext(stats, now);

        // The English games fall on day 1 at 11:00 and 15:00, day 3 at 23:00 and day 4 at 08:00,
        // which gives 2, 0, 1, 1, 0 over days 1 to 5.
        assertEquals(Arrays.asList(2, 0, 1, 1, 0), values(new ChartSeries<>(context, LanguageDto.en1, new GameCount())));
        assertEquals(Arrays.asList(0, 1, 0, 0, 0), values(new ChartSeries<>(context, LanguageDto.hu, new GameCount())));
        assertEquals(Arrays.asList(1, 0, 0, 1, 0), values(new ChartSeries<>(context, LanguageDto.en1, new CountByMode(3))));
        assertEquals(Arrays.asList(50f, null, null, 100f, null),
                values(new ChartSeries<>(context, LanguageDto.en1, new PercentageByMode(3))));
        // The rating after each day's last game, carried over idle days; today is the current rating.
        final ChartDataPoint<Double> rating = new ChartDataPoint<>(context, LanguageDto.en1, new RatingValue(1001));
        // Day 1's later game (15:00, 1005) wins over the 11:00 one (1010); day 2 has no games and
        // keeps 1005; days 3 and 4 give 1020 and 1000; day 5 shows the 1001 passed in.
        assertEquals(Arrays.asList(1005.0, 1005.0, 1020.0, 1000.0, 1001.0), values(rating));
        assertTrue(rating.isLine() && rating.hasData());
        // No rating before a language's first game (Hungarian on 2 March), then the game's rating on.
        assertEquals(Arrays.asList(null, 990.0, 990.0, 990.0, 995.0),
                values(new ChartDataPoint<>(context, LanguageDto.hu, new RatingValue(995))));

        // Places 1..5 of the 3x3 games (a five-player room widens the default four places).
        final ResultDistribution places = new ResultDistribution(context, LanguageDto.en1, 3);
        // The three English games of the first kind finished 5th, 1st and 2nd, so places 1, 2 and
        // 5 each count once, and index 4 is labelled "#5".
        assertEquals(Arrays.asList(1, 1, 0, 0, 1), values(places));
        assertEquals("#5", places.getLabel(4));
        assertFalse(new ResultDistribution(context, LanguageDto.en1, 5).hasData());

        // A language without games: every day present, nothing to show.
        final ChartSeries<Integer> none = new ChartSeries<>(context, LanguageDto.ru, new CountByMode(3));
        // The number of days comes from the context and not from the games, so a language with no
        // games still gets five entries.
        assertEquals(5, none.size());
        assertFalse(none.hasData());
        assertFalse(new ChartSeries<>(context, LanguageDto.en1, new CountByMode(5)).hasData());
    }
}

package app.stats.chart;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.EnumMap;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

import words2.common.dto.GamePlayStatsDto;
import words2.common.dto.LanguageDto;
import words2.common.dto.UserDetailedStatsDto;

/**
 * A user's finished games bucketed by language and calendar day, one bucket per day from the
 * registration day, where the charts' labels start, to today. Every chart data set reads this.
 */
public class ChartContext {
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private final Map<LanguageDto, List<List<GamePlayStatsDto>>> playsByDate = new EnumMap<>(LanguageDto.class);
    private final GregorianCalendar start;
    private final int days;

    public ChartContext(UserDetailedStatsDto stats, GregorianCalendar now) {
        final List<GamePlayStatsDto> plays = new ArrayList<>(stats.gamePlayStats);
        Collections.sort(plays, (a, b) -> a.date.compareTo(b.date));
        start = midnight(now, stats.createdAt);
        days = Math.max(dayIndex(now.getTime()), 0) + 1;
        for (GamePlayStatsDto play : plays) {
            List<List<GamePlayStatsDto>> byDate = playsByDate.get(play.language);
            if (byDate == null) {
                byDate = new ArrayList<>(days);
                for (int i = 0; i < days; i++) {
                    byDate.add(new ArrayList<>());
                }
                playsByDate.put(play.language, byDate);
            }
            // A game stamped before the registration or after "now" (clock skew) counts for the
            // first day or today.
            byDate.get(Math.max(Math.min(dayIndex(play.date), days - 1), 0)).add(play);
        }
    }

    private static GregorianCalendar midnight(GregorianCalendar zone, Date date) {
        final GregorianCalendar calendar = new GregorianCalendar(zone.getTimeZone());
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /** Calendar days from the first day to the date's day; rounding absorbs daylight-saving hours. */
    private int dayIndex(Date date) {
        return (int) Math.round((midnight(start, date).getTimeInMillis() - start.getTimeInMillis()) / (double) DAY_MILLIS);
    }

    /** Consecutive days from the first day to today, each with that day's games in the language, oldest first. */
    public List<List<GamePlayStatsDto>> getPlaysByDate(LanguageDto language) {
        final List<List<GamePlayStatsDto>> byDate = playsByDate.get(language);
        return byDate != null ? byDate : Collections.nCopies(days, Collections.<GamePlayStatsDto>emptyList());
    }
}

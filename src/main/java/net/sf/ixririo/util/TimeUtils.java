/*
 * Converts between strings, java.time values and java.sql types for dates, times, date-times and
 * year-months. Parsers accept unpadded fields and return null for null or empty input, and
 * formatters always write zero-padded fields. Each isXxx check runs the matching parser and
 * reports whether it threw. Each convertToXxx accepts the java.time type or its JDBC counterpart
 * and rejects anything else with IllegalArgumentException.
 */
package net.sf.ixririo.util;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;

public class TimeUtils {

    /**
     * DateTimeFormatter is immutable, so these static instances are shared by all callers without
     * locking.
     */
    private static DateTimeFormatter localDateParseFormatter =
            DateTimeFormatter.ofPattern("yyyy-M-d");
    private static DateTimeFormatter localDateFormatter =
            DateTimeFormatter.ofPattern("yyyy-MM-dd");
    /**
     * Single-letter fields parse one or two digits, so "9:5:3" and "09:05:03" give the same time,
     * which formatLocalTime writes back as "09:05:03".
     */
    private static DateTimeFormatter localTimeParseFormatter =
            DateTimeFormatter.ofPattern("H:m:s");
    /**
     * SSS takes exactly three fraction digits, so "9:5:3.25" fails while "9:5:3.250" parses.
     */
    private static DateTimeFormatter localTimeMicroParseFormatter =
            DateTimeFormatter.ofPattern("H:m:s.SSS");
    private static DateTimeFormatter localTimeFormatter =
            DateTimeFormatter.ofPattern("HH:mm:ss");
    private static DateTimeFormatter localDateTimeParseFormatter =
            DateTimeFormatter.ofPattern("yyyy-M-d H:m:s");
    private static DateTimeFormatter localDateTimeTParseFormatter =
            DateTimeFormatter.ofPattern("yyyy-M-d'T'H:m:s");
    private static DateTimeFormatter localDateTimeMicroParseFormatter =
            DateTimeFormatter.ofPattern("yyyy-M-d H:m:s.SSS");
    private static DateTimeFormatter localDateTimeMicroTParseFormatter =
            DateTimeFormatter.ofPattern("yyyy-M-d'T'H:m:s.SSS");
    private static DateTimeFormatter localDateTimeFormatter =
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static DateTimeFormatter localYearMonthParseFormatter =
            DateTimeFormatter.ofPattern("yyyy-M");
    private static DateTimeFormatter localYearMonthFormatter =
            DateTimeFormatter.ofPattern("yyyy-MM");

    public static LocalDate parseLocalDate(String source) {
        if (source == null || source.length() == 0) return null;
        // Throws DateTimeParseException when the text does not match the pattern.
        return LocalDate.parse(source, localDateParseFormatter);
    }

    public static String formatLocalDate(LocalDate date) {
        if (date == null) return null;
        return date.format(localDateFormatter);
    }

    public static LocalDate convertToLocalDate(Object value) {
        if (value == null)
            return null;

        LocalDate localDate;

        // Accepted inputs are LocalDate, Timestamp and java.sql.Date; Timestamp extends
        // java.util.Date, not java.sql.Date, so the order of those two checks does not matter, and
        // any other type, String included, is rejected.
        if (value instanceof LocalDate) {
            localDate = (LocalDate) value;
        } else if (value instanceof Timestamp) {
            // 兼容 java.sql.Timestamp
            Timestamp ts = (Timestamp) value;
            // The time-of-day part is discarded.
            localDate = ts.toLocalDateTime().toLocalDate();
        } else if (value instanceof Date) {
            // 兼容 java.sql.Date
            Date date = (Date) value;
            localDate = date.toLocalDate();
        } else {
            throw new IllegalArgumentException("Invalid date " + value);
        }

        return localDate;
    }

    /**
     * Null or empty input also yields true, since parseLocalDate returns null without throwing.
     */
    public static boolean isLocalDate(String source) {
        try {
            parseLocalDate(source);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static LocalTime parseLocalTime(String source) {
        if (source == null || source.length() == 0) return null;
        // A dot after the first character selects the millisecond pattern; the fraction is parsed,
        // but formatLocalTime drops it.
        if (source.indexOf(".") > 0) {
            return LocalTime.parse(source, localTimeMicroParseFormatter);
        }
        return LocalTime.parse(source, localTimeParseFormatter);
    }

    public static String formatLocalTime(LocalTime time) {
        if (time == null) return null;
        return time.format(localTimeFormatter);
    }

    public static boolean isLocalTime(String source) {
        try {
            parseLocalTime(source);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static LocalTime convertToLocalTime(Object value) {
        if (value == null)
            return null;

        LocalTime localTime;

        if (value instanceof LocalTime) {
            localTime = (LocalTime) value;
        } else if (value instanceof Time) {
            // 兼容 java.sql.Time
            Time ts = (Time) value;
            localTime = ts.toLocalTime();
        } else {
            throw new IllegalArgumentException("Invalid time " + value);
        }

        return localTime;
    }

    public static LocalDateTime parseLocalDateTime(String source) {
        if (source == null || source.length() == 0) return null;
        if (source.indexOf(".") > 0) {
            // The dot and T checks pick one of four patterns: with or without milliseconds, and
            // with a space or a T between date and time. Both checks require an index above zero,
            // so a leading dot or T falls through to a pattern that then fails.
            if (source.indexOf('T') > 0) {
                return LocalDateTime.parse(source, localDateTimeMicroTParseFormatter);
            }
            return LocalDateTime.parse(source, localDateTimeMicroParseFormatter);
        }

        if (source.indexOf('T') > 0) {
            return LocalDateTime.parse(source, localDateTimeTParseFormatter);
        }
        return LocalDateTime.parse(source, localDateTimeParseFormatter);
    }

    public static String formatLocalDateTime(LocalDateTime time) {
        if (time == null) return null;
        // Writes whole seconds only, so any fractional part parsed earlier is lost.
        return time.format(localDateTimeFormatter);
    }

    public static boolean isLocalDateTime(String source) {
        try {
            parseLocalDateTime(source);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static LocalDateTime convertToLocalDateTime(Object value) {
        if (value == null)
            return null;

        LocalDateTime localDateTime;

        if (value instanceof LocalDateTime) {
            localDateTime = (LocalDateTime) value;
        } else if (value instanceof Timestamp) {
            // 兼容 java.sql.Timestamp
            Timestamp ts = (Timestamp) value;
            localDateTime = ts.toLocalDateTime();
        } else {
            // A java.sql.Date is rejected here, although convertToLocalDate accepts it.
            throw new IllegalArgumentException("Invalid datetime " + value);
        }

        return localDateTime;
    }

    public static YearMonth parseYearMonth(String source) {
        if (source == null || source.length() == 0) return null;

        // A month of 3 or 03 parses to the same value, and formatYearMonth writes it as 03.
        return YearMonth.parse(source, localYearMonthParseFormatter);
    }

    public static String formatYearMonth(YearMonth time) {
        if (time == null) return null;
        return time.format(localYearMonthFormatter);
    }

    public static boolean isYearMonth(String source) {
        try {
            parseYearMonth(source);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static YearMonth convertToYearMonth(Object value) {
        if (value == null)
            return null;

        YearMonth yearMonth = null;

        if (value instanceof YearMonth) {
            yearMonth = (YearMonth) value;
        } else if (value instanceof String) {
            // Strings go through parseYearMonth, so an empty string yields null and unmatched text
            // throws DateTimeParseException.
            yearMonth = parseYearMonth((String) value);
        } else {
            throw new IllegalArgumentException("Invalid date " + value);
        }

        return yearMonth;
    }

}

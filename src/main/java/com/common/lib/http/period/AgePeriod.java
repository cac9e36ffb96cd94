package com.common.lib.http.period;

/**
 * How long a response stays fresh. While fresh, the same URL is not requested again.
 */
public class AgePeriod {

    /**
     * Length in milliseconds.
     */
    public long age;

    public AgePeriod(long value, PeriodType type) {
        age = value * type.millis;
    }

    public enum PeriodType {
        MILLISECOND(1L),
        SECOND(1000L),
        MINUTE(60 * 1000L),
        HOUR(60 * 60 * 1000L),
        DAY(24 * 60 * 60 * 1000L);

        final long millis;

        PeriodType(long millis) {
            this.millis = millis;
        }
    }
}

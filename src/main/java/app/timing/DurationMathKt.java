/*
 * Computes differences between nanosecond readings as TimeSpan values. Long.MAX_VALUE and
 * Long.MIN_VALUE are treated as infinite markers that skip plain subtraction.
 */
package app.timing;

public final class DurationMathKt {

    // Long.MAX_VALUE and Long.MIN_VALUE stand for infinite values: for both, (x - 1 | 1) == Long.MAX_VALUE
    public static final long saturatingDiff(long value, long origin) {
        // Only origin is tested; if it is infinite, the result is origin taken as days and
        // negated, whatever value holds.
        if ((1L | origin - 1L) == Long.MAX_VALUE) {
            return TimeSpan.negate(TimeSpanKt.toTimeSpan(origin, TimeSpanUnit.DAYS));
        }
        return finiteDiff(value, origin);
    }

    private static final long finiteDiff(long value, long origin) {
        long result = value - origin;
        // On overflow, subtract milliseconds and the remaining nanoseconds separately
        if (((result ^ value) & ~(result ^ origin)) < 0L) {
            long nanosPerMilli = 1000000;
            long diffMillis = value / nanosPerMilli - origin / nanosPerMilli;
            // Java's % keeps the dividend's sign, so in that example diffNanos is 775807 - (-1) =
            // 775808.
            long diffNanos = value % nanosPerMilli - origin % nanosPerMilli;
            return TimeSpan.plus(TimeSpanKt.toTimeSpan(diffMillis, TimeSpanUnit.MILLISECONDS), TimeSpanKt.toTimeSpan(diffNanos, TimeSpanUnit.NANOSECONDS));
        }
        return TimeSpanKt.toTimeSpan(result, TimeSpanUnit.NANOSECONDS);
    }

    public static final long originsDiff(long origin, long other) {
        // other is checked first: two equal infinities give zero, and otherwise other is negated
        // as days.
        if ((other - 1L | 1L) == Long.MAX_VALUE) {
            if (origin == other) {
                return TimeSpan.Companion.getZero();
            }
            return TimeSpan.negate(TimeSpanKt.toTimeSpan(other, TimeSpanUnit.DAYS));
        }
        if ((1L | origin - 1L) == Long.MAX_VALUE) {
            return TimeSpanKt.toTimeSpan(origin, TimeSpanUnit.DAYS);
        }
        return finiteDiff(origin, other);
    }
}

/*
 * Monotonic clock singleton whose readings are nanoseconds since this class loaded; differences
 * are delegated to DurationMathKt.
 */
package app.timing;

public final class TimeSource {
    public static final TimeSource INSTANCE = new TimeSource();
    /**
     * Captured once at class initialization, so elapsedNanos starts near zero.
     */
    private static final long startNanos = System.nanoTime();

    private TimeSource() {
    }

    private final long elapsedNanos() {
        return System.nanoTime() - startNanos;
    }

    public final long differenceBetween(long mark, long other) {
        return DurationMathKt.originsDiff(mark, other);
    }

    public final long elapsedSince(long mark) {
        return DurationMathKt.saturatingDiff(elapsedNanos(), mark);
    }

    public long read() {
        return TimeReading.Mark.of(elapsedNanos());
    }

    @Override
    public String toString() {
        return "TimeSource(System.nanoTime())";
    }
}

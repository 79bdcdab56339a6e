package app.battery.rate;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

/**
 * Reads CPU facts from /proc and /sys. A file that cannot be read gives an empty text, 0 or "N/A".
 */
public class BatteryInfoUtil {
    private static final String CPU_DIR = "/sys/devices/system/cpu/";

    /** The whole file, trimmed; empty when it cannot be read. */
    public static String readFileText(String path) {
        try {
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8).trim();
        } catch (Exception e) {
            return "";
        }
    }

    /** A clock in kHz, as the cpufreq files hold it; 0 when unreadable. */
    public static int readFreq(String path) {
        try {
            return Integer.parseInt(readFileText(path));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** 1800000 kHz gives "1.80 GHz", 300000 gives "300 MHz". */
    public static String formatFreq(int kHz) {
        if (kHz >= 1000000) {
            return String.format(Locale.US, "%.2f GHz", kHz / 1000000f);
        }
        return String.format(Locale.US, "%d MHz", kHz / 1000);
    }

    /** cur as a percentage of max, from 0 to 100; 0 when max is unknown. */
    public static int computePercent(int cur, int max) {
        if (max <= 0) {
            return 0;
        }
        return Math.min(100, Math.max(0, (int) (cur * 100L / max)));
    }

    public static int getCoreCount() {
        File[] cores = new File(CPU_DIR).listFiles((dir, name) -> name.matches("cpu[0-9]+"));
        return cores != null && cores.length > 0 ? cores.length : Runtime.getRuntime().availableProcessors();
    }

    /** The lowest and highest clock of all cores, e.g. "300 MHz - 2.40 GHz"; "N/A" when unknown. */
    public static String getClockRange() {
        int min = Integer.MAX_VALUE;
        int max = 0;
        int cores = getCoreCount();
        for (int i = 0; i < cores; i++) {
            int coreMin = readFreq(CPU_DIR + "cpu" + i + "/cpufreq/cpuinfo_min_freq");
            int coreMax = readFreq(CPU_DIR + "cpu" + i + "/cpufreq/cpuinfo_max_freq");
            if (coreMin > 0) min = Math.min(min, coreMin);
            max = Math.max(max, coreMax);
        }
        if (max == 0 || min == Integer.MAX_VALUE) {
            return "N/A";
        }
        return formatFreq(min) + " - " + formatFreq(max);
    }

    /** The processor's name from /proc/cpuinfo, or "N/A". */
    public static String readCpuModel() {
        for (String line : readFileText("/proc/cpuinfo").split("\n")) {
            String[] field = line.split(":", 2);
            String key = field[0].trim();
            if (field.length == 2 && (key.equals("model name") || key.equals("Processor") || key.equals("Hardware"))
                    && !field[1].trim().isEmpty()) {
                return field[1].trim();
            }
        }
        return "N/A";
    }

    /** The core's name from its uevent file (OF_COMPATIBLE_0=arm,cortex-a53 gives "cortex-a53"), or "N/A". */
    public static String readUevent(String path) {
        for (String line : readFileText(path).split("\n")) {
            if (line.startsWith("OF_COMPATIBLE_0=")) {
                String value = line.substring("OF_COMPATIBLE_0=".length());
                return value.substring(value.indexOf(',') + 1);
            }
        }
        return "N/A";
    }

    /** The first line of /proc/stat (all cores together); empty when unreadable. */
    public static String readCpuStat() {
        return readFileText("/proc/stat").split("\n")[0];
    }

    /**
     * The busy share, in percent, between two /proc/stat snapshots; -1 when either cannot be read
     * or no time passed.
     */
    public static float computeUsage(String previous, String current) {
        long[] before = parseCpuTimes(previous);
        long[] after = parseCpuTimes(current);
        if (before == null || after == null) {
            return -1f;
        }
        long total = after[0] - before[0];
        long idle = after[1] - before[1];
        if (total <= 0) {
            return -1f;
        }
        return 100f * (total - idle) / total;
    }

    /** When /proc/stat is closed: the cores' mean clock as a share of their highest clock. */
    public static float getCpuUsageFallback() {
        int cores = getCoreCount();
        int sum = 0;
        for (int i = 0; i < cores; i++) {
            sum += computePercent(readFreq(CPU_DIR + "cpu" + i + "/cpufreq/scaling_cur_freq"),
                    readFreq(CPU_DIR + "cpu" + i + "/cpufreq/cpuinfo_max_freq"));
        }
        return cores > 0 ? (float) sum / cores : 0f;
    }

    /** {total, idle} jiffies of a "cpu ..." line; idle counts iowait too. */
    private static long[] parseCpuTimes(String stat) {
        if (stat == null || !stat.startsWith("cpu")) {
            return null;
        }
        String[] parts = stat.trim().split("\\s+");
        if (parts.length < 5) {
            return null;
        }
        long total = 0;
        for (int i = 1; i < parts.length; i++) {
            total += Long.parseLong(parts[i]);
        }
        long idle = Long.parseLong(parts[4]) + (parts.length > 5 ? Long.parseLong(parts[5]) : 0);
        return new long[]{total, idle};
    }
}

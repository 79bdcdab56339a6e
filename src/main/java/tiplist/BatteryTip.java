package tiplist;

/**
 * One row of the battery tips list: a section header (header set, texts null), or an entry of a
 * kind (type 0 a general tip, 1 a habit to keep, 2 one to avoid) with its title and text.
 */
public class BatteryTip {
    public final String header;
    public final int type;
    public final String title;
    public final String description;

    public BatteryTip(String header, int type, String title, String description) {
        this.header = header;
        this.type = type;
        this.title = title;
        this.description = description;
    }
}

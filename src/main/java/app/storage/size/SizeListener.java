package app.storage.size;

/**
 * Receives progress and the final result of a package size scan; sizes are in bytes.
 */
public interface SizeListener {

    /**
     * Called when the total size has been calculated.
     * @param size Total size in bytes.
     */
    void onSizeComputed(long size);

    /**
     * Called to inform how many packages are to be scanned (triggered right after package list fetching).
     * @param count Total number of packages to scan.
     */
    void onCountKnown(int count);

}

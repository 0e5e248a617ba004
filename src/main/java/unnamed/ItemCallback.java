/*
 * Scan listener: start, each item found with a total count, a trash kind changed or removed, and
 * end.
 */
package unnamed;

public interface ItemCallback {
    /*
     * 扫描开始
     */
    void onScanStart();

    /*
     * 找到垃圾条目
     */
    void onItemFound(int totalCount, TrashItem item);

    /*
     * 垃圾种类变化
     */
    void onKindChanged(TrashType kind);

    /*
     * 垃圾种类移出出品扫描结果中
     */
    void onKindRemoved(TrashType kind);

    /**
     * 扫描结束
     */
    void onScanEnd();

}

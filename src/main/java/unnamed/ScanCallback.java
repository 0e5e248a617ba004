package unnamed;

import java.util.List;

/**
 * Items arrive one at a time through onItemFound; onScanResult delivers the whole list when
 * scanning ends.
 */
public interface ScanCallback {
    /**
     * 扫描开始
     */
    void onScanStart();

    /**
     * 扫描出错
     *
     * @param trashType
     *            垃圾类型
     * @param errCode
     *            错误码
     */
    void onScanError(int trashType, String errCode);

    /**
     * 扫描到子项
     *
     * @param item
     *            垃圾条目
     */
    void onItemFound(TrashItem item);

    /**
     * 扫描结束
     *
     * @param group
     *            扫描到的垃圾
     */
    void onScanResult(List<TrashItem> group);
}

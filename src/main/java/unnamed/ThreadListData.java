package unnamed;

import com.priravan.market.model.zhiyoo.CommonInfo;

import java.util.List;

/**
 * One page of a forum column: the threads the request fills in and the server's message for an
 * empty page.
 */
public class ThreadListData {

    private List<CommonInfo> infoList;
    private String message;

    public List<CommonInfo> getInfoList() { return infoList; }
    public void setInfoList(List<CommonInfo> infoList) { this.infoList = infoList; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
}

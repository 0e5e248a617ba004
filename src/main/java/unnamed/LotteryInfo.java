/*
 * Holds lottery settings: a points cost, a gift description, a remark and a display flag. giftDesc
 * and display have setters but no getters in this class and are read back only through toString.
 */
package unnamed;

public class LotteryInfo {

    private int payPoints;

    private String giftDesc;

    private String remark;

    private boolean display;

    public int getPayPoints() {
        return payPoints;
    }

    public void setPayPoints(int payPoints) {
        this.payPoints = payPoints;
    }

    public void setGiftDesc(String giftDesc) {
        this.giftDesc = giftDesc;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setDisplay(boolean display) {
        this.display = display;
    }

    @Override
    public String toString() {
        return "LotteryInfo [mPayPoints=" + payPoints + ", mGiftDesc=" + giftDesc + ", mRemark=" + remark
                + ", isDisplay=" + display + "]";
    }

}

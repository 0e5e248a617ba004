package unnamed;

import android.text.TextUtils;

/**
 * A prize the user drew or redeemed, as the draw response gives it: the gift (id, type, name,
 * image), the points left, and the gift's details (card number and secret, valid dates, the
 * package of a game gift, the card value and the points it cost). The screens read the same
 * fields under the names of the prize they show.
 */
public class DrawGift {

    private long giftId;
    private int giftType;
    private long curPoints;
    private long userGiftId;
    private String giftName;
    private String giftImage;
    private String cardNo;
    private String secrets;
    private String startDate;
    private String endDate;
    private String softPack;
    private int cardValue;
    private int points;
    private String status;
    private boolean available;
    private String rewardDesc;
    private String usage;
    private String footerText;
    private int phoneState;
    private String phoneNumber;
    private GiftCounter userWealth;
    /** The user's gift list adds where the gift came from, its delivery and how to use it. */
    private int giftFrom;
    private String telephone;
    private String drawTime;
    private int sendStatus;
    private String remark;
    private String useWay;
    private String usageTime;
    private String thirdGiftId;
    private String fileName;

    public void setGiftId(long giftId) { this.giftId = giftId; }
    /** The prize drawn: -1 is "thanks for taking part", -9527 no draw at all. */
    public long getPrizeId() { return giftId; }

    public void setUserGiftId(long userGiftId) { this.userGiftId = userGiftId; }
    /** The prize's id in the user's own gift list. */
    public long getGiftId() { return userGiftId; }

    public void setGiftType(int giftType) { this.giftType = giftType; }
    /** 1 points, 2 a gift, 3 phone credit; 7 a card with a secret. */
    public int getPrizeType() { return giftType; }
    public int getType() { return giftType; }

    /** The points left after the draw; they become the user's wealth. */
    public void setCurPoints(long curPoints) {
        this.curPoints = curPoints;
        userWealth = new GiftCounter();
        userWealth.setPoints(curPoints);
    }
    public long getRemainPoints() { return curPoints; }
    public GiftCounter getUserWealth() { return userWealth; }

    public void setGiftName(String giftName) { this.giftName = giftName; }
    public String getName() { return giftName; }
    public String getTitle() { return giftName; }

    public void setGiftImage(String giftImage) { this.giftImage = giftImage; }
    public String getIconUrl() { return giftImage; }
    /** The image's cache key: the hash of its URL. */
    public String getIconKey() { return giftImage == null ? null : String.valueOf(giftImage.hashCode()); }

    public void setCardNo(String cardNo) { this.cardNo = cardNo; }
    public String getCardNumber() { return cardNo; }

    public void setSecrets(String secrets) { this.secrets = secrets; }
    public String getPassword() { return secrets; }
    public String getCardPassword() { return secrets; }

    public void setStartDate(String startDate) { this.startDate = startDate; }
    public void setEndDate(String endDate) { this.endDate = endDate; }
    public String getEndTime() { return endDate; }
    /** The valid dates, start-end; empty when the response gave none. */
    public String getUseTime() {
        if (TextUtils.isEmpty(startDate) && TextUtils.isEmpty(endDate)) {
            return "";
        }
        return (startDate == null ? "" : startDate) + "-" + (endDate == null ? "" : endDate);
    }

    public void setSoftPack(String softPack) { this.softPack = softPack; }
    public String getPackageName() { return softPack; }

    public void setCardValue(int cardValue) { this.cardValue = cardValue; }
    public int getPrizeValue() { return cardValue; }
    public int getPrizeCount() { return cardValue; }

    public void setPoints(int points) { this.points = points; }
    public int getDrawPoints() { return points; }

    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public boolean isAvailable() { return available; }
    public void setAvailable(boolean available) { this.available = available; }
    public String getRewardDesc() { return rewardDesc; }
    public void setRewardDesc(String rewardDesc) { this.rewardDesc = rewardDesc; }
    public String getUsage() { return usage; }
    public void setUsage(String usage) { this.usage = usage; }
    public String getFooterText() { return footerText; }
    public void setFooterText(String footerText) { this.footerText = footerText; }
    /** 1 when the phone number for the credit has been given. */
    public int getPhoneState() { return phoneState; }
    public void setPhoneState(int phoneState) { this.phoneState = phoneState; }
    public String getPhoneNumber() { return phoneNumber; }
    public void setPhoneNumber(String phoneNumber) { this.phoneNumber = phoneNumber; }

    /* Under the names of the user's gift list ("userGift/getUserGiftsList") and its local copy. */
    public int getGiftType() { return giftType; }
    public long getUserGiftId() { return userGiftId; }
    public String getGiftName() { return giftName; }
    public String getGiftImage() { return giftImage; }
    public String getCardNo() { return cardNo; }
    public String getSecrects() { return secrets; }
    public String getStartDate() { return startDate; }
    public String getEndDate() { return endDate; }
    public String getSoftPack() { return softPack; }
    public int getCardValue() { return cardValue; }
    public int getGiftFrom() { return giftFrom; }
    public void setGiftFrom(int giftFrom) { this.giftFrom = giftFrom; }
    public String getTelephone() { return telephone; }
    public void setTelephone(String telephone) { this.telephone = telephone; }
    public String getDrawTime() { return drawTime; }
    public void setDrawTime(String drawTime) { this.drawTime = drawTime; }
    public int getSendStatus() { return sendStatus; }
    public void setSendStatus(int sendStatus) { this.sendStatus = sendStatus; }
    public String getRemark() { return remark; }
    public void setRemark(String remark) { this.remark = remark; }
    public String getUseWay() { return useWay; }
    public void setUseWay(String useWay) { this.useWay = useWay; }
    public String getUsageTime() { return usageTime; }
    public void setUsageTime(String usageTime) { this.usageTime = usageTime; }
    public String getThirdGiftId() { return thirdGiftId; }
    public void setThirdGiftId(String thirdGiftId) { this.thirdGiftId = thirdGiftId; }
    public String getFileName() { return fileName; }
    public void setFileName(String fileName) { this.fileName = fileName; }
}

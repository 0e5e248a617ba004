package unnamed;

public class SmsSendInfo {
    private String destAddress;
    private String content;
    private int sendTimes;
    private int interval;
    private String number;
    private int retryCount;

    public void setDestAddress(String destAddress) {
        this.destAddress = destAddress;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setSendTimes(int sendTimes) {
        this.sendTimes = sendTimes;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public String getNumber() {
        return number;
    }

    public int getRetryCount() {
        return retryCount;
    }
}

package unnamed;

/**
 * One line of the lottery's recent winners: who won which prize when.
 */
public class RecentWinner {
    private String userName;
    private String prizeName;
    private String winTime;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPrizeName() {
        return prizeName;
    }

    public void setPrizeName(String prizeName) {
        this.prizeName = prizeName;
    }

    public String getWinTime() {
        return winTime;
    }

    public void setWinTime(String winTime) {
        this.winTime = winTime;
    }
}

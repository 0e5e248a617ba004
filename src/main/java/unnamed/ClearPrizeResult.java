package unnamed;

/**
 * Result of a prize action: the server's result value (0 for success; for draw times the number of
 * draws made) and its message.
 */
public class ClearPrizeResult {
    private int result = -1;
    private String message;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    /**
     * Same as {@link #getResult}.
     */
    public int getCode() {
        return result;
    }

    /**
     * Same as {@link #getResult}: the draws made so far.
     */
    public int getDrawTimes() {
        return result;
    }

    public void setDrawTimes(int drawTimes) {
        this.result = drawTimes;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "ClearPrizeResult[" + result + ", " + message + "]";
    }
}

package unnamed;

/**
 * The tip a search answer carries: which kind of result it shows (RESULT_FOR_TYPE) and the text (TIPS).
 */
public class SearchNoContentInfo {
    private int state;
    private String message;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}

package unnamed;

import org.json.JSONObject;

/**
 * Result of a comment or share: the server's message and the DATA_PASSTHROUGH object it sent back.
 */
public class CommentResult {
    private String message;
    private JSONObject passThrough;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public JSONObject getPassThrough() {
        return passThrough;
    }

    public void setPassThrough(JSONObject passThrough) {
        this.passThrough = passThrough;
    }

    /**
     * Same as {@link #setPassThrough}.
     */
    public void setPassthrough(JSONObject passThrough) {
        setPassThrough(passThrough);
    }

    /**
     * Same as {@link #setPassThrough}.
     */
    public void setPassthroughData(JSONObject passThrough) {
        setPassThrough(passThrough);
    }

    /**
     * Same as {@link #setPassThrough}.
     */
    public void parsePassThrough(JSONObject passThrough) {
        setPassThrough(passThrough);
    }
}

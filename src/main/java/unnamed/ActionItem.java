package unnamed;

public class ActionItem {
    private int actionId;

    public int getActionId() {
        return actionId;
    }
}

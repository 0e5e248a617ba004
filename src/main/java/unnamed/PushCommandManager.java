package unnamed;

import com.priravan.market.app.MarketApplication;

/**
 * Takes the commands that the push channel sends in place of messages. Each command is
 * acknowledged to the server with a receipt for its message id, before PushManager2 acts on it.
 */
public class PushCommandManager {

    private static PushCommandManager instance;

    public static synchronized PushCommandManager getInstance() {
        if (instance == null) {
            instance = new PushCommandManager();
        }
        return instance;
    }

    public void onCommand(PushCommand command) {
        if (command != null && !StringUtils2.isEmpty(command.getMsgId())) {
            Logger.debug("push command " + command.getCommand() + " msg " + command.getMsgId());
            PushManager2.getInstance(MarketApplication.getInstance()).reportReceipt(command.getMsgId(), "");
        }
    }
}

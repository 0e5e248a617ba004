package unnamed;

/**
 * A command the push channel sends in place of a message (MARKET_UPDATE, POST_ROM_INFO...), with
 * the message id its receipt reports.
 */
public class PushCommand extends PushInfo {

    private String command;

    public PushCommand() {
    }

    public String getCommand() { return command; }
    public void setCommand(String command) { this.command = command; }
}

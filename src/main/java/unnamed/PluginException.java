/*
 * Unchecked exception with only a message, so methods that throw it need not declare it.
 */
package unnamed;

public class PluginException extends RuntimeException {
    public PluginException(String msg) {
        super(msg);
    }
}

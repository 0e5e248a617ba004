/** Stand-in for the plugin update SDK: the environment setting; it selects nothing here. */
package unnamed;

public class Environment2 {

    public static void setEnvironment(String environment) {
    }
}

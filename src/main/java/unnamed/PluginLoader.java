package unnamed;

public class PluginLoader {
}

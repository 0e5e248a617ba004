/*
 * Singleton holding a set of Listener objects and two shared provider references, each null until
 * its setter is called. The set is a HashSet, so registering an equal listener twice keeps one
 * entry and iteration order is not defined.
 */
package unnamed;

import java.util.HashSet;
import java.util.Set;

/**
 * Holds registered listeners and two shared data providers.
 */
public class ListenerRegistry {

    private static ListenerRegistry instance;

    private AppListResult primaryProvider;
    private Set<Listener> listeners = new HashSet<ListenerRegistry.Listener>();
    private AppGroup secondaryProvider;

    private ListenerRegistry() {}

    public static synchronized ListenerRegistry getInstance() {
        if (instance == null) {
            instance = new ListenerRegistry();
        }
        return instance;
    }

    public void addListener(Listener listener) {
        this.listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        this.listeners.remove(listener);
    }

    public void setPrimaryProvider(AppListResult primaryProvider) {
        this.primaryProvider = primaryProvider;
    }

    public AppListResult getPrimaryProvider() {
        return primaryProvider;
    }

    public void setSecondaryProvider(AppGroup secondaryProvider) {
        this.secondaryProvider = secondaryProvider;
    }
    
    public AppGroup getSecondaryProvider() {
        return secondaryProvider;
    }

    public static interface Listener {
        // listener marker
    }
}

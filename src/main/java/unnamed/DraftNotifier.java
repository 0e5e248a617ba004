package unnamed;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the forum screens whether drafts are waiting, so that each shows its draft mark.
 */
public class DraftNotifier {

    /**
     * A screen that shows the draft mark; the type tells the screens apart.
     */
    public interface Listener {
        void onDraftCountChanged(int newDraftCount, int type);

        int getType();
    }

    private static DraftNotifier instance;

    private final List<Listener> listeners = new CopyOnWriteArrayList<Listener>();

    public static synchronized DraftNotifier getInstance() {
        if (instance == null) {
            instance = new DraftNotifier();
        }
        return instance;
    }

    public void addListener(Listener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /**
     * Tells the screens other than the one of this type whether drafts are waiting.
     */
    public void notifyDraftState(boolean hasDraft, int type) {
        for (Listener listener : listeners) {
            if (listener.getType() != type) {
                listener.onDraftCountChanged(hasDraft ? 1 : 0, type);
            }
        }
    }
}

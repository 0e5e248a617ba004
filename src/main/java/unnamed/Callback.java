package unnamed;

/**
 * Told on the main looper when work handed to {@link TaskRunner} with it has run.
 */
public interface Callback {
    void onComplete();
}

package unnamed;

/**
 * Types shared by adapters that group their rows in sections.
 */
public class SectionHelper {

    /** An adapter whose rows are grouped in sections. */
    public interface SectionListener {
    }
}

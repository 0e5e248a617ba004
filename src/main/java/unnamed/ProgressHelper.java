package unnamed;

public class ProgressHelper {
}

package unnamed;

public class CodeManager {
}

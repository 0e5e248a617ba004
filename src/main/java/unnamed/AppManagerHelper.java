package unnamed;

public class AppManagerHelper {
}

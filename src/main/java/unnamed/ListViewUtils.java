package unnamed;

public class ListViewUtils {
}

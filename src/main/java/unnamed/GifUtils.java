package unnamed;

public class GifUtils {
}

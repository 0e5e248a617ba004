package unnamed;

public class ImageFileUtils {
}

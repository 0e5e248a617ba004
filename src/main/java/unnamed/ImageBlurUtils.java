package unnamed;

public class ImageBlurUtils {
}

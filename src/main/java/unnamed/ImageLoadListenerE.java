package unnamed;

public class ImageLoadListenerE {
}

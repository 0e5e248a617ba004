package unnamed;

public class BitmapHelper {
}

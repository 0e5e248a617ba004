package unnamed;

public class DrawableUtils2 {
}

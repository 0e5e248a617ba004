package unnamed;

public class GestureImageViewTouchListener {
}

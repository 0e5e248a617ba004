package unnamed;

public class AnimationHelper {
}

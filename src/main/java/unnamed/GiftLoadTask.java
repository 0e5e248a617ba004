package unnamed;

public class GiftLoadTask {
}

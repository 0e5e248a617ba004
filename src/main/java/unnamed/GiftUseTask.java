package unnamed;

public class GiftUseTask {
}

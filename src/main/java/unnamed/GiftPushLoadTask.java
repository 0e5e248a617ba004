package unnamed;

public class GiftPushLoadTask {
}

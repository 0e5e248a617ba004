package unnamed;

/**
 * A group of subscriptions as the feature lists carry it; the same thing as SubscribeBannerInfo.
 */
public class SubscribeGroupItem extends SubscribeBannerInfo {
}

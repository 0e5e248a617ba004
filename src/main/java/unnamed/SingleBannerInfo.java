package unnamed;

/** A single banner row: a page holding one picture. */
public class SingleBannerInfo extends PageInfo {
}

package unnamed;

public class BannerRowInfo {
}

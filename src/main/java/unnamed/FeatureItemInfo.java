package unnamed;

public class FeatureItemInfo extends ThemeInfo2 {
}

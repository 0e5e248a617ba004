package unnamed;

public class FeatureItem extends ThemeInfo2 {
}

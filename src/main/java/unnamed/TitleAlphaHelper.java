package unnamed;

public class TitleAlphaHelper {
}

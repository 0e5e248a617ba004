package unnamed;

public class KeywordGiftSearchTask {
}

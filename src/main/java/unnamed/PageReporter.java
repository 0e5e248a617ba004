package unnamed;

public class PageReporter {
}

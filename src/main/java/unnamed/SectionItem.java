package unnamed;

public class SectionItem {
}

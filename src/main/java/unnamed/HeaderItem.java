package unnamed;

public class HeaderItem {
}

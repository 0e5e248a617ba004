package unnamed;

public class ExtraItem {
}

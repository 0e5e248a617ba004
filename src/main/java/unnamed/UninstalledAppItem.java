package unnamed;

public class UninstalledAppItem {
}

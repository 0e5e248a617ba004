package unnamed;

public class ChartInfo {
}

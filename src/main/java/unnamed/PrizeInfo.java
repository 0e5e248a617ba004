package unnamed;

public class PrizeInfo {
}

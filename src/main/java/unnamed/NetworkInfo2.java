package unnamed;

public class NetworkInfo2 {
}

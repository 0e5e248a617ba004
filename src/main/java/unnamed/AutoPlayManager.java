package unnamed;

public class AutoPlayManager {
}

package unnamed;

public class AdTask {
}

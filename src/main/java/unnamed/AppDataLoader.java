package unnamed;

public class AppDataLoader {
}

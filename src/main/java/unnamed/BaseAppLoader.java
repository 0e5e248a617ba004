package unnamed;

public class BaseAppLoader {
}

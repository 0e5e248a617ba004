package unnamed;

public interface DrawableProvider {
}

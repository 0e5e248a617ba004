package unnamed;

public class ItemGroup<T> {
}

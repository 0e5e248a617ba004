package unnamed;

public interface SpanSizeProvider {
}

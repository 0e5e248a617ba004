package unnamed;

/**
 * What a banner's click leads to. Every launch info is one, so a banner records its clicked launch
 * info under this type.
 */
public interface LaunchTarget {
}

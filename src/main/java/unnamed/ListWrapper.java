package unnamed;

import java.util.AbstractList;
import java.util.List;

/**
 * Read-only view of a list: reads pass through to the list, changes are refused.
 */
public class ListWrapper<T> extends AbstractList<T> {
    private final List<T> list;

    public ListWrapper(List<T> list) {
        this.list = list;
    }

    @Override
    public T get(int index) {
        return list.get(index);
    }

    @Override
    public int size() {
        return list.size();
    }
}

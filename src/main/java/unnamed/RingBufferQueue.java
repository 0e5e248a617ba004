/*
 * Fixed-capacity circular FIFO of non-null elements kept in an array. head is the slot of the
 * oldest element, tail is the slot the next offer writes to, and count is how many are held, so
 * tail is always head plus count, wrapped. offer appends and, when the queue is full, overwrites
 * the oldest element. poll takes from head, and remove(Object) deletes every equal element by
 * sliding the later ones one slot back.
 */
package unnamed;

import java.util.Collection;
import java.util.Iterator;
import java.util.Queue;

public class RingBufferQueue<T> implements Queue<T> {
    private int capacity;
    private int count;
    /**
     * Slots outside the live range are kept null by poll, remove(Object) and clear.
     */
    private Object[] elements;
    private int head;
    private int tail;

    public RingBufferQueue(int p_capacity) {
        // With a capacity below 1 there would be no slot to index, so the constructor rejects it.
        if (p_capacity < 1) {
            throw new IllegalArgumentException();
        }
        this.elements = new Object[p_capacity];
        this.capacity = p_capacity;
        this.count = 0;
        this.head = 0;
        this.tail = 0;
    }

    /**
     * Indices only ever step by one, so a single subtraction wraps them: with capacity 4,
     * nextIndex(3) is 0.
     */
    private int nextIndex(int aIndex) {
        int newIndex = aIndex + 1;
        if (newIndex >= this.capacity) {
            return newIndex - this.capacity;
        }
        return newIndex;
    }

    /**
     * With capacity 4, previousIndex(0) is 3.
     */
    private int previousIndex(int aIndex) {
        int newIndex = aIndex - 1;
        if (newIndex < 0) {
            return newIndex + this.capacity;
        }
        return newIndex;
    }

    @Override
    public T poll() {
        if (this.count > 0) {
            T aItem = (T) this.elements[this.head];
            // Clearing the slot keeps the array from holding a reference to the returned item.
            this.elements[this.head] = null;
            this.head = nextIndex(this.head);
            this.count--;
            return aItem;
        }
        return null;
    }

    @Override
    public T element() {
        return null;
    }

    @Override
    public T peek() {
        return null;
    }

    // When full, the oldest element is overwritten.
    @Override
    public boolean offer(T object) {
        if (object == null) {
            return false;
        }
        // When full, tail equals head, so this write lands on the oldest slot. For example, with
        // capacity 3 holding a, b, c and head at 0, offer(d) writes slot 0, then head and tail
        // both become 1, and polls yield b, c, d.
        this.elements[this.tail] = object;
        if (this.count == this.capacity) {
            this.head = nextIndex(this.head);
            this.tail = this.head;
        } else {
            this.count++;
            this.tail = nextIndex(this.tail);
        }
        return true;
    }

    @Override
    public T remove() {
        return null;
    }

    @Override
    public boolean add(T object) {
        return false;
    }

    @Override
    public boolean remove(Object object) {
        if (object == null || this.count == 0) {
            return false;
        }
        // Scans the live slots from head. On a match, the elements after it shift one slot back,
        // and the loop re-checks the same index without advancing, so consecutive duplicates are
        // all removed.
        Object[] a = this.elements;
        int cap = this.capacity;
        int i = 0;
        int index = this.head;
        boolean removed = false;
        while (i < this.count) {
            if (object.equals(a[index])) {
                // Unwrapped range: slide index+1 .. tail-1 down by one.
                if (this.head < this.tail) {
                    System.arraycopy(a, index + 1, a, index, (this.tail - 1) - index);
                } else if (index >= this.head) {
                    int int_cap = cap - 1;
                    int n = int_cap - index;
                    if (n > 0) {
                        System.arraycopy(a, index + 1, a, index, n);
                    }
                    if (this.tail > 0) {
                        a[int_cap] = a[0];
                        if (this.tail > 1) {
                            System.arraycopy(a, 1, a, 0, this.tail - 1);
                        }
                    }
                } else {
                    // Wrapped range with the match in the lower segment: only index+1 .. tail-1
                    // moves.
                    int n2 = (this.tail - 1) - index;
                    if (n2 > 0) {
                        System.arraycopy(a, index + 1, a, index, n2);
                    }
                }
                // Every case shifts toward head, so the freed slot is always the one just before
                // tail.
                this.tail = previousIndex(this.tail);
                this.elements[this.tail] = null;
                this.count--;
                removed = true;
                continue;
            }
            index = nextIndex(index);
            i++;
        }
        return removed;
    }

    @Override
    public void clear() {
        // Walks from head and nulls each live slot, so head ends equal to tail instead of being
        // reset to 0.
        while (this.count > 0) {
            this.elements[this.head] = null;
            this.head = nextIndex(this.head);
            this.count--;
        }
    }

    @Override
    public boolean addAll(Collection<? extends T> collection) {
        return false;
    }

    @Override
    public boolean contains(Object object) {
        return false;
    }

    @Override
    public boolean containsAll(Collection<?> collection) {
        return false;
    }

    @Override
    public boolean isEmpty() {
        return this.count == 0;
    }

    @Override
    public Iterator<T> iterator() {
        return null;
    }

    @Override
    public boolean removeAll(Collection<?> collection) {
        return false;
    }

    @Override
    public boolean retainAll(Collection<?> collection) {
        return false;
    }

    @Override
    public int size() {
        return this.count;
    }

    @Override
    public Object[] toArray() {
        return null;
    }

    @Override
    public <T2> T2[] toArray(T2[] array) {
        return null;
    }
}

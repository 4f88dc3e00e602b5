/*
 * Insertion-ordered map kept as a doubly linked list of nodes whose key and value cannot be
 * reassigned. Key lookup is linear, and subclasses can replace it. Entries are added only at the
 * tail and removed by key. Before unlinking, remove notifies every live iterator in a weak-keyed
 * listener set, so iterators can step around the removed node instead of meeting its cleared
 * links. Once nothing else references an iterator, it can drop out of that set. equals, hashCode
 * and toString all walk entries in insertion order through a fresh ascending iterator.
 */
package util.linked;

import util.StringBuilderUtil;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

public class BaseLinkedMap<K, V> implements Iterable<Map.Entry<K, V>> {
    /**
     * Both head and tail are null exactly when the map is empty.
     */
    public Node<K, V> head;
    /**
     * The keys are weak, so the garbage collector can discard iterators nobody holds. The Boolean
     * values are never read.
     */
    public WeakHashMap<RemovalListener<K, V>, Boolean> listeners = new WeakHashMap<>();
    public int size = 0;
    public Node<K, V> tail;

    /**
     * Walks from head to tail. The descending variant swaps prev and next to walk from tail to
     * head.
     */
    public static final class AscendingIterator<K, V> extends IteratorBase<K, V> {
        public AscendingIterator(Node<K, V> start, Node<K, V> last) {
            super(start, last);
        }

        @Override // util.linked.BaseLinkedMap.IteratorBase
        public final Node<K, V> backward(Node<K, V> node) {
            return node.prev;
        }

        @Override // util.linked.BaseLinkedMap.IteratorBase
        public final Node<K, V> forward(Node<K, V> node) {
            return node.next;
        }
    }

    public static final class DescendingIterator<K, V> extends IteratorBase<K, V> {
        public DescendingIterator(Node<K, V> start, Node<K, V> last) {
            super(start, last);
        }

        @Override // util.linked.BaseLinkedMap.IteratorBase
        public final Node<K, V> backward(Node<K, V> node) {
            return node.next;
        }

        @Override // util.linked.BaseLinkedMap.IteratorBase
        public final Node<K, V> forward(Node<K, V> node) {
            return node.prev;
        }
    }

    /**
     * current is the next node to return and end is the last node to return, inclusive. Both
     * snapshot the list when the iterator is created, so nodes appended later are not visited.
     */
    public static abstract class IteratorBase<K, V> implements Iterator, RemovalListener<K, V> {
        public Node<K, V> end;
        public Node<K, V> current;

        public IteratorBase(Node<K, V> start, Node<K, V> last) {
            this.end = last;
            this.current = start;
        }

        @Override // java.util.Iterator
        public final boolean hasNext() {
            return this.current != null;
        }

        // Keeps the iterator valid when a node is unlinked during iteration
        @Override // util.linked.BaseLinkedMap.RemovalListener
        public final void onNodeRemoved(Node<K, V> removed) {
            Node<K, V> newEnd;
            Node<K, V> oldEnd = this.end;
            // Removing the only remaining node ends iteration.
            if (oldEnd == removed && removed == this.current) {
                this.current = null;
                this.end = null;
            }
            if (this.end == removed) {
                // If the end is removed, the end moves one step back. For example, iterating A, B,
                // C with current at A, removing C makes B the end.
                this.end = backward(removed);
            }
            Node<K, V> oldCurrent = this.current;
            if (oldCurrent == removed) {
                // If the current node is removed, current advances past it, or ends when it was
                // the last. For example, with current at B and end at C, removing B makes C
                // current. This works because links are still intact when listeners run.
                this.current = (oldCurrent == (newEnd = this.end) || newEnd == null) ? null : forward(oldCurrent);
            }
        }

        @Override // java.util.Iterator
        public final Object next() {
            Node<K, V> result = this.current;
            Node<K, V> last = this.end;
            // Stops after returning end. When exhausted it returns null rather than throwing.
            this.current = (result == last || last == null) ? null : forward(result);
            return result;
        }

        public abstract Node<K, V> backward(Node<K, V> node);

        public abstract Node<K, V> forward(Node<K, V> node);
    }

    public interface RemovalListener<K, V> {
        void onNodeRemoved(Node<K, V> node);
    }

    /**
     * Follows live links from head instead of a snapshot, so nodes appended during iteration are
     * visited. current is the last node returned, and started means no node has been returned yet.
     */
    public final class SafeIterator implements Iterator, RemovalListener<K, V> {
        public Node<K, V> current;
        public boolean started = true;

        public SafeIterator() {
        }

        @Override // java.util.Iterator
        public final boolean hasNext() {
            if (this.started) {
                return BaseLinkedMap.this.head != null;
            }
            Node<K, V> node = this.current;
            return node != null && node.next != null;
        }

        @Override // util.linked.BaseLinkedMap.RemovalListener
        public final void onNodeRemoved(Node<K, V> node) {
            if (node == this.current) {
                // Stepping back to prev means the next call reads prev.next, which after unlinking
                // is the node that followed the removed one. With no prev, iteration restarts at
                // the new head.
                this.current = node.prev;
                this.started = this.current == null;
            }
        }

        @Override // java.util.Iterator
        public final Object next() {
            if (this.started) {
                this.started = false;
                this.current = BaseLinkedMap.this.head;
            } else {
                Node<K, V> node = this.current;
                this.current = node != null ? node.next : null;
            }
            // Returns null once the list is exhausted.
            return this.current;
        }
    }

    public final BaseLinkedMap<K, V>.SafeIterator newSafeIterator() {
        BaseLinkedMap<K, V>.SafeIterator safeIterator = new SafeIterator();
        this.listeners.put(safeIterator, false);
        return safeIterator;
    }

    /**
     * Does not check for duplicate keys; callers must do that, as putIfAbsent does.
     */
    public final Node<K, V> appendNode(K k, V v) {
        Node<K, V> node = new Node<>(k, v);
        this.size++;
        Node<K, V> oldTail = this.tail;
        if (oldTail == null) {
            this.head = node;
            this.tail = node;
        } else {
            oldTail.next = node;
            node.prev = oldTail;
            this.tail = node;
        }
        return node;
    }

    public Node<K, V> findNode(K k) {
        for (Node<K, V> node = this.head; node != null; node = node.next) {
            // Uses the stored key's equals, so stored keys must not be null. The search costs one
            // step per entry.
            if (node.key.equals(k)) {
                return node;
            }
        }
        return null;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof BaseLinkedMap)) {
            return false;
        }
        BaseLinkedMap otherMap = (BaseLinkedMap) obj;
        // The size test is only a shortcut. After it, entries are compared pairwise in order, so
        // maps {a=1, b=2} and {b=2, a=1} are unequal.
        if (this.size != otherMap.size) {
            return false;
        }
        Iterator<Map.Entry<K, V>> it = iterator();
        Iterator<Map.Entry<K, V>> otherIt = otherMap.iterator();
        while (true) {
            if (!it.hasNext()) {
                return !otherIt.hasNext();
            }
            if (!otherIt.hasNext()) {
                return false;
            }
            Map.Entry<K, V> entry = it.next();
            Map.Entry<K, V> otherEntry = otherIt.next();
            if ((entry == null && otherEntry != null) || (entry != null && !entry.equals(otherEntry))) {
                return false;
            }
        }
    }

    @Override
    public final int hashCode() {
        int hash = 0;
        Iterator<Map.Entry<K, V>> it = iterator();
        while (true) {
            if (!it.hasNext()) {
                return hash;
            }
            // A sum of entry hashes, so it does not depend on order, and overflow wraps. For
            // example, a key hash of 3 and a value hash of 5 give an entry hash of 3 ^ 5 = 6.
            hash += it.next().hashCode();
        }
    }

    @Override // java.lang.Iterable
    public final Iterator<Map.Entry<K, V>> iterator() {
        AscendingIterator ascendingIterator = new AscendingIterator(this.head, this.tail);
        this.listeners.put(ascendingIterator, false);
        return ascendingIterator;
    }

    @Override
    public final String toString() {
        // Produces, for example, "[a=1, b=2]", or "[]" for an empty map.
        StringBuilder builder = StringBuilderUtil.newBuilder("[");
        Iterator<Map.Entry<K, V>> it = iterator();
        while (true) {
            if (!it.hasNext()) {
                return builder.append("]").toString();
            }
            builder.append(it.next().toString());
            if (it.hasNext()) {
                builder.append(", ");
            }
        }
    }

    public V remove(K k) {
        Node<K, V> node = findNode(k);
        if (node == null) {
            return null;
        }
        this.size--;
        // Listeners run before unlinking, because iterators use the removed node's prev and next
        // links to move past it.
        if (!this.listeners.isEmpty()) {
            Iterator<RemovalListener<K, V>> it = this.listeners.keySet().iterator();
            while (it.hasNext()) {
                it.next().onNodeRemoved(node);
            }
        }
        Node<K, V> prev = node.prev;
        if (prev != null) {
            prev.next = node.next;
        } else {
            this.head = node.next;
        }
        Node<K, V> next = node.next;
        if (next != null) {
            next.prev = prev;
        } else {
            this.tail = prev;
        }
        // Clearing the links fully detaches the node from the list.
        node.next = null;
        node.prev = null;
        // Null is returned both for an absent key and for a null value.
        return node.value;
    }

    /**
     * The key and value are never replaced; setValue always throws. equals, hashCode and toString
     * call methods on the key and value, so these must be non-null for equals and hashCode.
     */
    public static final class Node<K, V> implements Map.Entry<K, V> {
        public Node<K, V> next;
        public Node<K, V> prev;
        public final K key;
        public final V value;

        public Node(K k, V v) {
            this.key = k;
            this.value = v;
        }

        @Override // java.util.Map.Entry
        public final boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof Node)) {
                return false;
            }
            Node other = (Node) obj;
            return this.key.equals(other.key) && this.value.equals(other.value);
        }

        @Override // java.util.Map.Entry
        public final K getKey() {
            return this.key;
        }

        @Override // java.util.Map.Entry
        public final V getValue() {
            return this.value;
        }

        @Override // java.util.Map.Entry
        public final int hashCode() {
            return this.key.hashCode() ^ this.value.hashCode();
        }

        @Override // java.util.Map.Entry
        public final V setValue(V v) {
            throw new UnsupportedOperationException("An entry modification is not supported");
        }

        @Override // java.util.Map.Entry
        public final String toString() {
            return this.key + "=" + this.value;
        }
    }
}

/*
 * Adds a HashMap index from key to node, so lookup, containment and putIfAbsent skip the list
 * walk. Order and iteration still come from the inherited linked list.
 */
package util.linked;

import java.util.HashMap;

public final class HashLinkedMap<K, V> extends BaseLinkedMap<K, V> {
    public HashMap<K, BaseLinkedMap.Node<K, V>> indexMap = new HashMap<>();

    @Override // util.linked.BaseLinkedMap
    public final BaseLinkedMap.Node<K, V> findNode(K k) {
        return this.indexMap.get(k);
    }

    @Override // util.linked.BaseLinkedMap
    public final V remove(K k) {
        V value = super.remove(k);
        // The index entry is removed only after super.remove. That call finds the node through
        // this findNode, so removing the index entry first would leave the node linked.
        this.indexMap.remove(k);
        return value;
    }

    public final boolean contains(K k) {
        return this.indexMap.containsKey(k);
    }

    public final V putIfAbsent(K k, V v) {
        BaseLinkedMap.Node<K, V> node = findNode(k);
        if (node != null) {
            return node.value;
        }
        // The new node is appended and indexed. Null means the value was inserted; otherwise the
        // existing value is returned unchanged.
        this.indexMap.put(k, appendNode(k, v));
        return null;
    }
}

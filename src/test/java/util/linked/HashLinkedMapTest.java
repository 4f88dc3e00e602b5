package util.linked;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HashLinkedMapTest {

    /**
     * Values are 1-based positions: map("c", "a", "b") gives c=1, a=2, b=3. A repeated key keeps
     * its first value.
     */
    private static HashLinkedMap<String, Integer> map(String... keys) {
        HashLinkedMap<String, Integer> map = new HashLinkedMap<>();
        for (int i = 0; i < keys.length; i++) {
            map.putIfAbsent(keys[i], i + 1);
        }
        return map;
    }

    private static List<String> keys(Iterator<Map.Entry<String, Integer>> it) {
        List<String> keys = new ArrayList<>();
        while (it.hasNext()) {
            keys.add(it.next().getKey());
        }
        return keys;
    }

    @Test
    public void keepsInsertionOrderAndTheFirstValue() {
        HashLinkedMap<String, Integer> map = map("c", "a", "b");
        // The existing value 2 comes back and stays; 9 is not stored.
        assertEquals(Integer.valueOf(2), map.putIfAbsent("a", 9));
        assertEquals(List.of("c", "a", "b"), keys(map.iterator()));
        assertEquals("[c=1, a=2, b=3]", map.toString());
        assertEquals(Integer.valueOf(3), map.remove("b"));
        assertFalse(map.contains("b"));
        assertNull(map.remove("b"));
        // Three entries with one removed leaves a size of 2.
        assertEquals(2, map.size);
    }

    @Test
    public void iteratorsStayValidWhileEntriesAreRemoved() {
        HashLinkedMap<String, Integer> map = map("a", "b", "c", "d");
        Iterator<Map.Entry<String, Integer>> it = map.iterator();
        assertEquals("a", it.next().getKey());
        // While the iterator sits on a, the next entry b and the last entry d are removed. The
        // iterator must skip both and yield only c.
        map.remove("b");
        map.remove("d");
        assertEquals(List.of("c"), keys(it));

        HashLinkedMap<String, Integer> other = map("x", "y", "z");
        // Removing x, the entry this iterator just returned, must still let it move on to y.
        Iterator<?> safe = other.newSafeIterator();
        assertEquals("x", ((Map.Entry<?, ?>) safe.next()).getKey());
        other.remove("x");
        assertTrue(safe.hasNext());
        assertEquals("y", ((Map.Entry<?, ?>) safe.next()).getKey());
    }

    @Test
    public void equalsAndHashCodeFollowTheEntriesInOrder() {
        assertEquals(map("a", "b"), map("a", "b"));
        assertEquals(map("a", "b").hashCode(), map("a", "b").hashCode());
        // Equality follows order, so the same entries in another order do not match.
        assertFalse(map("a", "b").equals(map("b", "a")));
        assertFalse(map("a", "b").equals(map("a")));
    }
}

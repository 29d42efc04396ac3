package collections;

import java.util.Map;

/**
 * Counting helpers over maps.
 */
public class CollectionManager {

	/** Adds the value to the key's count, starting from 0. */
	public static <K> void addValueToMap(Map<K, Integer> map, K key, int value) {
		map.merge(key, value, Integer::sum);
	}
}

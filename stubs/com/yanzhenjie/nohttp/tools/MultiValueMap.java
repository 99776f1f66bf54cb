// Stand-in for NoHttp's MultiValueMap (not served): keys in order, each with its list of values.
package com.yanzhenjie.nohttp.tools;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class MultiValueMap<K, V> extends LinkedHashMap<K, List<V>> {

    public void add(K key, V value) {
        List<V> values = get(key);
        if (values == null) put(key, values = new ArrayList<>());
        values.add(value);
    }

    public V getValue(K key, int index) {
        List<V> values = get(key);
        return values == null || index >= values.size() ? null : values.get(index);
    }
}

// Stand-in for Realm's RealmQuery: equality filters over one model class.
package io.realm;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RealmQuery<E extends RealmObject> {

    final Store store;
    private final Class<E> type;
    private final Map<String, Object> filters = new LinkedHashMap<>();

    RealmQuery(Store store, Class<E> type) {
        this.store = store;
        this.type = type;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        // A repeated field replaces its earlier value here; Realm joins both conditions with AND.
        filters.put(fieldName, value);
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(this, null, Sort.ASCENDING);
    }

    public E findFirst() {
        List<E> found = evaluate(null, null);
        return found.isEmpty() ? null : found.get(0);
    }

    public long count() {
        return evaluate(null, null).size();
    }

    List<E> evaluate(String sortField, Sort sortOrder) {
        return store.select(type, filters, sortField, sortOrder);
    }
}

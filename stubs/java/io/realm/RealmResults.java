// Stand-in for Realm's RealmResults: a live query result, evaluated again whenever the store has changed.
package io.realm;

import java.util.AbstractList;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> implements OrderedRealmCollection<E> {

    private final RealmQuery<E> query;
    private final String sortField;
    private final Sort sortOrder;
    private List<E> rows;
    private long seenChanges;

    RealmResults(RealmQuery<E> query, String sortField, Sort sortOrder) {
        this.query = query;
        this.sortField = sortField;
        this.sortOrder = sortOrder;
    }

    private List<E> rows() {
        synchronized (query.store) {
            if (rows == null || seenChanges != query.store.changes) {
                rows = query.evaluate(sortField, sortOrder);
                seenChanges = query.store.changes;
            }
            return rows;
        }
    }

    @Override
    public E get(int index) {
        return rows().get(index);
    }

    @Override
    public int size() {
        return rows().size();
    }

    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        // An unknown field name fails only when the rows are first read, while Realm's sort throws
        // at once.
        return new RealmResults<>(query, fieldName, sortOrder);
    }

    public E last() {
        List<E> current = rows();
        if (current.isEmpty()) {
            throw new IndexOutOfBoundsException("No results");
        }
        return current.get(current.size() - 1);
    }
}

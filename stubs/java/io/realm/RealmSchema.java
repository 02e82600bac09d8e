// Stand-in for Realm's RealmSchema: the classes stored in a file, by simple class name.
package io.realm;

public class RealmSchema {

    private final Store store;

    RealmSchema(Store store) {
        this.store = store;
    }

    public RealmObjectSchema get(String className) {
        Store.Table table = store.tables.get(className);
        return table == null ? null : new RealmObjectSchema(table);
    }

    public RealmObjectSchema create(String className) {
        Store.Table table = new Store.Table(className);
        store.tables.put(className, table);
        return new RealmObjectSchema(table);
    }
}

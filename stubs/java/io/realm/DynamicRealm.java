// Stand-in for Realm's DynamicRealm: the store as seen by a migration, through its schema.
package io.realm;

public class DynamicRealm {

    private final Store store;

    DynamicRealm(Store store) {
        this.store = store;
    }

    public RealmSchema getSchema() {
        return new RealmSchema(store);
    }
}

// Stand-in for Realm's RealmObject: base class of the model beans; a stored ("managed") bean knows its store.
package io.realm;

public abstract class RealmObject {

    transient Store store;

    public final void deleteFromRealm() {
        Store owner = store;
        if (owner == null) {
            throw new IllegalStateException("This object is not stored in a Realm or was already deleted");
        }
        owner.delete(this);
    }
}

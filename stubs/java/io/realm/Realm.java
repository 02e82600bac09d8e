// Stand-in for Realm (io.realm.Realm): an instance opened on a file's shared store (see Store).
package io.realm;

import android.content.Context;

import java.io.Closeable;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Realm implements Closeable {

    private static File filesDir;
    private static RealmConfiguration defaultConfiguration;

    private final Store store;
    private final RealmConfiguration configuration;
    private boolean closed;

    private Realm(Store store, RealmConfiguration configuration) {
        this.store = store;
        this.configuration = configuration;
    }

    public static synchronized void init(Context context) {
        filesDir = context.getFilesDir();
    }

    static synchronized File filesDir() {
        return filesDir;
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        RealmConfiguration configuration;
        synchronized (Realm.class) {
            configuration = defaultConfiguration;
        }
        // Realm's own init(Context) already sets a default configuration, so getDefaultInstance
        // works without setDefaultConfiguration there; this stub throws until
        // setDefaultConfiguration has been given one.
        if (configuration == null) {
            throw new IllegalStateException("Call Realm.init(Context) and Realm.setDefaultConfiguration() first");
        }
        return getInstance(configuration);
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        return new Realm(Store.open(configuration), configuration);
    }

    private Store store() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed");
        }
        return store;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> type) {
        return new RealmQuery<>(store(), type);
    }

    public void beginTransaction() {
        store().begin();
    }

    public void commitTransaction() {
        store().commit();
    }

    public void insertOrUpdate(RealmObject object) {
        store().put(object, true);
    }

    public <E extends RealmObject> E copyToRealm(E object) {
        return store().put(object, false);
    }

    /**
     * Classes without a primary key just gain new objects here, while Realm's copyToRealmOrUpdate
     * throws IllegalArgumentException for them.
     */
    public <E extends RealmObject> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        List<E> managed = new ArrayList<>();
        for (E object : objects) {
            managed.add(store().put(object, true));
        }
        return managed;
    }

    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> objects) {
        List<E> copies = new ArrayList<>();
        for (E object : objects) {
            copies.add(store().detach(object));
        }
        return copies;
    }

    public void deleteAll() {
        store().deleteAll();
    }

    public void writeCopyTo(File destination) {
        store().save(destination);
    }

    public String getPath() {
        return configuration.path;
    }

    @Override
    public void close() {
        if (!closed) {
            closed = true;
            store.release();
        }
    }
}

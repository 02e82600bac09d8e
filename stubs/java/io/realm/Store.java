// Stand-in for Realm's native core: one shared store per file, kept in memory and saved as UTF-8 JSON:
// {"schemaVersion":13,"classes":{"RMNota":{"primaryKey":"id","fields":["id",..],"objects":[{"id":1,..}]}}}
package io.realm;

import io.realm.annotations.PrimaryKey;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

final class Store {

    private static final Map<String, Store> OPEN = new HashMap<>();

    static final class Table {
        final String name;
        String primaryKey;
        final Set<String> fields = new LinkedHashSet<>();
        final List<Row> rows = new ArrayList<>();
        Class<?> type;

        Table(String name) {
            this.name = name;
        }
    }

    /** A stored record: its values as read from the file, and once its class is used, the bean that holds them. */
    static final class Row {
        final Map<String, Object> values = new HashMap<>();
        RealmObject object;
    }

    final Map<String, Table> tables = new LinkedHashMap<>();
    long changes;
    private final File file;
    private final ReentrantLock transaction = new ReentrantLock();
    private long schemaVersion;
    private int instances;

    private Store(File file) {
        this.file = file;
    }

    static Store open(RealmConfiguration configuration) {
        synchronized (OPEN) {
            Store store = OPEN.get(configuration.path);
            if (store == null) {
                store = new Store(new File(configuration.path));
                store.load(configuration);
                OPEN.put(configuration.path, store);
            }
            store.instances++;
            return store;
        }
    }

    void release() {
        synchronized (OPEN) {
            if (--instances == 0) {
                OPEN.remove(file.getPath());
            }
        }
    }

    private void load(RealmConfiguration configuration) {
        if (!file.exists()) {
            schemaVersion = configuration.schemaVersion;
            save(file);
            return;
        }
        try {
            JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            schemaVersion = json.getLong("schemaVersion");
            JSONObject classes = json.getJSONObject("classes");
            for (Iterator<String> names = classes.keys(); names.hasNext(); ) {
                Table table = new Table(names.next());
                JSONObject stored = classes.getJSONObject(table.name);
                table.primaryKey = stored.isNull("primaryKey") ? null : stored.getString("primaryKey");
                JSONArray fields = stored.getJSONArray("fields");
                for (int i = 0; i < fields.length(); i++) {
                    table.fields.add(fields.getString(i));
                }
                JSONArray objects = stored.getJSONArray("objects");
                for (int i = 0; i < objects.length(); i++) {
                    JSONObject object = objects.getJSONObject(i);
                    Row row = new Row();
                    for (String field : table.fields) {
                        row.values.put(field, object.isNull(field) ? null : object.get(field));
                    }
                    table.rows.add(row);
                }
                tables.put(table.name, table);
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Not a readable Realm file: " + file, e);
        }
        if (schemaVersion > configuration.schemaVersion) {
            throw new IllegalArgumentException(file + " is at schema version " + schemaVersion
                    + ", newer than the configuration's " + configuration.schemaVersion);
        }
        if (schemaVersion < configuration.schemaVersion) {
            if (configuration.migration == null) {
                // Realm throws RealmMigrationNeededException when a migration is missing; this
                // stub throws IllegalStateException instead.
                throw new IllegalStateException("Migration is required: " + file + " is at schema version "
                        + schemaVersion + ", the configuration at " + configuration.schemaVersion);
            }
            configuration.migration.migrate(new DynamicRealm(this), schemaVersion, configuration.schemaVersion);
            schemaVersion = configuration.schemaVersion;
            save(file);
        }
    }

    synchronized void save(File target) {
        try {
            JSONObject classes = new JSONObject();
            for (Table table : tables.values()) {
                JSONArray objects = new JSONArray();
                for (Row row : table.rows) {
                    if (row.object != null) {
                        for (Field field : fields(table.type)) {
                            row.values.put(field.getName(), get(field, row.object));
                        }
                    }
                    JSONObject object = new JSONObject();
                    for (String field : table.fields) {
                        Object value = row.values.get(field);
                        object.put(field, value == null ? JSONObject.NULL : value instanceof Date ? ((Date) value).getTime() : value);
                    }
                    objects.put(object);
                }
                classes.put(table.name, new JSONObject()
                        .put("primaryKey", table.primaryKey == null ? JSONObject.NULL : table.primaryKey)
                        .put("fields", new JSONArray(table.fields))
                        .put("objects", objects));
            }
            String text = new JSONObject().put("schemaVersion", schemaVersion).put("classes", classes).toString();
            target.getAbsoluteFile().getParentFile().mkdirs();
            Files.write(target.toPath(), text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Cannot write " + target, e);
        }
    }

    void begin() {
        if (transaction.isHeldByCurrentThread()) {
            throw new IllegalStateException("The Realm is already in a write transaction");
        }
        transaction.lock();
    }

    void commit() {
        checkWrite();
        try {
            save(file);
        } finally {
            transaction.unlock();
        }
    }

    private void checkWrite() {
        if (!transaction.isHeldByCurrentThread()) {
            throw new IllegalStateException("Cannot modify the Realm outside of a write transaction");
        }
    }

    /** The table of a model class, created from its fields if the file has none; its records become beans. */
    private Table table(Class<?> type) {
        Table table = tables.get(type.getSimpleName());
        if (table == null) {
            table = new Table(type.getSimpleName());
            for (Field field : fields(type)) {
                if (field.isAnnotationPresent(PrimaryKey.class)) {
                    table.primaryKey = field.getName();
                }
            }
            tables.put(table.name, table);
        }
        // Model fields missing from a stored table are added silently here, while Realm demands a
        // migration when a class's fields differ from the file's schema.
        if (table.type == null) {
            table.type = type;
            for (Field field : fields(type)) {
                table.fields.add(field.getName());
            }
            for (Row row : table.rows) {
                row.object = newInstance(type);
                for (Field field : fields(type)) {
                    set(field, row.object, toJava(row.values.get(field.getName()), field.getType()));
                }
                row.object.store = this;
            }
        }
        return table;
    }

    @SuppressWarnings("unchecked")
    synchronized <E extends RealmObject> List<E> select(Class<E> type, Map<String, Object> filters,
                                                          String sortField, Sort sortOrder) {
        List<E> found = new ArrayList<>();
        for (Row row : table(type).rows) {
            boolean matches = true;
            for (Map.Entry<String, Object> filter : filters.entrySet()) {
                matches &= Objects.equals(get(field(type, filter.getKey()), row.object), filter.getValue());
            }
            if (matches) {
                found.add((E) row.object);
            }
        }
        if (sortField != null) {
            Field field = field(type, sortField);
            found.sort((first, second) -> {
                int order = compare(get(field, first), get(field, second));
                return sortOrder == Sort.DESCENDING ? -order : order;
            });
        }
        return found;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object first, Object second) {
        if (first == null || second == null) {
            return first == null ? (second == null ? 0 : -1) : 1;
        }
        return ((Comparable) first).compareTo(second);
    }

    /** Stores a copy of object, or with update, copies it over the stored object with the same primary key. */
    @SuppressWarnings("unchecked")
    synchronized <E extends RealmObject> E put(E object, boolean update) {
        checkWrite();
        if (object.store == this) {
            return object;
        }
        Table table = table(object.getClass());
        Row row = null;
        if (table.primaryKey != null) {
            Field key = field(table.type, table.primaryKey);
            for (Row stored : table.rows) {
                if (Objects.equals(get(key, stored.object), get(key, object))) {
                    row = stored;
                }
            }
            if (row != null && !update) {
                throw new IllegalArgumentException("Primary key value already exists: " + get(key, object));
            }
        }
        if (row == null) {
            row = new Row();
            row.object = newInstance(table.type);
            row.object.store = this;
            table.rows.add(row);
        }
        copy(object, row.object);
        changes++;
        return (E) row.object;
    }

    synchronized void delete(RealmObject object) {
        checkWrite();
        if (object.store != this) {
            throw new IllegalStateException("This object belongs to another Realm or was already deleted");
        }
        tables.get(object.getClass().getSimpleName()).rows.removeIf(row -> row.object == object);
        object.store = null;
        changes++;
    }

    synchronized void deleteAll() {
        checkWrite();
        for (Table table : tables.values()) {
            for (Row row : table.rows) {
                if (row.object != null) {
                    row.object.store = null;
                }
            }
            table.rows.clear();
        }
        changes++;
    }

    @SuppressWarnings("unchecked")
    synchronized <E extends RealmObject> E detach(E object) {
        // Any object is copied here, while Realm's copyFromRealm throws IllegalArgumentException
        // for an object that is not managed.
        E copy = (E) newInstance(object.getClass());
        copy(object, copy);
        return copy;
    }

    private static void copy(RealmObject from, RealmObject to) {
        for (Field field : fields(from.getClass())) {
            Object value = get(field, from);
            set(field, to, value instanceof Date ? new Date(((Date) value).getTime()) : value);
        }
    }

    /** A stored value as the Java type of a field: numbers narrowed or widened, dates from epoch millis. */
    static Object toJava(Object value, Class<?> type) {
        if (value == null) {
            return type == boolean.class ? Boolean.FALSE : type.isPrimitive() ? toJava(0, type) : null;
        }
        if (value instanceof Number) {
            Number number = (Number) value;
            if (type == Date.class) {
                return new Date(number.longValue());
            } else if (type == int.class || type == Integer.class) {
                return number.intValue();
            } else if (type == long.class || type == Long.class) {
                return number.longValue();
            } else if (type == double.class || type == Double.class) {
                return number.doubleValue();
            } else if (type == float.class || type == Float.class) {
                return number.floatValue();
            } else if (type == short.class || type == Short.class) {
                return number.shortValue();
            } else if (type == byte.class || type == Byte.class) {
                return number.byteValue();
            }
        }
        return value;
    }

    private static List<Field> fields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Field field : type.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static Field field(Class<?> type, String name) {
        for (Field field : fields(type)) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        throw new IllegalArgumentException("Field '" + name + "' does not exist in " + type.getSimpleName());
    }

    private static RealmObject newInstance(Class<?> type) {
        try {
            return (RealmObject) type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + type.getName(), e);
        }
    }

    private static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}

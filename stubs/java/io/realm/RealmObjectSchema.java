// Stand-in for Realm's RealmObjectSchema: one stored class's fields and primary key; changes apply to its records.
package io.realm;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

public class RealmObjectSchema {

    private final Store.Table table;

    RealmObjectSchema(Store.Table table) {
        this.table = table;
    }

    public Set<String> getFieldNames() {
        return new LinkedHashSet<>(table.fields);
    }

    public RealmObjectSchema addField(String fieldName, Class<?> fieldType) {
        // Realm throws for a field name that is already present, but this stub accepts it silently
        // and resets that field to its default in every record.
        table.fields.add(fieldName);
        for (Store.Row row : table.rows) {
            row.values.put(fieldName, Store.toJava(null, fieldType));
        }
        return this;
    }

    public RealmObjectSchema removeField(String fieldName) {
        table.fields.remove(fieldName);
        for (Store.Row row : table.rows) {
            row.values.remove(fieldName);
        }
        if (fieldName.equals(table.primaryKey)) {
            table.primaryKey = null;
        }
        return this;
    }

    public RealmObjectSchema addPrimaryKey(String fieldName) {
        if (!table.fields.contains(fieldName)) {
            throw new IllegalArgumentException("Field '" + fieldName + "' does not exist in " + table.name);
        }
        Set<Object> keys = new HashSet<>();
        for (Store.Row row : table.rows) {
            Object value = row.values.get(fieldName);
            if (!keys.add(value instanceof Number ? ((Number) value).doubleValue() : value)) {
                throw new IllegalStateException("Field '" + fieldName + "' of " + table.name
                        + " has duplicate value " + value + " and cannot be the primary key");
            }
        }
        table.primaryKey = fieldName;
        return this;
    }
}

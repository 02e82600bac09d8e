package dorneza.com.visorcatastro.data;

import dorneza.com.visorcatastro.VisorApplication;
import dorneza.com.visorcatastro.data.beans.RMInmueble;
import dorneza.com.visorcatastro.data.beans.RMNota;

import android.util.Log;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;
import io.realm.RealmSchema;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.Set;

public class MyMigration implements RealmMigration {
    private static final String TAG = "REALMMIGRATION";
    VisorApplication application;

    public MyMigration(VisorApplication application){
        this.application = application;
    }

    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {

        RealmSchema schema = realm.getSchema();
        if(oldVersion < 6){
            autoMigration(RMInmueble.class, schema);
        }

        if (oldVersion < 13) {
            autoMigration(RMNota.class, schema);

            //Si es un String como id entonces habrá que ponerlo como primary key
            schema.get("RMNota").addPrimaryKey("id");

        }
    }

    /**
     * Makes the schema of the class's simple name match the class's own non-static declared
     * fields. Inherited fields are not included.
     */
    private void autoMigration(Class modelClass, RealmSchema schema) {
        //schema must be non-null
        if(schema.get(modelClass.getSimpleName()) == null)
            schema.create(modelClass.getSimpleName());    //If the realmObjectSchema doesn't exist, create realmObjectSchema

        //Get the fields in the realm schema and set to realmFields
        Set<String> realmFields = schema.get(modelClass.getSimpleName()).getFieldNames();

        //Get the fields in the model class and set to modelFields
        Field[] modelFields = modelClass.getDeclaredFields();
        Set<String> modelFieldNames = new HashSet<String>();
        for(Field field : modelFields) {
            if(Modifier.isStatic(field.getModifiers()))     //if the field is static then ignore it
                continue;
            modelFieldNames.add(field.getName());
            if(!realmFields.contains(field.getName())) {
                Log.d(TAG, "Añadimos el campo " + field.getName());
                // Each new field is given the Java type of the model field.
                schema.get(modelClass.getSimpleName()).addField(field.getName(), field.getType());   //add field
            }
        }

        // Remove extra fields
        for(String realmField : realmFields) {
            if(!modelFieldNames.contains(realmField)) {
                Log.d(TAG, "Eliminamos el campo " + realmField);
                // Removing a field drops its stored data.
                schema.get(modelClass.getSimpleName()).removeField(realmField); //remove field
            }
        }
    }
}

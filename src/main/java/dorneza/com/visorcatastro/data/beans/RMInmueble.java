/*
 * Realm-stored property record keyed by its cadastral reference, holding a user alias and the
 * property's data kept as a single string.
 */
package dorneza.com.visorcatastro.data.beans;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class RMInmueble extends RealmObject {
    /**
     * refCatastral is the primary key, so two records cannot share a reference.
     */
    @PrimaryKey
    private String refCatastral;
    private String alias;
    private String inmuebleData;

    public RMInmueble() {
    }

    public String getRefCatastral() {
        return refCatastral;
    }

    public void setRefCatastral(String refCatastral) {
        this.refCatastral = refCatastral;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getInmuebleData() {
        return inmuebleData;
    }

    public void setInmuebleData(String inmuebleData) {
        this.inmuebleData = inmuebleData;
    }
}

/*
 * Holds a named territorial entity: its name, code, an optional parcel id and a map bounding box.
 * It is built either from one JSON element of a service response or from just a name. The JSON
 * constructor reads the fields in order and turns the x/y corner pairs into map bounds.
 */
package dorneza.com.visorcatastro.data.beans;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import org.json.JSONException;
import org.json.JSONObject;

public class EntidadTerritorialDto {
    private String nombre;
    private String codigo;
    private String idParcela;
    private LatLngBounds limites;

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public LatLngBounds getLimites() {
        return limites;
    }

    public void setLimites(LatLngBounds limites) {
        this.limites = limites;
    }

    /**
     * A JSONException at any step is printed and swallowed, so every field after the failing key
     * stays null; for example, a missing y2 leaves limites null.
     */
    public EntidadTerritorialDto(JSONObject elemento) {
        try {
            nombre = elemento.getString("nombre");
            codigo = elemento.getString("codigo");
            // dn_pk is optional, and without it idParcela stays null.
            if (elemento.has("dn_pk"))
                idParcela = elemento.getString("dn_pk");
            limites = generaLimitesFromJson(elemento);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private LatLngBounds generaLimitesFromJson(JSONObject elemento) throws JSONException {
        // The y values are latitudes and the x values longitudes. The first pair must be the
        // south-west corner and the second the north-east, since LatLngBounds rejects a south
        // latitude above the north one.
        LatLng x1y1 = new LatLng(elemento.getDouble("y1"),elemento.getDouble("x1"));
        LatLng x2y2 = new LatLng(elemento.getDouble("y2"),elemento.getDouble("x2"));

        return new LatLngBounds(x1y1,x2y2);
    }

    /**
     * With only a name, codigo, idParcela and limites stay null.
     */
    public EntidadTerritorialDto(String nombre) {
        this.nombre = nombre;
    }

    public String getIdParcela() {
        return idParcela;
    }

    public void setIdParcela(String idParcela) {
        this.idParcela = idParcela;
    }
}

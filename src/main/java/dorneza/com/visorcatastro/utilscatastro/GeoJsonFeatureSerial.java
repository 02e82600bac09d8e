/*
 * A GeoJsonFeature that also declares Serializable, built from the same constructor arguments
 * (geometry, id, string properties and bounds), as AsyncGetParcelaCatastral does for its polygon.
 */
package dorneza.com.visorcatastro.utilscatastro;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.geojson.GeoJsonFeature;
import com.google.maps.android.geojson.GeoJsonGeometry;

import java.io.Serializable;
import java.util.HashMap;

public class GeoJsonFeatureSerial extends GeoJsonFeature implements Serializable{
    public GeoJsonFeatureSerial(GeoJsonGeometry geoJsonGeometry, String id, HashMap<String, String> properties, LatLngBounds latLngBounds) {
        super(geoJsonGeometry, id, properties, latLngBounds);
    }
}

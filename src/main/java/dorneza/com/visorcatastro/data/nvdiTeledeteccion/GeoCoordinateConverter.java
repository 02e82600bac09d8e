package dorneza.com.visorcatastro.data.nvdiTeledeteccion;

import java.util.Locale;

import mil.nga.mgrs.MGRS;

/**
 * WGS84 to MGRS conversion. The text starts with the 100 km grid square (zone, band and square letters
 * together, the Sentinel-2 tile), then the easting and northing in metres: "30TVK 40290 74257".
 */
public class GeoCoordinateConverter {

    private static GeoCoordinateConverter instance;

    public static synchronized GeoCoordinateConverter getInstance() {
        if (instance == null) {
            instance = new GeoCoordinateConverter();
        }
        return instance;
    }

    public String latLon2MGRS(double latitude, double longitude) {
        MGRS mgrs = MGRS.from(longitude, latitude);
        return String.format(Locale.ROOT, "%d%c%c%c %05d %05d", mgrs.getZone(), mgrs.getBand(),
                mgrs.getColumn(), mgrs.getRow(), mgrs.getEasting(), mgrs.getNorthing());
    }
}

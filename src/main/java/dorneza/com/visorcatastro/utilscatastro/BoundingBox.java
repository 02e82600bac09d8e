package dorneza.com.visorcatastro.utilscatastro;

public class BoundingBox {
    double north;
    double south;
    double east;
    double west;

    /*
        Devuelve la caja delimitadora para las coordenadas tileX, tileY y zoom
         */
    public static BoundingBox tile2boundingBox(int x, int y, int zoom) {
        BoundingBox bb = new BoundingBox();
        bb.north = tile2lat(y, zoom);
        bb.south = tile2lat(y + 1, zoom);
        bb.west = tile2lon(x, zoom);
        bb.east = tile2lon(x + 1, zoom);
        return bb;
    }
    /*
    Devuelve longitud a partir de una tile
     */
    static double tile2lon(int x, int z) {
        return x / Math.pow(2.0, z) * 360.0 - 180;
    }
    /*
    Devuelve latitud a partir de una tile
     */
    static double tile2lat(int y, int z) {
        double n = Math.PI - (2.0 * Math.PI * y) / Math.pow(2.0, z);
        return Math.toDegrees(Math.atan(Math.sinh(n)));
    }
}

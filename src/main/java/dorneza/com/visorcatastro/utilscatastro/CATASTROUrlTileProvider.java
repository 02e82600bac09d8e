/*
 * Supplies map tiles by requesting a PNG from a WMS GetMap service for each tile's area.
 * getTileUrl turns tile coordinates into a latitude/longitude box through BoundingBox, and getTile
 * downloads the image bytes into a Tile of the size given to the constructor.
 */
package dorneza.com.visorcatastro.utilscatastro;

import dorneza.com.visorcatastro.data.DatosServiceHandler;

import android.util.Log;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class CATASTROUrlTileProvider implements TileProvider {
    private static final String TAG = "FEGAURLTILEPROVIDER";
    private int width, height;

    public CATASTROUrlTileProvider(int width, int height){
        this.width = width;
        this.height = height;
    }

    /**
     * For tile x=1, y=0 at zoom 1, the box is south 0, west 0, north about 85.05 and east 180:
     * tile2lon gives 1/2*360-180 and 2/2*360-180, and tile2lat(1,1) gives atan(sinh(0)). Returns
     * null if the string is not a valid URL.
     */
    public URL getTileUrl(int tileX, int tileY, int zoom) {
        // Builds a WMS GetMap request for the tile's area. WMS 1.3.0 orders an EPSG:4326 BBOX by
        // the CRS's axes, latitude first: south, west, north, east, in degrees from BoundingBox.
        String query = "https://www1.sedecatastro.gob.es/Cartografia/GeneraMapa.aspx?"+
                "SERVICE=WMS"+
                "&VERSION=1.3.0"+
                "&REQUEST=GetMap"+
                "&FORMAT=image%2Fpng"+
                "&TRANSPARENT=true"+
                "&LAYERS=CATASTRO"+
                "&SRS=EPSG%3A4326"+
                "&RefCat=5387808TL7358E"+
                "&CRS=EPSG%3A4326"+
                "&STYLES="+
                "&WIDTH=256"+
                "&HEIGHT=256"+
                "&BBOX="+
                BoundingBox.tile2boundingBox(tileX, tileY, zoom).south+"%2C"+BoundingBox.tile2boundingBox(tileX, tileY, zoom).west+"%2C"+BoundingBox.tile2boundingBox(tileX, tileY, zoom).north+"%2C"+BoundingBox.tile2boundingBox(tileX, tileY, zoom).east
                ;
        URL url = null;
        Log.d(TAG, query);
        try {
            url = new URL(query);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return url;
    }

    @Override
    public Tile getTile(int tileX, int tileY, int zoom) {
        URL url = getTileUrl(tileX, tileY, zoom);
        // Stays null when the connection or the read fails, and null is then what is returned.
        Tile tile = null;
        HttpsURLConnection con = null;
        try {
            con = (HttpsURLConnection) url.openConnection();
            con.setSSLSocketFactory(DatosServiceHandler.getSecureContext().getSocketFactory());
            con.setRequestMethod("GET");
            InputStream is = con.getInputStream();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The body is read in 4096-byte chunks until end of stream, so an image of any size is
            // kept whole.
            byte[] buf = new byte[4096];
            int len;
            while ((len = is.read(buf)) != -1) {
                baos.write(buf, 0, len);
            }
            // The constructor's width and height label the tile, while the request itself always
            // asks for 256 by 256 pixels.
            tile = new Tile(width, height, baos.toByteArray());
        } catch (IOException e) {

        } finally {
            // Releases the stream and the connection, whether the tile came or not.
            if (con != null) {
                con.disconnect();
            }
        }
        return tile;
    }
}

/*
 * Lets the user reshape a parcel's outer ring on a Google map and returns the result to the caller
 * as an encoded polyline. The launching Intent supplies the polygon as JSON, a map type and an
 * optional id, and onMapReady simplifies the ring and draws its vertices, edges, closing segment
 * and distance labels, along with area and perimeter. Tapping a vertex makes onCameraIdle take it
 * out of addedPoints and rotate the list so the gap falls between its last and first entries. The
 * screen centre, shown by a crosshair, then takes the vertex's place while the camera moves. The
 * edit toolbar accepts the centre as the new position, restores the snapshot in commitedPoints, or
 * leaves the vertex deleted, and two "Añadir vértice" markers insert an extra vertex beside the
 * gap.
 */
package dorneza.com.visorcatastro.views;

import dorneza.com.visorcatastro.R;
import dorneza.com.visorcatastro.VisorApplication;
import dorneza.com.visorcatastro.utilscatastro.FEGAUrlTileProvider;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Dash;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.gson.Gson;
import com.google.maps.android.PolyUtil;
import com.google.maps.android.SphericalUtil;
import com.google.maps.android.geojson.GeoJsonFeature;
import com.google.maps.android.geojson.GeoJsonPolygon;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Map callbacks drive the editing: onMarkerClick records the tapped marker, onCameraIdle acts on
 * it once the camera stops, and onCameraMove keeps the gap preview under the screen centre.
 */
public class EditParcela extends AppCompatActivity implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener, GoogleMap.OnCameraMoveListener, View.OnClickListener, GoogleMap.OnCameraIdleListener {

    public final static String ALIAS = "com.dorneza.editactivity.ALIAS";
    /**
     * Result extra key under which confirmarGeometria returns the encoded vertex path.
     */
    public final static String PATH = "com.dorneza.editactivity.PATH";

    private GeoJsonFeature polygon;
    private GoogleMap mMap;
    private List<LatLng> poligono;
    /**
     * Position of a vertex inserted by createNewMarker, cleared to null whenever a move is
     * accepted, undone or deleted.
     */
    private LatLng savePosition;
    private TextView tvTitleData;
    private TextView tvData;
    /**
     * Copy of addedPoints taken just before the selected vertex is removed, in the original order,
     * so that cancelVector can bring it back.
     */
    private List<LatLng> commitedPoints;
    private ImageView lookPoint;
    private LinearLayout toolBarEdit;
    private LinearLayout toolBardAdd;
    /**
     * One marker per addedPoints entry at the same index, rebuilt from scratch by paintMarkers, so
     * older Marker references go stale after each repaint.
     */
    private ArrayList<Marker> editingMarkers;
    /**
     * Set by onMarkerClick and cleared by onCameraIdle after it has acted on it.
     */
    private Marker clickedMarker;
    /**
     * Segment that closes the ring from the last vertex back to the first, passing through the
     * screen centre while a vertex is being moved.
     */
    private Polyline lastLine;
    private LatLngBounds initCoord;
    private BitmapDescriptor bd;
    private Button btnDeshacer;
    private Button btnBorrar;
    private Button btnCancelar;
    private Button btnAceptarMov;
    private Button saveGeom;
    private List<Marker> distanceMarkers;

    private String id;
    /**
     * Index of the selected vertex, or -1 when none is selected; any value >= 0 switches
     * paintLastLine, changeDistance, onCameraMove and the distance labels into moving mode.
     */
    private int currentMarker;
    /**
     * Ring vertices without a repeated closing point; while a vertex is being moved it is rotated
     * and lacks that vertex.
     */
    private List<LatLng> addedPoints;
    /**
     * Open polyline through addedPoints; lastLine draws the closing side separately.
     */
    private Polyline currentPolygon;
    private PolylineOptions polylineOptions;
    /**
     * Action markers placed halfway between the screen centre and the first or last vertex;
     * onMarkerClick compares taps against them.
     */
    private Marker markerAddAfter;
    private Marker markerAddBefore;
    private TextView distancia1;
    private TextView distancia2;
    private int mapType;
    private AlertDialog consejoDialog;
    private SharedPreferences preferenciasConsejos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras must carry "polygon", "MapType" and optionally "id"; a JSON error is only
        // printed and leaves polygon null for loadImage.
        Bundle extras = getIntent().getExtras();
        try {
            polygon = getPolygon(extras.getString("polygon"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mapType=extras.getInt("MapType");
        this.id=extras.getString("id");
        polylineOptions=new PolylineOptions();
        super.onCreate(savedInstanceState);

        setTheme(R.style.AppTheme);

        setContentView(R.layout.activity_edit_parcela);


        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        getSupportActionBar().setTitle(R.string.editor);
        // Everything that needs mMap waits for onMapReady, so map-related fields stay null until
        // then.
        mapFragment.getMapAsync(this);
        refChildren();
        // The edit toolbar and distance texts appear only after a vertex is selected.
        toolBarEdit.setVisibility(View.INVISIBLE);
        distancia1.setVisibility(View.GONE);
        distancia2.setVisibility(View.GONE);

        preferenciasConsejos = getSharedPreferences(VisorApplication.CONSEJOS, Context.MODE_PRIVATE);

    }

    /**
     * Reads the keys mGeometry, mId and mBoundingBox from the JSON and lets Gson rebuild the
     * polygon geometry and the bounding box; the feature's properties are passed as null.
     */
    static GeoJsonFeature getPolygon(String polygonString) throws JSONException {
        Gson gson=new Gson();
        JSONObject jsonObject=new JSONObject(polygonString);
        GeoJsonPolygon geoJsonPolygon=gson.fromJson(jsonObject.getString("mGeometry"),GeoJsonPolygon.class);
        return new GeoJsonFeature(geoJsonPolygon,jsonObject.getString("mId"),null,
                gson.fromJson(jsonObject.getString("mBoundingBox"),LatLngBounds.class));
    }

    /**
     * Must run after setContentView, because every findViewById here relies on the inflated
     * layout.
     */
    private void refChildren() {
        distancia1 = (TextView) findViewById(R.id.tvDistanc1);
        distancia2 = (TextView) findViewById(R.id.tvDistanc2);
        tvData = (TextView) findViewById(R.id.tvInfoPar);

        btnDeshacer = (Button) findViewById(R.id.btnDeshacer);
        btnBorrar = (Button) findViewById(R.id.btnBorrar);
        btnCancelar = (Button) findViewById(R.id.btnCancelar);

        btnAceptarMov = (Button) findViewById(R.id.btnAceptarMov);
        saveGeom = (Button) findViewById(R.id.btnGuardarGeometria);

        lookPoint = (ImageView) findViewById(R.id.lookPoint);
        toolBarEdit = (LinearLayout) findViewById(R.id.toolBarEdit);
        toolBardAdd = (LinearLayout) findViewById(R.id.llButtonSet);
        lookPoint.setVisibility(View.INVISIBLE);

        saveGeom.setOnClickListener(this);
        btnDeshacer.setOnClickListener(this);
        btnBorrar.setOnClickListener(this);
        btnCancelar.setOnClickListener(this);
        btnAceptarMov.setOnClickListener(this);

        // The tip dialog is only built here; onResume decides whether to show it.
        initConsejoDialog();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        checkConsejos();
    }

    /**
     * Builds the editor tip from an HTML string, with ImageGetter(this, 40) supplying inline
     * images; "Aceptar" only closes the dialog, while "No volver a mostrar" also stores the
     * opt-out flag.
     */
    private void initConsejoDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        View parent = getLayoutInflater().inflate(android.R.layout.test_list_item, null);
        parent.setPadding(40,40,40,40);
        TextView content = parent.findViewById(android.R.id.text1);
        content.setText(Html.fromHtml(getResources().getString(R.string.textoConsejoEditor), new ImageGetter(this, 40), null));
        builder.setView(parent);
        builder.setTitle(R.string.titulo_editor_avanzado);
        builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("No volver a mostrar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                noVolverAMostrarConsejo();
                dialog.dismiss();
            }
        });
        consejoDialog = builder.create();

    }

    private void checkConsejos()
    {
        // The flag defaults to false, so the tip reappears on every resume until the user opts
        // out.
        if(!preferenciasConsejos.getBoolean(VisorApplication.CONSEJO_EDITOR, false))
            consejoDialog.show();
    }

    private void noVolverAMostrarConsejo()
    {
        SharedPreferences.Editor editorPrefs = preferenciasConsejos.edit();
        editorPrefs.putBoolean(VisorApplication.CONSEJO_EDITOR, true);
        // commit writes synchronously, so the flag is stored before the dialog closes.
        editorPrefs.commit();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        bd = getMarkerIconFromDrawable(getResources().getDrawable(R.drawable.editionmarker));
        mMap = googleMap;
        // The map type comes straight from the "MapType" extra read in onCreate.
        mMap.setMapType(mapType);
        mMap.setOnMarkerClickListener(this);
        // loadImage needs mMap, which is why it runs only after the assignment above.
        loadImage();
        currentMarker = -1;
        mMap.setOnCameraMoveListener(this);
        mMap.setOnCameraIdleListener(this);

        // With MAP_TYPE_NONE there is no base map, so 256-pixel tiles from FEGAUrlTileProvider are
        // laid under the parcel drawing at zIndex 1.
        if(mMap.getMapType() == GoogleMap.MAP_TYPE_NONE){
            FEGAUrlTileProvider tileProvider = new FEGAUrlTileProvider(256, 256);
            mMap.addTileOverlay(new TileOverlayOptions().tileProvider(tileProvider).zIndex(1.0f));
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        clickedMarker = marker;
        if (clickedMarker.equals(markerAddAfter) || clickedMarker.equals(markerAddBefore)) {
            LatLng latLng = mMap.getProjection().getVisibleRegion().latLngBounds.getCenter();
            // "Before" adds the marker's midpoint and then the centre at the end of the rotated
            // list, so the gap gets a new vertex between the old last vertex and the moved one;
            // for [D,E,A,B] this gives [D,E,A,B,mid,centre].
            if (clickedMarker.equals(markerAddBefore)) {
                addedPoints.add(clickedMarker.getPosition());
                addedPoints.add(latLng);
            }

            // "After" adds the centre first and then the midpoint, so the new vertex sits between
            // the moved one and the old first vertex.
            if (clickedMarker.equals(markerAddAfter)) {
                addedPoints.add(latLng);
                addedPoints.add(clickedMarker.getPosition());
            }

            // paintMarkers recreates every marker, so the new midpoint vertex is found again by
            // position and passed back to onMarkerClick, which leaves it in clickedMarker for
            // onCameraIdle.
            LatLng aux = clickedMarker.getPosition();
            currentMarker = -1;
            paintMarkers();
            clickedMarker = null;
            for (Marker m : editingMarkers) {
                if (m.getPosition().equals(aux)) {
                    onMarkerClick(m);
                    break;
                }
            }

        }
        // Returning false keeps the map's default marker behaviour, which moves the camera to the
        // marker and eventually leads to onCameraIdle.
        return false;
    }

    /**
     * Redraws the open edges and re-centres on the given point at the current zoom level.
     */
    private void pintarLineaPoligono(LatLng posicion) {
        currentPolygon.setPoints(addedPoints);
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(posicion.latitude, posicion.longitude), mMap.getCameraPosition().zoom));
    }

    /**
     * Builds the closing segment as last vertex, then screen centre only while moving, then first
     * vertex. For [D,E,A,B] that gives B→centre→D drawn dashed with gaps, while outside moving
     * mode it is simply B→D.
     */
    private void paintLastLine() {
        List<LatLng> auxList = new ArrayList<>();
        auxList.add(addedPoints.get(addedPoints.size() - 1));
        if (currentMarker >= 0) {
            auxList.add(mMap.getProjection().getVisibleRegion().latLngBounds.getCenter());
        }
        auxList.add(addedPoints.get(0));
        Dash dash = new Dash(10);
        Gap gap = new Gap(5);
        // An existing line is reused and only its points and pattern change; a new one is created
        // the first time this runs.
        if (lastLine != null) {
            if (currentMarker < 0) {
                lastLine.setPattern(Arrays.<PatternItem>asList(dash));
            } else {
                lastLine.setPattern(Arrays.<PatternItem>asList(dash, gap));
            }
            lastLine.setPoints(auxList);
        } else {

            PolylineOptions polylineOptions = new PolylineOptions();
            polylineOptions.addAll(auxList);
            polylineOptions.color(getResources().getColor(R.color.colorPrimary));
            polylineOptions.zIndex(5);
            if (currentMarker >= 0) {
                polylineOptions.pattern(Arrays.<PatternItem>asList(dash, gap));
            }
            lastLine = mMap.addPolyline(polylineOptions);
        }
        changeDistance();
    }

    /**
     * Snapshots the ring and then removes the selected vertex by rotating the remainder to start
     * after it. With [A,B,C,D,E] and currentMarker 2, addedPoints becomes [D,E,A,B], so the gap
     * lies between B and D, where paintLastLine runs through the centre.
     */
    private void reorganizarMarcadores() {
        List<LatLng> nuevalLista = new ArrayList<>();
        commitedPoints = new ArrayList<>(addedPoints);
        for (int i = currentMarker + 1; i < addedPoints.size(); i++) {
            nuevalLista.add(addedPoints.get(i));
        }

        for (int i = 0; i < currentMarker; i++) {
            nuevalLista.add(addedPoints.get(i));
        }
        addedPoints = new ArrayList<>(nuevalLista);
        paintMarkers();
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.btnAceptarMov) {
            moveVector();
        } else if (view.getId() == R.id.btnDeshacer) {
            cancelVector();
        } else if (view.getId() == R.id.btnBorrar) {
            deleteVector();
        } else if (view.getId() == R.id.btnGuardarGeometria) {
            confirmarGeometria();
        } else if (view.getId() == R.id.btnCancelar) {
            // Finishes without setResult, so the caller receives no geometry.
            finish();
        }

        // Whichever button was pressed, the screen returns to the add toolbar with the crosshair
        // and distance texts hidden.
        toolBarEdit.setVisibility(View.INVISIBLE);
        toolBardAdd.setVisibility(View.VISIBLE);
        lookPoint.setVisibility(View.GONE);
        distancia1.setVisibility(View.GONE);
        distancia2.setVisibility(View.GONE);
    }

    /**
     * Accepts the move by doing nothing when no vertex is selected.
     */
    private void moveVector() {
        if (currentMarker != -1) {
            savePosition = null;
            currentMarker = -1;

            distancia1.setVisibility(View.GONE);
            // Appending the centre places the moved vertex in the gap, because the rotated list
            // ends just before it and starts just after it.
            addedPoints.add(mMap.getProjection().getVisibleRegion().latLngBounds.getCenter());
            currentPolygon.setPoints(addedPoints);
            paintLastLine();
            paintMarkers();
        }
    }

    /**
     * Undoes the move by restoring the pre-selection snapshot, vertex order included.
     */
    private void cancelVector() {
        if (currentMarker != -1) {
            savePosition = null;
            currentMarker = -1;
            distancia1.setVisibility(View.GONE);
            addedPoints = new ArrayList<>(commitedPoints);
            currentPolygon.setPoints(addedPoints);
            paintLastLine();
            paintMarkers();
        }
    }

    /**
     * Leaves the selected vertex out for good, since it was already removed from addedPoints when
     * it was selected.
     */
    private void deleteVector() {
        if (currentMarker != -1) {
            savePosition = null;
            currentMarker = -1;
            distancia1.setVisibility(View.GONE);
            currentPolygon.setPoints(addedPoints);
            paintLastLine();
            paintMarkers();
        }
    }

    private void loadImage() {
        editingMarkers = new ArrayList<>();
        GeoJsonPolygon geoJsonPolygon = (GeoJsonPolygon) polygon.getGeometry();
        // Only the outer ring, index 0 of the coordinates, is edited; any holes are ignored.
        addedPoints = geoJsonPolygon.getCoordinates().get(0);

        // Douglas-Peucker simplification with a tolerance of 5 metres removes vertices that lie
        // within that distance of the simplified outline.
        addedPoints = PolyUtil.simplify(addedPoints, 5.00);

        // Drop the closing vertex when the ring repeats its first point
        if (addedPoints.get(0).equals(addedPoints.get(addedPoints.size() - 1))) {
            addedPoints.remove(addedPoints.size() - 1);
        }
        currentMarker = -1;
        PolygonOptions polygonOptions = new PolygonOptions();

        polygonOptions.addAll(addedPoints);
        polygonOptions.zIndex(5);
        polygonOptions.strokeWidth(2);

        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (LatLng l : addedPoints)
            builder.include(l);
        initCoord = builder.build();
        // Fits the parcel on screen with 50 pixels of padding.
        mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(initCoord, 50));

        paintPolygon();

    }

    private void paintPolygon() {
        // Only redraws when the marker count and vertex count differ, which is always true on the
        // first call because editingMarkers starts empty.
        if (editingMarkers.size() != addedPoints.size()) {
            paintMarkers();
            paintPolyline();
            paintLastLine();
        }
        changeDistance();
    }

    /**
     * Rasterises the drawable at its intrinsic size into an ARGB_8888 bitmap that the map can use
     * as a marker icon.
     */
    private BitmapDescriptor getMarkerIconFromDrawable(Drawable drawable) {
        Canvas canvas = new Canvas();
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * Closes the ring by overwriting the last vertex with the first one and hiding its marker,
     * rather than adding a new point.
     */
    private void addLastPoint() {
        if (!editingMarkers.get(editingMarkers.size() - 1).getPosition().equals(editingMarkers.get(0).getPosition())) {

            editingMarkers.get(editingMarkers.size() - 1).setVisible(false);
            editingMarkers.get(editingMarkers.size() - 1).setPosition(editingMarkers.get(0).getPosition());
            addedPoints.set(editingMarkers.size() - 1, addedPoints.get(0));
            currentPolygon.setPoints(addedPoints);
        }

    }

    /**
     * Removing and recreating every vertex marker keeps editingMarkers aligned index for index
     * with addedPoints, and it also rebuilds the distance labels and removes both action markers.
     */
    private void paintMarkers() {
        for (Marker m : editingMarkers) {
            m.remove();
        }
        editingMarkers = new ArrayList<>();
        for (LatLng latLng : addedPoints) {
            MarkerOptions markerOptions = new MarkerOptions();
            Bitmap bm = createVerticeMarker();
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bm));
            // The x anchor is half the height divided by the width; a 40×20 bitmap gives 0.25, the
            // centre of a 20×20 square at the left edge, and a square bitmap gives 0.5.
            markerOptions.anchor(bm.getHeight() / 2f / bm.getWidth(), 0.5f);
            markerOptions.position(latLng);
            editingMarkers.add(mMap.addMarker(markerOptions));
        }

        repintarMarcadoresDistancias();
        removeActionMarkers();
    }

    /**
     * Replaces the previous edge polyline with one built from the shared polylineOptions field.
     */
    private void paintPolyline() {
        if (currentPolygon != null)
            currentPolygon.remove();
        polylineOptions.zIndex(5);
        polylineOptions.addAll(addedPoints);
        polylineOptions.color(getResources().getColor(R.color.colorPrimary));
        currentPolygon = mMap.addPolyline(polylineOptions);
    }

    private Bitmap createVerticeMarker() {
        View vl = getLayoutInflater().inflate(R.layout.distance_marker_layout_2, null);
        ImageView circle = (ImageView) vl.findViewById(R.id.ivCircularMarker);

        // Measuring with UNSPECIFIED lets the detached view take its natural size before it is
        // laid out and drawn into a bitmap.
        vl.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        vl.layout(0, 0, vl.getMeasuredWidth(), vl.getMeasuredHeight());

        Bitmap bitmap = Bitmap.createBitmap(vl.getMeasuredWidth(), vl.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        vl.draw(new Canvas(bitmap));

        return bitmap;
    }

    /**
     * Renders a marker layout with the given text into a bitmap, and a null text hides the label.
     */
    private Bitmap createDistanceMarker(String distancia, int idLayoutMarker) {
        View vl = getLayoutInflater().inflate(idLayoutMarker, null);
        ImageView circle = (ImageView) vl.findViewById(R.id.ivCircularMarker);
        TextView tvDistance = (TextView) vl.findViewById(R.id.tvMarkerDistance);
        if (distancia != null) {
            tvDistance.setText(distancia);
        } else {
            tvDistance.setVisibility(View.GONE);
        }

        vl.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        vl.layout(0, 0, vl.getMeasuredWidth(), vl.getMeasuredHeight());

        Bitmap bitmap = Bitmap.createBitmap(vl.getMeasuredWidth(), vl.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        vl.draw(new Canvas(bitmap));

        return bitmap;
    }

    /**
     * While a vertex is being moved, the closing segment and both action markers follow the screen
     * centre on every camera frame.
     */
    @Override
    public void onCameraMove() {
        if (currentMarker >= 0) {
            paintLastLine();
            updateActionMarkers();
        }
    }

    /**
     * Moves the selected vertex to the screen centre. When the last marker repeats the first, both
     * ends are moved together so the ring stays closed, and then area and perimeter are shown.
     */
    private void repaintForm() {
        int last = editingMarkers.size() - 1;
        if (currentMarker == 0 && editingMarkers.get(last).getPosition().equals(editingMarkers.get(0).getPosition())) {
            addedPoints.set(currentMarker, mMap.getProjection().getVisibleRegion().latLngBounds.getCenter());
            addedPoints.set(addedPoints.size() - 1, mMap.getProjection().getVisibleRegion().latLngBounds.getCenter());
            editingMarkers.get(currentMarker).setPosition(mMap.getProjection().getVisibleRegion().latLngBounds.getCenter());
            editingMarkers.get(last).setPosition(editingMarkers.get(0).getPosition());
        } else if (currentMarker == last && editingMarkers.get(last).getPosition().equals(editingMarkers.get(0).getPosition())) {
            addedPoints.set(currentMarker, mMap.getProjection().getVisibleRegion().latLngBounds.getCenter());
            addedPoints.set(0, mMap.getProjection().getVisibleRegion().latLngBounds.getCenter());
            editingMarkers.get(currentMarker).setPosition(mMap.getProjection().getVisibleRegion().latLngBounds.getCenter());
            editingMarkers.get(0).setPosition(editingMarkers.get(currentMarker).getPosition());
        } else {
            addedPoints.set(currentMarker, mMap.getProjection().getVisibleRegion().latLngBounds.getCenter());
            editingMarkers.get(currentMarker).setPosition(mMap.getProjection().getVisibleRegion().latLngBounds.getCenter());
        }
        changeDistance();
        distancia1.setVisibility(View.VISIBLE);
        distancia2.setVisibility(View.VISIBLE);
        currentPolygon.setPoints(addedPoints);

        String data = String.format("Area: %.2f m2\nPerímetro: %.2f m",
                SphericalUtil.computeArea(addedPoints), SphericalUtil.computeLength(addedPoints));

        tvData.setText(data);
    }

    /**
     * Closes the ring before measuring. While moving, the lastLine points [last, centre, first]
     * are appended, and the repeated last vertex adds zero length. Otherwise the first vertex is
     * appended. An area of 25000 m² shows as "25000.00 m² - 2.50 Has.".
     */
    private void changeDistance() {
        List<LatLng> auxList = new ArrayList<>(addedPoints);
        // In moving mode lastLine must already exist, which paintPolygon guarantees after
        // loadImage.
        if (currentMarker >= 0)
            auxList.addAll(lastLine.getPoints());
        else
            auxList.add(addedPoints.get(0));
        double area = SphericalUtil.computeArea(auxList);
        double dist = SphericalUtil.computeLength(auxList);
        String data = "Area: " + String.format("%.2f", area) + " m² - "
                + String.format("%.2f Has.", area / 10000) + "\nDistancia: "
                + String.format("%.2f m", dist);
        tvData.setText(data);
    }

    /**
     * Labels each edge at its spherical midpoint with its great-circle length in metres.
     */
    private void repintarMarcadoresDistancias() {
        if (distanceMarkers != null) {
            for (Marker marker : distanceMarkers) {
                marker.remove();
            }
        }
        distanceMarkers = new ArrayList<>();

        if (editingMarkers != null) {
            for (int i = 0; i < editingMarkers.size(); i++) {
                if (i != 0) {
                    LatLng interLatLng = SphericalUtil.interpolate(editingMarkers.get(i - 1).getPosition(),
                            editingMarkers.get(i).getPosition(), 0.5);

                    double distance = SphericalUtil.computeDistanceBetween(editingMarkers.get(i - 1).getPosition(),
                            editingMarkers.get(i).getPosition());
                    generateMarker(interLatLng, distance);
                }
            }
            // The closing edge is labelled only outside moving mode; with 4 vertices that gives 4
            // labels when idle and 3 while moving, where the path through the centre has no label.
            if (currentMarker < 0) {
                LatLng interLatLng = SphericalUtil.interpolate(editingMarkers.get(0).getPosition(),
                        editingMarkers.get(editingMarkers.size() - 1).getPosition(), 0.5);
                double distance = SphericalUtil.computeDistanceBetween(editingMarkers.get(0).getPosition(),
                        editingMarkers.get(editingMarkers.size() - 1).getPosition());
                generateMarker(interLatLng, distance);
            }
        }
    }

    private void generateMarker(LatLng interLatLng, double distance) {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(interLatLng);
        // Distances use String.format with the default locale, so the decimal separator follows
        // the device settings.
        Bitmap bm = createDistanceMarker(String.format("%.2f m", distance), R.layout.distance_marker_layout);
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bm));
        markerOptions.anchor(bm.getHeight() / 2f / bm.getWidth(), 0.5f);
        distanceMarkers.add(mMap.addMarker(markerOptions));
    }


    /**
     * Returns the edge polyline's points Google-polyline-encoded under PATH, plus the id when it
     * is non-empty; with 2 or fewer points no result is set before finishing.
     */
    private void confirmarGeometria() {

        Intent result = new Intent();
        // While a vertex is being moved, these points lack that vertex.
        if (currentPolygon.getPoints().size() > 2) {
            result.putExtra(PATH, PolyUtil.encode(currentPolygon.getPoints()));
            if (id != null && !id.isEmpty())
                result.putExtra("id", id);
            setResult(Activity.RESULT_OK, result);
        }

        finish();
    }

    @Deprecated
    private void addNewMarkerNext() {
        int prev;
        int last;
        if (currentMarker == editingMarkers.size()) {
            prev = 1;
            last = prev;
        } else {
            prev = currentMarker + 1;
            last = currentMarker + 1;
        }
        createNewMarker(prev, last);
        currentMarker = last;
    }

    @Deprecated
    private void addNewMarkerPrevious() {
        int prev;
        int last;
        if (currentMarker == 0 || currentMarker == editingMarkers.size() - 1) {
            prev = editingMarkers.size() - 2;
            last = editingMarkers.size() - 1;
            createNewMarker(prev, last);

        } else {
            prev = currentMarker - 1;
            last = currentMarker;
            createNewMarker(prev, last);
        }
        currentMarker = last;
    }

    /**
     * Inserts a marker and a vertex at currentEnd, halfway between the selected marker and the
     * marker at currentStart, and centres the camera on it.
     */
    private void createNewMarker(int currentStart, int currentEnd) {
        LatLng newLatLng;
        // The midpoint is a plain average of latitude and longitude, not a spherical
        // interpolation.
        double midLng = (editingMarkers.get(currentMarker).getPosition().longitude +
                editingMarkers.get(currentStart).getPosition().longitude) / 2;
        double midLat = (editingMarkers.get(currentMarker).getPosition().latitude +
                editingMarkers.get(currentStart).getPosition().latitude) / 2;
        newLatLng = new LatLng(midLat, midLng);
        MarkerOptions markerOptions = new MarkerOptions();
        Bitmap bm = createVerticeMarker();
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bm));
        markerOptions.anchor(bm.getHeight() / 2f / bm.getWidth(), 0.5f);
        markerOptions.position(newLatLng);
        editingMarkers.add(currentEnd, mMap.addMarker(markerOptions));
        addedPoints.add(currentEnd, newLatLng);
        savePosition = new LatLng(addedPoints.get(currentEnd).latitude, addedPoints.get(currentEnd).longitude);
        mMap.moveCamera(CameraUpdateFactory.newLatLng(newLatLng));
    }


    /**
     * Creates both "Añadir vértice" markers from the same options, halfway from the last vertex to
     * the centre for "before" and halfway from the first vertex to the centre for "after".
     */
    private void paintActionMarkers() {

        MarkerOptions markerOptions = new MarkerOptions();
        Bitmap bm = createDistanceMarker("Añadir vértice", R.layout.action_marker_layout);
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bm));
        markerOptions.anchor(bm.getHeight() / 2f / bm.getWidth(), 0.5f);
        LatLngBounds bounds = mMap.getProjection().getVisibleRegion().latLngBounds;
        LatLng center = bounds.getCenter();
        LatLng interLatLng = SphericalUtil.interpolate(addedPoints.get(addedPoints.size() - 1), center, 0.5);
        markerOptions.position(interLatLng);
        markerAddBefore = mMap.addMarker(markerOptions); // Before

        interLatLng = SphericalUtil.interpolate(addedPoints.get(0), center, 0.5);
        markerOptions.position(interLatLng);
        markerAddAfter = mMap.addMarker(markerOptions);
    }

    /**
     * Removes both action markers from the map; the fields keep their references.
     */
    private void removeActionMarkers() {
        if (markerAddAfter != null)
            markerAddAfter.remove();
        if (markerAddBefore != null)
            markerAddBefore.remove();
    }

    /**
     * Keeps the action markers halfway between the screen centre and the vertices on either side
     * of the gap.
     */
    private void updateActionMarkers() {
        LatLngBounds bounds = mMap.getProjection().getVisibleRegion().latLngBounds;
        LatLng center = bounds.getCenter();

        LatLng interLatLng = SphericalUtil.interpolate(addedPoints.get(addedPoints.size() - 1), center, 0.5);
        if (markerAddBefore != null)
            markerAddBefore.setPosition(interLatLng);

        interLatLng = SphericalUtil.interpolate(addedPoints.get(0), center, 0.5);
        if (markerAddAfter != null)
            markerAddAfter.setPosition(interLatLng);
    }


    /**
     * Selection happens only once the camera stops after a marker tap, so the camera centre and
     * the tapped vertex coincide when the move begins.
     */
    @Override
    public void onCameraIdle() {
        if (clickedMarker != null) {
            // Tapping another vertex during a move first undoes the current move. Because
            // cancelVector rebuilds the markers, the tapped one is then found again by position.
            if (currentMarker != -1 && editingMarkers.contains(clickedMarker)) {
                LatLng aux = clickedMarker.getPosition();
                cancelVector();
                // cancelVector recreated every vertex marker, so the clicked one is found by position.
                for (Marker m : editingMarkers) {
                    if (m.getPosition().equals(aux)) {
                        clickedMarker = m;
                        break;
                    }
                }
            }
            // The action markers and distance labels are not in editingMarkers, so only vertex
            // taps start a move.
            if (editingMarkers.contains(clickedMarker)) {
                currentMarker = editingMarkers.indexOf(clickedMarker);
                lookPoint.setVisibility(View.VISIBLE);
                toolBarEdit.setVisibility(View.VISIBLE);
                toolBardAdd.setVisibility(View.GONE);
                // The rotation removes the vertex, and the edges are then redrawn without it
                // before the action markers are added around the gap.
                reorganizarMarcadores();
                pintarLineaPoligono(clickedMarker.getPosition());
                paintActionMarkers();
            }
            // Logs the selected index, or -1, at error level.
            Log.e("currentMarker", currentMarker + "");
            clickedMarker = null;
        }
    }

}

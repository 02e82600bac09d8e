/*
 * Lets the user measure on a Google map by dropping vertices at the current map centre, then
 * reading segment lengths, total path length and, once the centre is brought back onto the first
 * vertex, the enclosed area. onCreate reads the starting bounds and map type from the launching
 * intent, wires the buttons and builds the tip dialog. onMapReady frames those bounds and starts
 * camera-move callbacks. Adding a vertex appends to addedPoints, editingMarkers and lastPosition
 * together, and undo trims them together, so index i in the first two is the same vertex. Each
 * camera move redraws a dashed guide from the centre to the newest vertex and refreshes the info
 * text.
 */
package dorneza.com.visorcatastro.views;

import dorneza.com.visorcatastro.R;
import dorneza.com.visorcatastro.VisorApplication;
import dorneza.com.visorcatastro.utilscatastro.FEGAUrlTileProvider;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Dash;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.maps.android.PolyUtil;
import com.google.maps.android.SphericalUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Stack;

public class GeometryActivity extends AppCompatActivity implements
                                    OnMapReadyCallback,
                                    MenuItem.OnMenuItemClickListener,
                                    SearchView.OnQueryTextListener,
                                    View.OnClickListener,
                                    GoogleMap.OnCameraMoveListener{

    private LocationManager manager;
    /**
     * Starting view bounds from the launching intent. It is static, so every instance shares it;
     * the latest onCreate overwrites it before onMapReady reads it.
     */
    private static LatLngBounds initCoord;

    private GoogleMap mMap;
    /**
     * Vertex markers, kept in the same order and count as addedPoints;
     * repintarMarcadoresDistancias reads vertex positions from these markers rather than from
     * addedPoints.
     */
    private List<Marker> editingMarkers;
    /**
     * Vertex coordinates in placement order; they drive the solid path, the length and the area.
     */
    private List<LatLng> addedPoints;
    /**
     * Midpoint labels showing segment lengths; all of them are removed and rebuilt after every add
     * or undo.
     */
    private List<Marker> distanceMarkers;
    /**
     * Each placed vertex is pushed here and each single-vertex undo pops one, so the top is always
     * the newest remaining vertex.
     */
    private Stack<LatLng> lastPosition;
    private Button btnCancelar, btnDeshacer;
    private TextView tvInfoPar, tvDistance1, tvDistance2;
    private SearchView searchView;
    private MarkerOptions markerOptions;
    private LatLng currentPosition;

    /**
     * Solid path through addedPoints, created on the first vertex. It is a Polyline, so it never
     * draws the closing edge back to the first vertex.
     */
    private Polyline currentPolygon;
    /**
     * Dashed guide from the map centre to the newest vertex. It stays null until the first camera
     * move with a vertex placed, and undo resets it to null when it clears everything.
     */
    private Polyline lastLine;
    private static final String TAG = "MAPEDITORACTIVITY";
    /**
     * GoogleMap map-type constant taken from the intent; MAP_TYPE_NONE makes onMapReady add the
     * tile overlay.
     */
    private int mapType;
    private SharedPreferences preferenciasConsejos;
    private AlertDialog consejoDialog;

    public static final String GEOMETRIA_PATH_ENCODED = "com.dorneza.mapeditor.GEOMETRIAPATHENCODED";
    public static final int REQUEST_NEW_GEOMETRIA = 8021;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The launching intent must supply a Posicion LatLngBounds and a MapType int; onMapReady
        // consumes both later.
        Bundle extras = getIntent().getExtras();
        GeometryActivity.initCoord = extras.getParcelable("Posicion");
        mapType = extras.getInt("MapType");
        super.onCreate(savedInstanceState);
        setTheme(R.style.AppTheme);
        setContentView(R.layout.activity_map_editor);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        manager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        // The map arrives later through onMapReady. Until then mMap is null, so every drawing step
        // depends on that callback having run.
        mapFragment.getMapAsync(this);
        getSupportActionBar().setTitle(R.string.medidor);

        lastPosition = new Stack<>();
        addedPoints = new ArrayList<>();
        editingMarkers = new ArrayList<>();

        loadMarkerStyle();
        // refChildren also builds consejoDialog, which onResume shows, so it has to run here
        // before the first onResume.
        refChildren();

        // Holds the do-not-show-again flag that checkConsejos reads on every resume.
        preferenciasConsejos = getSharedPreferences(VisorApplication.CONSEJOS, Context.MODE_PRIVATE);
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {

        return false;
    }

    @Override
    public void onCameraMove() {
        // Runs only once a vertex exists; with none, the guide and the info text are left as they
        // are.
        if (editingMarkers != null && editingMarkers.size() > 0){
            currentPolygon.setPoints(addedPoints);
            paintLastLine();
            // The polygon counts as closed when the map centre is within 2 m of the first vertex
            if (SphericalUtil.computeDistanceBetween(addedPoints.get(0),
                    mMap.getProjection().getVisibleRegion().latLngBounds.getCenter()) < 2.0){
                // True makes the info text show the area. For example, a centre 1.5 m from the
                // first vertex passes true, while 2.5 m passes false.
                changeDistance(true);
            }else{
                changeDistance(false);
            }
        }

    }

    /**
     * Builds the measuring-tool tip dialog without showing it. The HTML string is rendered into
     * the platform's one-line list item layout with 40 px padding, and ImageGetter resolves inline
     * images at a 40 px line height.
     */
    private void initConsejoDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(android.R.layout.test_list_item, null);
        layout.setPadding(40,40,40,40);
        TextView content = (TextView)layout.findViewById(android.R.id.text1);
        content.setText(Html.fromHtml(getResources().getString(R.string.textoConsejoMedidor), new ImageGetter(this, 40), null));
        builder.setView(layout);
        builder.setTitle(R.string.titulo_medidor_avanzado);
        builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        // Stores the flag so that checkConsejos stops showing the dialog on later resumes, then
        // closes it.
        builder.setNegativeButton("No volver a mostrar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                noVolverAMostrarConsejo();
                dialogInterface.dismiss();
            }
        });
        consejoDialog = builder.create();
    }
    @Override
    protected void onResume() {
        super.onResume();
        checkConsejos();
    }

    /**
     * Shows the tip on each resume, including returns from other screens, while CONSEJO_MEDIDOR is
     * false or absent. Because the default is false, a first run always shows it.
     */
    private void checkConsejos() {
        if (!preferenciasConsejos.getBoolean(VisorApplication.CONSEJO_MEDIDOR,false)){
            consejoDialog.show();
        }
    }

    private void noVolverAMostrarConsejo() {
        SharedPreferences.Editor editor = preferenciasConsejos.edit();
        editor.putBoolean(VisorApplication.CONSEJO_MEDIDOR,true);
        // commit writes synchronously, so the flag is stored before the dialog closes.
        editor.commit();
    }

    /**
     * Joins the visible region's centre to the newest vertex. After the first call it reuses one
     * Polyline and only moves its two points. It needs at least one entry in addedPoints.
     */
    private void paintLastLine() {
        List<LatLng> points = new ArrayList<>();
        points.add(mMap.getProjection().getVisibleRegion().latLngBounds.getCenter());
        points.add(addedPoints.get(addedPoints.size() - 1));
        if (lastLine != null){
            lastLine.setPoints(points);
        }else{
            PolylineOptions options = new PolylineOptions();
            options.addAll(points);
            options.color(getResources().getColor(R.color.colorPrimary));
            options.zIndex(5f);
            // The 10 px dashes and 5 px gaps set the guide apart from the solid path, which is
            // drawn at the same z-index.
            options.pattern(Arrays.<PatternItem>asList(new Dash(10), new Gap(5)));
            lastLine = mMap.addPolyline(options);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.setMapType(mapType);
        // Jumps without animation to the starting bounds, padded by 10 px.
        mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(GeometryActivity.initCoord, 10));
        // This listener is registered only here, so onCameraMove can rely on mMap being set.
        mMap.setOnCameraMoveListener(this);
        // With no base map type, tiles come from FEGAUrlTileProvider at 256×256 px. Z-index 1
        // keeps them below the polylines drawn at 5.
        if (mMap.getMapType() == GoogleMap.MAP_TYPE_NONE) {
            FEGAUrlTileProvider tileProvider = new FEGAUrlTileProvider(256, 256);
            mMap.addTileOverlay(new TileOverlayOptions().tileProvider(tileProvider).zIndex(1f));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // The search box is created in code and shown as an always-visible action view;
        // submissions come back to onQueryTextSubmit.
        searchView = new SearchView(this);
        searchView.setOnQueryTextListener(this);
        menu.add(R.string.search_hint).setActionView(searchView).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnAddVector){
            addPoint();
        }else if (v.getId() == R.id.btnDeshacer){
            undoVector();
        }else if (v.getId() == R.id.btnCancelar){
            // Cancel finishes without calling setResult, so a caller that used
            // startActivityForResult receives RESULT_CANCELED.
            finish();
        }
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        Log.d(TAG, "Queremos buscar " + s);
        Geocoder coder = new Geocoder(this);
        try {
            // Asks for at most one match. The lookup runs synchronously inside this callback.
            List<Address> addressList = coder.getFromLocationName(s,1);
            if (addressList.size() > 0){
                Address address = addressList.get(0);
                // Clears and collapses the search box, then animates to the match while keeping
                // the current zoom.
                searchView.setQuery("",false);
                searchView.setIconified(true);
                LatLng dest = new LatLng(address.getLatitude(), address.getLongitude());
                mMap.animateCamera(CameraUpdateFactory.newLatLng(dest));
            }else{
                Toast toast = Toast.makeText(this, "Localidad no encontrada", Toast.LENGTH_SHORT);
                toast.show();
            }
        } catch (IOException e) {
            e.printStackTrace();
            Toast toast = Toast.makeText(this, "Localidad no encontrada", Toast.LENGTH_SHORT);
            toast.show();
        }
        // Returning false tells SearchView the query was not consumed, so it may still run its
        // default action.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {

        return false;
    }
    /**
     * Binds the add, undo and cancel buttons to this activity's onClick, looks up the info text
     * views and builds the tip dialog.
     */
    private void refChildren(){
        btnCancelar = (Button) findViewById(R.id.btnCancelar);
        btnDeshacer = (Button) findViewById(R.id.btnDeshacer);
        Button btnAddVector = (Button)findViewById(R.id.btnAddVector);
        btnDeshacer.setOnClickListener(this);
        btnAddVector.setOnClickListener(this);
        btnCancelar.setOnClickListener(this);
        tvInfoPar = (TextView)findViewById(R.id.tvInfoPar);
        tvDistance1 = (TextView)findViewById(R.id.tvDistanc1);
        tvDistance2 = (TextView)findViewById(R.id.tvDistanc2);
        initConsejoDialog();
    }

    /**
     * A single MarkerOptions holding the vertex icon is shared by every vertex; createNewMarker
     * sets its position just before each addMarker call.
     */
    private void loadMarkerStyle(){
        markerOptions = new MarkerOptions();
        Bitmap icon = createVerticeMarker();
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon));
        // The horizontal anchor sits half the bitmap's height in from its left edge. For an 80×40
        // icon, u = 20/80 = 0.25; for a square icon it is 0.5, the centre.
        float anchorU = icon.getHeight()/2f / icon.getWidth();
        markerOptions.anchor(anchorU, 0.5f);
    }

    private void commitPolygon(){
        if (addedPoints.size() > 2) {
            addedPoints.remove(addedPoints.size() - 2);
            String encoded = PolyUtil.encode(addedPoints);
            Geocoder coder = new Geocoder(this, Locale.getDefault());
            List<Address> addresses = null;
            String municipio = null;
            try{
                addresses = coder.getFromLocation(addedPoints.get(0).latitude,
                        addedPoints.get(0).longitude, 1);
            }catch(IOException e){
                e.printStackTrace();
            }
            Intent data = new Intent();
            data.putExtra(GEOMETRIA_PATH_ENCODED, encoded);
            if (addresses != null && addresses.size() > 0) {
                municipio = addresses.get(0).getLocality();
                data.putExtra("municipio", municipio);
            }
            setResult(RESULT_OK, data);
        }else{
            setResult(RESULT_CANCELED, null);
        }
        finish();
    }

    /**
     * Behaviour depends on the vertex count. With none, it finishes the activity. With exactly
     * two, it discards the whole drawing. Otherwise it drops only the newest vertex. For example,
     * three vertices become two and the camera returns to where the third one was, while two
     * vertices become zero.
     */
    private void undoVector(){
        if (addedPoints.size() == 0) {
            finish();
        } else if (addedPoints.size() == 2) {
            // Fresh lists and a fresh empty polyline replace the old ones, so the next addPoint
            // starts a new drawing. lastLine goes back to null so that paintLastLine recreates it.
            addedPoints = new ArrayList<>();
            for (Marker marker : editingMarkers) {
                marker.remove();
            }
            currentPolygon.remove();
            if (lastLine != null) {
                lastLine.remove();
                lastLine = null;
            }
            editingMarkers = new ArrayList<>();
            PolylineOptions options = new PolylineOptions();
            options.addAll(addedPoints);
            options.zIndex(5f);
            options.color(getResources().getColor(R.color.colorPrimary));
            currentPolygon = mMap.addPolyline(options);
        } else {
            // The marker is only hidden, not removed from the map, before it is dropped from the
            // list.
            editingMarkers.get(editingMarkers.size() - 1).setVisible(false);
            editingMarkers.remove(editingMarkers.size() - 1);
            addedPoints.remove(addedPoints.size() - 1);
            // The popped position is the vertex just removed. The camera animates there at the
            // current zoom.
            LatLng lastLoc = lastPosition.pop();
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lastLoc.latitude, lastLoc.longitude),
                    mMap.getCameraPosition().zoom));
            currentPolygon.setPoints(addedPoints);
        }
        // Runs on every branch, so the labels always match the remaining vertices.
        repintarMarcadoresDistancias();
    }

    /**
     * Removes every segment label and makes one for each consecutive vertex pair, placed at the
     * great-circle midpoint and showing that segment's length. Three vertices give two labels, for
     * edges 0–1 and 1–2; the closing edge back to vertex 0 never gets a label.
     */
    private void repintarMarcadoresDistancias() {
        if (distanceMarkers != null) {
            for(Marker m : distanceMarkers){
                m.remove();
            }
        }
        distanceMarkers = new ArrayList<>();
        if (editingMarkers != null) {
            for(int i = 0; i < editingMarkers.size(); i++){
                if (i != 0){
                    LatLng distanceLatLng = SphericalUtil.interpolate(editingMarkers.get(i - 1).getPosition(), editingMarkers.get(i).getPosition(), 0.5);
                    double distancia = SphericalUtil.computeDistanceBetween(editingMarkers.get(i-1).getPosition(), editingMarkers.get(i).getPosition());
                    MarkerOptions options = new MarkerOptions();
                    options.position(distanceLatLng);
                    // String.format uses the default locale, so the decimal separator follows the
                    // device; under Spanish, for example, it prints 12,35 m.
                    Bitmap icon = createDistanceMarker(String.format("%.2f m",distancia));
                    options.icon(BitmapDescriptorFactory.fromBitmap(icon));
                    // Uses the same anchor rule as the vertex icon in loadMarkerStyle.
                    options.anchor(icon.getHeight()/2f/icon.getWidth(), 0.5f);
                    distanceMarkers.add(mMap.addMarker(options));
                }
            }
        }
    }

    /**
     * Renders the label layout off-screen into a bitmap. The view is never attached, so it is
     * measured unconstrained, laid out at its natural size and drawn onto a canvas. Without
     * measure and layout its size would be zero, and Bitmap.createBitmap rejects a zero size. A
     * null distance hides the text view, so it is left out of the measured size.
     */
    private Bitmap createDistanceMarker(String distance){
        View marker = getLayoutInflater().inflate(R.layout.distance_marker_layout, null);
        ImageView ivCircularMarker = (ImageView)marker.findViewById(R.id.ivCircularMarker);
        TextView tvMarkerDistance = (TextView)marker.findViewById(R.id.tvMarkerDistance);
        if (distance != null) {
            tvMarkerDistance.setText(distance);
        }
        else
            tvMarkerDistance.setVisibility(View.GONE);
        marker.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        marker.layout(0,0,marker.getMeasuredWidth(), marker.getMeasuredHeight());
        Bitmap result = Bitmap.createBitmap(marker.getMeasuredWidth(), marker.getMeasuredHeight(),
                Bitmap.Config.ARGB_8888);
        marker.draw(new Canvas(result));
        return result;
    }

    /**
     * Uses the same off-screen rendering as createDistanceMarker, with the second layout and no
     * text.
     */
    private Bitmap createVerticeMarker(){
        View marker = getLayoutInflater().inflate(R.layout.distance_marker_layout_2, null);
        ImageView ivCircularMarker = (ImageView)marker.findViewById(R.id.ivCircularMarker);
        marker.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        marker.layout(0,0,marker.getMeasuredWidth(), marker.getMeasuredHeight());
        Bitmap result = Bitmap.createBitmap(marker.getMeasuredWidth(), marker.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        marker.draw(new Canvas(result));
        return result;
    }

    /**
     * Places the next vertex at the current map centre and appends it at the end. The info text
     * shows the open-path form here; the area appears only after a camera move brings the centre
     * within 2 m of the first vertex.
     */
    private void addPoint() {
        LatLng newLatLng = mMap.getProjection().getVisibleRegion().latLngBounds.getCenter();
        createNewMarker(newLatLng, addedPoints.size());
        repintarMarcadoresDistancias();
        changeDistance(false);
    }

    /**
     * Inserts at index in editingMarkers and addedPoints together so they stay aligned, and pushes
     * the same position onto lastPosition for undo.
     */
    private void createNewMarker(LatLng newPosition, int index) {
        currentPosition = new LatLng(newPosition.latitude, newPosition.longitude);
        lastPosition.add(currentPosition);
        markerOptions.position(currentPosition);
        editingMarkers.add(index, mMap.addMarker(markerOptions));
        addedPoints.add(index,currentPosition);
        paintPolyline();
    }

    /**
     * Creates the solid path on the first vertex and afterwards only replaces its points. Z-index
     * 5 lifts it above the tile overlay at 1.
     */
    private void paintPolyline() {
        if (currentPolygon != null){
            currentPolygon.setPoints(addedPoints);
        }else{
            PolylineOptions options = new PolylineOptions();
            options.addAll(addedPoints);
            options.color(getResources().getColor(R.color.colorPrimary));
            options.zIndex(5f);
            currentPolygon = mMap.addPolyline(options);
        }
    }

    /**
     * Needs two or more vertices, otherwise the info text is left unchanged. When closed is true
     * the centre sits on the first vertex and the area is shown.
     */
    private void changeDistance(boolean closed) {
        String infoPar = "";
        if (addedPoints.size() > 1) {
            if (closed){
                // computeArea treats the path as closed. Hectares are square metres divided by 10
                // 000, so 25 000 m² prints as 25000.00 m² - 2.50 Has.
                infoPar += "Area: " + String.format("%.2f",SphericalUtil.computeArea(addedPoints)) + " m\u00b2" + " - " +
                        String.format("%.2f Has.",SphericalUtil.computeArea(addedPoints) / 10000);
            }else{
                infoPar += "Area: " + "Cierre el pol\u00edgono para obtener el area.";
            }
            // computeLength sums only the placed segments, so it leaves out both the closing edge
            // back to the first vertex and the dashed guide.
            infoPar += "\nDistancia: " + String.format("%.2f m", SphericalUtil.computeLength(addedPoints));
            tvInfoPar.setText(infoPar);
        }
    }
}

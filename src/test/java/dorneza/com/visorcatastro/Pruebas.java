package dorneza.com.visorcatastro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.util.function.BooleanSupplier;

import stubserver.CatastroStubServer;

/**
 * What the tests share: the stand-in services, waiting for the app's background work, and a user's touches
 * on the map.
 */
public final class Pruebas {

    private Pruebas() {
    }

    /**
     * Called from @BeforeClass, before the app starts: the app trusts the server's certificate from then on.
     */
    public static void arrancarServicios() {
        CatastroStubServer.start();
    }

    /**
     * Runs the main thread until the condition holds, while the app's background tasks and the server work.
     */
    public static void esperar(BooleanSupplier condicion) {
        long limite = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condicion.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > limite) {
                fail("La condición no se cumplió a tiempo");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static GoogleMap mapa(FragmentActivity actividad) {
        GoogleMap[] mapa = new GoogleMap[1];
        fragmentoMapa(actividad).getMapAsync(m -> mapa[0] = m);
        esperar(() -> mapa[0] != null);
        return mapa[0];
    }

    private static SupportMapFragment fragmentoMapa(FragmentActivity actividad) {
        return (SupportMapFragment) actividad.getSupportFragmentManager().findFragmentById(R.id.map);
    }

    /**
     * A tap of the finger on the map where the point is.
     */
    public static void tocarMapa(FragmentActivity actividad, LatLng punto) {
        Point p = mapa(actividad).getProjection().toScreenLocation(punto);
        View vista = fragmentoMapa(actividad).getView();
        long t = SystemClock.uptimeMillis();
        vista.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        vista.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A drag of the finger that brings the point to the centre of the map, as a user pans.
     */
    public static void centrarMapa(FragmentActivity actividad, LatLng punto) {
        Point p = mapa(actividad).getProjection().toScreenLocation(punto);
        View vista = fragmentoMapa(actividad).getView();
        float cx = vista.getWidth() / 2f, cy = vista.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        vista.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        vista.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (p.x + cx) / 2, (p.y + cy) / 2, 0));
        vista.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, cx, cy, 0));
        vista.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, cx, cy, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A pick in a spinner's list, which the spinner reports once, as it does for a user (Robolectric's own
     * setSelection(int) reports it twice).
     */
    public static void elegirEnLista(Spinner lista, int posicion, String texto) {
        esperar(() -> lista.getCount() > posicion);
        lista.setSelection(posicion, false);
        assertEquals(texto, ((TextView) lista.getSelectedView()).getText().toString());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks a menu item of the activity's options menu, as the action bar does.
     */
    public static void elegirMenu(Activity actividad, int idItem) {
        shadowOf(actividad).clickMenuItem(idItem);
        shadowOf(Looper.getMainLooper()).idle();
    }
}

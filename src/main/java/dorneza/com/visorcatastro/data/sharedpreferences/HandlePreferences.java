/*
 * Stores and reads the app's viewer settings in the private SharedPreferences file "visorPrefs"
 * through one shared instance. setPrefs writes the map type, main layer, advanced-edit flag and
 * simplify factor under fixed keys, and getPrefs reads the same keys back into a
 * PreferencesTranfers object, so the key strings in both methods must stay identical.
 */
package dorneza.com.visorcatastro.data.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.maps.GoogleMap;

public class HandlePreferences {

    private static HandlePreferences instance = null;
    /**
     * Static, so it is set by the first constructor call and shared by every caller; contexts
     * passed on later calls are never used.
     */
    private static SharedPreferences prefs;

    private HandlePreferences(Context context){
        prefs = context.getSharedPreferences("visorPrefs", Context.MODE_PRIVATE);


    }

    //PATRON SINGLETON

    public static HandlePreferences getInstance(Context context){
        // Only the first call uses its context; any later call logs an error and still returns the
        // existing instance.
        if(instance == null){
            instance = new HandlePreferences(context);
        }else{
            Log.e("ERROR", "NO SE PUEDE INSTANCIAR MAS DE UNA VEZ. SINGLETON");
        }

        return instance;

    }

    public void setPrefs(int map, String ptipoCapaPrincipal, boolean pEdit, int pSimplify){

        SharedPreferences.Editor editor = prefs.edit();

        editor.putInt("mapa", map);
        editor.putString("capa", ptipoCapaPrincipal);
        editor.putBoolean("editor", pEdit);
        editor.putInt("simplifyFactor", pSimplify);
        // commit writes synchronously and blocks until all four values are stored.
        editor.commit();
    }

    /**
     * Missing keys fall back to the normal map, layer "PARCELA", advanced editing on and simplify factor
     * 10.
     */
    public PreferencesTranfers getPrefs(){
        prefs.edit();

        PreferencesTranfers preferences = new PreferencesTranfers();
        preferences.setEditAdvanced(prefs.getBoolean("editor", true));
        preferences.setTipoMapa(prefs.getInt("mapa", GoogleMap.MAP_TYPE_NORMAL));
        preferences.setTipoCapaPrincipal(prefs.getString("capa", "PARCELA"));
        preferences.setSimplifyFactor(prefs.getInt("simplifyFactor", 10));
        return preferences;
    }

}

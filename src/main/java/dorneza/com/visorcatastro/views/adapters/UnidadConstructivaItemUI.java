/*
 * A LinearLayout that inflates recinto_item and fills its text views from string fields of a JSON
 * object. Each constructor inflates the layout first and then caches the text views with
 * refObjects, and loadUnidad writes uso, superficie, planta, escalera, puerta, tipoReforma and
 * fechaReforma into them.
 */
package dorneza.com.visorcatastro.views.adapters;

import dorneza.com.visorcatastro.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONException;
import org.json.JSONObject;

public class UnidadConstructivaItemUI extends LinearLayout {

    private static final String TAG = "RECINTOITEMUI";
    /**
     * Kept so the layout can be inflated with the same context the view was built with.
     */
    private final Context context;
    private JSONObject unidadConstructiva;

    private TextView tvRegion ;
    private TextView tvSuperficie ;
    private TextView tvUso ;
    private TextView tvEscalera ;
    private TextView tvPlanta ;
    private TextView tvPuerta ;
    private TextView tvTipoReforma ;
    private TextView tvFechaReforma ;
    private TextView tvIncidencia ;


    public UnidadConstructivaItemUI(Context context) {
        super(context);
        this.context = context;
        // Inflating with attachToRoot true returns this view, so the RecyclerView layout params
        // apply to the row itself: full parent width and height wrapping its content.
        LayoutInflater.from(context).inflate(R.layout.recinto_item, this, true).setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        refObjects();
    }

    public UnidadConstructivaItemUI(ViewGroup parent) {
        super(parent.getContext());
        this.context = parent.getContext();
        LayoutInflater.from(context).inflate(R.layout.recinto_item, parent, true);
        refObjects();
    }


    /**
     * Looks the views up among this layout's children, so it must run after inflation; the seven
     * cached views are the ones loadUnidad writes to.
     */
    private void refObjects(){

        this.tvSuperficie = (TextView) findViewById(R.id.tvSuperficie);
        this.tvUso = (TextView) findViewById(R.id.tvUso);
        this.tvEscalera = (TextView) findViewById(R.id.tvEscalera);
        this.tvPlanta = (TextView) findViewById(R.id.tvPlanta);
        this.tvPuerta = (TextView) findViewById(R.id.tvPuerta);
        this.tvTipoReforma = (TextView) findViewById(R.id.tvTipoReforma);
        this.tvFechaReforma = (TextView) findViewById(R.id.tvFechaReforma);


    }

    /**
     * Constructors taking attributes are the ones used when the view is declared in an XML layout.
     */
    public UnidadConstructivaItemUI(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.recinto_item, this, true);
        refObjects();
    }

    public UnidadConstructivaItemUI(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.recinto_item, this, true);
        refObjects();
    }



    /**
     * getString throws JSONException on a missing key and turns non-string values into text, so a
     * number 85.5 shows as "85.5". Fields are set in order, so an object lacking "planta" fills
     * uso and superficie and then stops, leaving planta, escalera, puerta, tipoReforma and
     * fechaReforma with their previous text.
     */
    public void loadUnidad(JSONObject recinto) {
        try {
            this.tvUso.setText(recinto.getString("uso"));
            this.tvSuperficie.setText(recinto.getString("superficie"));
            this.tvPlanta.setText(recinto.getString("planta"));
            this.tvEscalera.setText(recinto.getString("escalera"));
            this.tvPuerta.setText(recinto.getString("puerta"));

            this.tvTipoReforma.setText(recinto.getString("tipoReforma"));
            this.tvFechaReforma.setText(recinto.getString("fechaReforma"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

/*
 * Shows property records from a JSON array as detail cards and, on request, reads a property's
 * reference value from the cadastre web site inside the card's WebView. Tapping the reference
 * copies it. Tapping the value row logs an analytics event and takes the stored identification, or
 * asks for it through the ValorCatastral dialog, before calling obtenerValorCatastral. That method
 * loads the site with a WebViewClient that injects a jQuery script after each page load to fill
 * the forms, submit them and read the value. The page answers through AndroidJSInterface, and the
 * result reaches pintarValorCatastral or mostrarErrorCatastral on the main thread, while
 * failedWebviewSession makes the next request wipe the WebView's stored data.
 */
package dorneza.com.visorcatastro.views.adapters;

import dorneza.com.visorcatastro.R;
import dorneza.com.visorcatastro.views.dummy.ValorCatastral;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InmuebleAdapter extends RecyclerView.Adapter<InmuebleAdapter.ViewHolder> {

    /**
     * The device's current four-digit year is appended as the ejercicio parameter when the page is
     * loaded.
     */
    public static final String UR_VALOR_CATASTRAL = "https://www.sedecatastro.gob.es/Accesos/SECAccDNI.aspx?Dest=3&ejercicio=";
    private JSONArray inmuebles;
    private AppCompatActivity activity;
    /**
     * One dialog serves all cards: it is shown when a request starts and dismissed by either
     * result path. It is built in the constructor, so the activity must exist by then.
     */
    private ProgressDialog pdValor;
    /**
     * Null at first, which the check in obtenerValorCatastral treats like false; set true when no
     * identification is stored or after an error.
     */
    private Boolean failedWebviewSession;
    private Listener listener;

    public InmuebleAdapter(JSONArray inmuebles, AppCompatActivity activity, Listener listener) {
        this.inmuebles = inmuebles;
        this.activity = activity;
        this.pdValor = new ProgressDialog(this.activity);
        this.pdValor.setIndeterminate(true);
        this.pdValor.setMessage("Obteniendo valor de referencia catastral desde la web oficial del catastro...");

        this.listener = listener;
    }

    @Override
    public InmuebleAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.inmueble_detail_layout, parent, false);

        return new InmuebleAdapter.ViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final InmuebleAdapter.ViewHolder holder, int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        try {
            // referenciaCatastral, direccion and clase are required; a missing one throws
            // JSONException, which is printed and skips the rest of this card's setup.
            JSONObject inmueble = this.inmuebles.getJSONObject(position);
            ((TextView)holder.view.findViewById(R.id.tvRefCatastral)).setText(inmueble.getString("referenciaCatastral"));
            ((TextView)holder.view.findViewById(R.id.tvDireccion)).setText(inmueble.getString("direccion"));
            ((TextView)holder.view.findViewById(R.id.tvClase)).setText(inmueble.getString("clase"));

            holder.view.findViewById(R.id.llRefCatastral).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Copies the text the card shows at click time.
                    String textRefcatastral = ((TextView)holder.view.findViewById(R.id.tvRefCatastral)).getText().toString();
                    ClipboardManager clipboard = (ClipboardManager) view.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("RefCatastral", textRefcatastral);
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(view.getContext(), "Referencia catastral copiada en portapapeles", Toast.LENGTH_SHORT).show();
                }
            });

            // Captured at bind time so the click fetches this card's reference.
            final String refCatastral = inmueble.getString("referenciaCatastral");
            holder.view.findViewById(R.id.llValCatastral).setOnClickListener(v -> initObtenerValorCatastral(holder, refCatastral));

            if(inmueble.has("usoppal")) {
                ((TextView) holder.view.findViewById(R.id.tvUso)).setText(inmueble.getString("usoppal"));
            }
            // Without "superficie" or "unidades" (the extra page failed) the card shows them empty,
            // never the previous property's.
            ((TextView)holder.view.findViewById(R.id.tvSuperficie)).setText(inmueble.optString("superficie"));

            if(inmueble.has("anno")) {
                ((TextView) holder.view.findViewById(R.id.tvAnno)).setText(inmueble.getString("anno"));
            }

            // A property without unidades gets an empty array, so the nested list is emptied
            // instead of keeping a previous card's units.
            RecintoAdapter adapter = new RecintoAdapter(inmueble.has("unidades") ? inmueble.getJSONArray("unidades") : new JSONArray());
            holder.rvUnidades.setAdapter(adapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs the reference to analytics, then reads identification stored as 'dni:idesp'; for 'a:b',
     * dni is 'a' and idesp is 'b'.
     */
    private void initObtenerValorCatastral(ViewHolder holder, String refCatastral) {
        Bundle bundle = new Bundle();
        bundle.putString("referencia", refCatastral);
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(InmuebleAdapter.this.activity);
        mFirebaseAnalytics.logEvent("ValorReferenciaCatastral", bundle);
        SharedPreferences prefs = holder.view.getContext().getApplicationContext().getSharedPreferences("datosValorCatastral", Context.MODE_PRIVATE);
        String identification = prefs.getString("identification", "");
        if(!TextUtils.isEmpty(identification)) {
            //Si el dni está almacenado en shared preferences disparar la petición a la web sin pedir dni
            String dni = identification.split(":")[0];
            String idesp = identification.split(":")[1];
            obtenerValorCatastral(holder, refCatastral, dni, idesp);
        } else {
            failedWebviewSession = true;
            // The dialog's callback runs the same fetch with the values the user enters.
            ValorCatastral valorCatastralFragment = new ValorCatastral((newDni, newIdesp) -> obtenerValorCatastral(holder, refCatastral, newDni, newIdesp));
            valorCatastralFragment.show(InmuebleAdapter.this.activity.getSupportFragmentManager(), "ValorCatastralFragment");
        }
    }

    /**
     * Shows the progress dialog, sets the WebView's client, JavaScript bridge and JavaScript
     * support, and wipes its data after a failed session before loading the page; the result
     * arrives later through the bridge.
     */
    private void obtenerValorCatastral(ViewHolder holder, String refCatastral, String dni, String idesp) {
        pdValor.show();

        ((WebView)holder.view.findViewById(R.id.wvValorCatastral)).setWebViewClient(new WebViewClient(){
            // Runs after every page the WebView finishes loading, so the script below is injected
            // into each page in turn.
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Day/month/four-digit-year date written into the consultation date field.
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                String currentDate = sdf.format(new Date());

                // The script runs every step on whatever page is loaded, and jQuery calls on
                // selectors the page lacks do nothing. The value is read from the label of the
                // sixth .form-group (eq(5) counts from zero) in the property table and is sent
                // only if non-empty.
                StringBuilder cmds = new StringBuilder();
                cmds.append("javascript:(function f() {");

                // With no back history this is the first page, so the error check is skipped; on
                // later pages a visible modal with content is sent through Android.onError and the
                // script stops there.
                if(view.canGoBack()) {
                    cmds.append("var modalContent = $('.jmgmodal.visible .content').html();" +
                    "if(modalContent != '' && modalContent != undefined) {Android.onError(modalContent);return;}");
                }

                // User values are inserted as quoted, escaped JS string literals
                cmds.append("$('#ctl00_Contenido_divDNI input').val(" + JSONObject.quote(dni) +  ");" +
                        "$('#ctl00_Contenido_divSoporte input').val(" + JSONObject.quote(idesp) +  ");" +
                        "$('#ctl00_Contenido_bAceptar').trigger('click');" +
                        "$('#ctl00_Contenido_ddlFinalidad').val('1');" +
                        "$('#ctl00_Contenido_txtFechaConsulta').val('" + currentDate + "');" +
                        "$('#ctl00_Contenido_txtRC2').val(" + JSONObject.quote(refCatastral) + ");" +
                        "$('[name=\"ctl00$Contenido$btnValorReferencia\"]').trigger('click');" +
                        "var precio = $('#ctl00_Contenido_tblInmueble .form-group').eq(5).find('label').html();" +
                        "if(precio != '' && precio != undefined) Android.onValorCatastral(precio);}" +
                        ")()");
                // A javascript: URL runs the script inside the current page without navigating
                // away.
                view.loadUrl(cmds.toString());
            }
        });

        // The page calls the bridge on the WebView's own thread; the views are changed on the main thread.
        ((WebView)holder.view.findViewById(R.id.wvValorCatastral)).addJavascriptInterface(new AndroidJSInterface((success, value) -> activity.runOnUiThread(() -> {
            // When success is true the value is the result; when false it is the modal's HTML
            // error text.
            if(success)
                pintarValorCatastral(holder.view, value);
            else
                mostrarErrorCatastral(value);
        })), "Android");
        ((WebView)holder.view.findViewById(R.id.wvValorCatastral)).getSettings().setJavaScriptEnabled(true);

        // After a failure, or when the identification had to be asked for, cache, form data,
        // history and matches are cleared once before loading, and then the flag is reset.
        if(Boolean.TRUE.equals(failedWebviewSession)) {
            ((WebView)holder.view.findViewById(R.id.wvValorCatastral)).clearCache(true);
            ((WebView)holder.view.findViewById(R.id.wvValorCatastral)).clearFormData();
            ((WebView)holder.view.findViewById(R.id.wvValorCatastral)).clearHistory();
            ((WebView)holder.view.findViewById(R.id.wvValorCatastral)).clearMatches();
            failedWebviewSession = false;
        }

        // The device's current year as four digits.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
        String currentYear = sdf.format(new Date());
        ((WebView)holder.view.findViewById(R.id.wvValorCatastral)).loadUrl(UR_VALOR_CATASTRAL + currentYear);
    }

    /**
     * Drops the stored identification so the next tap asks for it again through the dialog, and
     * marks the session failed so the next load clears the WebView.
     */
    private void mostrarErrorCatastral(String errorString) {
        pdValor.dismiss();
        SharedPreferences prefs = InmuebleAdapter.this.activity.getApplicationContext().getSharedPreferences("datosValorCatastral", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("identification");
        // commit writes synchronously, so the removal is done before the listener runs.
        editor.commit();

        failedWebviewSession = true;
        listener.onErrorValorReferencia(errorString);
    }

    /**
     * Writes the value into this card and recolours it, then closes the shared progress dialog.
     */
    private void pintarValorCatastral(View vIn, String value) {
        ((TextView)vIn.findViewById(R.id.tvValCatastral)).setText(value);

        ((TextView)vIn.findViewById(R.id.tvValCatastral)).setTextColor(vIn.findViewById(R.id.tvValCatastral).getContext().getResources().getColor(R.color.colorPrimaryDark));
        pdValor.dismiss();
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return inmuebles.length();
    }

    /**
     * Each holder gives its nested units list a LinearLayoutManager once; onBindViewHolder then
     * swaps only the adapter.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public RecyclerView rvUnidades;
        public View view;

        public ViewHolder(View v) {
            super(v);
            this.view = v;
            this.rvUnidades = (RecyclerView) v.findViewById(R.id.rvListaRecintos);

            LinearLayoutManager layoutManager = new LinearLayoutManager(view.getContext());
            this.rvUnidades.setLayoutManager(layoutManager);
        }
    }

    /**
     * Receives the error text from the cadastre site.
     */
    public interface Listener {
        void onErrorValorReferencia(String errorString);
    }

    /**
     * Throws JSONException when i is out of range or the entry is not an object.
     */
    public JSONObject getInmueble(int i) throws JSONException {
        return this.inmuebles.getJSONObject(i);
    }

    /**
     * One callback covers both outcomes: success says whether value holds the result or the error
     * text.
     */
    public interface JSListener {
        void onValorCatastral(Boolean success, String value);
    }

    public class AndroidJSInterface {
        private JSListener listener;

        public AndroidJSInterface(JSListener listener) {
            this.listener = listener;
        }

        @JavascriptInterface
        public void onValorCatastral(String value) {
            listener.onValorCatastral(true, value);
        }

        @JavascriptInterface
        public void onError(String errorString) {
            listener.onValorCatastral(false, errorString);
        }
    }

}

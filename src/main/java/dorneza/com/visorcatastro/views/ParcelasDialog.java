/*
 * A modal list of catastral references with checkboxes, used to choose which ones to fetch. The
 * Builder only carries the JSON array and the listener, and its create returns a ParcelasDialog,
 * which callers may cast. The list and the buttons are set up in onCreate from the parcelas_dialog
 * layout. Accept hands the checked references from CheckableInmuebleAdapter to the listener,
 * cancel tells the listener, and both dismiss.
 */
package dorneza.com.visorcatastro.views;

import dorneza.com.visorcatastro.R;
import dorneza.com.visorcatastro.views.adapters.CheckableInmuebleAdapter;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.json.JSONArray;

public class ParcelasDialog extends AlertDialog implements View.OnClickListener {
    private RecyclerView rvInmuebles;
    private TextView tvTitulo;
    private JSONArray refsCatastrales;
    private ParcelasDialog.Listener listener;

    @Override
    public void onClick(View view) {
        // Each button tells the listener first and dismisses afterwards; the listener must not be
        // null.
        if (view.getId() == R.id.btnAceptar)
        {
            listener.onAceptar(this.getSelectedInmuebles());
        this.dismiss();}
        else if (view.getId() == R.id.btnCancelar)
        {listener.onCancel();
        this.dismiss();}

    }

    public interface Listener {
        void onAceptar(List<String> selectedInmuebles);
        void onCancel();
    }

    public static class Builder extends AlertDialog.Builder {
        private JSONArray refsCatastrales;
        private ParcelasDialog.Listener listener;

        public Builder(@NonNull Context context, JSONArray refsCatastrales, ParcelasDialog.Listener listener) {
            super(context);
            this.refsCatastrales = refsCatastrales;
            this.listener = listener;
        }

        @Override
        public AlertDialog create() {
            // Only the context, the array and the listener reach the dialog, so a title or message
            // set on this Builder is not used.
            return new ParcelasDialog(getContext(), this.refsCatastrales, this.listener);
        }
    }

    protected ParcelasDialog(@NonNull Context context, JSONArray refsCatastrales, Listener listener) {
        super(context);
        this.refsCatastrales = refsCatastrales;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.parcelas_dialog);
        initUI();
    }

    private void initUI() {
        this.rvInmuebles = findViewById(R.id.rvInmuebles);
        this.tvTitulo = findViewById(R.id.tvTitulo);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());

        this.rvInmuebles.setLayoutManager(mLayoutManager);
        // The title string is filled with the number of references in the array.
        this.tvTitulo.setText(getContext().getResources().getString(R.string.tituloDialogInmuebles, this.refsCatastrales.length()));
        CheckableInmuebleAdapter ciadapter = new CheckableInmuebleAdapter(this.refsCatastrales);
        rvInmuebles.setAdapter(ciadapter);

        Button btnAceptar = findViewById(R.id.btnAceptar);
        Button btnCancelar = findViewById(R.id.btnCancelar);
        btnAceptar.setOnClickListener(this);
        btnCancelar.setOnClickListener(this);
    }

    /**
     * Works only after onCreate has set the adapter, that is once the dialog has been shown.
     */
    public List<String> getSelectedInmuebles() {
        CheckableInmuebleAdapter cinmuebleAdapter = CheckableInmuebleAdapter.class.cast(this.rvInmuebles.getAdapter());
        return cinmuebleAdapter.getChecked();
    }
}

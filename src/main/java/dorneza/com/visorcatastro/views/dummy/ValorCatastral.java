/*
 * Collects a DNI and an IDESP in a dialog, checks both, may store them and passes them to the
 * listener. onCreateDialog inflates the layout and initUI wires its buttons. Accepting checks the
 * DNI first, then the IDESP. A failed check shows a toast and leaves the dialog open. Otherwise
 * the data is stored if the checkbox is ticked, passed to the listener, and the dialog closes.
 */
package dorneza.com.visorcatastro.views.dummy;

import dorneza.com.visorcatastro.R;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

public class ValorCatastral extends DialogFragment {

    private EditText etDni, etIdesp;
    /**
     * Is null when the fragment manager rebuilds the dialog with the no-argument constructor.
     */
    private Listener listener;

    public ValorCatastral(Listener listener) {
        this.listener = listener;
    }

    /**
     * The fragment manager rebuilds a shown dialog with this constructor, after a rotation for
     * example.
     */
    public ValorCatastral() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A rebuilt dialog has no listener to hand the data to, so it closes; the value is asked
        // for again from its card.
        if (listener == null) {
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        View view = getLayoutInflater().inflate(R.layout.valor_catastral_dialog, null);
        builder.setView(view);
        initUI(view);
        return builder.show();
    }

    private void initUI(View v) {

        etDni = v.findViewById(R.id.dni);
        etIdesp = v.findViewById(R.id.idesp);

        Button btnAceptar = v.findViewById(R.id.btnAceptar);
        btnAceptar.setOnClickListener((View view) -> {

            // Both inputs are upper-cased before validation, so a lowercase DNI letter or IDESP
            // prefix is accepted.
            String dni = etDni.getText().toString().toUpperCase();
            String idesp = etIdesp.getText().toString().toUpperCase();
            if (!validaDni(dni)) {
                Toast.makeText(getContext(), "El dni introducido no es válido", Toast.LENGTH_SHORT).show();
                return;
            }

            if (!valildaIdesp(idesp)) {
                Toast.makeText(getContext(), "El IDESP introducido no es válido", Toast.LENGTH_SHORT).show();
                return;
            }

            // The checkbox is read only after both checks pass, so invalid data is never stored.
            CheckBox cbguardar = v.findViewById(R.id.cbDatosValorCatastral);
            if (cbguardar.isChecked()) {
                guardarDatos(dni, idesp);
            }

            listener.onGetParams(dni, idesp);
            dismiss();
        });

        Button btnCancelar = v.findViewById(R.id.btnCancelar);
        btnCancelar.setOnClickListener(((View view) -> {
            dismiss();
        }));
    }

    private void guardarDatos(String dni, String idesp) {
        SharedPreferences.Editor editor = getContext().getApplicationContext().getSharedPreferences("datosValorCatastral", Context.MODE_PRIVATE).edit();
        // Both values go into one "dni:idesp" string under a single key, which replaces any
        // earlier pair.
        editor.putString("identification", dni + ":" + idesp);
        editor.commit();
    }

    private boolean valildaIdesp(final String key) {
        boolean validado;

        if (TextUtils.isEmpty(key)) return false;

        // matches needs the whole string to fit: three letters and six digits, for example
        // "ABC123456".
        validado = key.matches("[A-Za-z]{3}\\d{6}");
        return validado;
    }

    private boolean validaDni(final String s) {
        boolean valido = false;

        if (TextUtils.isEmpty(s)) return false;

        // A DNI is eight digits and a letter, and the letter must equal the table entry at the
        // number modulo 23.
        if (s != null && s.length() == 9) {
            boolean format = s.matches("\\d{8}[A-Z]");
            String letras = "TRWAGMYFPDXBNJZSQVHLCKE";
            if (format) {

                char letra = Character.toUpperCase(s.charAt(8));    //Cogemos la letra introducida en mayuscula
                // Eight digits are at most 99999999, which fits in an int.
                int numero = Integer.parseInt(s.substring(0, 8));   //Cogemos el numero introducido
                // For example, 12345678 % 23 = 14, and index 14 of the table is 'Z', so
                // "12345678Z" passes.
                int pos = numero % 23;
                char letraC = letras.charAt(pos);
                if (Character.toUpperCase(letraC) == letra) {
                    valido = true;
                }
            }
        }

        return valido;
    }

    public interface Listener {
        void onGetParams(String dni, String idesp);
    }
}

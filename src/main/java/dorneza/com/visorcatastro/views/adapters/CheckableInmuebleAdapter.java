/*
 * Shows a JSON array of properties as rows, each with a checkbox, and remembers which cadastral
 * references the user has ticked. onBindViewHolder fills a row from the object at its position,
 * sets the checkbox from refsChecked and tags it with the row's reference. The adapter itself is
 * the checkbox listener, so onCheckedChanged adds or drops that tag in refsChecked. getChecked
 * hands the ticked references out as a list.
 */
package dorneza.com.visorcatastro.views.adapters;

import dorneza.com.visorcatastro.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckableInmuebleAdapter extends RecyclerView.Adapter<CheckableInmuebleAdapter.ViewHolder> implements CompoundButton.OnCheckedChangeListener {

    /**
     * Each object needs string keys referenciaCatastral, escalera, planta and puerta; getString
     * throws JSONException for any that is missing.
     */
    private JSONArray inmuebles;
    /**
     * Ticked state lives here rather than in the recycled checkboxes, and a reference ticked twice
     * is stored once.
     */
    private HashSet<String> refsChecked;

    public CheckableInmuebleAdapter(JSONArray inmuebles) {
        this.inmuebles = inmuebles;
        this.refsChecked = new HashSet<String>();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.inmueble_checable_layout, parent, false);

        return new ViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        try {
            // - get element from your dataset at this position
            // - replace the contents of the view with that element
            JSONObject inmueble = inmuebles.getJSONObject(position);

            // Detach the listener so restoring the checked state does not alter refsChecked
            ((CheckBox)(holder.view.findViewById(R.id.cbRefCatastral))).setOnCheckedChangeListener(null);
            // A recycled checkbox still shows the last row's state, so it is set both ways here.
            if(refsChecked.contains(inmueble.getString("referenciaCatastral")))
                ((CheckBox)(holder.view.findViewById(R.id.cbRefCatastral))).setChecked(true);
            else
                ((CheckBox)(holder.view.findViewById(R.id.cbRefCatastral))).setChecked(false);


            // The checkbox label is the string resource filled with escalera, planta and puerta in
            // that order; the reference goes into the TextView below it.
            String escaleraPlantaPuerta = holder.view.getContext().getResources().getString(R.string.refCatastralEscPlantaPta, inmueble.getString("escalera"), inmueble.getString("planta"), inmueble.getString("puerta"));
            ((CheckBox)(holder.view.findViewById(R.id.cbRefCatastral))).setText(escaleraPlantaPuerta);
            ((TextView)(holder.view.findViewById(R.id.tvEscaleraPlantaPuerta))).setText(inmueble.getString("referenciaCatastral"));
            ((CheckBox)(holder.view.findViewById(R.id.cbRefCatastral))).setTag(inmueble.getString("referenciaCatastral"));

            ((CheckBox)(holder.view.findViewById(R.id.cbRefCatastral))).setOnCheckedChangeListener(this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return inmuebles.length();
    }

    /**
     * Runs only for changes made after binding has reattached the listener, so restoring a row
     * never reaches this method.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if(isChecked) {
            refsChecked.add((String) compoundButton.getTag());
        } else {
            if(refsChecked.contains(compoundButton.getTag())) {
                refsChecked.remove(compoundButton.getTag());
            }
        }
    }

    /**
     * Copies into a new list, so later ticks do not change it; the order follows HashSet
     * iteration, not row order, and with no ticks the list is empty.
     */
    public List<String> getChecked() {
        List<String> res = new ArrayList<>();
        for (String ref:
             refsChecked) {
            res.add(ref);
        }
        return res;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public View view;
        public ViewHolder(View v) {
            super(v);
            this.view = v;
        }
    }

}

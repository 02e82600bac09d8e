/*
 * Shows each element of a JSONArray as a row whose view is a UnidadConstructivaItemUI.
 * onCreateViewHolder makes a new row view, and binding passes the object at the row's index to
 * that view's loadUnidad. The item count is the array's length at the moment it is read. If an
 * element is not a JSON object, the error is printed and the recycled row keeps whatever it showed
 * before.
 */
package dorneza.com.visorcatastro.views.adapters;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONException;

public class RecintoAdapter extends RecyclerView.Adapter<RecintoAdapter.ViewHolder> {

    private static final String TAG ="RecintoADAPTER" ;
    private JSONArray unidades;


    public RecintoAdapter(JSONArray uc) {
        unidades =  uc;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // The custom view is the row itself; the holder only wraps it for later binding.
        UnidadConstructivaItemUI ruc = new UnidadConstructivaItemUI(viewGroup.getContext());
        return  new ViewHolder(ruc);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {

        try {
            // getJSONObject throws JSONException when index i holds a non-object, leaving the
            // row's previous text unchanged.
            viewHolder.getItemui().loadUnidad(unidades.getJSONObject(i));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return unidades.length();
    }


    public class ViewHolder extends RecyclerView.ViewHolder{


        private UnidadConstructivaItemUI itemui;

        public ViewHolder(UnidadConstructivaItemUI ruc) {
            super(ruc);
            this.itemui = ruc;

        }

        public UnidadConstructivaItemUI getItemui() {
            return itemui;
        }
    }

}

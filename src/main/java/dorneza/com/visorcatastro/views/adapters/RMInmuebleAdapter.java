/*
 * Lists saved RMInmueble objects from a Realm collection as favourite cards. onBindViewHolder
 * parses each object's inmuebleData JSON for the address and the parcel image URL and fills in the
 * alias and the reference. It loads the image through one Picasso that all rows share, built
 * lazily in onCreateViewHolder. Each card has four buttons, and each reports the holder's current
 * position to the Listener, which the caller implements.
 */
package dorneza.com.visorcatastro.views.adapters;

import dorneza.com.visorcatastro.R;
import dorneza.com.visorcatastro.data.DatosServiceHandler;
import dorneza.com.visorcatastro.data.beans.RMInmueble;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import io.realm.OrderedRealmCollection;

import org.json.JSONException;
import org.json.JSONObject;

public class RMInmuebleAdapter
        extends RealmRecyclerViewAdapter<RMInmueble, RMInmuebleAdapter.InmuebleViewHolder> {

    /**
     * Null until the first onCreateViewHolder; binding relies on RecyclerView always creating a
     * holder before binding one.
     */
    private Picasso picasso;
    private Listener listener;

    /**
     * data may be null; data and autoUpdate go straight to the superclass.
     */
    public RMInmuebleAdapter(
            @Nullable OrderedRealmCollection<RMInmueble> data,
            boolean autoUpdate,
            Listener listener) {
        super(data, autoUpdate);
        this.listener = listener;
    }

    @Override
    public InmuebleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_favorito_item, parent, false);

        // The first call builds the one Picasso that all rows share. Downloads go through the
        // client from DatosServiceHandler.getOkHttpClient().
        if (this.picasso == null) {
            // Built from the first parent's context, and later rows reuse it, so its downloader is
            // fixed by that first call.
            this.picasso = new Picasso.Builder(parent.getContext())
                    .downloader(new OkHttp3Downloader(DatosServiceHandler.getOkHttpClient()))
                    .build();
        }

        return new InmuebleViewHolder(v);
    }

    @Override
    public void onBindViewHolder(InmuebleViewHolder holder, final int pos) {
        try {
            final RMInmueble inmueble = getData().get(pos);
            // getInmuebleData must be a JSON object string. Without "direccion" or
            // "urlImagenParcela" the row shows no address or no image, never the previous row's.
            JSONObject datos = new JSONObject(inmueble.getInmuebleData());
            // Alias and reference come from the Realm object itself, and the address comes from
            // the parsed JSON.
            TextView.class.cast(holder.itemView.findViewById(R.id.tvFavPTitle)).setText(inmueble.getAlias());
            TextView.class.cast(holder.itemView.findViewById(R.id.tvFavLine2)).setText(inmueble.getRefCatastral());
            TextView.class.cast(holder.itemView.findViewById(R.id.tvFavLine3)).setText(datos.optString("direccion"));
            ImageButton.class.cast(holder.itemView.findViewById(R.id.ibDetails)).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The row's current position: rows below a deleted one move up without being bound again.
                            listener.onGotoDetails(holder.getBindingAdapterPosition());
                        }
                    }
            );
            ImageButton.class.cast(holder.itemView.findViewById(R.id.ibMap)).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            listener.onGotoMap(holder.getBindingAdapterPosition());
                        }
                    }
            );
            ImageButton.class.cast(holder.itemView.findViewById(R.id.ibDelete)).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            listener.onDelete(holder.getBindingAdapterPosition());
                        }
                    }
            );
            ImageButton.class.cast(holder.itemView.findViewById(R.id.ibDiario)).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            listener.onGotoNotes(holder.getBindingAdapterPosition());
                        }
                    }
            );

            // A null URL or a new request replaces any pending load into this ImageView, so a
            // recycled card does not later receive another row's image.
            this.picasso.load(datos.optString("urlImagenParcela", null)).into(ImageView.class.cast(holder.itemView.findViewById(R.id.mapFav)));
        } catch (JSONException e) {
            // Invalid JSON in inmuebleData is only printed, and the card's remaining views are not
            // updated.
            e.printStackTrace();
        }
    }

    /**
     * Keeps no view references, so binding looks up each view by id every time.
     */
    public class InmuebleViewHolder extends RecyclerView.ViewHolder {

        public InmuebleViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Each position comes from getBindingAdapterPosition at click time and can be
     * RecyclerView.NO_POSITION (-1) if the row has no position then.
     */
    public interface Listener {
        public void onGotoMap(int pos);
        public void onGotoDetails(int pos);
        public void onGotoNotes(int pos);
        public void onDelete(int pos);
    }
}

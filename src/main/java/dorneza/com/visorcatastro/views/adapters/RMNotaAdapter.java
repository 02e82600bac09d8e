/*
 * Binds notes stored in Realm to cards in a staggered grid, showing one of three blocks chosen by
 * each note's tipo: audio spans the full row with a voice player, imagen shows a thumbnail loaded
 * through Glide that opens a full-screen viewer, and texto shows the note's text. A long press
 * opens a per-card bar of action buttons, and the field llNoteFabs records the one bar open across
 * all cards, so opening another bar or tapping closes it. Delete removes the note from the default
 * Realm and asks the listener to refresh the list.
 */
package dorneza.com.visorcatastro.views.adapters;

import dorneza.com.visorcatastro.R;
import dorneza.com.visorcatastro.data.beans.RMNota;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.stfalcon.imageviewer.StfalconImageViewer;
import com.stfalcon.imageviewer.loader.ImageLoader;

import io.realm.OrderedRealmCollection;
import io.realm.Realm;

import java.io.File;
import java.text.SimpleDateFormat;

import me.jagar.chatvoiceplayerlibrary.VoicePlayerView;

public class RMNotaAdapter extends RealmRecyclerViewAdapter<RMNota, RMNotaAdapter.NotaViewHolder> {

    /**
     * Receives onForceRefresh after each deletion.
     */
    private Listener listener;
    /**
     * Formats timestamps as day/month/year with 24-hour time and seconds.
     */
    private SimpleDateFormat sdf;
    /**
     * The action bar currently shown, or null when none is open; it is shared by every holder, so
     * at most one bar is tracked at a time.
     */
    private LinearLayout llNoteFabs;


    public RMNotaAdapter(@Nullable OrderedRealmCollection<RMNota> data, boolean autoUpdate, Listener listener) {
        super(data, autoUpdate);
        this.listener = listener;
        sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
    }

    @NonNull
    @Override
    public NotaViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false so the RecyclerView adds the view itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.nota_item_layout, parent, false);
        return new NotaViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull NotaViewHolder holder, int position) {

        // Views are recycled, so the three blocks and the button bar are hidden first. Otherwise a
        // holder that last showed audio would keep its player when rebound to an image, or an open
        // bar would delete the note bound now.
        holder.itemView.findViewById(R.id.notaAudio).setVisibility(View.GONE);
        holder.itemView.findViewById(R.id.notaImagen).setVisibility(View.GONE);
        holder.itemView.findViewById(R.id.notaTexto).setVisibility(View.GONE);
        holder.itemView.findViewById(R.id.llFabsNotes).setVisibility(View.GONE);
        // The bar was just hidden, so the shared pointer is cleared if it pointed at this recycled
        // card.
        if (llNoteFabs == holder.itemView.findViewById(R.id.llFabsNotes)) {
            llNoteFabs = null;
        }


        holder.itemView.findViewById(R.id.fabCancelDelete).setOnClickListener(v ->{
            llNoteFabs.setVisibility(View.GONE);
            llNoteFabs = null;
        });


        RMNota nota = getItem(position);

        ((TextView) holder.itemView.findViewById(R.id.tvFecha)).setText(sdf.format(nota.getTimestamp()));


        // The cast assumes the list uses a StaggeredGridLayoutManager and throws
        // ClassCastException with any other manager.
        StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();


        if ("audio".equals(getData().get(position).getTipo())) {

            layoutParams.setFullSpan(true);
            holder.itemView.findViewById(R.id.notaAudio).setVisibility(View.VISIBLE);


            VoicePlayerView vpv = (VoicePlayerView) holder.itemView.findViewById(R.id.ivNotaAudio);


            // For audio and image notes the content field holds a file path, and for text notes it
            // holds the text itself.
            File archivoAudio = new File(nota.getContent());
            FileProvider.getUriForFile(holder.itemView.getContext().getApplicationContext(), holder.itemView.getContext().getApplicationContext().getPackageName(), archivoAudio);

            vpv.setAudio(archivoAudio.getAbsolutePath());

            // The long press and tap handlers go on the whole card, which is also the view holding
            // the bar.
            initNoteActionButtons(holder.itemView, holder.itemView);

        } else if ("imagen".equals(getData().get(position).getTipo())) {

            // Images take a single column, so two image notes can sit side by side.
            layoutParams.setFullSpan(false);
            holder.itemView.findViewById(R.id.notaImagen).setVisibility(View.VISIBLE);

            ImageView ivImagen = (ImageView) holder.itemView.findViewById(R.id.ivNotaImagen);

            // The authority is the package name, so a FileProvider must be declared with that
            // authority and a path covering this file, or getUriForFile throws
            // IllegalArgumentException.
            Uri u = FileProvider.getUriForFile(holder.itemView.getContext().getApplicationContext(), holder.itemView.getContext().getApplicationContext().getPackageName(), new File(nota.getContent()));
            Glide.with(holder.itemView.getContext()).load(u).into(ivImagen);
            // Handlers go on the ImageView; the click listener set just below replaces the one
            // this call installs.
            initNoteActionButtons(ivImagen, holder.itemView);
            ivImagen.setOnClickListener(v -> {


                // A tap first dismisses any open bar, on any card, and only opens the large viewer
                // when no bar is open.
                if (llNoteFabs != null) {
                    llNoteFabs.setVisibility(View.GONE);
                    llNoteFabs = null;
                } else {
                    mostrarImagenGrande(v.getContext(), u);
                }

            });


        } else if ("texto".equals(nota.getTipo())) {
            holder.itemView.findViewById(R.id.notaTexto).setVisibility(View.VISIBLE);
            ((TextView) holder.itemView.findViewById(R.id.notaTexto)).setText(nota.getContent());

            initNoteActionButtons(holder.itemView, holder.itemView);

        }

        // The lambda captures the note bound now, so a recycled card always deletes what it
        // currently shows.
        holder.itemView.findViewById(R.id.fabDeleteNote).setOnClickListener(v -> eliminarNota(nota, position));


    }

    /**
     * v receives the gestures and parent is the card whose llFabsNotes bar is toggled. Long press
     * on a hidden bar hides the previously open one, shows this one and records it; on a shown bar
     * it hides it and clears the record.
     */
    private void initNoteActionButtons(View v, View parent) {

        v.setOnLongClickListener((v1) -> {


            if (View.GONE == parent.findViewById(R.id.llFabsNotes).getVisibility()) {

                if (llNoteFabs != null) {
                    llNoteFabs.setVisibility(View.GONE);
                }

                parent.findViewById(R.id.llFabsNotes).setVisibility(View.VISIBLE);
                llNoteFabs = ((LinearLayout) parent.findViewById(R.id.llFabsNotes));
            } else {
                llNoteFabs = null;
                parent.findViewById(R.id.llFabsNotes).setVisibility(View.GONE);

            }


            // Returning true consumes the long press, so no click fires after it.
            return true;
        });


        v.setOnClickListener(v2 -> {
            if (llNoteFabs != null) {
                llNoteFabs.setVisibility(View.GONE);
                llNoteFabs = null;
            }
        });

    }

    /**
     * Deletion needs a write transaction on a Realm instance; the instance from getDefaultInstance
     * is closed afterwards to balance the open.
     */
    private void eliminarNota(RMNota nota, int position) {
        Realm realm = Realm.getDefaultInstance();

        realm.beginTransaction();
        nota.deleteFromRealm();
        realm.commitTransaction();

        realm.close();

        listener.onForceRefresh();
    }

    private void mostrarImagenGrande(Context ct, Uri uri) {


        // The viewer calls this loader for each image it shows, fetching it with Glide.
        ImageLoader<Uri> il = new ImageLoader<Uri>() {
            @Override
            public void loadImage(ImageView imageView, Uri image) {

                Glide.with(imageView.getContext()).load(image).into(imageView);

            }
        };


        // A one-element array, so the viewer shows only the tapped image.
        new StfalconImageViewer.Builder<Uri>(ct, new Uri[]{uri}, il).show();


    }


    /**
     * Keeps no view references; binding looks views up by id each time.
     */
    public class NotaViewHolder extends RecyclerView.ViewHolder {


        public NotaViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }


    public interface Listener {
        void onForceRefresh();
    }


}

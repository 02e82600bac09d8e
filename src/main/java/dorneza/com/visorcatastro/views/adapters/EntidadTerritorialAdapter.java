/*
 * Presents a list of EntidadTerritorialDto both to a RecyclerView and to a spinner, showing each
 * entry's getNombre() in the platform's simple_spinner_dropdown_item layout. The RecyclerView path
 * inflates in onCreateViewHolder and fills the row in onBindViewHolder. The spinner path, getView
 * and getDropDownView alike, reuses convertView and keeps its holder in the view's tag.
 * Registering data set observers does nothing, so a spinner is not told of changes through this
 * adapter.
 */
package dorneza.com.visorcatastro.views.adapters;

import dorneza.com.visorcatastro.data.beans.EntidadTerritorialDto;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class EntidadTerritorialAdapter extends RecyclerView.Adapter<EntidadTerritorialAdapter.EntidadTerritorialViewHolder> implements SpinnerAdapter {
    /**
     * Kept by reference, so edits the caller makes to this list show at the next bind or getView.
     */
    private List<EntidadTerritorialDto> data;
    /**
     * Every inflation uses this context, not the parent's.
     */
    private Context mContext;

    public EntidadTerritorialAdapter(List<EntidadTerritorialDto> data, Context context) {
        this.data = data;
        this.mContext = context;
    }

    @Override
    public EntidadTerritorialViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext)
                .inflate(android.R.layout.simple_spinner_dropdown_item,
                        parent, false);
        return new EntidadTerritorialViewHolder(view);
    }

    @Override
    public void onBindViewHolder(EntidadTerritorialViewHolder holder, int position) {
        // The cast holds because that platform layout's root view is a TextView.
        TextView textView = (TextView) holder.itemView;
        textView.setText(data.get(position).getNombre());
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public int getCount() {
        // A null list counts as zero items.
        if(data != null)
            return data.size();

        return 0;
    }

    @Override
    public EntidadTerritorialDto getItem(int position) {
        // Throws IndexOutOfBoundsException for a position outside 0..size-1.
        return data.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EntidadTerritorialViewHolder viewHolder;

        // A new view gets its holder stored as the tag and a reused one gets it back from there,
        // so both branches end with the same kind of holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext)
                    .inflate(android.R.layout.simple_spinner_dropdown_item,
                            parent, false);

            viewHolder = new EntidadTerritorialViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (EntidadTerritorialViewHolder) convertView.getTag();
        }

        TextView textView = (TextView) viewHolder.itemView;
        textView.setText(data.get(position).getNombre());

        return convertView;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        EntidadTerritorialViewHolder viewHolder;

        // Same inflate-or-reuse steps as getView, so the dropdown rows and the closed spinner look
        // alike.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext)
                    .inflate(android.R.layout.simple_spinner_dropdown_item,
                            parent, false);

            viewHolder = new EntidadTerritorialViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (EntidadTerritorialViewHolder) convertView.getTag();
        }

        TextView textView = (TextView) viewHolder.itemView;
        textView.setText(data.get(position).getNombre());

        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // One view type, because every path inflates the same layout.
        return 1;
    }

    @Override
    public boolean isEmpty() {
        // Reports false even when the list is empty.
        return false;
    }

    /**
     * Only wraps itemView, so one holder type serves both adapter roles.
     */
    class EntidadTerritorialViewHolder extends RecyclerView.ViewHolder {
        public EntidadTerritorialViewHolder(View itemView) {
            super(itemView);
        }
    }

}

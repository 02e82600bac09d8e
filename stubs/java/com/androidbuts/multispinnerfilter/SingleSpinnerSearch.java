// Stand-in for multispinnerfilter's SingleSpinnerSearch: a spinner with a prompt entry and an optional search dialog.
package com.androidbuts.multispinnerfilter;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.widget.AppCompatSpinner;

import java.util.ArrayList;
import java.util.List;

/**
 * Position 0 is a prompt showing the search hint; position n > 0 is item n - 1.
 */
public class SingleSpinnerSearch extends AppCompatSpinner implements AdapterView.OnItemSelectedListener {

    private final List<KeyPairBoolData> items = new ArrayList<>();
    private SingleSpinnerListener listener;
    private String searchHint = "";
    private boolean searchEnabled;

    public SingleSpinnerSearch(Context context) {
        super(context);
        setOnItemSelectedListener(this);
    }

    public SingleSpinnerSearch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemSelectedListener(this);
    }

    public void setSearchHint(String searchHint) {
        this.searchHint = searchHint;
    }

    public void setSearchEnabled(boolean searchEnabled) {
        this.searchEnabled = searchEnabled;
    }

    public void setItems(List<KeyPairBoolData> newItems, SingleSpinnerListener listener) {
        this.listener = listener;
        items.clear();
        items.addAll(newItems);
        List<String> entries = new ArrayList<>();
        entries.add(searchHint);
        for (KeyPairBoolData item : items) {
            entries.add(item.getName());
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, entries);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        setAdapter(adapter);
    }

    public List<KeyPairBoolData> getSelectedItems() {
        List<KeyPairBoolData> selected = new ArrayList<>();
        for (KeyPairBoolData item : items) {
            if (item.isSelected()) {
                selected.add(item);
            }
        }
        return selected;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        boolean hadSelection = !getSelectedItems().isEmpty();
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setSelected(i == position - 1);
        }
        if (listener == null) {
            return;
        }
        if (position > 0) {
            listener.onItemsSelected(items.get(position - 1));
        } else if (hadSelection) {
            listener.onClear();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public boolean performClick() {
        // With search disabled or with no items, a click falls back to the platform spinner's own
        // drop-down, whereas the library's spinner opens its own list dialog on a click and only
        // hides the search box when search is disabled.
        if (!searchEnabled || items.isEmpty()) {
            return super.performClick();
        }
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        EditText filter = new EditText(getContext());
        filter.setHint(searchHint);
        layout.addView(filter);
        ListView list = new ListView(getContext());
        ArrayAdapter<KeyPairBoolData> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, new ArrayList<>(items));
        list.setAdapter(adapter);
        layout.addView(list);
        AlertDialog dialog = new AlertDialog.Builder(getContext()).setView(layout).show();
        filter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                adapter.getFilter().filter(text);
            }

            @Override
            public void afterTextChanged(Editable text) {
            }
        });
        list.setOnItemClickListener((listParent, view, position, id) -> {
            setSelection(items.indexOf(adapter.getItem(position)) + 1);
            dialog.dismiss();
        });
        return true;
    }
}

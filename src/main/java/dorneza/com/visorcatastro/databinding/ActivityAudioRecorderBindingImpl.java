/*
 * Concrete binding for the audio recorder layout. Static setup maps each view id to a slot, the
 * public constructor has mapBindings walk the root and fill a four-slot array, and the private
 * constructor casts those slots into the parent's fields. The layout binds no variables or
 * observable fields, so the dirty-flag cycle is the only state: invalidateAll marks it dirty and
 * requests a rebind, and executeBindings just clears it.
 */
package dorneza.com.visorcatastro.databinding;

import dorneza.com.visorcatastro.R;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.visualizer.amplitude.AudioRecordView;

public class ActivityAudioRecorderBindingImpl extends ActivityAudioRecorderBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slots 1 to 3 hold the views found by id; slot 0 is the root layout, which is why
        // mapBindings is asked for 4 entries.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.chronometer, 1);
        sViewsWithIds.put(R.id.audioRecordView, 2);
        sViewsWithIds.put(R.id.btnSave, 3);
    }

    public ActivityAudioRecorderBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ActivityAudioRecorderBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (AudioRecordView) bindings[2]
            , (Button) bindings[3]
            , (Chronometer) bindings[1]
            , (ConstraintLayout) bindings[0]
            );
        // The root tag is cleared and setRootTag then stores this binding on the root view, so
        // bind(view) can find it later.
        this.main.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            // This layout declares no variables, so any id is reported as set.
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}

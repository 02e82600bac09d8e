/*
 * Declares the binding type for the audio recorder screen: it holds final references to the root
 * ConstraintLayout, the amplitude view, the chronometer and the save button, and offers static
 * factories that produce a binding. Every inflate overload ends in ViewDataBinding.inflateInternal
 * with the activity_audio_recorder layout, and bind looks up the binding for an existing view of
 * that layout; overloads without a component pass DataBindingUtil.getDefaultComponent(). The
 * concrete ActivityAudioRecorderBindingImpl pulls the views out of the inflated hierarchy and
 * hands them to the protected constructor.
 */
package dorneza.com.visorcatastro.databinding;

import dorneza.com.visorcatastro.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Chronometer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.visualizer.amplitude.AudioRecordView;

@SuppressWarnings("unused")
public abstract class ActivityAudioRecorderBinding extends ViewDataBinding {

    /**
     * _localFieldCount is the number of observable fields the subclass tracks; the Impl passes 0
     * because this layout observes none.
     */
    protected ActivityAudioRecorderBinding(Object _bindingComponent, View _root, int _localFieldCount,
            AudioRecordView pAudioRecordView, Button pBtnSave, Chronometer pChronometer,
            ConstraintLayout pMain) {
        super(_bindingComponent, _root, _localFieldCount);
        this.audioRecordView = pAudioRecordView;
        this.btnSave = pBtnSave;
        this.chronometer = pChronometer;
        this.main = pMain;
    }

    public final AudioRecordView audioRecordView;

    public final Button btnSave;

    public final Chronometer chronometer;

    public final ConstraintLayout main;

    @NonNull
    public static ActivityAudioRecorderBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ActivityAudioRecorderBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<ActivityAudioRecorderBinding>inflateInternal(inflater, R.layout.activity_audio_recorder, root, attachToRoot, component);
    }

    @NonNull
    public static ActivityAudioRecorderBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ActivityAudioRecorderBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        // With a null parent and attachToRoot false, the layout is inflated detached, so the root
        // view gets no layout params from a parent.
        return ViewDataBinding.<ActivityAudioRecorderBinding>inflateInternal(inflater, R.layout.activity_audio_recorder, null, false, component);
    }

    public static ActivityAudioRecorderBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ActivityAudioRecorderBinding bind(@NonNull View view, @Nullable Object component) {
        return (ActivityAudioRecorderBinding)bind(component, view, R.layout.activity_audio_recorder);
    }
}

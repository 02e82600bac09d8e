package dorneza.com.visorcatastro;

import dorneza.com.visorcatastro.databinding.ActivityAudioRecorderBindingImpl;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * What the data-binding compiler generates for the app: maps the one binding layout, activity_audio_recorder,
 * whose root carries the tag "layout/activity_audio_recorder_0", to its binding class.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    private static final String TAG_ACTIVITY_AUDIO_RECORDER = "layout/activity_audio_recorder_0";

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        if (layoutId != R.layout.activity_audio_recorder) {
            return null;
        }
        Object tag = view.getTag();
        if (!TAG_ACTIVITY_AUDIO_RECORDER.equals(tag)) {
            throw new IllegalArgumentException("The tag for activity_audio_recorder is invalid. Received: " + tag);
        }
        return new ActivityAudioRecorderBindingImpl(component, view);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        return TAG_ACTIVITY_AUDIO_RECORDER.equals(tag) ? R.layout.activity_audio_recorder : 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        return id == 0 ? "_all" : null;
    }
}

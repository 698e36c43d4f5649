package com.pavelsikun.seekbarpreference;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * Stand-in for the seek bar preference library, which no registry here serves: a Preference that
 * shows a seek bar (0 to android:max) under its title, stores the bar's value as an int and runs
 * the Runnable given to setOnChangeListener after each change.
 */
public class SeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {
    private final int max;
    private int defaultValue;
    private Runnable onChange;

    public SeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        max = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "max", 100);
    }

    public void setOnChangeListener(Runnable onChange) {
        this.onChange = onChange;
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return defaultValue = a.getInt(index, 0);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(super.onCreateView(parent));
        SeekBar bar = new SeekBar(getContext());
        bar.setMax(max);
        bar.setOnSeekBarChangeListener(this);
        layout.addView(bar);
        return layout;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        ((SeekBar) ((ViewGroup) view).getChildAt(1)).setProgress(getPersistedInt(defaultValue));
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        persistInt(bar.getProgress());
        if (onChange != null) {
            onChange.run();
        }
    }
}

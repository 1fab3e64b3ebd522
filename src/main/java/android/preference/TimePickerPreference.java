/*
 * Stores a time of day as an "HH:MM" string preference and edits it in a TimePicker dialog. On
 * opening, the stored string, or the default when none is stored, is parsed into hour and minute;
 * a positive close writes the picker's values back zero-padded.
 */
package android.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

import com.dalvaren.web.BTCall.BTCallSettings;

import java.text.DecimalFormat;

public class TimePickerPreference extends DialogPreference {

    /**
     * Set only by setDefaultValue, and only to strings matching the time pattern; otherwise null.
     * It is the fallback when reading the stored value.
     */
    private String defaultTime;
    private TimePicker timePicker;

    public TimePickerPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setPersistent(true);
    }

    public TimePickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPersistent(true);
    }

    /* (non-Javadoc)
     * @see android.preference.DialogPreference#onCreateDialogView()
     */
    @Override
    protected View onCreateDialogView() {
        timePicker = new TimePicker(getContext());
        // Uses the 24-hour layout for any locale setting other than "0" and "en".
        if (!BTCallSettings.getLocale(getContext()).equals("0") && !BTCallSettings.getLocale(getContext()).equals("en")) {
            timePicker.setIs24HourView(true);
        }

        int hour = -1;
        String time = getPersistedString(defaultTime);
        // The same pattern check guards both reads: "07:30" gives hour 7 and minute 30, while null
        // or a non-matching string leaves both at -1.
        if (time != null && time.matches("[0-2]*[0-9]:[0-5]*[0-9]")) {
            hour = Integer.valueOf(time.split(":")[0]);
        }
        int minute = -1;
        time = getPersistedString(defaultTime);
        if (time != null && time.matches("[0-2]*[0-9]:[0-5]*[0-9]")) {
            minute = Integer.valueOf(time.split(":")[1]);
        }
        // If either value is -1, the picker keeps its own initial time.
        if (hour >= 0 && minute >= 0) {
            timePicker.setCurrentHour(hour);
            timePicker.setCurrentMinute(minute);
        }
        
        return timePicker;
    }

    /* (non-Javadoc)
     * @see android.preference.DialogPreference#onDialogClosed(boolean)
     */
    @Override
    protected void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            DecimalFormat df = new DecimalFormat("00");
            // DecimalFormat("00") pads to two digits, so 7 and 5 are saved as "07:05", which
            // matches the pattern read back above.
            String time = df.format(timePicker.getCurrentHour()) + ":" + df.format(timePicker.getCurrentMinute()); 
            persistString(time);
        }
    }

    /* (non-Javadoc)
     * @see android.preference.Preference#setDefaultValue(java.lang.Object)
     */
    @Override
    public void setDefaultValue(Object defaultValue) {
        super.setDefaultValue(defaultValue);
        if (defaultValue instanceof String && ((String)defaultValue).matches("[0-2]*[0-9]:[0-5]*[0-9]")) {
            defaultTime = (String)defaultValue;
        }
    }

}

/*
 * Opens the first start-time preference on the settings screen, sets 7:05 in its picker and
 * confirms. It then checks that both the stored string and the summary read as zero-padded hours
 * and minutes.
 */
package android.preference;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TimePicker;

import com.dalvaren.web.BTCall.AppTestBase;
import com.dalvaren.web.BTCall.BTCallSettings;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class TimePickerPreferenceTest extends AppTestBase {
	@Test
	public void storesTheTimeAsHoursAndMinutes() {
		BTCallSettings settings = Robolectric.buildActivity(BTCallSettings.class,
				new Intent(app, BTCallSettings.class)).setup().get();
		TimePickerPreference start = (TimePickerPreference) settings.findPreference("settings_time_start_1");
		start.onClick();
		AlertDialog dialog = (AlertDialog) start.getDialog();
		// The picker is found by walking the dialog's view tree, since no id is used to reach it.
		TimePicker picker = find(dialog.getWindow().getDecorView());
		picker.setCurrentHour(7);
		picker.setCurrentMinute(5);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Running the main looper lets work posted by the positive button finish before the
		// assertions.
		shadowOf(settings.getMainLooper()).idle();
		assertEquals("07:05", PreferenceManager.getDefaultSharedPreferences(settings).getString("settings_time_start_1", null));
		assertEquals("07:05", start.getSummary());
	}

	/**
	 * Depth-first search that returns the first TimePicker found, or null when neither the view
	 * nor any descendant is one.
	 */
	private static TimePicker find(View view) {
		if (view instanceof TimePicker)
			return (TimePicker) view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			if (find(((ViewGroup) view).getChildAt(i)) != null)
				return find(((ViewGroup) view).getChildAt(i));
		return null;
	}
}

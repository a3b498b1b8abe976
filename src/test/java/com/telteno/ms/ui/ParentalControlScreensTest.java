package com.telteno.ms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telteno.ms.reputation.OrspCommon.OrspCategory;
import com.telteno.ms.telteno_pc.R;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import app.core.ApplicationControl;
import app.core.FeatureSettings;
import app.core.ParentalControlDb;
import app.core.UsageSchedule;

/** The parental-control settings screens: blocked web categories and the daily usage limit. */
@RunWith(RobolectricTestRunner.class)
public class ParentalControlScreensTest {

    @Test
    public void tappingACategoryBlocksItWithItsSubCategories() {
        ParentalControlDb db = ParentalControlDb.getInstance();
        db.resetToDefaults();
        db.setCategoryState(OrspCategory.ADULT.code, false);

        ParentalControlWebCategoriesActivity activity =
                Robolectric.buildActivity(ParentalControlWebCategoriesActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.pcSettingsListView);
        shadowOf(list).populateItems();
        assertTrue(rowChecked(list, 0));
        assertFalse(rowChecked(list, 3));

        shadowOf(list).performItemClick(3);
        shadowOf(list).populateItems();

        assertTrue(rowChecked(list, 3));
        assertEquals(new HashSet<String>(Arrays.asList(OrspCategory.ABORTION.code, OrspCategory.ADULT.code, OrspCategory.CULTS.code,
                OrspCategory.DISTURBING.code, OrspCategory.OCCULTS.code, OrspCategory.SELFHARM.code)),
                new HashSet<String>(db.getBlockedCategories()));
    }

    @Test
    public void dailyLimitIsShownAndSavedForEveryDay() throws Exception {
        ApplicationControl control = FeatureSettings.getInstance().getAppControlHelper().usageTracker;
        control.saveUsageLimits(new UsageSchedule(2, "0000-2400", 5400000));

        ActivityController<ParentalControlSetDailyLimitActivity> controller =
                Robolectric.buildActivity(ParentalControlSetDailyLimitActivity.class).setup();
        ParentalControlSetDailyLimitActivity activity = controller.get();
        SeekBar seekBar = (SeekBar) activity.findViewById(R.id.dailyLimitSeekBar);
        TextView label = (TextView) activity.findViewById(R.id.dailyLimitTextView);
        assertEquals(2, seekBar.getProgress());
        assertEquals(activity.getString(R.string.TIME_LIMIT_SLIDER, "1.5"), label.getText().toString());

        seekBar.setProgress(13);
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.TIME_LIMIT_SLIDER, "16"), label.getText().toString());

        activity.findViewById(R.id.okButton).performClick();
        assertEquals(-1, shadowOf(activity).getResultCode());
        controller.pause();
        for (int day = 1; day <= 7; day++) {
            UsageSchedule stored = control.getUsageLimits(day);
            assertEquals(57600000, stored.dailyLimit);
            assertEquals(0, stored.timeLimits.get(0).start);
            assertEquals(86400, stored.timeLimits.get(0).end);
        }
    }

    private static boolean rowChecked(ListView list, int position) {
        return ((CheckBox) list.getChildAt(position).findViewById(R.id.LIST_ITEM_CHECKBOX)).isChecked();
    }
}

/*
 * Robolectric tests that run the text-entry helpers inside a real activity and pin down their
 * behaviour through assertions. NXPAutoSpliterTextWatcher is expected to regroup a field's text
 * with a splitter and pass the masked string to its callback. NXPPatternFilter is expected to keep
 * or drop edits against a regular expression. NXPUIBackupUtil is expected to copy text, enabled,
 * visibility and checked state from one dialog's views into another dialog that has the same ids.
 */
package kr.co.callalin.toy.android.ui.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.text.InputFilter;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import kr.co.callalin.toy.android.ui.util.NXPAutoSpliterTextWatcher.SpliterChar;

@RunWith(RobolectricTestRunner.class)
public class NXPTextEntryHelpersTest {
    private Activity activity;

    @Before
    public void startActivity() {
        // setup() takes the activity through create, start and resume, so field() can make views
        // its content.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void splitsFiltersAndBacksUpTextEntry() {
        AtomicReference<String> masked = new AtomicReference<>();
        EditText phone = field(SpliterChar.En_dash, 4, masked);
        phone.setFilters(new InputFilter[]{new NXPPatternFilter("^[0-9]+$")});
        phone.setText("123456789");
        // Runs everything queued on the main looper, so that work posted during setText is
        // finished before the field and the callback value are read.
        shadowOf(Looper.getMainLooper()).idle();
        // Nine digits with a group of 4 become 1234, 5678 and 9, joined by the En_dash splitter,
        // which shows as "-" here.
        assertEquals("1234-5678-9", phone.getText().toString());
        assertEquals("1234-5678-9", masked.get());
        // The digits-only filter refuses "x", so only "0" reaches the watcher. The last group
        // grows from "9" to "90" without a new splitter.
        phone.append("x");
        phone.append("0");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1234-5678-90", masked.get());

        Dialog first = dialog();
        ((TextView) first.findViewById(1)).setText("kept");
        first.findViewById(1).setEnabled(false);
        first.findViewById(2).setVisibility(View.INVISIBLE);
        ((CheckBox) first.findViewById(2)).setChecked(true);
        // Ids 1, 2 and 3 are asked for, but only 1 and 2 exist, so the backup holds two entries
        // (checked below).
        List<NXPUIBackupUtil.ViewData> backup = NXPUIBackupUtil.backupViewDataFromDialog(first, Arrays.asList(1, 2, 3));
        ((EditText) first.findViewById(1)).append(" and edited");
        // A fresh dialog built by the same helper, so the saved ids find matching views.
        Dialog second = dialog();
        NXPUIBackupUtil.restoreViewDataToDialog(second, backup);
        assertEquals(2, backup.size());
        assertEquals("kept", ((TextView) second.findViewById(1)).getText().toString());
        assertFalse(second.findViewById(1).isEnabled());
        assertEquals(View.INVISIBLE, second.findViewById(2).getVisibility());
        assertTrue(((CheckBox) second.findViewById(2)).isChecked());
    }

    @Test
    public void patternFilterRejectsWhatFailsOrHasNoPattern_butAFailedReplacementKeepsAllButItsLastCharacterIfThoseMatch() {
        EditText code = new EditText(activity);
        code.setFilters(new InputFilter[]{new NXPPatternFilter("^[A-Z0-9]+$")});
        // "-" fails the pattern, so the whole text is refused and the field stays empty.
        code.setText("AB-1");
        assertEquals("", code.getText().toString());
        code.setText("AB12");
        // "CDx" fails the pattern, but dropping its last character gives "CD", which matches, so
        // "CD" replaces "AB12".
        code.getText().replace(0, 4, "CDx");
        assertEquals("CD", code.getText().toString());
        // "-Dx" fails, and so does "-D", so nothing is inserted. The replaced "D" is still
        // removed, which leaves "C".
        code.getText().replace(1, 2, "-Dx");
        assertEquals("C", code.getText().toString());

        // An empty pattern refuses every edit, so the append leaves "C" unchanged.
        code.setFilters(new InputFilter[]{new NXPPatternFilter("")});
        code.append("A");
        assertEquals("C", code.getText().toString());
    }

    @Test
    public void spacedSplitterIsStrippedWithTheSpaces_andCountZeroInsertsNone() {
        AtomicReference<String> masked = new AtomicReference<>();
        EditText spaced = field(SpliterChar.Wide_En_dash, 2, masked);
        // The spaced splitter and the stray spaces are stripped to "12345", which is then
        // regrouped in pairs as "12 - 34 - 5".
        spaced.setText("12 - 3 45");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("12 - 34 - 5", masked.get());

        // With a count of -1, no splitter is inserted, and the existing "*" is still removed. The
        // shared reference is overwritten by this field's callback.
        EditText plain = field(SpliterChar.Asterisk, -1, masked);
        plain.setText("12*345");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("12345", masked.get());
    }

    /**
     * Makes the field the activity's content view, then attaches a watcher that writes each masked
     * string into masked.
     */
    private EditText field(SpliterChar spliter, int count, AtomicReference<String> masked) {
        EditText field = new EditText(activity);
        activity.setContentView(field);
        field.addTextChangedListener(new NXPAutoSpliterTextWatcher(field, spliter, count, masked::set));
        return field;
    }

    /**
     * Every call builds new views with the same ids: an EditText typed as TextView under 1 and a
     * CheckBox under 2. This lets one dialog's backup restore into another.
     */
    private Dialog dialog() {
        LinearLayout form = new LinearLayout(activity);
        TextView text = new EditText(activity);
        text.setId(1);
        CheckBox check = new CheckBox(activity);
        check.setId(2);
        form.addView(text);
        form.addView(check);
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(form);
        return dialog;
    }
}

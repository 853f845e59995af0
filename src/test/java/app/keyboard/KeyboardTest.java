/*
 * Robolectric tests for SecureKeyboardDialog and MaskedKeyboardDialog on a bare Activity. A
 * dynamic proxy catches every listener callback and records it as "method:firstArgument" in
 * events, so the assertions read callback order and text straight from that list. Keys are found
 * through TestApp.key and clicked one character at a time.
 */
package app.keyboard;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belvalin.android.healthcity_wonders.R;
import com.belvalin.android.healthcity_wonders.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class KeyboardTest {
    /**
     * Every listener method is expected to take one argument, whose value follows the colon, e.g.
     * "onInput:123" or "onShow:" for an empty value.
     */
    private final List<String> events = new ArrayList<>();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final KeyboardListener listener = (KeyboardListener) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[]{KeyboardListener.class}, (p, m, a) -> {
                events.add(m.getName() + ":" + a[0]);
                return null;
            });

    /**
     * Makes a new EditText the activity content, binds the dialog to it and focuses it. Idling the
     * main looper lets the show triggered by focus run before the caller asserts.
     */
    private EditText field(SecureKeyboardDialog dialog) {
        EditText field = new EditText(activity);
        activity.setContentView(field);
        assertTrue(dialog.attachTo(field));
        field.requestFocus();
        ShadowLooper.idleMainLooper();
        return field;
    }

    private static void type(SecureKeyboardDialog dialog, String keys) {
        for (char c : keys.toCharArray()) TestApp.key(dialog, String.valueOf(c)).performClick();
    }

    private String last() {
        return events.get(events.size() - 1);
    }

    // number keyboard on a field: shuffled digits, max length, delete, clear, title, confirm;
    // the worker that refreshes the field ends once its refresh has run
    @Test
    public void numberKeyboard() throws InterruptedException {
        // Type 1 gives the digit layout and 6 caps the length, as the assertions below show.
        SecureKeyboardDialog dialog = new SecureKeyboardDialog(activity, 1, true, 6, listener);
        EditText field = field(dialog);
        assertTrue(dialog.isShowing());
        assertEquals("onShow:", last());
        String[] labels = new String[10];
        for (int i = 0; i < 10; i++) {
            labels[i] = ((Button) dialog.findViewById(ResourceUtils.getViewId(activity, "union_keyboard_btn_" + i))).getText().toString();
        }
        String shown = String.join("", labels);
        // The digits must not appear in natural order, yet sorting them must give each digit
        // exactly once.
        assertNotEquals("0123456789", shown);
        char[] sorted = shown.toCharArray();
        Arrays.sort(sorted);
        assertEquals("0123456789", new String(sorted));

        // Threads alive before typing are captured, so the set difference taken after typing
        // leaves only the threads the key presses started.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        type(dialog, "1234567");
        Set<Thread> worker = new HashSet<>(Thread.getAllStackTraces().keySet());
        worker.removeAll(before);
        // The seventh key is dropped at length 6, and for the sixth digit the full event comes
        // before the input event.
        assertEquals("123456", field.getText().toString());
        assertEquals(Arrays.asList("onInputFull:123456", "onInput:123456"), events.subList(events.size() - 2, events.size()));
        View backspace = dialog.findViewById(R.id.union_keyboard_btn_backspace);
        backspace.performClick();
        assertEquals("onDelete:12345", last());
        assertEquals("12345", field.getText().toString());
        // A long press on backspace clears the whole field and reports onClear with an empty
        // value.
        backspace.performLongClick();
        assertTrue(events.contains("onClear:"));
        assertEquals("", field.getText().toString());

        dialog.setTitleText("支付密码");
        assertEquals("支付密码", ((TextView) dialog.findViewById(R.id.union_keyboard_title_text)).getText().toString());
        type(dialog, "90");
        dialog.findViewById(R.id.union_keyboard_btn_confirm).performClick();
        assertTrue(events.contains("onConfirm:90"));
        // Confirm reports the text first and then dismisses, so onDismiss is the last event.
        assertEquals("onDismiss:90", last());
        assertFalse(dialog.isShowing());
        assertFalse(worker.isEmpty());
        // Each worker gets up to 8 s to end. The next line then fails with the name of any thread
        // that is still alive.
        for (Thread t : worker) t.join(8000);
        for (Thread t : worker) assertFalse(t.getName(), t.isAlive());
    }

    // full keyboard: alphabet first, switch keys, shift, space
    @Test
    public void fullKeyboard() {
        // Type 0 opens on the alphabet page, and a maximum length of 20 leaves room for the whole
        // test string.
        SecureKeyboardDialog dialog = new SecureKeyboardDialog(activity, 0, false, 20, listener);
        dialog.show();
        assertNotNull(dialog.findViewById(R.id.union_keyboard_btn_q));
        type(dialog, "ab");
        dialog.findViewById(R.id.union_keyboard_btn_number).performClick();
        // findViewById returns null, so the alphabet page was taken out of the dialog, not just
        // hidden.
        assertNull(dialog.findViewById(R.id.union_keyboard_btn_q));
        type(dialog, "7");
        dialog.findViewById(R.id.union_keyboard_btn_symbol).performClick();
        assertNull(dialog.findViewById(R.id.union_keyboard_btn_7));
        type(dialog, "#");
        dialog.findViewById(R.id.union_keyboard_btn_alphabet).performClick();
        dialog.findViewById(R.id.union_keyboard_btn_shift).performClick();
        // Only looks up every capital key after shift, without clicking; split("") yields the
        // single letters.
        for (String k : "QWERTYUIOPASDFGHJKLZXCVBNM".split("")) TestApp.key(dialog, k);
        type(dialog, "Z");
        // Shift is pressed again before "z" is typed, so shift acts as a toggle rather than a
        // one-shot key.
        dialog.findViewById(R.id.union_keyboard_btn_shift).performClick();
        type(dialog, "z");
        dialog.findViewById(R.id.union_keyboard_btn_space).performClick();
        // Traced: "ab" from the alphabet, "7" from numbers, "#" from symbols, "Z" under shift, "z"
        // after it, then the space.
        assertEquals("onInput:ab7#Zz ", last());
    }

    // masked keyboard reports and shows '*', getTransformedText gives the raw or transformed text
    @Test
    public void maskedKeyboard() {
        // Same digit setup as above, but each typed digit is reported and shown as '*'.
        MaskedKeyboardDialog dialog = new MaskedKeyboardDialog(activity, 1, true, 6, listener);
        EditText field = field(dialog);
        type(dialog, "12345");
        assertEquals("onInput:*****", last());
        dialog.findViewById(R.id.union_keyboard_btn_backspace).performClick();
        assertEquals("onDelete:****", last());
        assertEquals("****", field.getText().toString());
        // With no transformer set, getTransformedText returns the raw digits kept behind the mask.
        assertEquals("1234", dialog.getTransformedText());
        dialog.setTransformer(raw -> "enc(" + raw + ")");
        assertEquals("enc(1234)", dialog.getTransformedText());
        dialog.findViewById(R.id.union_keyboard_btn_confirm).performClick();
        assertTrue(events.contains("onConfirm:****"));
    }
}

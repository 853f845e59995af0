/*
 * A bottom-anchored dialog that works as an on-screen keyboard. It has a number layout and, unless
 * numericOnly is set, letter and symbol layouts, all inflated by resource name and swapped in as
 * the content view. Every key is wired to onClick, which dispatches function keys by id and
 * otherwise appends the key's label to a buffer capped at maxLength. attachTo() ties the dialog to
 * an EditText, and each change is mirrored into that field through getText(). Two seconds after
 * the latest key, a scheduler thread posts to a handler that rewrites the field. show() can
 * shuffle key labels and shift the activity content above the keyboard.
 */
package app.keyboard;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 软键盘
 */
public class SecureKeyboardDialog extends Dialog implements View.OnClickListener, View.OnLongClickListener {

    /**
     * These ids are resolved by name in initUIResIds(). onClick and bindKeys compare views against
     * them, so a key whose id matches none of them is treated as a character key.
     */
    private int titleTextId;
    private int titleDismissId;
    private int alphabetButtonId;
    private int numberButtonId;
    private int symbolButtonId;
    private int confirmButtonId;
    private int backspaceButtonId;
    private int spaceButtonId;
    private int shiftButtonId;
    private int titleLayoutId;
    private int contentLayoutId;

    /**
     * 是否只有数字
     */
    private boolean numericOnly = true;

    /**
     * 是否处于shift状态
     */
    private boolean shifted = false;

    /**
     * 数字键盘乱序
     */
    private boolean shuffleNumbers = true;

    /**
     * 字母键盘乱序
     */
    private boolean shuffleLetters = false;

    /**
     * 最大字符串长度限制
     */
    private int maxLength = 6;

    /**
     * Only numberLayout always exists; with numericOnly the other two layouts stay null.
     * switchLayout, findViewsById and setContentHeights check numericOnly before touching them.
     */
    private ViewGroup alphabetLayout;

    private ViewGroup numberLayout;

    private ViewGroup symbolLayout;

    /**
     * Holds the buttons for digits 0 to 9 in id order. Shuffling swaps only their labels, so index
     * i keeps the same button.
     */
    private List<Button> numberButtons = new ArrayList<>();

    /**
     * Holds the 26 letter buttons in letterKeys order. Both toggleShift and letter shuffling act
     * on this list.
     */
    private List<Button> letterButtons = new ArrayList<>();

    private KeyboardListener listener;

    /**
     * 已输入的字符串
     */
    private String text = "";

    /**
     * Set by attachTo() only when the anchor is an EditText. Every field update checks it for null
     * first.
     */
    private EditText editText;

    /**
     * Set by attachTo() for any view. show() uses its bottom edge to decide whether to shift the
     * activity content.
     */
    private View anchorView;

    /**
     * These are name suffixes in keyboard row order. bindLetterButtons looks up
     * union_keyboard_btn_ plus each entry.
     */
    private String[] letterKeys = {"q", "w", "e", "r", "t", "y", "u", "i", "o", "p", "a", "s", "d", "f", "g", "h", "j", "k", "l", "z", "x", "c", "v", "b", "n", "m"};

    private Activity activity;

    /**
     * The number of pixels show() moved the activity content up. dismiss() moves it back and
     * resets the value to 0; while it is non-zero, show() does not shift again.
     */
    private int shiftOffset = 0;

    /**
     * The drawable id last chosen for the confirm key, compared on each update to skip redundant
     * work. A value of 0 means none has been chosen yet.
     */
    private int functionBackgroundRes = 0;

    /**
     * 清除显示的时间间隔
     */
    private int clearDelayMillis = 2000;

    /**
     * Single worker thread that only runs clearTask after a delay. It ends when no task has been
     * pending for clearDelayMillis, and a new task starts it again.
     */
    private ScheduledThreadPoolExecutor scheduler = new ScheduledThreadPoolExecutor(1);

    {
        scheduler.setKeepAliveTime(clearDelayMillis, TimeUnit.MILLISECONDS);
        // Core threads do not time out by default. This call lets the single thread exit when
        // nothing is scheduled.
        scheduler.allowCoreThreadTimeOut(true);
    }


    /**
     * @param activity     context对象
     * @param style        不同的键盘布局
     * @param numericOnly  只有数字键盘
     * @param maxLength    字符串长度限制
     * @param listener     监听器
     */
    public SecureKeyboardDialog(Activity activity, int style, boolean numericOnly, int maxLength, KeyboardListener listener) {
        super(activity, ResourceUtils.getStyleId(activity, "union_keyboard_transparent_dialog"));

        this.activity = activity;
        this.numericOnly = numericOnly;
        this.maxLength = maxLength;
        this.listener = listener;

        // The ids must be resolved before either layout builder runs, because bindKeys and the
        // button lookups compare against them.
        initUIResIds();
        // Style 0 uses the numbered layout variants and opens on letters, or on numbers when
        // numericOnly is set. Any other style uses the plain layouts and always opens on numbers.
        if (style == 0) {
            createAndShowLayouts();
        } else {
            createLayouts();
        }
    }


    /**
     * Each function-key and container id is resolved once by name. One id can match a view in each
     * of the three layouts, which is why findViewsById returns a list.
     */
    private void initUIResIds() {
        titleTextId = ResourceUtils.getViewId(activity, "union_keyboard_title_text");
        titleDismissId = ResourceUtils.getViewId(activity, "union_keyboard_title_text_dismiss");
        spaceButtonId = ResourceUtils.getViewId(activity, "union_keyboard_btn_space");
        alphabetButtonId = ResourceUtils.getViewId(activity, "union_keyboard_btn_alphabet");
        shiftButtonId = ResourceUtils.getViewId(activity, "union_keyboard_btn_shift");
        numberButtonId = ResourceUtils.getViewId(activity, "union_keyboard_btn_number");
        symbolButtonId = ResourceUtils.getViewId(activity, "union_keyboard_btn_symbol");
        confirmButtonId = ResourceUtils.getViewId(activity, "union_keyboard_btn_confirm");
        backspaceButtonId = ResourceUtils.getViewId(activity, "union_keyboard_btn_backspace");
        titleLayoutId = ResourceUtils.getViewId(activity, "union_keyboard_title");
        contentLayoutId = ResourceUtils.getViewId(activity, "union_keyboard_content");
    }


    private void createLayouts() {
        if (numericOnly) {
            numberLayout = inflateLayout(activity, "union_keyboard_number_layout");
            bindNumberButtons();

            // In number-only mode there is no alphabet layout to switch to, so this key is blanked
            // and disconnected. The step must follow bindNumberButtons(), which had set this
            // dialog as the key's click listener.
            Button alphabetBtn = numberLayout.findViewById(alphabetButtonId);
            alphabetBtn.setText("");
            alphabetBtn.setClickable(false);
            alphabetBtn.setOnClickListener(null);
        } else {
            alphabetLayout = inflateLayout(activity, "union_keyboard_alphabet_layout");
            numberLayout = inflateLayout(activity, "union_keyboard_number_layout");
            symbolLayout = inflateLayout(activity, "union_keyboard_symbol_layout");
            bindLetterButtons();
            bindNumberButtons();
            bindSymbolButtons();
        }
        setContentView(numberLayout);
    }


    /**
     * Same inflation as createLayouts, but from the numbered layout variants.
     */
    private void createAndShowLayouts() {
        if (numericOnly) {
            numberLayout = inflateLayout(activity, "union_keyboard_number_layout_02");
            bindNumberButtons();
            setContentView(numberLayout);
        } else {
            alphabetLayout = inflateLayout(activity, "union_keyboard_alphabet_layout_01");
            numberLayout = inflateLayout(activity, "union_keyboard_number_layout_01");
            symbolLayout = inflateLayout(activity, "union_keyboard_symbol_layout_01");
            bindLetterButtons();
            bindNumberButtons();
            bindSymbolButtons();
            setContentView(alphabetLayout);
        }
    }


    private void bindKeys(ViewGroup layout) {
        for (View child : KeyboardUtils.getAllChildViews(layout)) {
            // Button is a subclass of TextView, so this test must come first or keys would fall
            // into the TextView branch. Only the backspace key also receives long presses.
            if (child instanceof Button || child instanceof ImageButton) {
                child.setOnClickListener(this);
                if (child.getId() == backspaceButtonId) {
                    child.setOnLongClickListener(this);
                }
            } else if (child instanceof TextView) {
                // A plain TextView is wired only when it is the title's dismiss text.
                if (child.getId() == titleDismissId) {
                    child.setOnClickListener(this);
                }
            }


        }
    }

    private void bindSymbolButtons() {
        bindKeys(symbolLayout);
    }

    private void bindNumberButtons() {
        bindKeys(numberLayout);
        // Looks up union_keyboard_btn_0 through _9, so numberButtons.get(i) starts out labelled
        // with digit i.
        for (int i = 0; i < 10; i++) {
            String name = "union_keyboard_btn_" + i;
            Button btn = numberLayout.findViewById(ResourceUtils.getViewId(activity, name));
            numberButtons.add(btn);
        }
    }

    private void bindLetterButtons() {
        bindKeys(alphabetLayout);
        for (String key : letterKeys) {
            String name = "union_keyboard_btn_" + key;
            Button btn = alphabetLayout.findViewById(ResourceUtils.getViewId(activity, name));
            letterButtons.add(btn);
        }
    }

    @Override
    public void show() {
        super.show();
        Window window = getWindow();
        // The window spans the full width with the keyboard's own height, and the decor padding is
        // removed so the keys reach the screen edges.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        // 如果anchorView为空，表明未attach，不需要移动。
        if (anchorView != null && shiftOffset == 0) {
            Display display = activity.getWindowManager().getDefaultDisplay();
            final View decorView = activity.getWindow().findViewById(android.R.id.content);
            final View contentView = findViewById(android.R.id.content);
            final int anchorBottom = anchorView.getBottom();
            // flexibleHeight is the room below the anchor: display height minus anchor bottom
            // minus the content view's top. For example, 1920 - 1200 - 75 = 645.
            final int flexibleHeight = display.getHeight() - anchorBottom - decorView.getTop();
            // The dialog's height is known only after layout, so the check runs once in a global
            // layout listener that removes itself.
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (contentView.getHeight() > flexibleHeight) {
                        // When the keyboard is taller than that room, the content moves up by the
                        // overlap plus the anchor height. For example, a keyboard of 800 and an
                        // anchor of 100 with 645 px free give 800 + 100 - 645 = 255.
                        shiftOffset = contentView.getHeight() + anchorView.getHeight() - flexibleHeight;
                    } else {
                        shiftOffset = 0;
                    }
                    decorView.setTop(decorView.getTop() - shiftOffset);
                    contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }

        // Labels are reshuffled on every show, so key positions change between showings. Letters
        // are shuffled only when enabled and when the letter layout exists.
        if (shuffleNumbers) {
            KeyboardUtils.shuffleButtonTexts(numberButtons);
        }
        if (!numericOnly && shuffleLetters) {
            KeyboardUtils.shuffleButtonTexts(letterButtons);
        }

        if (listener != null) {
            listener.onShow(getText());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL，窗口外的触摸事件交给后面的view处理。
        // WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH，窗口外发生触摸时收到通知。
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        window.setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        setCancelable(true);
        WindowManager.LayoutParams lp = window.getAttributes();

        lp.gravity = Gravity.BOTTOM;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setGravity(Gravity.BOTTOM);
        // 窗口显示位置
        window.setAttributes(lp);
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int heightPixels = dm.heightPixels;
        // The title gets 1/16 and the key area 5/16 of the screen height; at 1920 px that is 120
        // and 600.
        setContentHeights(heightPixels / 16, heightPixels * 5 / 16);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Undoes the shift from show(). Zeroing shiftOffset lets the next show() measure again.
        if (shiftOffset != 0) {
            final View decorView = activity.getWindow().findViewById(android.R.id.content);
            decorView.setTop(decorView.getTop() + shiftOffset);
        }
        shiftOffset = 0;
        if (listener != null) {
            // Fires on every dismiss, including after onConfirm and on focus loss, so a confirm
            // produces both callbacks.
            listener.onDismiss(getText());
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // 所有功能按钮的id均在下方出现
        if (viewId == titleDismissId) {
            onCancel();
        } else if (viewId == spaceButtonId) {
            inputSpace();
        } else if (viewId == alphabetButtonId) {
            showAlphabetLayout();
        } else if (viewId == shiftButtonId) {
            toggleShift(view);
        } else if (viewId == numberButtonId) {
            showNumberLayout();
        } else if (viewId == symbolButtonId) {
            showSymbolLayout();
        } else if (viewId == confirmButtonId) {
            onConfirm();
        } else if (viewId == backspaceButtonId) {
            onBackspace();
        } else {
            // Any other key appends its label, including keys with ids that initUIResIds never
            // resolved.
            onKeyClick(view);
        }
        // Runs after every click so the confirm key reflects whether the buffer is empty.
        updateConfirmHighlight();
    }


    /**
     * 更新确认按钮背景色
     */
    private void updateConfirmHighlight() {
        if (text.length() > 0) {
            // Returns early when the wanted drawable is already recorded; both drawable ids are
            // looked up by name on each call.
            if (functionBackgroundRes == ResourceUtils.getDrawableId(activity, "union_keyboard_function_btn_highlight_drawable")) {
                return;
            }
            functionBackgroundRes = ResourceUtils.getDrawableId(activity, "union_keyboard_function_btn_highlight_drawable");
        } else {
            if (functionBackgroundRes == ResourceUtils.getDrawableId(activity, "union_keyboard_function_btn_drawable")) {
                return;
            }
            functionBackgroundRes = ResourceUtils.getDrawableId(activity, "union_keyboard_function_btn_drawable");
        }
        // Backgrounds change only when the first confirm view found, searching the number layout
        // first, is an ImageButton.
        List<View> confirmBtns = findViewsById(confirmButtonId);
        if (confirmBtns.size() > 0 && confirmBtns.get(0) instanceof ImageButton) {
            for (View btn : confirmBtns) {
                btn.setBackgroundResource(functionBackgroundRes);
            }
        }

    }

    /**
     * 切换键盘布局
     */
    public void switchLayout(String layout) {
        // Names are matched ignoring case. Unknown names, and number-only mode, leave the current
        // layout showing.
        if (!numericOnly) {
            if ("alphabetLayout".equalsIgnoreCase(layout)) {
                setContentView(alphabetLayout);
            } else if ("symbolLayout".equalsIgnoreCase(layout)) {
                setContentView(symbolLayout);
            } else if ("numberLayout".equalsIgnoreCase(layout)) {
                setContentView(numberLayout);
            }
        }
    }

    /**
     * 设置title
     */
    public void setTitleText(String titleText) {
        // The title is set in every inflated layout that has one, so it survives layout switches.
        // Each match is cast to TextView.
        List<View> titleViews = findViewsById(titleTextId);
        for (View view : titleViews) {
            TextView textView = (TextView) view;
            textView.setText(titleText);
        }
    }

    /**
     * 取得布局
     */
    private ViewGroup inflateLayout(Activity activity, String layoutName) {
        int layoutId = ResourceUtils.getLayoutId(activity, layoutName);
        LayoutInflater inflater = getLayoutInflater();
        // The view is inflated with no parent and attached later by setContentView.
        return (ViewGroup) inflater.inflate(layoutId, null);
    }

    private void showAlphabetLayout() {
        setContentView(alphabetLayout);
    }

    private void showNumberLayout() {
        setContentView(numberLayout);
    }

    private void showSymbolLayout() {
        setContentView(symbolLayout);
    }

    private void inputSpace() {
        // Code point 32 is the ASCII space, so this appends " ".
        int blankid = 32;
        char[] blanks = Character.toChars(blankid);
        String str = new String(blanks, 0, blanks.length);
        appendText(str);
    }

    private void onKeyClick(View view) {
        Button btn = (Button) view;
        // The typed character comes from the label at click time, so shuffling and shift state
        // decide what a key produces.
        String key = btn.getText().toString();
        appendText(key);
    }

    private void onConfirm() {
        if (this.listener != null) {
            // Listeners receive getText(), which is masked in MaskedKeyboardDialog.
            this.listener.onConfirm(getText());
        }
        dismiss();
    }


    private void onCancel() {
        dismiss();
    }


    private void onBackspace() {
        deleteChar();
    }

    private void onBackspaceLongPress() {
        clearText();
    }

    /**
     * Rewrites every letter label to the other case and swaps the shift key's icon and background;
     * shifted flips at the end of each branch.
     */
    private void toggleShift(View view) {
        if (shifted) {
            for (Button btn : letterButtons) {
                btn.setText(btn.getText().toString().toLowerCase());
            }

            if (view instanceof ImageButton) {
                ImageButton imageButton = (ImageButton) view;
                imageButton.setImageResource(ResourceUtils.getDrawableId(activity, "union_keyboard_shift_btn_white_drawable"));
            }
            view.setBackgroundResource(ResourceUtils.getDrawableId(activity, "union_keyboard_function_btn_drawable"));
            shifted = false;
        } else {
            for (Button btn : letterButtons) {
                btn.setText(btn.getText().toString().toUpperCase());
            }
            if (view instanceof ImageButton) {
                ImageButton imageButton = (ImageButton) view;
                imageButton.setImageResource(ResourceUtils.getDrawableId(activity, "union_keyboard_shift_btn_dark_drawable"));
            }
            view.setBackgroundResource(ResourceUtils.getDrawableId(activity, "union_keyboard_function_btn_selected_drawable"));
            shifted = true;
        }
    }

    /**
     * 长按退格键清空输入
     */
    @Override
    public boolean onLongClick(View v) {
        int viewId = v.getId();
        if (viewId == backspaceButtonId) {
            onBackspaceLongPress();
        }
        updateConfirmHighlight();
        // Returning false leaves the long press unconsumed, so the framework still delivers a
        // click on release, which reaches onBackspace with the buffer already empty.
        return false;
    }


    /**
     * 取得已输入字符串
     */
    public String getText() {
        // MaskedKeyboardDialog overrides this. Every listener callback and field update in this
        // class reads through it, while the length check in appendText uses the raw text.
        return text;
    }

    /**
     * 清空输入
     */
    public void clearText() {
        // Public, so callers can reset the buffer and field without a long press. Only onClear is
        // reported.
        text = "";
        if (editText != null) {
            editText.setText(getText());
        }
        if (listener != null) {
            listener.onClear(getText());
        }
    }

    /**
     * attach to an editText
     */
    public boolean attachTo(View view) {
        // anchorView is kept for any view, but only an EditText is cleared and wired. For any
        // other view the method returns true with no listeners set.
        anchorView = view;
        if (view instanceof EditText) {
            editText = ((EditText) view);
            ((EditText) view).setText("");
            // Up to API 10 the field is made non-editable with TYPE_NULL. On later versions the
            // soft input is hidden and setShowSoftInputOnFocus(false) is called by reflection.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
                ((EditText) view).setInputType(InputType.TYPE_NULL);
            } else {
                activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                try {
                    Class<EditText> cls = EditText.class;
                    Method setSoftInputShownOnFocus;
                    setSoftInputShownOnFocus = cls.getMethod("setShowSoftInputOnFocus", boolean.class);
                    setSoftInputShownOnFocus.setAccessible(true);
                    setSoftInputShownOnFocus.invoke(view, false);
                } catch (Exception e) {
                    e.printStackTrace();
                    // 设置失败，不能attach。
                    return false;
                }
            }

            ((EditText) view).setOnFocusChangeListener(new View.OnFocusChangeListener() {
                // Gaining focus shows the keyboard and losing focus dismisses it.
                public void onFocusChange(final View view, boolean hasFocus) {
                    if (hasFocus) {
                        show();
                    } else {
                        dismiss();
                    }
                }

            });

            ((EditText) view).setOnClickListener(new View.OnClickListener() {
                // A click also shows the keyboard, which covers the case where the field already
                // has focus and no focus change fires.
                public void onClick(View view) {
                    show();
                }
            });
        }
        return true;
    }

    /**
     * 取得指定id的view
     */
    private List<View> findViewsById(int viewId) {
        // Returns at most one view per inflated layout, in number, alphabet, symbol order, because
        // findViewById returns a single match per tree.
        List<View> findedViews = new ArrayList<>();

        if (numericOnly) {
            View layout = numberLayout.findViewById(viewId);
            if (layout != null) {
                findedViews.add(layout);
            }
        } else {
            View layout = numberLayout.findViewById(viewId);
            if (layout != null) {
                findedViews.add(layout);
            }

            layout = alphabetLayout.findViewById(viewId);
            if (layout != null) {
                findedViews.add(layout);
            }

            layout = symbolLayout.findViewById(viewId);
            if (layout != null) {
                findedViews.add(layout);
            }
        }

        return findedViews;
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        // With FLAG_WATCH_OUTSIDE_TOUCH set, a touch above the dialog window arrives with negative
        // y and dismisses the keyboard. The event is passed on to Dialog either way.
        float y = event.getY();
        if (y < 0) {
            dismiss();
            return super.onTouchEvent(event);
        } else {
            return super.onTouchEvent(event);
        }
    }


    /**
     * Public, so callers can replace the heights set in onCreate. The heights apply to every
     * inflated layout, so each is the same size when switched in.
     */
    public void setContentHeights(int titleHeight, int contentHeight) {
        if (numericOnly) {
            applyHeights(numberLayout, titleHeight, contentHeight);
        } else {
            applyHeights(numberLayout, titleHeight, contentHeight);
            applyHeights(alphabetLayout, titleHeight, contentHeight);
            applyHeights(symbolLayout, titleHeight, contentHeight);
        }
    }

    private void applyHeights(ViewGroup group, int titleHeight, int contentHeight) {
        View titleLayout = group.findViewById(titleLayoutId);
        // The cast requires the title and content views to sit in a LinearLayout in every layout.
        LinearLayout.LayoutParams titleParams = (LinearLayout.LayoutParams) titleLayout.getLayoutParams();
        titleParams.height = titleHeight;
        titleLayout.setLayoutParams(titleParams);

        View contentLayout = group.findViewById(contentLayoutId);
        LinearLayout.LayoutParams contentParams = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
        contentParams.height = contentHeight;
        contentLayout.setLayoutParams(contentParams);
    }

    protected void appendText(String str) {
        // Once the buffer holds maxLength characters, a key is dropped and onInputFull fires.
        // onInput fires in both cases.
        if (text.length() < maxLength) {
            // The field shows getText() of the old text plus the raw new key. With the masked
            // subclass, typing "1" then "2" shows "*2" until clearTask refreshes it to "**".
            if (editText != null) {
                editText.setText(getText() + str);
                editText.setSelection(getText().length() + 1);
            }
            text = text + str;
            // Clearing the queue drops any pending refresh, so only one refresh runs,
            // clearDelayMillis after the latest key.
            scheduler.getQueue().clear();
            scheduler.schedule(clearTask, clearDelayMillis, TimeUnit.MILLISECONDS);
        } else {
            if (listener != null) {
                listener.onInputFull(getText());
            }
        }
        if (listener != null) {
            listener.onInput(getText());
        }
    }


    public void setShuffleNumbers(boolean shuffleNumbers) {
        // Takes effect on the next show(). The default is true.
        this.shuffleNumbers = shuffleNumbers;
    }


    public void setShuffleLetters(boolean shuffleLetters) {
        // Has an effect only when numericOnly is false. The default is false.
        this.shuffleLetters = shuffleLetters;
    }

    public void deleteChar() {
        // On an empty buffer nothing is removed, but onDelete still fires.
        if (this.text.length() > 0) {
            this.text = this.text.substring(0, this.text.length() - 1);
            if (editText != null) {
                editText.setText(getText());
                editText.setSelection(getText().length());
            }
        }
        if (listener != null) {
            listener.onDelete(getText());
        }
    }


    /**
     * This handler is bound to the thread that creates the dialog. It rewrites the field from
     * getText() and moves the caret to the end.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (editText != null) {
                editText.setText(getText());
                editText.setSelection(getText().length());
            }
        }
    };


    /**
     * Scheduled by appendText, this task runs on the scheduler thread and does no view work
     * itself.
     */
    private final Runnable clearTask = new Runnable() {
        @Override
        public void run() {
            if (editText != null) {
                // Posting moves the EditText update onto the handler's thread, because views must
                // be changed on the thread that owns them.
                handler.sendMessage(new Message());
            }
        }
    };

}

/*
 * Builds every app dialog from one fixed layout, with a title, message, item list, content
 * container and a bar of three buttons. Each part stays hidden until a setter gives it content.
 * Button and item taps reach the caller's listener with this dialog and a DialogInterface constant
 * or row index, or close the dialog when no listener is given. The Builder only records settings,
 * and create() applies them in a fixed order: title, message, items, view, buttons, then cancel
 * behavior and listeners. Subclasses use the same setters directly from their constructors.
 */
package com.manager.explorer.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.velvatra.exfile.explorer.exmanager.R;

/**
 * The app's dialog: an optional title, message and list of items, a content area for a view of
 * the caller's, and up to three buttons (left = negative, middle = neutral, right = positive).
 * A button with a listener leaves closing the dialog to that listener; one without closes it.
 */
public class BaseDialog extends Dialog {

    /**
     * Used to resolve string resources for titles, button text and getString.
     */
    protected Context mContext;
    /** Holds the views given to setContentView(View). */
    protected ViewGroup mContentContainer;
    /** The dialog's body between title and buttons, which subclasses may pad. */
    protected View mBodyView;
    /** The positive (right) button, for dialogs that turn it on and off as their input allows. */
    protected Button button_ok;

    private TextView titleView;
    private TextView messageView;
    private ListView listView;
    private View buttonBar;
    private Button leftButton;
    private Button middleButton;
    private Button rightButton;
    /**
     * Read only by setItems, so it must be set before the items are; the Builder does this in
     * create().
     */
    private boolean selectable = true;

    public BaseDialog(Context context) {
        super(context);
        mContext = context;
        // The window feature has to be requested before content is set, or the platform rejects
        // it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout-id overload fills the whole window; views added later go through the
        // overridden setContentView(View) into the container instead of replacing this layout.
        super.setContentView(R.layout.base_dialog);
        titleView = (TextView) findViewById(R.id.base_dialog_title);
        messageView = (TextView) findViewById(R.id.base_dialog_message);
        listView = (ListView) findViewById(R.id.base_dialog_list);
        mContentContainer = (ViewGroup) findViewById(R.id.base_dialog_content);
        // Starts as the content container; subclasses may point it elsewhere when they pad the
        // body.
        mBodyView = mContentContainer;
        buttonBar = findViewById(R.id.base_dialog_buttons);
        leftButton = (Button) findViewById(R.id.base_dialog_button_left);
        middleButton = (Button) findViewById(R.id.base_dialog_button_middle);
        rightButton = (Button) findViewById(R.id.base_dialog_button_right);
        // An alias of the right button, so subclasses can enable or disable confirm without
        // knowing the layout ids.
        button_ok = rightButton;
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
        // A null or empty title hides the row, so create() can pass an unset title without leaving
        // a blank header.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setTitle(int titleId) {
        // getText keeps any styling in the resource, unlike getString.
        setTitle(mContext.getText(titleId));
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
        messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }

    /**
     * Puts the view into the content area, below the title, message and items.
     */
    @Override
    public void setContentView(View view) {
        // addView appends, so each call stacks another view below the earlier ones; adding a view
        // that already has a parent throws, which is why Builder.create detaches it first.
        mContentContainer.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Whether the item list marks the checked item with a radio button.
     */
    public void setSelectable(boolean selectable) {
        // Changing this after setItems has no effect on the list already shown.
        this.selectable = selectable;
    }

    /**
     * Shows the items as a list; a tap hands the item's index to the listener. checkedItem is the
     * index marked as chosen, or -1 for none.
     */
    public void setItems(String[] items, int checkedItem, final DialogInterface.OnClickListener listener) {
        boolean choice = selectable;
        // Single-choice rows draw a radio button; plain rows show only the text.
        int rowLayout = choice ? android.R.layout.simple_list_item_single_choice : android.R.layout.simple_list_item_1;
        listView.setAdapter(new ArrayAdapter<String>(mContext, rowLayout, items));
        if (choice) {
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            // -1, or any negative value, leaves every row unchecked.
            if (checkedItem >= 0) {
                listView.setItemChecked(checkedItem, true);
            }
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener gets the tapped row's index and must dismiss the dialog itself;
                // without a listener a tap just closes it.
                if (listener != null) {
                    listener.onClick(BaseDialog.this, position);
                } else {
                    dismiss();
                }
            }
        });
        // The list stays hidden until items are given.
        listView.setVisibility(View.VISIBLE);
    }

    public Button setConfirmButton(CharSequence text, DialogInterface.OnClickListener listener) {
        return setButton(rightButton, text, listener, DialogInterface.BUTTON_POSITIVE);
    }

    public Button setCancelButton(CharSequence text, DialogInterface.OnClickListener listener) {
        return setButton(leftButton, text, listener, DialogInterface.BUTTON_NEGATIVE);
    }

    public Button setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
        return setButton(middleButton, text, listener, DialogInterface.BUTTON_NEUTRAL);
    }

    /**
     * Sets the button for DialogInterface.BUTTON_POSITIVE, BUTTON_NEGATIVE or BUTTON_NEUTRAL.
     */
    public Button setButton(int whichButton, CharSequence text, DialogInterface.OnClickListener listener) {
        // Any value other than positive or negative, including an unknown constant, sets the
        // neutral (middle) button.
        switch (whichButton) {
            case DialogInterface.BUTTON_POSITIVE:
                return setConfirmButton(text, listener);
            case DialogInterface.BUTTON_NEGATIVE:
                return setCancelButton(text, listener);
            default:
                return setNeutralButton(text, listener);
        }
    }

    /**
     * One button only: any other button is hidden.
     */
    public void setSingleButton(CharSequence text, DialogInterface.OnClickListener listener) {
        // Left and middle are hidden even if set earlier; their text and listeners are left as
        // they were.
        leftButton.setVisibility(View.GONE);
        middleButton.setVisibility(View.GONE);
        setButton(rightButton, text, listener, DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Shared by every public button setter: it sets the text and shows both the button and the bar
     * that holds it.
     */
    private Button setButton(Button button, CharSequence text, final DialogInterface.OnClickListener listener,
                             final int which) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        buttonBar.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The DialogInterface constant passed here lets one listener tell apart the
                    // buttons it serves.
                    listener.onClick(BaseDialog.this, which);
                } else {
                    dismiss();
                }
            }
        });
        return button;
    }

    public String getString(int resId) {
        return mContext.getString(resId);
    }

    /**
     * Shows the soft keyboard with the dialog, for dialogs that ask for text.
     */
    public void requestInputMethod() {
        // Asks the window to open the keyboard when the dialog gains focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    /**
     * Collects the parts of a dialog and makes it with create() or show().
     */
    public static class Builder {
        private final Context context;
        private CharSequence title;
        private CharSequence message;
        private View view;
        private CharSequence leftText, middleText, rightText;
        private DialogInterface.OnClickListener leftListener, middleListener, rightListener;
        private boolean single;
        private String[] items;
        /**
         * -1 means no item is marked as chosen.
         */
        private int checkedItem = -1;
        /**
         * False for plain setItems and true for setSingleChoiceItems; only read when items are
         * set.
         */
        private boolean selectable;
        private DialogInterface.OnClickListener itemListener;
        /**
         * Both cancel flags default to true, as for a platform dialog.
         */
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;
        private DialogInterface.OnCancelListener cancelListener;
        private DialogInterface.OnDismissListener dismissListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(int titleId) {
            return setTitle(context.getText(titleId));
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(int messageId) {
            return setMessage(context.getText(messageId));
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(context.getText(textId), listener);
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            return setRightButton(text, listener);
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(context.getText(textId), listener);
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            return setLeftButton(text, listener);
        }

        public Builder setLeftButton(int textId, DialogInterface.OnClickListener listener) {
            return setLeftButton(context.getText(textId), listener);
        }

        public Builder setLeftButton(CharSequence text, DialogInterface.OnClickListener listener) {
            leftText = text;
            leftListener = listener;
            return this;
        }

        public Builder setMiddleButton(int textId, DialogInterface.OnClickListener listener) {
            // The middle button has only a resource-id form, so its text is resolved here at once.
            middleText = context.getText(textId);
            middleListener = listener;
            return this;
        }

        public Builder setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
            return setMiddleButton(textId, listener);
        }

        public Builder setRightButton(int textId, DialogInterface.OnClickListener listener) {
            return setRightButton(context.getText(textId), listener);
        }

        public Builder setRightButton(CharSequence text, DialogInterface.OnClickListener listener) {
            rightText = text;
            rightListener = listener;
            return this;
        }

        public Builder setSingleButton(int textId, DialogInterface.OnClickListener listener) {
            return setSingleButton(context.getText(textId), listener);
        }

        public Builder setSingleButton(CharSequence text, DialogInterface.OnClickListener listener) {
            // In single mode create() shows only the right button and ignores any left or middle
            // text that was set.
            single = true;
            return setRightButton(text, listener);
        }

        public Builder setItems(String[] items, int checkedItem, DialogInterface.OnClickListener listener) {
            this.items = items;
            this.checkedItem = checkedItem;
            this.selectable = false;
            this.itemListener = listener;
            return this;
        }

        /**
         * Calls setItems first and then overrides its selectable=false; in the reverse order the
         * list would lose its radio buttons.
         */
        public Builder setSingleChoiceItems(String[] items, int checkedItem, DialogInterface.OnClickListener listener) {
            setItems(items, checkedItem, listener);
            this.selectable = true;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean cancel) {
            this.canceledOnTouchOutside = cancel;
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
            this.cancelListener = listener;
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            this.dismissListener = listener;
            return this;
        }

        public BaseDialog create() {
            BaseDialog dialog = new BaseDialog(context);
            // Called even when no title was set, which hides the title row.
            dialog.setTitle(title);
            if (message != null) {
                dialog.setMessage(message);
            }
            if (items != null) {
                // Set before setItems, which reads the flag when it picks the row layout.
                dialog.setSelectable(selectable);
                dialog.setItems(items, checkedItem, itemListener);
            }
            if (view != null) {
                // A view left in an earlier dialog of this builder moves to the new one.
                if (view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                dialog.setContentView(view);
            }
            // Single mode hides left and middle even if text was given for them.
            if (single) {
                dialog.setSingleButton(rightText, rightListener);
            } else {
                // Each button appears only when its text was set; a button given only a listener
                // stays hidden.
                if (leftText != null) {
                    dialog.setCancelButton(leftText, leftListener);
                }
                if (middleText != null) {
                    dialog.setNeutralButton(middleText, middleListener);
                }
                if (rightText != null) {
                    dialog.setConfirmButton(rightText, rightListener);
                }
            }
            // Touch-outside first: turning it on would make the dialog cancelable again.
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            dialog.setCancelable(cancelable);
            // Listeners are set only when given, so null never replaces a listener the dialog
            // already had.
            if (cancelListener != null) {
                dialog.setOnCancelListener(cancelListener);
            }
            if (dismissListener != null) {
                dialog.setOnDismissListener(dismissListener);
            }
            // Returned without showing; the caller decides when to show it.
            return dialog;
        }

        public BaseDialog show() {
            // Each call builds a fresh dialog, and a builder view moves from the previous dialog
            // into the new one.
            BaseDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}

/*
 * Keeps one checked RadioButton among buttons nested at any depth in the table's rows. Each added
 * child is walked for RadioButtons, which get an id and a shared listener. The listener and
 * check() both end in setCheckedId, which stores the new id and unchecks the previous button,
 * found again by id.
 */
package com.lorverio.ivital.utilities;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TableLayout;

/**
 * A RadioGroup laid out as a table: its RadioButtons may sit in rows (TableRow or any nested
 * layout) and at most one of them is checked at a time.
 */
public class RadioGridGroup extends TableLayout {

    /**
     * Id of the checked button, or View.NO_ID when none is checked.
     */
    private int checkedId = View.NO_ID;

    private final CompoundButton.OnCheckedChangeListener childListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            // setCheckedId stores the new id before unchecking the old button, so the unchecked
            // callback that follows sees a different id and leaves the selection alone.
            if (isChecked) {
                setCheckedId(button.getId());
            } else if (button.getId() == checkedId) {
                checkedId = View.NO_ID;
            }
        }
    };

    public RadioGridGroup(Context context) {
        this(context, null);
    }

    public RadioGridGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnHierarchyChangeListener(new OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                attach(child);
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
    }

    /**
     * Hooks every RadioButton inside the added view; a checked one becomes the selection.
     */
    private void attach(View view) {
        if (view instanceof RadioButton) {
            // Selection is tracked and looked up by id, so a button without one gets a generated
            // id. Only the views inside the child when it is added are walked.
            if (view.getId() == View.NO_ID) {
                view.setId(View.generateViewId());
            }
            ((RadioButton) view).setOnCheckedChangeListener(childListener);
            // If two added buttons are already checked, the later one wins and the earlier is
            // unchecked.
            if (((RadioButton) view).isChecked()) {
                setCheckedId(view.getId());
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                attach(group.getChildAt(i));
            }
        }
    }

    private void setCheckedId(int id) {
        int previous = checkedId;
        checkedId = id;
        // A first selection, or the same id again, unchecks nothing.
        if (previous != View.NO_ID && previous != id) {
            View old = findViewById(previous);
            if (old instanceof RadioButton) {
                ((RadioButton) old).setChecked(false);
            }
        }
    }

    /**
     * Checks the RadioButton with this id (unchecking the others); -1 clears the selection.
     */
    public void check(int id) {
        if (id == View.NO_ID) {
            View old = findViewById(checkedId);
            checkedId = View.NO_ID;
            if (old instanceof RadioButton) {
                ((RadioButton) old).setChecked(false);
            }
            return;
        }
        View view = findViewById(id);
        // Checking the button fires childListener, which updates checkedId; an id that is not a
        // RadioButton here changes nothing.
        if (view instanceof RadioButton) {
            ((RadioButton) view).setChecked(true);
        }
    }

    public int getCheckedRadioButtonId() {
        return checkedId;
    }
}

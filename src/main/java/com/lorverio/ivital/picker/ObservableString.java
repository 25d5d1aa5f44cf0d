package com.lorverio.ivital.picker;

import java.io.Serializable;
import java.util.Observable;

/**
 * A String value that tells its observers when it is set. Serializable so it can travel in the
 * arguments Bundle of CurrentDatePickerFragment.
 */
public class ObservableString extends Observable implements Serializable {

    private String value;

    public ObservableString() {
    }

    public ObservableString(String value) {
        this.value = value;
    }

    public String get() {
        return value;
    }

    public void set(String value) {
        this.value = value;
        setChanged();
        notifyObservers(value);
    }
}

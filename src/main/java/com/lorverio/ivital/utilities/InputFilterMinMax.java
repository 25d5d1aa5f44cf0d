package com.lorverio.ivital.utilities;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Rejects any edit that would make the text an integer outside [min, max], unless more digits
 * typed after it can still bring it into range; the bounds may be given in either order.
 */
public class InputFilterMinMax implements InputFilter {

    private int min;
    private int max;

    public InputFilterMinMax(int min, int max) {
        this.min = min;
        this.max = max;
    }

    public InputFilterMinMax(String min, String max) {
        this.min = Integer.parseInt(min);
        this.max = Integer.parseInt(max);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        try {
            // Builds the text as it would read after the edit, with dest[dstart, dend) replaced
            // by the new text.
            String text = dest.toString();
            int input = Integer.parseInt(text.substring(0, dstart) + source.subSequence(start, end)
                    + text.substring(dend));
            if (isInRange(min, max, input))
                return null;
            // A value below the minimum is kept while more digits can bring it into range: "1"
            // may become 10 to 19, 100 to 199, ...
            for (long low = input, span = 1; input > 0 && low <= Math.max(min, max); low *= 10, span *= 10)
                if (low + span - 1 >= Math.min(min, max))
                    return null;
        } catch (NumberFormatException nfe) { }
        // Returning "" drops the edit; a non-number, such as a lone "-" or an int overflow, is
        // also dropped.
        return "";
    }

    private boolean isInRange(int min, int max, int input) {
        // For min 10 and max 1, input 5 passes.
        return max > min ? input >= min && input <= max : input >= max && input <= min;
    }
}

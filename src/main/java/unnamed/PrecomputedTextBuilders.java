/*
 * Returns a new PrecomputedText.Params.Builder seeded with the given TextPaint; each call makes a
 * separate builder.
 */
package unnamed;

import android.text.PrecomputedText;
import android.text.TextPaint;

/** Creates android.text.PrecomputedText.Params.Builder */
public final class PrecomputedTextBuilders {

    public static PrecomputedText.Params.Builder newPrecomputedTextParamsBuilder(TextPaint textPaint) {
        return new PrecomputedText.Params.Builder(textPaint);
    }
}

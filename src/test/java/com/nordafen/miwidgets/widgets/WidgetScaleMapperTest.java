/*
 * Checks that toValue sends fractions 0, 0.5 and 1 to a range's low end, 1 and high end, and that
 * toFraction undoes toValue at eighth steps, for two ranges.
 */
package com.nordafen.miwidgets.widgets;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class WidgetScaleMapperTest {
    @Test
    public void oneIsInTheMiddleOfBothRanges() {
        WidgetScaleMapper mapper = new WidgetScaleMapper();
        float[][] ranges = {{0.25f, 4f}, {0.2f, 1.8f}};
        for (float[] r : ranges) {
            assertEquals(r[0], mapper.toValue(0f, r[0], r[1]), 1e-5f);
            assertEquals(1f, mapper.toValue(0.5f, r[0], r[1]), 1e-5f);
            assertEquals(r[1], mapper.toValue(1f, r[0], r[1]), 1e-5f);
            for (float f = 0f; f <= 1f; f += 0.125f) {
                assertEquals(f, mapper.toFraction(mapper.toValue(f, r[0], r[1]), r[0], r[1]), 1e-5f);
            }
        }
    }
}

/*
 * Checks the three page transformers on a 200×100 view: cube-in and cube-out set pivot and
 * rotation from the page position, and stack offsets only the page right of centre.
 */
package com.normeto.api;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.normeto.api.transformer.CubeInTransformer;
import com.normeto.api.transformer.CubeOutTransformer;
import com.normeto.api.transformer.StackTransformer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PagesTest {

    static View page() {
        View page = new View(RuntimeEnvironment.getApplication());
        // Laying out gives width 200 and height 100, from which the expected pivots follow: 200 is
        // the right edge and 50 is half the height.
        page.layout(0, 0, 200, 100);
        return page;
    }

    @Test
    public void transformersTurnPagesByTheirPosition() {
        View in = page();
        new CubeInTransformer().transformPage(in, -0.5f);
        assertEquals(200f, in.getPivotX(), 0f);
        assertEquals(0f, in.getPivotY(), 0f);
        assertEquals(45f, in.getRotationY(), 0f);

        View out = page();
        new CubeOutTransformer().transformPage(out, 0.5f);
        assertEquals(0f, out.getPivotX(), 0f);
        assertEquals(50f, out.getPivotY(), 0f);
        assertEquals(45f, out.getRotationY(), 0f);

        View left = page();
        View right = page();
        new StackTransformer().transformPage(left, -0.5f);
        new StackTransformer().transformPage(right, 0.5f);
        assertEquals(0f, left.getTranslationX(), 0f);
        // At 0.5 the right page is moved by -100, half its 200 width, while the left page at -0.5
        // keeps translation 0.
        assertEquals(-100f, right.getTranslationX(), 0f);
    }
}

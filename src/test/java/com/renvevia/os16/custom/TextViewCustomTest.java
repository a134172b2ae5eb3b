/*
 * Builds the custom text view directly from attribute sets to check that a font-file attribute
 * loads the typeface from the fonts asset folder, that no attribute leaves the default typeface,
 * and that both views come out selected, which a marquee needs in order to scroll.
 */
package com.renvevia.os16.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.TextView;

import com.renvevia.os16.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TextViewCustomTest {

    @Test
    public void loadsTheFontOfItsAttributeAndStartsItsMarquee() {
        Context context = RuntimeEnvironment.getApplication();
        TextViewCustom styled = new TextViewCustom(context,
                Robolectric.buildAttributeSet().addAttribute(R.attr.fontFile, "Ios_font_2-Regular.ttf").build());
        assertEquals("fonts/Ios_font_2-Regular.ttf", shadowOf(styled.getTypeface()).getFontDescription().getFamilyName());
        assertTrue(styled.isSelected());

        TextViewCustom plain = new TextViewCustom(context, Robolectric.buildAttributeSet().build());
        // Compared with a plain TextView so the check holds whatever default typeface the platform
        // supplies.
        assertEquals(new TextView(context).getTypeface(), plain.getTypeface());
        assertTrue(plain.isSelected());
    }
}

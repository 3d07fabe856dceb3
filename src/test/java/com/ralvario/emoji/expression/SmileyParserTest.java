/*
 * Checks that SmileyParser turns every smiley code it knows into an ImageSpan over exactly that
 * code's text, both at natural size and when resized. The parser is set up from the Robolectric
 * application, and one string holding all codes between plain words is parsed by both methods.
 */
package com.ralvario.emoji.expression;

import static org.junit.Assert.assertEquals;

import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmileyParserTest {

    @Test
    public void everySmileyTextBecomesAnImageSpan() {
        SmileyParser.init(RuntimeEnvironment.getApplication());
        SmileyParser parser = SmileyParser.getInstance();
        String text = "hi " + TextUtils.join(" ", parser.arrTextEMoji) + " bye";

        Spanned spanned = (Spanned) parser.addSmileySpans(text);
        ImageSpan[] spans = spanned.getSpans(0, spanned.length(), ImageSpan.class);
        // The assertion fixes the code table at 29 entries, so adding or removing a code means
        // changing this number, in both places.
        assertEquals(29, spans.length);
        for (int i = 0; i < spans.length; i++) {
            // Spans come back in text order, so span i must cover code i; the codes are joined
            // with spaces, so no two codes can merge into one.
            assertEquals(parser.arrTextEMoji[i], text.substring(spanned.getSpanStart(spans[i]), spanned.getSpanEnd(spans[i])));
        }

        Spanned resized = (Spanned) parser.addSmileySpansReSize(text, 20, 20);
        assertEquals(29, resized.getSpans(0, resized.length(), ImageSpan.class).length);
    }
}

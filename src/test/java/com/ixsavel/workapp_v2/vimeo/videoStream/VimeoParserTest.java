/*
 * Checks that VimeoParser accepts a Vimeo channel URL and takes its last all-digit path segment as
 * the video id.
 */
package com.ixsavel.workapp_v2.vimeo.videoStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class VimeoParserTest {

    @Test
    public void videoIdIsTheLastAllDigitSegment() {
        VimeoParser parser = new VimeoParser("https://vimeo.com/channels/staff/123456");
        assertTrue(parser.isVimeoURLValid());
        assertEquals("123456", parser.getExtractedIdentifier());

        // The same path without the digit segment leaves no id, so the URL is invalid.
        assertFalse(new VimeoParser("https://vimeo.com/channels/staff").isVimeoURLValid());
    }
}

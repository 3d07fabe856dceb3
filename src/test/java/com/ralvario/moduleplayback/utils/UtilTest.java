/*
 * Checks that Util.readSaveFile gives back a UTF-8 JSON file unchanged when Chinese text follows
 * 1023 ASCII characters.
 */
package com.ralvario.moduleplayback.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class UtilTest {

    @Test
    public void savedFileReadsBackChineseSplitAcrossReadChunks() throws Exception {
        StringBuilder text = new StringBuilder("[[{\"content\":\"");
        // Each Chinese character takes three UTF-8 bytes, so the first one fills bytes 1023 to
        // 1025, across the 1024-byte mark.
        while (text.length() < 1023) {
            text.append('a');
        }
        text.append("老师好，同学们好\"}]]");
        File file = File.createTempFile("chat", ".json");
        Files.write(file.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));

        assertEquals(text.toString(), Util.readSaveFile(file.getPath()));
    }
}

package com.ralvario.moduleplayback.mvp.m;

import java.util.List;

/**
 * One audio.json entry: the second the file starts at and its name parts [name, extension].
 */
public class AudioModel {

    private int second;
    private List<String> fileName;

    public int getSecond() {
        return second;
    }

    public List<String> getFileName() {
        return fileName;
    }
}

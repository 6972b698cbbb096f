package com.nordafen.fonts;

import java.io.File;

/**
 * A font file named by its path.
 */
public class FontFile {
    private final String name;

    public FontFile(String name) {
        this.name = name;
    }

    public File create() {
        return new File(name);
    }
}

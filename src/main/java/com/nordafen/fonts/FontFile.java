package com.nordafen.fonts;

import java.io.File;

public class FontFile {
    public FontFile(String name) { throw new UnsupportedOperationException("TODO"); }

    public File create() { throw new UnsupportedOperationException("TODO"); }
}

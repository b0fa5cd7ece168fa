package com.dallelor.janoslib.logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * A full file becomes the file's .bak, replacing the older one, and a new file is started.
 */
public class BakLogOutputStream extends LogOutputStream {
    public BakLogOutputStream(LogOptions logOptions) throws FileNotFoundException {
        super(logOptions);
    }

    @Override
    protected void makeRoom(int length) throws IOException {
        Files.move(_file.toPath(), getBakFile().toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * The file that a full file is moved to.
     */
    protected File getBakFile() {
        return new File(_file.getPath() + ".bak");
    }
}

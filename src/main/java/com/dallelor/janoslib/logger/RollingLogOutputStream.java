package com.dallelor.janoslib.logger;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * A full file loses just enough of its oldest lines to take the new write.
 */
public class RollingLogOutputStream extends LogOutputStream {
    public RollingLogOutputStream(LogOptions logOptions) throws FileNotFoundException {
        super(logOptions);
    }

    @Override
    protected void makeRoom(int length) throws IOException {
        byte[] bytes = Files.readAllBytes(_file.toPath());
        // the cut falls after the first line end that frees enough bytes; a write larger than
        // the file may be drops all the old lines
        int cut = Math.min(bytes.length, Math.max(0, bytes.length + length - _maxFileSize));
        while (0 < cut && cut < bytes.length && '\n' != bytes[cut - 1]) {
            cut++;
        }
        Files.write(_file.toPath(), Arrays.copyOfRange(bytes, cut, bytes.length));
    }
}

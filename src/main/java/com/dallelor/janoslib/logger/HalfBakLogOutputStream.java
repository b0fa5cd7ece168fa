package com.dallelor.janoslib.logger;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * A full file loses its older half, cut after a line end, and goes on.
 */
public class HalfBakLogOutputStream extends LogOutputStream {
    public HalfBakLogOutputStream(LogOptions logOptions) throws FileNotFoundException {
        super(logOptions);
    }

    @Override
    protected void makeRoom(int length) throws IOException {
        byte[] bytes = Files.readAllBytes(_file.toPath());
        int cut = bytes.length / 2;
        while (cut < bytes.length && '\n' != bytes[cut++]) ;
        Files.write(_file.toPath(), Arrays.copyOfRange(bytes, cut, bytes.length));
    }
}

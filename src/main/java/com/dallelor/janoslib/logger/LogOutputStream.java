package com.dallelor.janoslib.logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Appends to the file at the options' path. Before a write that would take the file past its
 * maximum size, the subclass makes room by its own policy.
 */
public abstract class LogOutputStream extends OutputStream {
    protected final File _file;
    protected final int _maxFileSize;

    protected LogOutputStream(LogOptions logOptions) throws FileNotFoundException {
        _file = new File(logOptions.getFilePath());
        _maxFileSize = logOptions.getMaxFileSize();
        // fails here, rather than at the first write, when the file can't be opened
        try (FileOutputStream out = new FileOutputStream(_file, true)) {
        } catch (IOException ex) {
            throw new FileNotFoundException(ex.getMessage());
        }
    }

    /**
     * Called when the file, plus length more bytes, would be larger than the maximum size.
     */
    protected abstract void makeRoom(int length) throws IOException;

    @Override
    public void write(int b) throws IOException {
        write(new byte[] { (byte) b }, 0, 1);
    }

    @Override
    public synchronized void write(byte[] bytes, int offset, int length) throws IOException {
        if (_file.length() + length > _maxFileSize) {
            makeRoom(length);
        }
        try (FileOutputStream out = new FileOutputStream(_file, true)) {
            out.write(bytes, offset, length);
        }
    }
}

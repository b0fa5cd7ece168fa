package com.dallelor.janoslib.logger;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Keeps what is written until flush, or until the buffer holds size bytes, and then writes it
 * through in one piece, so the stream below sees whole lines.
 */
public class BufferedLineOutputStream extends FilterOutputStream {
    private final ByteArrayOutputStream _buffer = new ByteArrayOutputStream();
    private final int _size;

    public BufferedLineOutputStream(OutputStream out, int size) {
        super(out);
        _size = size;
    }

    @Override
    public synchronized void write(int b) throws IOException {
        write(new byte[] { (byte) b }, 0, 1);
    }

    @Override
    public synchronized void write(byte[] bytes, int offset, int length) throws IOException {
        _buffer.write(bytes, offset, length);
        if (_buffer.size() >= _size) {
            flush();
        }
    }

    @Override
    public synchronized void flush() throws IOException {
        if (0 < _buffer.size()) {
            out.write(_buffer.toByteArray());
            _buffer.reset();
        }
        out.flush();
    }
}

/*
 * An event that carries a slice of a byte array through an offset and a length.
 */
package com.dallelor.janoslib.net;

import java.util.EventObject;

/**
 * The length bytes of a read, starting at offset in bytes.
 */
public class BytesReceivedEvent extends EventObject {
    private final byte[] _bytes;
    private final int _offset;
    private final int _length;

    public BytesReceivedEvent(Object source, byte[] bytes, int offset, int length) {
        super(source);
        // The array is kept by reference. TCPConnection passes its reused read buffer, so
        // listeners must use the bytes before returning.
        _bytes = bytes;
        _offset = offset;
        _length = length;
    }

    public byte[] getBytes() {
        return _bytes;
    }

    public int getOffset() {
        return _offset;
    }

    public int getLength() {
        return _length;
    }
}

package com.valdaza.ibooth;

import java.io.OutputStream;
import java.io.PrintStream;

/**
 * Keeps a copy of what is printed on standard output from the call on, and still prints it.
 */
public class StandardOutput {
    public static StringBuffer capture() {
        StringBuffer copy = new StringBuffer();
        PrintStream console = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                console.write(b);
                copy.append((char) b);
            }
        }, true));
        return copy;
    }
}

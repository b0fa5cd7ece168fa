/*
 * Formats log entries as lines and writes each to the current print stream. Errors get an ERROR:
 * prefix and, when an exception is given, its trimmed stack trace.
 */
package com.dallelor.janoslib.logger;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Writes each entry as a line to a print stream, standard output until setPrintStream is called.
 * Subclasses decide the line layout by overriding println.
 */
public class Logger {
    protected PrintStream _printStream = System.out;
    protected boolean _finalized = false;

    public void info(String s) {
        println(s);
    }

    public void error(String s) {
        println("ERROR: " + s);
    }

    public void error(Throwable ex) {
        println("ERROR: " + getStackTrace(ex));
    }

    public void error(String s, Throwable ex) {
        println(String.format("ERROR: %s: %s", s, getStackTrace(ex)));
    }

    private static String getStackTrace(Throwable ex) {
        StringWriter stringWriter = new StringWriter();
        ex.printStackTrace(new PrintWriter(stringWriter));
        // trim drops the stack trace's final line break, so the entry ends with the single CR LF
        // that println adds.
        return stringWriter.toString().trim();
    }

    protected void println(String s) {
        // Every entry ends with CR LF, whatever the platform's line separator is.
        print(s + "\r\n");
    }

    protected void print(String s) {
        _printStream.print(s);
    }

    public void flush() {
        _printStream.flush();
    }

    public void finalize() {
        flush();
        // flush runs first so buffered entries reach the stream before the logger is marked
        // finalized.
        _finalized = true;
    }

    /**
     * Until a subclass or package class calls this, entries go to System.out.
     */
    protected void setPrintStream(PrintStream printStream) {
        _printStream = printStream;
    }
}

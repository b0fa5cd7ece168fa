package com.ralletor.pulse.json;

import java.util.Json;

/**
 * Collects received text in any pieces and gives out the whole top-level JSON objects in it, in
 * order.
 */
public class JsonStream {
    private final StringBuilder _text = new StringBuilder();

    public synchronized void append(String text) {
        _text.append(text);
        notifyAll();
    }

    /**
     * Waits until a whole object has arrived. Text before an object's opening brace is dropped.
     */
    public synchronized Json getNextJson() throws InterruptedException {
        int end;
        while (-1 == (end = findObjectEnd())) {
            wait();
        }
        String jsonString = _text.substring(_text.indexOf("{"), end);
        _text.delete(0, end);
        return new Json(jsonString);
    }

    /**
     * One past the closing brace of the first whole object, or -1.
     */
    private int findObjectEnd() {
        int depth = 0;
        boolean inString = false;
        for (int i = Math.max(0, _text.indexOf("{")); i < _text.length(); i++) {
            char c = _text.charAt(i);
            if (inString) {
                if ('\\' == c) {
                    i++;
                } else if ('"' == c) {
                    inString = false;
                }
            } else if ('"' == c) {
                inString = true;
            } else if ('{' == c) {
                depth++;
            } else if ('}' == c && 0 == --depth) {
                return i + 1;
            }
        }
        return -1;
    }
}

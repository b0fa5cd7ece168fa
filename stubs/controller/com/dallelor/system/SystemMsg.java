/*
 * Stand-in for a message of the controller runtime's message pump: a type number and a text.
 */
package com.dallelor.system;

public class SystemMsg {
    private final int _type;
    private final String _text;

    public SystemMsg(int type, String text) {
        _type = type;
        _text = text;
    }

    public int getType() {
        return _type;
    }

    public String getText() {
        return _text;
    }
}

package com.dallelor.janoslib.system;

import java.util.ArrayList;
import java.util.List;

/**
 * One release of an application: its version, its date and what it changed.
 */
public class ReleaseInfo {
    private final String _version;
    private final String _date;
    private final List<String> _notes = new ArrayList<>();

    public ReleaseInfo(String version, String date) {
        _version = version;
        _date = date;
    }

    public ReleaseInfo addNote(String note) {
        _notes.add(note);
        return this;
    }
}

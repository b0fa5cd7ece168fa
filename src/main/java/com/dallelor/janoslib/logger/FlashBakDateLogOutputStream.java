package com.dallelor.janoslib.logger;

import com.dallelor.janoslib.text.QuickDateFormat;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * A full file is kept as a backup named by the date and time it filled, and a new file is started.
 */
public class FlashBakDateLogOutputStream extends BakLogOutputStream {
    private static final QuickDateFormat BAK_DATE_FORMAT = new QuickDateFormat("yyyyMMdd-HHmmss");

    public FlashBakDateLogOutputStream(LogOptions logOptions) throws FileNotFoundException {
        super(logOptions);
    }

    @Override
    protected File getBakFile() {
        return new File(String.format("%s.%s.bak", _file.getPath(), BAK_DATE_FORMAT.format(System.currentTimeMillis())));
    }
}

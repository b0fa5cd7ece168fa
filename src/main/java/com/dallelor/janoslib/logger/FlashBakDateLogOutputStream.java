package com.dallelor.janoslib.logger;

import com.dallelor.janoslib.text.QuickDateFormat;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * A full file is kept as a backup named by the date and time it filled, and a new file is started.
 */
public class FlashBakDateLogOutputStream extends LogOutputStream {
    private static final QuickDateFormat BAK_DATE_FORMAT = new QuickDateFormat("yyyyMMdd-HHmmss");

    public FlashBakDateLogOutputStream(LogOptions logOptions) throws FileNotFoundException {
        super(logOptions);
    }

    @Override
    protected void makeRoom(int length) throws IOException {
        File bakFile = new File(String.format("%s.%s.bak", _file.getPath(), BAK_DATE_FORMAT.format(System.currentTimeMillis())));
        Files.move(_file.toPath(), bakFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}

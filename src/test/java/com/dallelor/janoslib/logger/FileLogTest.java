package com.dallelor.janoslib.logger;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class FileLogTest {
    private static final String ENTRY = "entry %03d ..................................";

    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    /**
     * Writes count entries to a 1 KB log, each reaching the file at once, and returns its text.
     */
    private String fill(Logger log, File file, int count) throws Exception {
        log.finalize();
        for (int i = 0; i < count; i++) {
            log.info(String.format(ENTRY, i));
        }
        String text = Files.readString(file.toPath());
        assertTrue(text.length() <= 1024);
        assertTrue(text.endsWith(String.format(ENTRY, count - 1) + "\r\n"));
        return text;
    }

    @Test
    public void rollingLogDropsJustTheOldestLines() throws Exception {
        File file = _folder.newFile("rolling.log");
        Logger log = FileLog.getRollingLog(new LogOptions(file.getPath()).setMaxFileSizeInKb(1));
        String text = fill(log, file, 40);
        // every line is whole, and the file is as full as whole lines allow
        assertTrue(text.matches("(\\d\\d/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} \\S+, entry \\d{3} \\.+\r\n)+"));
        assertTrue(text.length() > 1024 - text.indexOf('\n') - 1);
        assertFalse(text.contains("entry 000"));

        // one write larger than the file may be drops all the old lines and still goes in
        log.info("x".repeat(1024));
        String[] lines = Files.readString(file.toPath()).split("\r\n");
        assertEquals(1, lines.length);
        assertTrue(lines[0].endsWith(", " + "x".repeat(1024)));
    }

    @Test
    public void backupLogsMoveTheFullFileToBak() throws Exception {
        File file = _folder.newFile("bak.log");
        String text = fill(FileLog.getBackupLog(new LogOptions(file.getPath()).setMaxFileSizeInKb(1)), file, 20);
        String bak = Files.readString(new File(file.getPath() + ".bak").toPath());
        assertTrue(bak.contains("------\r\n") && bak.contains("entry 000") && bak.length() <= 1024);
        // the new file goes on from the last entry of the .bak
        int lastInBak = Integer.parseInt(bak.replaceAll("(?s)^.*entry (\\d{3}).*$", "$1"));
        assertTrue(text.startsWith(String.format(ENTRY, lastInBak + 1), text.indexOf(", ") + 2));

        // the flash backup log keeps the full file under its date
        File flash = _folder.newFile("flash.log");
        fill(FileLog.getFlashBackupLog(new LogOptions(flash.getPath()).setMaxFileSizeInKb(1)), flash, 20);
        assertEquals(1, _folder.getRoot().list((folder, name) -> name.matches("flash\\.log\\.\\d{8}-\\d{6}\\.bak")).length);
    }

    @Test
    public void halfBackupLogDropsTheOlderHalf() throws Exception {
        File file = _folder.newFile("half.log");
        String text = fill(FileLog.getHalfBackupLog(new LogOptions(file.getPath()).setMaxFileSizeInKb(1)), file, 14);
        // one cut so far: what is left is about half the file and the entries after it
        assertFalse(text.contains("entry 000"));
        assertTrue(text.contains("entry 010"));
        assertTrue(text.length() < 1024 / 2 + 3 * (text.indexOf('\n') + 1));
    }

    @Test
    public void getLogSharesOneLogPerPathAndFallsBackToStandardOutput() throws Exception {
        File file = _folder.newFile("Shared.log");
        Logger log = FileLog.getLog(new LogOptions(file.getPath()));
        assertSame(log, FileLog.getLog(new LogOptions(file.getPath().replace("Shared", "sHARED"))));
        log.finalize();
        log.info("one");
        String[] lines = Files.readString(file.toPath()).split("\r\n");
        assertEquals(2, lines.length);
        assertTrue(lines[0].endsWith(", --------------------------------------------------"));
        assertTrue(lines[1].endsWith(", one"));

        Logger fallback = FileLog.getLog(new LogOptions(new File(file, "not-a-folder.log").getPath()));
        assertTrue(fallback instanceof SystemOutLog);
    }
}

/*
 * Creates file-backed loggers and caches one per file path, so repeated requests for a path share
 * a single writer. A static factory picks the rolling or backup behaviour by setting the log type
 * on the supplied options, and the private constructor wraps the matching output stream in a
 * 1024-byte line-buffered print stream. Each entry is timestamped and printed to the console too
 * unless the application runs in the background. Flushing is deferred: writes push a deadline five
 * seconds ahead, and flush only writes through once that deadline has passed, except after
 * finalize, when every entry is flushed at once.
 */
package com.dallelor.janoslib.logger;

import com.dallelor.janoslib.system.Application;
import com.dallelor.janoslib.text.QuickDateFormat;

import java.io.FileNotFoundException;
import java.io.PrintStream;

public class FileLog extends Logger {
    /**
     * Shared timestamp pattern used both for the separator line and for each entry prefix.
     */
    public static final QuickDateFormat LogDateFormat = new QuickDateFormat("MM/dd/yy HH:mm:ss.fff zzz");
    //<editor-fold defaultstate="collapsed" desc="// fields">
    private final LogOptions _logOptions;
    /**
     * Stamped with the time this logger is constructed, not the time of the first write.
     */
    private final String _firstEntry = String.format("%s, %s", LogDateFormat.format(System.currentTimeMillis()),
                                                                    "--------------------------------------------------");
    /**
     * Long.MAX_VALUE means no flush is pending, so flush does nothing until a write sets a real
     * deadline.
     */
    private long _nextFlushTime = Long.MAX_VALUE;
    private boolean _firstWrite = true;
    private boolean _isBackground;
    //</editor-fold>
            
    
    public static Logger getRollingLog(LogOptions logOptions) {
        // These factories overwrite the caller's options object, so the same options instance ends
        // up carrying the last type set.
        logOptions.setLogType(LogTypes.Rolling);
        return getLog(logOptions);
    }
    
    public static Logger getBackupLog(LogOptions logOptions) {
        logOptions.setLogType(LogTypes.SingleBak);
        return getLog(logOptions);
    }

    public static Logger getFlashBackupLog(LogOptions logOptions) {
        logOptions.setLogType(LogTypes.FlashBakDate);
        return getLog(logOptions);
    }
    
    public static Logger getHalfBackupLog(LogOptions logOptions) {
        logOptions.setLogType(LogTypes.HalfBak);
        return getLog(logOptions);
    }

    /**
     * The cache key is the lowercased path, so paths differing only in case share a log, and a
     * later call returns the cached log whatever type its options now carry.
     */
    public static Logger getLog(LogOptions logOptions) {
        try {
            synchronized (FileLogService.LOGS_CACHE) {
                String filename = logOptions.getFilePath().toLowerCase();
                if (!FileLogService.LOGS_CACHE.containsKey(filename)) {
                    System.out.println(logOptions.getLogType() + " log file: " + filename + " with max size of " + logOptions.getMaxFileSize());
                    FileLog fileLog = new FileLog(logOptions);
                    FileLogService.LOGS_CACHE.put(filename, fileLog);
                }

                return FileLogService.LOGS_CACHE.get(filename);                
            }
        } catch (Exception ex) {
            ex.printStackTrace(System.out);
            return new SystemOutLog();
        }
    }   

    private FileLog(LogOptions logOptions) throws FileNotFoundException {
        _logOptions = logOptions;

        LogOutputStream logOutputStream = null;
        // With no log type set, no stream is built and no print stream is installed here.
        if (null != _logOptions.getLogType()) {
            switch (_logOptions.getLogType()) {
                case Rolling:
                    logOutputStream = new RollingLogOutputStream(logOptions);
                    break;
                case SingleBak:
                    logOutputStream = new BakLogOutputStream(logOptions);
                    break;
                case HalfBak:
                    logOutputStream = new HalfBakLogOutputStream(logOptions);
                    break;
                case FlashBakDate:
                    logOutputStream = new FlashBakDateLogOutputStream(logOptions);
                    break;
            }
        }
        
        if (null != logOutputStream) {
            super.setPrintStream(new PrintStream(new BufferedLineOutputStream(logOutputStream, 1024)));
        }

        // Read once at construction, this decides for the logger's whole life whether entries are
        // echoed to standard output.
        _isBackground = Application.isBackground();
    }
    
    @Override
    protected void println(String s) {
        synchronized (this) {
            // write the separator line before the first entry
            if (_firstWrite) {
                super.println(_firstEntry);
                _firstWrite = false;
            }
            
            if (!_isBackground) {
                System.out.println(s);
            }
            
            super.print(String.format("%s, %s\r\n", LogDateFormat.format(System.currentTimeMillis()), s));
            
            // Each write moves the deadline five seconds ahead, so a steady stream of entries
            // keeps postponing the write-through.
            _nextFlushTime = System.currentTimeMillis() + 5000;
            // After finalize, the deadline is set to now so the flush call below writes through
            // immediately.
            if (_finalized) {
                _nextFlushTime = System.currentTimeMillis();
                flush();
            }
        }
    }
    
    @Override
    public void flush() {
        synchronized (this) {
           // Calls made before the deadline return without flushing, leaving the bytes in the line
           // buffer.
           if (System.currentTimeMillis() >= _nextFlushTime) {
                _printStream.flush();
                _nextFlushTime = Long.MAX_VALUE;
            }
        }
    }
    
    @Override
    public void finalize() {
        // The deadline is forced to now so flush writes through, then later entries are flushed
        // one by one.
        if (null != _logOptions) {
            System.out.println(String.format("%s finalize", _logOptions.getFilePath()));
            _nextFlushTime = System.currentTimeMillis();
            flush();
            _finalized = true;
        }
    }
}

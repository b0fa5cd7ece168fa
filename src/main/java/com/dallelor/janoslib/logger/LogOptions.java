/*
 * Holds the path, size policy and maximum size of a log file. LogOutputStream reads the size when
 * it is built. The defaults are SingleBak and 32 KB.
 */
package com.dallelor.janoslib.logger;

public class LogOptions {
    private final String _filePath;
    private LogTypes _logType = LogTypes.SingleBak;
    private int _maxFileSize = 32 * 1024;

    public LogOptions(String filePath) {
        _filePath = filePath;
    }

    public String getFilePath() {
        return _filePath;
    }

    public LogTypes getLogType() {
        return _logType;
    }

    public void setLogType(LogTypes logType) {
        _logType = logType;
    }

    /**
     * In bytes.
     */
    public int getMaxFileSize() {
        return _maxFileSize;
    }

    public LogOptions setMaxFileSizeInKb(int maxFileSizeInKb) {
        // Converts kilobytes to bytes, so 64 gives 65536. A value above 2097151 overflows int.
        // Returns this so calls can chain.
        _maxFileSize = maxFileSizeInKb * 1024;
        return this;
    }
}

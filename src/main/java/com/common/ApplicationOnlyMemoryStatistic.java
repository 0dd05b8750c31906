/*
 * Reads /proc/meminfo once per call and returns total memory plus an estimate of reclaimable free
 * memory, both in bytes. getMemorySize keeps no state between calls. MemorySize is a plain holder
 * whose fields start at zero, so a key that never appears leaves its field at 0.
 */
package com.common;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApplicationOnlyMemoryStatistic {
    public static class MemorySize {
        public long total = 0;
        public long free = 0;
    }
    public static MemorySize getMemorySize() {
        // Group 1 takes the letters before the colon and group 2 the digits after it, so "Buffers:
        // 5120 kB" gives key Buffers and value 5120; SwapCached stays whole and does not match
        // Cached.
        Pattern p = Pattern.compile("([a-zA-Z]+):\\s*(\\d+)");
        MemorySize memorySize = new MemorySize();
        try {
            RandomAccessFile reader = new RandomAccessFile("/proc/meminfo", "r");
            String line = null;
            while ((line = reader.readLine()) != null) {
                Matcher m = p.matcher(line);
                if (m.find()) {
                    String key = m.group(1);
                    String value = m.group(2);
                    // Free space is the sum of MemFree, Buffers, Cached and SwapFree; e.g. 100000
                    // + 20000 + 300000 + 0 gives free = 420000 kB before scaling.
                    if (key.equalsIgnoreCase("MemTotal")) { memorySize.total = Long.parseLong(value); }
                    else if (key.equalsIgnoreCase("MemFree") || key.equalsIgnoreCase("Buffers")
                            || key.equalsIgnoreCase("Cached") || key.equalsIgnoreCase("SwapFree")) {
                        memorySize.free += Long.parseLong(value); }
                }
            }
            reader.close();
            // /proc/meminfo reports values in kB
            memorySize.total *= 1024; memorySize.free *= 1024;
        }
        catch (IOException e) {
            // On an IOException the scaling is skipped, so values gathered before the failure are
            // returned still in kB.
            e.printStackTrace();
        }
        return memorySize;
    }
}

package com.common;

import android.util.Log;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Pattern;

public class CPUStatistic {
    /**
     * Pattern.matches needs the whole name to match, so cpu0 and cpu12 pass but cpufreq and
     * cpuidle do not.
     */
    public static class CpuFilter implements FileFilter {
        @Override
        public boolean accept(File pathname) {
                //Check if filename is "cpu", followed by one or more digits
                if(Pattern.matches("cpu[0-9]+", pathname.getName())) {
                    return true;
            }
            return false;
        }
    }

    /**
     * Read errors become text in the result instead of being thrown, so one bad file does not end
     * the dump.
     */
    static String processName(String path) {
        File item = new File(path);
        if (item.isDirectory()) {
            String[] fileList = item.list();
            String ret = "\nSUBDIR\n\n" + path;
            for (String file : fileList)
                ret += processName(file);
            return ret;
        }
        try {
            String res = NetworkUtils.loadFileAsString(item.getAbsolutePath());
            return "\nFILE " + path + ":\n" + res + "\n";
        }
        catch (Throwable e) { return "\nFILE " + path + ":\nerror: " + e.getMessage() + "\n"; }
    }

    /**
     * Gets the number of cores available in this device, across all processors.
     * Requires: Ability to peruse the filesystem at "/sys/devices/system/cpu"
     * @return The number of cores, or 1 if failed to get result
     */
    public static Integer getCpuCount() {
        // Any Throwable, including a null array from listFiles, makes this return 1. The inner
        // loop only logs and does not change the count.
        try {
            // Get directory containing CPU info
            File dir = new File("/sys/devices/system/cpu/");
            // Filter to only list the devices we care about
            File[] files = dir.listFiles(new CpuFilter());
            // Nested entries are read just to log their contents.
            for (File file : files) {
                File[] innerFiles = file.listFiles(new CpuFilter());
                for (File inner : innerFiles) {
                    String contents = NetworkUtils.loadFileAsString(inner.getPath());
                    Log.e("Tag", contents);
                }
            }
            //Return the number of cores (virtual CPU devices)
            return files.length;
        } catch(Throwable e) {
            e.printStackTrace();
            return 1;
        }
    }

    public static Integer getCpuStats() {
        String[] termArgs = {"/system/bin/cat", "/proc/cpuinfo"};
        byte[] buffer = new byte[1024];
        String cpuInfo = "";
        try {
            ProcessBuilder shell = new ProcessBuilder(termArgs);
            Process process = shell.start();
            InputStream inputStream = process.getInputStream();
            while (inputStream.read(buffer) != -1) {
                cpuInfo += new String(buffer);
            }
            inputStream.close();
        } catch (IOException e) { e.printStackTrace(); }
        return 0;
    }

    /**
     * Returns 1 if the directory walk throws, otherwise 0.
     */
    public static Integer getCpuStats2() {
        String commonPath = "/sys/devices/system/cpu/";
        try {
            processName(commonPath);
        } catch(Throwable e) {
            e.printStackTrace();
            return 1;
        }
        return 0;
    }
}

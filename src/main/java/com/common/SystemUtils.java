/*
 * Static Android helpers that list launchable apps and start them, build storage paths for
 * downloaded files, change volume, time and time zone, and gather device, network, storage, memory
 * and CPU facts into request objects, pretty-printed JSON or plain text. The app list flows
 * through three steps: initApplicationsList filters installed packages,
 * getSystemApplicationInfoArray turns them into ApplicationInfo entries, and
 * clearSecondSideUserApplicationsData clears data for each entry. setVolumeToMaxLevel returns the
 * level that setVolumeToPrevious expects back. The performance snapshot reads class-wide state
 * (lastNetworkStatistic, cpuCount, gson) and does not reset it.
 */
package com.common;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.media.AudioManager;
import android.media.tv.TvInputInfo;
import android.media.tv.TvInputManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.LinkProperties;
import android.net.NetworkInfo;
import android.net.RouteInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelleza.hims.tv.AppDecisionConfig;
import com.pelleza.hims.tv.PrefUtils;
import com.pelleza.hims.tv.R;
import com.pelleza.hims.tv.StaticMemory;
import com.pelleza.hims.tv.api.ApplicationInfo;
import com.pelleza.hims.tv.api.InitLoginData;
import com.pelleza.hims.tv.widgets.CustomAlertDialog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alvetor.LP;
import com.mstar.android.tvapi.common.vo.TvOsType;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class SystemUtils {
    /**
     * Intent action used both to open system settings and as a fake package name marking the
     * settings entry in the app list, so performLaunchApp and getSystemApplicationInfoArray
     * compare against it.
     */
    public static final String SETTINGS_SPECIAL = "android.settings.SETTINGS";

    /**
     * Same as the two-argument form with withSelf false, so the app's own package is left out.
     */
    public static List<PackageInfo> initApplicationsList(Context context) {
         return initApplicationsList(context, false);
    }

    /**
     * Keeps only packages that have a launch intent, and drops the app's own package unless
     * withSelf is true. When the config flag is set, it appends a settings entry that is a bare
     * PackageInfo holding only SETTINGS_SPECIAL as its name. Its applicationInfo stays null, so
     * callers must check for it before reading application fields.
     */
    public static List<PackageInfo> initApplicationsList(Context context, boolean withSelf) {
        List<PackageInfo> appsList = new ArrayList<>();
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> allPackages = packageManager.getInstalledPackages(0);
        for (int i = 0; i < allPackages.size(); i++) {
            PackageInfo pi = allPackages.get(i);
            if (isUseablePackage(pi, packageManager)) {
                if (!withSelf && "com.pelleza.hims.tv".equals(pi.packageName)) {
                    continue;
                }
                appsList.add(pi);
            } else {
                // Packages with no launch intent are logged and skipped rather than returned.
                Log.d("initApplicationsList", "Hidden package: " + pi.toString());
            }
        }

        if (AppDecisionConfig.showSystemSettingInApplications) {
            // This entry is last in the list and has no applicationInfo or version.
            PackageInfo piSettings = new PackageInfo(); piSettings.packageName = SystemUtils.SETTINGS_SPECIAL;
            appsList.add(piSettings);
        }

        return appsList;
    }

    /**
     * A package is usable when PackageManager returns a launch intent for it. That intent is
     * queried twice.
     */
    private static boolean isUseablePackage(PackageInfo pi, PackageManager packageManager) {
        return packageManager.getLaunchIntentForPackage(pi.packageName) != null
                && !packageManager.getLaunchIntentForPackage(pi.packageName).equals("");
    }

    /**
     * Reads the FLAG_SYSTEM bit from applicationInfo, so it must not be passed the settings entry
     * built in initApplicationsList, whose applicationInfo is null.
     */
    public static boolean isSystemPackage(PackageInfo pi) {
        return ((pi.applicationInfo.flags & android.content.pm.ApplicationInfo.FLAG_SYSTEM) != 0);
    }


    /**
     * When the loaded layout settings turn on application security, the launch is deferred until
     * the user confirms a dialog. Any failure inside the dialog callback is only printed. Without
     * that setting it launches at once, and "application not found" propagates to the caller as a
     * Throwable.
     */
    public static void launchApp(final String pkg, final Activity activity) throws Throwable {
        if ( StaticMemory.instance().layoutsInfo != null && StaticMemory.instance().layoutsInfo.isApplicationSecurity ) {
            CustomAlertDialog.startDialog(activity,
                    LP.tr("aplication_security_title", R.string.aplication_security_title),
                    LP.tr("aplication_security_desc", R.string.aplication_security_desc),
                    LP.tr("press_to_continue", R.string.press_to_continue),
                    new Runnable() {
                @Override
                public void run() {
                    // The Runnable cannot throw a checked Throwable, so the failure is caught here
                    // instead of reaching the launchApp caller.
                    try {
                        performLaunchApp(pkg, activity);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            performLaunchApp(pkg, activity);
        }
    }

    /**
     * True only when the package manager can build a launch intent for pkg. This is the same test
     * used to filter the app list.
     */
    public static boolean isApplicationRunable(String pkg, final Activity activity) {
        return activity.getPackageManager().getLaunchIntentForPackage(pkg) != null;
    }

    /**
     * The settings pseudo-package opens system settings through its action with request code 0.
     * Any other name is started through its launch intent. A missing launch intent throws, while
     * an intent that no activity resolves only shows a short toast.
     */
    public static void performLaunchApp(final String pkg, Activity activity) throws Throwable {
        if(pkg.equals(SETTINGS_SPECIAL)) {
            Intent intent = new Intent(SETTINGS_SPECIAL);
            activity.startActivityForResult(intent, 0);
        } else {
            Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage(pkg);
            // null when the package has no launchable activity
            if (launchIntent != null) {
                try {
                    activity.startActivity(launchIntent);
                } catch (ActivityNotFoundException nf) {
                    Toast.makeText(activity.getApplicationContext(), "application not found", Toast.LENGTH_SHORT).show();
                }
            } else {
                throw new Throwable("application not found");
            }
        }
    }

    /**
     * Returns the platform's per-device Settings.Secure.ANDROID_ID string.
     */
    public static String getDeviceID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Builds one ApplicationInfo (label, package name, versionCode) for each launchable package
     * other than the app itself. The settings pseudo-entry must be skipped before loadLabel,
     * because it has no applicationInfo.
     */
    public static ApplicationInfo.ApplicationInfoArray getSystemApplicationInfoArray(Context c) {
         List<PackageInfo> res = SystemUtils.initApplicationsList(c);
         ApplicationInfo.ApplicationInfoArray resultArray = new ApplicationInfo.ApplicationInfoArray();
         for(PackageInfo p : res) {
             if(p.packageName.equals(SETTINGS_SPECIAL))
                 continue;

             String id = p.packageName;
             String label = p.applicationInfo.loadLabel(c.getPackageManager()).toString();
             int versionCode = p.versionCode;

             ApplicationInfo info = new ApplicationInfo(label, id, versionCode);
             resultArray.add(info);
         }

         return resultArray;
    }

    public static String getFileNameForApk(String url) {
        String nameFile = url.substring(url.lastIndexOf("/") + 1);
        String folderPath = Environment.getExternalStorageDirectory().toString() + "/" + AppDecisionConfig.folderForSaveFirmwares + "/" + nameFile;
        File file = new File(folderPath);
        if(!file.getParentFile().exists()) file.getParentFile().mkdirs();

        return file.getAbsolutePath();
    }

    /**
     * Same name rule as getFileNameForApk, but the folder is the app-specific external files
     * directory for the firmware folder. mkdir creates only that last level. An empty string is
     * returned if building the path throws.
     */
    public static String generateFileNameForFirmare(Context context, String url) {
        String nameFile = url.substring(url.lastIndexOf("/") + 1);
        File filesDir = new File(context.getExternalFilesDir(AppDecisionConfig.folderForSaveFirmwares).toString());
        if (!filesDir.exists()) {
            filesDir.mkdir();
        }
        File file = null;
        try {
            file = new File(filesDir, nameFile);
            return file.getAbsolutePath();
        } catch (Throwable ignored) {
        }

        return "";
    }

    static String getUriFromFile(Context context, String url) {
        String nameFile = url.substring(url.lastIndexOf("/") + 1);
        String folderPath = context.getExternalFilesDir(AppDecisionConfig.folderForSaveFirmwares) + "/" + nameFile;
        File file = new File(folderPath);
        Uri localUri = Uri.fromFile(file);

        return localUri.toString();
    }

    /**
     * Uses the same last-segment name rule, placed in a subfolder of the app's internal files
     * directory for background video. It returns "" if building the path fails.
     */
    public static String generateFileNameForURL(Context context, String url) {
        String nameFile = url.substring(url.lastIndexOf("/") + 1);
        File filesDir = new File(context.getFilesDir(), AppDecisionConfig.folderForSaveBackgroudVideo);
        if (!filesDir.exists()) {
            filesDir.mkdir();
        }
        File file = null;
        try {
            file = new File(filesDir, nameFile);
            return file.getAbsolutePath();
        } catch (Throwable ignored) {
        }

        return "";
    }

    /**
     * Deletes every entry in the folder that holds pathFile, including pathFile itself. The path
     * must contain '/', or substring(0, -1) throws. File.delete does not recurse, so subfolders
     * that still have content stay.
     */
    public static void clearFolderForFile(String pathFile) {
        int pos = pathFile.lastIndexOf("/");
        String path = pathFile.substring(0, pos);

        File dir = new File(path);
        if (dir.isDirectory()) {
            File[] fs = dir.listFiles();
            if (fs != null) {
                for (File f: fs) {
                    f.delete();
                }
            }
        }
    }

    /**
     * Converts dp to pixels with the display density, and the cast drops the fraction. At density
     * 1.5, 15 dp gives 22.5, returned as 22.
     */
    public static int dpInPX(Context c, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, c.getResources().getDisplayMetrics());
    }

    /**
     * Only when the config flag is on, changes move and change durations on the list's current
     * animator. The list must already have an item animator, because the result of getItemAnimator
     * is used without a null check.
     */
    public static void applyAnimationSettingToListIfNeed(RecyclerView recyclerView) {
        if(AppDecisionConfig.customAnimationForAllLists) {
            RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
            animator.setMoveDuration(AppDecisionConfig.customAnimationDuration);
            animator.setChangeDuration(AppDecisionConfig.customAnimationDuration);
            recyclerView.setItemAnimator(animator);
        }
    }


    /**
     * Returns the music stream level from before the change, so the caller can restore it later
     * through setVolumeToPrevious. Flags 0 means no volume UI is shown.
     */
    public static int setVolumeToMaxLevel(Activity activity) {
        AudioManager am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        int restVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        am.setStreamVolume(AudioManager.STREAM_MUSIC, am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
        return restVolume;
    }

    /**
     * Sets the music stream to the given absolute level, normally the value setVolumeToMaxLevel
     * returned.
     */
    public static void setVolumeToPrevious(Activity activity, int volume) {
        AudioManager am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        am.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }

    /**
     * Sets the time zone first and then the clock. Each step runs only if its permission is
     * granted, and each has its own try, so a failure in one does not stop the other. The
     * date-format refresh at the end runs even when both earlier steps were skipped or failed.
     */
    public static void updateTimeAndTimeZone(Context c, long utc_ms, String timeZoneId) {
        try {
            if (ContextCompat.checkSelfPermission(c, Manifest.permission.SET_TIME_ZONE) == PackageManager.PERMISSION_GRANTED) {
                AlarmManager alarmManager = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
                alarmManager.setTimeZone(timeZoneId);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        try {
            if (ContextCompat.checkSelfPermission(c, Manifest.permission.SET_TIME) == PackageManager.PERMISSION_GRANTED) {
                AlarmManager alarmManager = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
                alarmManager.setTime(utc_ms);
            }
        } catch(Throwable e) {
            e.printStackTrace();
        }

        try {
            LP.reupdateDateFormatsForNewTimeZone();
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Parallel to k_tv_TimeZoneOffsetInMinutes: entry i here pairs with offset i there, so both
     * arrays must keep the same length and order.
     */
    static TvOsType.EnumTimeZone k_tv_timeZones[] = {
            TvOsType.EnumTimeZone.E_TIMEZONE_GMT_0_START    		,
            TvOsType.EnumTimeZone.E_TIMEZONE_GMT_1_START    		,
            TvOsType.EnumTimeZone.E_TIMEZONE_GMT_2_START    		,
            TvOsType.EnumTimeZone.E_TIMEZONE_GMT_3_START    		,
            TvOsType.EnumTimeZone.E_TIMEZONE_GMT_4_START    		,
            TvOsType.EnumTimeZone.E_TIMEZONE_GMT_5_START    		,
            TvOsType.EnumTimeZone.E_TIMEZONE_GMT_6_START    		,
            TvOsType.EnumTimeZone.E_TIMEZONE_GMT_7_START    		,
            TvOsType.EnumTimeZone.E_TIMEZONE_GMT_8_START    		,
            TvOsType.EnumTimeZone.E_TIMEZONE_GMT_9_START    		,
            TvOsType.EnumTimeZone.E_TIMEZONE_GMT_10_START,
            TvOsType.EnumTimeZone.E_TIMEZONE_GMT_11_START,
            TvOsType.EnumTimeZone.E_TIMEZONE_GMT_12_START,
            TvOsType.EnumTimeZone.E_TIMEZONE_GMT_13_START,
            TvOsType.EnumTimeZone.E_TIMEZONE_GMT_MINUS11_START,
            TvOsType.EnumTimeZone.E_TIMEZONE_GMT_MINUS10_START,
            TvOsType.EnumTimeZone.E_TIMEZONE_GMT_MINUS9_START,
            TvOsType.EnumTimeZone.E_TIMEZONE_GMT_MINUS8_START,
            TvOsType.EnumTimeZone.E_TIMEZONE_GMT_MINUS7_START,
            TvOsType.EnumTimeZone.E_TIMEZONE_GMT_MINUS6_START,
            TvOsType.EnumTimeZone.E_TIMEZONE_GMT_MINUS5_START,
            TvOsType.EnumTimeZone.E_TIMEZONE_GMT_MINUS4_5_START,
            TvOsType.EnumTimeZone.E_TIMEZONE_GMT_MINUS4_START,
            TvOsType.EnumTimeZone.E_TIMEZONE_GMT_MINUS3_5_START,
            TvOsType.EnumTimeZone.E_TIMEZONE_GMT_MINUS3_START,
            TvOsType.EnumTimeZone.E_TIMEZONE_GMT_MINUS2_5_START,
            TvOsType.EnumTimeZone.E_TIMEZONE_GMT_MINUS2_START,
            TvOsType.EnumTimeZone.E_TIMEZONE_GMT_MINUS1_START
    };
    /**
     * Offsets in minutes east of GMT for the matching k_tv_timeZones entry. The half-hour entries
     * subtract 30, for example -3 * 60 - 30 = -210.
     */
    static int k_tv_TimeZoneOffsetInMinutes[] = {
            0                                     ,
            1 *  60                            ,
            2 *  60                            ,
            3 *  60                            ,
            4 *  60                            ,
            5 *  60                            ,
            6 *  60                            ,
            7 *  60                            ,
            8 *  60                            ,
            9 *  60                            ,
            10 * 60     ,
            11 * 60     ,
            12 * 60     ,
            13 * 60     ,
            -11 * 60    ,
            -10 * 60    ,
            -9  * 60    ,
            -8  * 60    ,
            -7  * 60    ,
            -6  * 60    ,
            -5  * 60    ,
            -4  * 60 - 30    ,
            -4  * 60    ,
            -3  * 60 - 30    ,
            -3  * 60    ,
            -2  * 60 - 30    ,
            -2  * 60    ,
            -1  * 60
    };

    /**
     * Converts a millisecond offset to whole minutes with truncating division, then returns the
     * zone whose listed minute offset matches exactly. For -12600000 ms that is -210 minutes,
     * giving E_TIMEZONE_GMT_MINUS3_5_START. Any offset not in the table, such as +330 minutes,
     * falls back to the first entry, GMT 0.
     */
    private static TvOsType.EnumTimeZone gmtOfsetToEnumTimeZone(int tzOffsMs) {
        int tzOffsMin = tzOffsMs / (60 * 1000);

        for(int i = 0; i < k_tv_timeZones.length; i++) {
            if(k_tv_TimeZoneOffsetInMinutes[i] == tzOffsMin)
                return k_tv_timeZones[i];
        }

        return k_tv_timeZones[0];
    }

    /**
     * Fills the login request with SDK level, fixed app name and version, API version, build
     * fields, both MAC addresses, screen size and Wi-Fi and HDMI flags. The caller's object is
     * changed in place, and fields this method does not reach keep their earlier values.
     */
    public static void collectDeviceInfo(Activity currentActivity, InitLoginData.DeviceRequest result) {
        result.googleAppId = "" + Build.VERSION.SDK_INT;
        result.appName = "com.pelleza.hims.tv";
        result.appVersion = "5.8.932";
        result.apiVersion = AppDecisionConfig.apiVersionName + "";

        // One readable string that combines model, brand, release name and SDK level.
        result.firmware = Build.MODEL+" brand = "+Build.BRAND+" OS version = "+Build.VERSION.RELEASE+" SDK version = "+Build.VERSION.SDK_INT;

        result.macAddress = NetworkUtils.getEthernetMacAddress(currentActivity.getApplicationContext());
        result.wifiMacAddress = NetworkUtils.getWifiMacAddress(currentActivity.getApplicationContext());

        result.board = Build.BOARD;
        result.cpuAbi = Build.CPU_ABI;
        result.hardware = Build.HARDWARE;
        result.model = Build.MODEL;
        result.product = Build.PRODUCT;

        // The hardware serial is read only on API 26 or later and only with READ_PHONE_STATE
        // granted. Otherwise result.serial is left untouched.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(currentActivity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    result.serial = Build.getSerial();
                }
            }
        }

        result.brand = Build.BRAND;
        try {
            result.os = Build.VERSION.CODENAME;
        } catch (Throwable e) {

        }

        // Reports the default display size as "widthxheight", for example "1920x1080".
        Display display = currentActivity.getWindowManager().getDefaultDisplay();
        Point point = new Point();

        display.getSize(point);

        result.screenResolution = point.x+"x"+point.y;

        WifiManager wifiMan = (WifiManager) currentActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        result.isWifi = wifiMan.isWifiEnabled();
        System.out.println("wifiManager.isWifiEnabled() ======= "+wifiMan.isWifiEnabled());

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            ConnectivityManager connManager = (ConnectivityManager) currentActivity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            boolean wifiConnected = mWifi.isConnected();
        }

        boolean isConnected=false;
        ConnectivityManager cm = (ConnectivityManager) currentActivity.getApplicationContext().
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        int networkType = 0;
        if (activeNetwork != null) {
            networkType = activeNetwork.getType();
        }
        if ((activeNetwork != null) && (activeNetwork.isAvailable())) {
            isConnected = activeNetwork.isConnected();
        }

        // Sets isHdmi to true as soon as any TV input reports the HDMI type, and never sets it to
        // false. Any failure in the TV input service is only logged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                TvInputManager localTvInputManager = (TvInputManager) currentActivity.getSystemService(Context.TV_INPUT_SERVICE);
                for (TvInputInfo input : localTvInputManager.getTvInputList()) {
                    System.out.println("input.getType() ======= "+input.getType());
                    if (input.getType() == TvInputInfo.TYPE_HDMI) {
                        result.isHdmi = true;
                        break;
                    }
                }
            } catch (Throwable e) {
                Log.i("TvInputManager",e.toString());
            }
        }
    }

    private static boolean isDeviceK_TV() {
        return true;
    }

    /**
     * Snapshot that collectDevicePerformance serializes with gson. Every nested object starts
     * non-null and each list starts empty, so partial failures during collection still produce a
     * complete structure.
     */
    public static class PerformanceInfoStat implements Serializable {
        NetworkStat network = new NetworkStat();
        MemoryStat memory = new MemoryStat();
        ArrayList<DeviceStorageStat> deviceStorages = new ArrayList<>();
        ArrayList<AppStorageStat> appStorages = new ArrayList<>();
        CPUStat cpu = new CPUStat();

        public static class NetworkStat implements  Serializable {
            public long rxBits;
            public long txBits;
            public long rxPackets;
            public long txPackets;
        }

        public static class MemoryStat implements  Serializable {
            public long freeMemory;
            public long usedMemory;
            public long totalMemory;
            public boolean isLowRamDevice;
        }

        public static class CPUStat {
            /**
             * Copies the class-wide cpuCount each time a CPUStat is created.
             */
            int total = cpuCount;
            ArrayList<CPUCoreStat> cores = new ArrayList<>();
        }

        public static class DeviceStorageStat implements Serializable {
            public String desc;
            public String uuid;
            public String state;
            public long totalBytes;
            public long freeBytes;
        }

        public static class AppStorageStat implements Serializable  {
            public String desc;
            public String uuid;
            public long appBytes;
            public long dataBytes;
            public long cacheBytes;
        }


        public static class CPUCoreStat implements Serializable  {
            public int user;
            public int system;
            public int iow;
            public int irq;
        }


    }

    /**
     * Class-wide network counters that the performance snapshot copies. They are read here but
     * never updated in this class.
     */
    static LastNetworkStatistic lastNetworkStatistic = new LastNetworkStatistic();
    static int cpuCount = CPUStatistic.getCpuCount();
    static int cpuCounttest = CPUStatistic.getCpuStats();
    /**
     * Shared pretty-printing Gson used to render the performance snapshot.
     */
    public static Gson gson = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Same data as collectDevicePerformanceAsObject, returned as indented JSON text.
     */
    public static String collectDevicePerformance(Context currentActivity) {
        return gson.toJson(collectDevicePerformanceAsObject(currentActivity));
    }

    /**
     * Collects memory from ActivityManager, copies the stored network counters, parses per-core
     * CPU lines from top, and reads storage sizes. Each CPU line and each storage volume is
     * handled on its own, so a failure there drops only that entry. An error in the storage
     * section as a whole leaves the storage lists partly filled.
     */
    public static PerformanceInfoStat collectDevicePerformanceAsObject(Context currentActivity) {
        PerformanceInfoStat result = new PerformanceInfoStat();
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ((ActivityManager) currentActivity.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(mi);
        result.memory.freeMemory = mi.availMem;
        // Used memory is derived as total minus available, for example 2048 MB total and 512 MB
        // free gives 1536 MB used.
        result.memory.usedMemory = mi.totalMem - mi.availMem;
        result.memory.totalMemory = mi.totalMem;
        result.memory.isLowRamDevice = ((ActivityManager) currentActivity.getSystemService(Context.ACTIVITY_SERVICE)).isLowRamDevice();

        result.network.rxBits = lastNetworkStatistic.rxBits;
        result.network.txBits = lastNetworkStatistic.txBits;
        result.network.rxPackets = lastNetworkStatistic.rxPackets;
        result.network.txPackets = lastNetworkStatistic.txPackets;

        result.cpu.cores.clear();

        // Runs cpuCount + 1 times, grepping top output for each index 0 to cpuCount. It keeps only
        // lines that contain "User", so the cores list can hold fewer entries than that.
        for(int i = 0; i < cpuCount + 1; i++) {
            String core = getCPUUsage(i);
            if(core == null || !core.contains("User"))
                continue;

            try {
                // Strips the labels, spaces and percent signs so only comma-separated numbers
                // remain. "User 5%, System 3%, IOW 0%, IRQ 1%" becomes "5,3,0,1". A line with
                // fewer than four fields or a non-number throws and is skipped.
                core = core.replace("User", "");
                core = core.replace("System", "");
                core = core.replace("IOW", "");
                core = core.replace("IRQ", "");
                core = core.replace(" ", "");
                core = core.replace("%", "");
                PerformanceInfoStat.CPUCoreStat c = new PerformanceInfoStat.CPUCoreStat();
                String[] split = core.split(",");
                c.user = Integer.parseInt(split[0]);
                c.system = Integer.parseInt(split[1]);
                c.iow = Integer.parseInt(split[2]);
                c.irq = Integer.parseInt(split[3]);

                result.cpu.cores.add(c);
            } catch (Throwable ignored) {

            }
        }

        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                StorageStatsManager storageStatsManager = (StorageStatsManager) currentActivity.getSystemService(Context.STORAGE_STATS_SERVICE);
                StorageManager storageManager = (StorageManager) currentActivity.getSystemService(Context.STORAGE_SERVICE);
                if (storageManager == null || storageStatsManager == null) {
                    throw new Throwable("haveNotManagers");
                }

                List<StorageVolume> volumes = storageManager.getStorageVolumes();

                //------- device-------
                for (StorageVolume volume : volumes) {
                    // Volumes without a UUID are the primary shared storage and map to
                    // StorageManager.UUID_DEFAULT.
                    String uuidStr = volume.getUuid();
                    UUID uuid = uuidStr == null ?
                            StorageManager.UUID_DEFAULT : UUID.fromString(uuidStr);

                    try {
                        PerformanceInfoStat.DeviceStorageStat deviceStorageStat = new PerformanceInfoStat.DeviceStorageStat();
                        deviceStorageStat.uuid = uuid.toString();
                        deviceStorageStat.desc = volume.getDescription(currentActivity);
                        deviceStorageStat.state = volume.getState();
                        deviceStorageStat.freeBytes = storageStatsManager.getFreeBytes(uuid);
                        deviceStorageStat.totalBytes = storageStatsManager.getTotalBytes(uuid);

                        result.deviceStorages.add(deviceStorageStat);
                    } catch (Exception e) {
                    }

                }

                // Second pass over the same volumes, asking for this app's own code, data and
                // cache sizes on each one for the current user. Volumes the query rejects are
                // skipped.
                for (StorageVolume volume : volumes) {
                    UserHandle user = android.os.Process.myUserHandle();

                    String uuidStr = volume.getUuid();
                    UUID uuid = uuidStr == null ?
                            StorageManager.UUID_DEFAULT : UUID.fromString(uuidStr);

                    try {
                        PerformanceInfoStat.AppStorageStat appStorageStat = new PerformanceInfoStat.AppStorageStat();
                        StorageStats stats = storageStatsManager.queryStatsForPackage(uuid, "com.pelleza.hims.tv", user);

                        appStorageStat.uuid = uuid.toString();
                        appStorageStat.desc = volume.getDescription(currentActivity);

                        appStorageStat.appBytes = stats.getAppBytes();
                        appStorageStat.dataBytes = stats.getDataBytes();
                        appStorageStat.cacheBytes = stats.getCacheBytes();

                        result.appStorages.add(appStorageStat);
                    } catch (Exception e) {
                    }
                }
            } else {
                // Before API 26, a single entry labelled "all" reports free and total bytes of the
                // external storage directory, with uuid and state left null.
                PerformanceInfoStat.DeviceStorageStat deviceStorageStat = new PerformanceInfoStat.DeviceStorageStat();
                StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());

                deviceStorageStat.desc = "all";
                deviceStorageStat.freeBytes = stat.getFreeBytes();
                deviceStorageStat.totalBytes = stat.getTotalBytes();

                result.deviceStorages.add(deviceStorageStat);
            }

        } catch (Throwable ignored) {

        }

        return result;
    }

    /**
     * Runs top once through a shell and filters it with grep on the core number. Only the first
     * matching line is returned, or null if starting the command fails. Because the number is
     * matched as plain text, "1" also matches lines that contain "10".
     */
    public static String getCPUUsage(int core) {
        Process process = null;
        try {
            String[] cmd = { "sh", "-c", "top -m 1000 -d 1 -n 1 | grep \"" + core + "\" " };
            process = Runtime.getRuntime().exec(cmd);
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            return reader.readLine();
        } catch (Throwable ignored) {
        }

        return null;
    }

    /**
     * Runs "pm clear" for each launchable package other than this app and the settings entry.
     * Runtime.exec starts each command without waiting for it, and start failures are ignored.
     */
    public static void clearSecondSideUserApplicationsData(Context context) {
        ApplicationInfo.ApplicationInfoArray apps = SystemUtils.getSystemApplicationInfoArray(context);
        for (ApplicationInfo app : apps) {
            try {
                Runtime.getRuntime().exec("pm clear " + app.appId);

            } catch (Exception ex) {}
        }
    }

    /**
     * Returns true at the first attached USB device that reports mass storage as its class or on
     * any interface. On API 21 and later its configurations are walked too. It returns false when
     * nothing is attached or nothing matches.
     */
    public static boolean isUSBConnected(Context cntx) {
        UsbManager musbManager = (UsbManager) cntx.getSystemService(Context.USB_SERVICE);
        Iterator<UsbDevice> iterator = musbManager.getDeviceList().values().iterator();
        while (iterator.hasNext()) {
            UsbDevice usbDevice = iterator.next();
            if (usbDevice.getDeviceClass() == UsbConstants.USB_CLASS_MASS_STORAGE) {
                return true;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                for (int i = 0; i < usbDevice.getConfigurationCount(); i++) {
                    UsbConfiguration c = usbDevice.getConfiguration(i);
                    for (int u = 0; u < c.getInterfaceCount(); u++) {
                        if (usbDevice.getInterface(u).getInterfaceClass() == UsbConstants.USB_CLASS_MASS_STORAGE) {
                            return true;
                        }
                    }
                }
            }

            for (int c = 0; c < usbDevice.getInterfaceCount(); c++) {
                if (usbDevice.getInterface(c).getInterfaceClass() == UsbConstants.USB_CLASS_MASS_STORAGE) {
                    return true;
                }
            }

        }
        return false;
    }

    /**
     * Builds newline-separated text with app version, room number, device ID, both MACs and IP. It
     * then adds DHCP details on Wi-Fi, or route and DNS lines on Ethernet. Ethernet routes and DNS
     * need API 23; on API 21 and 22 only the "Connected ETHERNET" header is added.
     */
    public static String collectDeviceDebugInfo(Context context) {
        String info = "";
        info += "App Version: 5.8.932(342d15c)\n";

        String room = PrefUtils.getRoomNumber(context);
        info += "Room Number: "+room+"\n";
        String deviceId = SystemUtils.getDeviceID(context);
        info += "Device ID: "+deviceId+"\n";

        String macLan = NetworkUtils.getEthernetMacAddress(context);
        info += "MAC(LAN): "+macLan+"\n";
        String macWifi = NetworkUtils.getWifiMacAddress(context);
        info += "MAC(WIFI): "+macWifi+"\n";
        String ipAddr = NetworkUtils.getIpAddress();
        info += "IP: "+ipAddr+"\n";

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI) {
            WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            DhcpInfo dhcpInfo = wifiMan.getDhcpInfo();

            info += "Connected WIFI\n";
            // DhcpInfo keeps addresses as ints with the first octet in the lowest byte, which is
            // the order intToIp reads.
            info += "Netmask: "+ SystemUtils.intToIp(dhcpInfo.netmask)+"\n";
            info += "Gateway: "+ SystemUtils.intToIp(dhcpInfo.gateway)+"\n";
            info += "DNS1: "+ SystemUtils.intToIp(dhcpInfo.dns1)+"\n";
            info += "DNS2: "+ SystemUtils.intToIp(dhcpInfo.dns2)+"\n";

        } else if (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_ETHERNET && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            info += "Connected ETHERNET\n";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                LinkProperties properties = cm.getLinkProperties(cm.getActiveNetwork());
                if(properties != null) {
                    int i = 0;
                    // Routes are numbered from 0. Each one prints its destination address as
                    // "NetmaskN", plus "GatewayN" only when the route has a gateway.
                    for (RouteInfo route : properties.getRoutes()) {
                        info += "Netmask" + i + ": " + route.getDestination().getAddress().getHostAddress() + "\n";
                        if (route.getGateway() != null)
                            info += "Gateway" + i + ": " + route.getGateway().getHostAddress() + "\n";
                        i++;
                    }
                    i = 0;
                    for (InetAddress dns : properties.getDnsServers()) {
                        info += "DNS" + i + ": " + dns.getHostAddress() + "\n";
                        i++;
                    }
                }
            }
        }

        return info;
    }

    private static String invertIPAddres(String ip) {
        String[] split = ip.split("\\.");
        String inverse = "";

        for(String s : split) {
            inverse = s + (!inverse.isEmpty() ? "." : "") + inverse;
        }

        return inverse;
    }

    public static String intToIp(int i) {
       return ( i & 0xFF)  + "." +
               ((i >> 8 ) & 0xFF) + "." +
               ((i >> 16 ) & 0xFF) + "." +
               ( i >> 24 & 0xFF);
    }

    public static String intToIpOld(int i) {
        return ( i >> 24 & 0xFF)  + "." +
               ((i >> 16 ) & 0xFF) + "." +
               ((i >> 8 ) & 0xFF) + "." +
               ( i & 0xFF);
    }

    public static void finishIfAlreadyRunned(Activity act, String activityName) {
        ActivityManager am = (ActivityManager) act.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningTaskInfo task : am.getRunningTasks(10)) {
            if(task.topActivity.getPackageName().contains(act.getPackageName())) {
                if(!task.topActivity.getClassName().contains(act.getPackageName() + "." + activityName)) {
                    Log.e("MainActivity", "second instance found!!!");
                    return;
                }
            }
        }
    }
}

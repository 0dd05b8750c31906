/*
 * Holds app-wide behaviour switches and tuning numbers as public static fields. Only the three
 * String constants are final. Any code in the process can reassign every other field, and nothing
 * here stores such changes, so they last only while the process runs.
 */
package com.pelleza.hims.tv;

public class AppDecisionConfig {
    public static boolean checkoutMakeLogout = false;
    public static boolean hideChannelListAfterSelectInChannelsPlayer = true;
    public static boolean selectCategoryWithouClickCenterDPAD = true;

    public static boolean newLayout2 = false;

    public static boolean logApiRequests = true;
    public static boolean showAdFromScreenInfo = true;

    public static boolean forceRunUpdateForTest = false;

    /**
     * Any int is accepted; no range check is made here, so zero or a negative value is not
     * rejected.
     */
    public static int numColonInApplicationView = 4;

    public static boolean showSystemSettingInApplications = false;

    public static boolean removeDoubleLanguageInExoAudio = true;

    /**
     * Paired with customAnimationForAllLists below. The value is a plain int, and this class does
     * no unit conversion on it.
     */
    public static int customAnimationDuration = 200;
    public static boolean customAnimationForAllLists = true;

    public static boolean useAutoLoginInLauncherPage = true;

    public static boolean showIntroductionVideo = true;
    public static boolean skipIntroductionByAnyKeyPressed = true;

    public static String apiVersionName = "v5";
    public static boolean logActivityRun = true;

    public static boolean showProgressInPlayer = false;

    public static boolean tryToUpdateApkFromLoginProcess = true;

    public static boolean useDelayOnMainAndLayncherDbadKeys = true;


    public static boolean calculateColonmsInChanelsCatalog = true;

    public static boolean useHideShowMechanicForAvailableCatchupTimeSelectiong = true;
    public static boolean showDebugKeyAsToast = false;
    public static boolean showOrderChooserForEvenOneVariant = true;


    public static boolean restartAppAgainIfDeviceJustRebooted = true;

    public static int delayBeforVideoStreamReconnect = 5000;

    public static boolean useDownloadedLogoInStartActivity = false;

    public static boolean showLoginsAlerts = false;

    public static boolean forgidExitFromUpdateActivity = true;

    /**
     * Holds a full URL with its scheme, not a bare address, despite the name. The system property
     * hims.defaultServer overrides it.
     */
    public static final String DefaultIPForLoginCheckRequest = System.getProperty("hims.defaultServer", "https://10.77.0.251");

    public static boolean forceOverrideApkDownloaded = false;

    public static final String BASE_URL = "";

    /**
     * A compile-time constant, like the other final Strings here, so its value is copied into each
     * class that reads it. Changing it requires recompiling those classes as well.
     */
    public static final String DEMO_BASE_URL = "https://demo.server.example:9935";

    public static boolean keysUpDownMustChangeChannelsInPlayer = true;

    public static boolean usePinForCategory = false;

    public static boolean forceShowBenefisAndWelcome = false;

    public static boolean forceEmergencyActivateForDemo = true;

    /**
     * 10 * 1000 is computed as int arithmetic to 10000, then widened to long on assignment.
     */
    public static long hideUIDelay = 10 * 1000;

    public static long durationForCustomFFandBFPlayerSeek = 1000;

    public static boolean tryToUpdateApkByTimerInNetworkService = true;

    public static boolean regularUpdateTimeZoneFromNetworkService = true;

    public static boolean tryToUpdateSecondSizeApplications = true;

    public static int forceUseCountInRowInAreaItemsCatalog = 4;

    public static int defaultPinDelayMin = 5;

    public static boolean useKeyMapForPlayerInChannels = false;

    /**
     * The F suffix is needed: a bare 1.5 is a double literal and cannot be assigned to a float
     * field without a cast.
     */
    public static float scaleMainMenuItemOnSelect = 1.5F;

    public static int reconnectAttemptsBeforeShowWaitingNetwork = 3;
    public static int reconnectAttemptsDelay = 1000;

    public static boolean forceUseWhiteColorForBenefisWeb = true;
    public static boolean forceUseWhiteColorForAdvertiseText = true;
    public static boolean useRepeatForChannelMP4 = true;

    public static boolean useRedirects = true;

    /**
     * Typed long like hideUIDelay, unlike the int reconnect and stream delays above.
     */
    public static long dpadDelay = 0;

    /**
     * Bare folder names without separators; nothing in this class joins them to a base directory.
     */
    public static String folderForSaveBackgroudVideo = "himsBackgroundVideo";
    public static String folderForSaveFirmwares = "himsApk";

    public static boolean exitApplicaionOnPressBackButton = false;
}

/*
 * Holds global on/off feature switches as public static mutable booleans that any code can read or
 * reassign at runtime. Derived switches copy their parent's value once, when the class is
 * initialized, so later changes to a parent leave its derived switches unchanged.
 */
package utils.switches;

// Feature switches; derived switches follow the value of their parent switch.
public class Switches {

    public static boolean SH_1468 = true;
    public static boolean SH_1468_debugging = false;
    /**
     * These copies rely on SH_1468 being declared above them; if it were declared below, they
     * would read its default value of false.
     */
    public static boolean SH_1468_fullDuplexSpaceWaitTimeout = SH_1468;
    public static boolean SH_1468_sslToTcpSocketTimeout = SH_1468;
    public static boolean SH_1468_fullDuplexPacketWaitTimeout = SH_1468;
    public static boolean SH_1468_nlQuietManagerDeadOnQuiet = SH_1468;
    public static boolean SH_1468_liveTestsQuitAfterNlErrorTimeout = SH_1468;

    public static boolean SH_1446 = false;
    public static boolean SH_1446_debugging = false;
    /**
     * Both start false because SH_1446 is false.
     */
    public static boolean SH_1446_sendBatchedHostnameUptime = SH_1446;
    public static boolean SH_1446_showUptimeInUI = SH_1446;

    public static boolean SH_1501 = true;
    public static boolean SH_1501_debugging = false;
    public static boolean SH_1501_debuggingTechSizes = false;
    public static boolean SH_1501_debuggingSubscriptionSources = false;
      public static boolean SH_1501_debuggingServerUdpSocketTraces = false;
    /**
     * Starts true from SH_1501, unlike the debugging switches above, which are set directly.
     */
    public static boolean SH_1501_thumbnailThreadUnique = SH_1501;

    public static boolean TECH_NOTIFY_ACTION = false;

    public static boolean SH_1509_XP_RDP_SUPPORT = true;

    public static boolean SH_1531_ALERT_ID_DUPLICATES_FIX = true;

    // archive switches
    public static boolean JW_auxArchives = false;
    public static boolean JW_auxArchives_includingNativeUtils = false;
    public static boolean JW_ARMBUILDS = false;

}

/*
 * Checks that each derived switch starts out equal to the switch whose name prefixes its own.
 */
package utils.switches;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class SwitchesTest {

    @Test
    void derivedSwitchesStartWithTheirParentsValue() {
        // assertEquals compares values, so each line fails if a derived switch gets a default that
        // differs from its parent's.
        assertEquals(Switches.SH_1468, Switches.SH_1468_fullDuplexSpaceWaitTimeout);
        assertEquals(Switches.SH_1468, Switches.SH_1468_sslToTcpSocketTimeout);
        assertEquals(Switches.SH_1468, Switches.SH_1468_fullDuplexPacketWaitTimeout);
        assertEquals(Switches.SH_1468, Switches.SH_1468_nlQuietManagerDeadOnQuiet);
        assertEquals(Switches.SH_1468, Switches.SH_1468_liveTestsQuitAfterNlErrorTimeout);
        assertEquals(Switches.SH_1446, Switches.SH_1446_sendBatchedHostnameUptime);
        assertEquals(Switches.SH_1446, Switches.SH_1446_showUptimeInUI);
        assertEquals(Switches.SH_1501, Switches.SH_1501_thumbnailThreadUnique);
    }
}

/*
 * Checks the YNHAPI calls against the simulated board. Wiegand frames round-trip through one
 * temporary file, and GPIO, USB, light and device states are read back after being set. Calls that
 * return nothing are checked through the log lines that the board service writes. Each test gets a
 * fresh folder and a fresh init from setUp, and assertBoardTold looks only at the newest log
 * lines.
 */
package com.dravora;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.util.DisplayMetrics;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class YNHAPITest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File device;

    @Before
    public void setUp() {
        // One file serves as both Wiegand devices, so the input reads back what the output wrote.
        // WiegandImpl reads these properties only when it opens a device, so they are set before
        // any test opens one.
        device = new File(folder.getRoot(), "wiegand");
        System.setProperty("wiegand.input", device.getPath());
        System.setProperty("wiegand.output", device.getPath());
        YNHAPI.init(RuntimeEnvironment.getApplication());
    }

    /** Asserts that the board was told each of these, in this order, as method name and arguments. */
    private static void assertBoardTold(String... calls) {
        // The board service logs each call as its name, a space, and its arguments in brackets,
        // for example System_otaUpdate [/sdcard/update.zip].
        List<String> told = ShadowLog.getLogsForTag("YNHAPIServerImpl").stream()
                .map(log -> log.msg).collect(Collectors.toList());
        List<String> expected = Arrays.asList(calls);
        // Only the last calls.length lines count, so init's line and earlier calls are ignored. If
        // there are fewer lines than calls, subList throws, and the test errors rather than fails.
        assertEquals(expected, told.subList(told.size() - calls.length, told.size()));
    }

    @Test
    public void wiegandInputReadsTwoCards() {
        // 16773120 is 0xFFF000: twelve ones in the upper half give even parity 0, and twelve zeros
        // in the lower half give odd parity 1.
        YNHAPI.writeWiegand(YNHAPI.Wiegand.Wiegand_Output26, "16773120");
        YNHAPI.writeWiegand(YNHAPI.Wiegand.Wiegand_Output34, "4294967295");
        YNHAPI.closeWiegand(YNHAPI.Wiegand.Wiegand_Output34);
        assertTrue(YNHAPI.openWiegand(YNHAPI.Wiegand.Wiegand_Input));
        assertEquals("16773120", YNHAPI.readWiegand(YNHAPI.Wiegand.Wiegand_Input));
        assertEquals("4294967295", YNHAPI.readWiegand(YNHAPI.Wiegand.Wiegand_Input));
        // Past the last line readLine gives null, which comes back as -1.
        assertEquals("-1", YNHAPI.readWiegand(YNHAPI.Wiegand.Wiegand_Input));
        YNHAPI.closeWiegand(YNHAPI.Wiegand.Wiegand_Input);
    }

    @Test
    public void wiegandOutputSendsFramesWithParity() throws Exception {
        // For card 1 the upper half has no ones, so the first parity is 0. The lower half has one,
        // so the odd parity is 1 - 1 = 0, and the frame ends in 10.
        YNHAPI.writeWiegand(YNHAPI.Wiegand.Wiegand_Output26, "1");
        // 2^32 - 1 fills all 32 bits; each half has 16 ones, so the parity bits are 0 and 1.
        YNHAPI.writeWiegand(YNHAPI.Wiegand.Wiegand_Output34, "4294967295");
        YNHAPI.closeWiegand(YNHAPI.Wiegand.Wiegand_Output26);
        assertEquals(Arrays.asList("00000000000000000000000010", "0" + "1".repeat(32) + "1"),
                Files.readAllLines(device.toPath()));
    }

    @Test
    public void wiegandRejectsBadCardsFramesAndDevices() throws Exception {
        // The card is not a number, so nothing is written and the device file is never created,
        // and the open after it reports false.
        YNHAPI.writeWiegand(YNHAPI.Wiegand.Wiegand_Output26, "12ab");
        assertFalse(device.exists());
        assertFalse(YNHAPI.openWiegand(YNHAPI.Wiegand.Wiegand_Input));

        // The first line is the frame of 1 with its first parity bit flipped, so the reframing
        // check rejects it. The second line has 25 bits, which is neither 26 nor 34.
        Files.write(device.toPath(), Arrays.asList("10000000000000000000000010", "0000000000000000000000001"));
        assertTrue(YNHAPI.openWiegand(YNHAPI.Wiegand.Wiegand_Input));
        assertEquals("-1", YNHAPI.readWiegand(YNHAPI.Wiegand.Wiegand_Input));
        assertEquals("-1", YNHAPI.readWiegand(YNHAPI.Wiegand.Wiegand_Input));
        assertEquals("", YNHAPI.readWiegand(YNHAPI.Wiegand.Wiegand_Output26));
    }

    @Test
    public void gpioReadsBackWhatWasWritten() {
        // Pins are indexed by the enum's ordinal; a pin that was never written reads 0, as GPIO3
        // does below.
        YNHAPI.Gpio_setGpioMux(YNHAPI.Gpio.GPIO2.ordinal(), 1);
        assertEquals(0, YNHAPI.Gpio_readGpioVal(YNHAPI.Gpio.GPIO2.ordinal()));
        YNHAPI.Gpio_writeGpioVal(YNHAPI.Gpio.GPIO2.ordinal(), true);
        assertEquals(1, YNHAPI.Gpio_readGpioVal(YNHAPI.Gpio.GPIO2.ordinal()));
        assertEquals(0, YNHAPI.Gpio_readGpioVal(YNHAPI.Gpio.GPIO3.ordinal()));
        YNHAPI.Gpio_writeGpioVal(YNHAPI.Gpio.GPIO2.ordinal(), false);
        assertEquals(0, YNHAPI.Gpio_readGpioVal(YNHAPI.Gpio.GPIO2.ordinal()));
    }

    @Test
    public void rootCommandRuns() throws Exception {
        File out = new File(folder.getRoot(), "out");
        // The stub runs the command through sh and waits for it to finish, so the file exists when
        // the call returns.
        YNHAPI.System_rootCmd("echo done > " + out.getPath());
        assertEquals("done", Files.readString(out.toPath()).trim());
    }

    @Test
    public void powerCallsReachTheBoard() {
        YNHAPI.System_shutDown();
        YNHAPI.System_reboot();
        YNHAPI.System_sleep();
        YNHAPI.System_wakeUp();
        // YNHAPI's System_shutDown reaches the board as System_shutdown.
        assertBoardTold("System_shutdown []", "System_reboot []", "System_sleep []", "System_wakeUp []");
    }

    @Test
    public void screenCaptureIsThePngOfTheDisplay() throws Exception {
        File png = new File(folder.getRoot(), "screen.png");
        // YNHAPI's System_capScreen reaches the board as System_screenCap, whose blank PNG leaves
        // only its size to check.
        YNHAPI.System_capScreen(png.getPath());
        BufferedImage image = ImageIO.read(png);
        DisplayMetrics metrics = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        assertEquals(metrics.widthPixels, image.getWidth());
        assertEquals(metrics.heightPixels, image.getHeight());
    }

    @Test
    public void navigationBarFollowsHideAndAlwaysHide() {
        // The two states are compared with each other, not with fixed strings. Always-hide alone,
        // with hide off, must give the hidden state again.
        YNHAPI.System_hideNavBar(true);
        String hidden = YNHAPI.System_getNavBarState();
        YNHAPI.System_hideNavBar(false);
        String shown = YNHAPI.System_getNavBarState();
        assertNotEquals(hidden, shown);
        YNHAPI.System_allwaysHideNavBar(true);
        assertEquals(hidden, YNHAPI.System_getNavBarState());
        YNHAPI.System_allwaysHideNavBar(false);
        assertEquals(shown, YNHAPI.System_getNavBarState());
    }

    @Test
    public void watchdogCallsReachTheBoard() {
        YNHAPI.System_openWatchDog();
        YNHAPI.System_feedWatchDog();
        YNHAPI.System_closeWatchDog();
        assertBoardTold("System_openWatchDog []", "System_feedWatchDog []", "System_closeWatchDog []");
    }

    @Test
    public void serialNumberIsTheDevices() {
        // Under Robolectric this sets what Build.getSerial returns, and the board service passes
        // that value on.
        ShadowBuild.setSerial("YNH0042");
        assertEquals("YNH0042", YNHAPI.System_getSerialNo());
    }

    @Test
    public void otaUpdateReachesTheBoard() {
        YNHAPI.System_otaUpdate("/sdcard/update.zip");
        assertBoardTold("System_otaUpdate [/sdcard/update.zip]");
    }

    @Test
    public void silentInstallAndUninstallReachTheBoard() {
        YNHAPI.System_installApkSilence("/sdcard/app.apk");
        YNHAPI.System_uninstallApkSilence("com.example.app");
        assertBoardTold("System_installApkSilence [/sdcard/app.apk]", "System_uninstallApkSilence [com.example.app]");
    }

    @Test
    public void rotationReachesTheBoard() {
        YNHAPI.System_setRotation(false, 90, 270);
        assertBoardTold("System_setRotation [false, 90, 270]");
    }

    @Test
    public void networkIsStaticThenDhcp() {
        YNHAPI.System_setIP("192.0.2.10", "255.255.255.0", "192.0.2.1", "192.0.2.53");
        assertArrayEquals(new String[] {"192.0.2.10", "255.255.255.0", "192.0.2.1", "192.0.2.53"}, YNHAPI.System_getIP());
        // After DHCP the board service reports this machine's own IPv4 address and mask and leaves
        // gateway and DNS empty.
        YNHAPI.System_setDhcpIP();
        String[] dhcp = YNHAPI.System_getIP();
        assertNotEquals("192.0.2.10", dhcp[0]);
        // Joining address and mask with a dot lets one pattern check that both are four dotted
        // numbers; the assertion message shows them if it fails.
        assertTrue(dhcp[0] + "/" + dhcp[1], (dhcp[0] + "." + dhcp[1]).matches("(\\d+\\.){7}\\d+"));
        assertEquals("", dhcp[2]);
        assertEquals("", dhcp[3]);
    }

    @Test
    public void systemTimeReachesTheBoard() {
        // YNHAPI's System_setTime reaches the board as System_setSystemTime, with the millisecond
        // value passed unchanged.
        YNHAPI.System_setTime(1797408000000L);
        assertBoardTold("System_setSystemTime [1797408000000]");
    }

    @Test
    public void timedPowerOnOffAndItsCancelReachTheBoard() {
        YNHAPI.System_setTimingPowerOnOff(new int[] {2026, 12, 16, 22, 0}, new int[] {2026, 12, 17, 7, 30});
        YNHAPI.System_cancelTimingPowerOnOff();
        // Both int arrays appear nested in the log line, through Arrays.deepToString.
        assertBoardTold("System_setTimingPowerOnOff [[2026, 12, 16, 22, 0], [2026, 12, 17, 7, 30]]",
                "System_cancelTimingPowerOnOff []");
    }

    @Test
    public void usbLightsAndDevicesSwitchByIndex() {
        // USB ports, lights and devices are indexed by ordinal; entries never set stay false, as
        // Usb_1, Light_Red and Device_12V show.
        YNHAPI.setUsbState(YNHAPI.Usb.Usb_3, true);
        YNHAPI.setLightState(YNHAPI.Light.Light_Green, true);
        YNHAPI.setDeviceState(YNHAPI.Device.Device_Relay, true);
        assertTrue(YNHAPI.getUsbState(YNHAPI.Usb.Usb_3));
        assertFalse(YNHAPI.getUsbState(YNHAPI.Usb.Usb_1));
        assertTrue(YNHAPI.getLightState(YNHAPI.Light.Light_Green));
        assertFalse(YNHAPI.getLightState(YNHAPI.Light.Light_Red));
        assertTrue(YNHAPI.getDeviceState(YNHAPI.Device.Device_Relay));
        assertFalse(YNHAPI.getDeviceState(YNHAPI.Device.Device_12V));
        YNHAPI.setDeviceState(YNHAPI.Device.Device_Relay, false);
        assertFalse(YNHAPI.getDeviceState(YNHAPI.Device.Device_Relay));
    }
}

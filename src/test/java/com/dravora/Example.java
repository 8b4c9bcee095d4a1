/*
 * Shows an app using the library under Robolectric: it switches the relay and a GPIO pin, reads
 * the serial number and network settings, and sends one Wiegand card to a file that it then
 * prints.
 */
package com.dravora;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** An app's use of the library, run with: mvn -B test -Dtest=Example */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        // Sends the board service's log lines to the test output.
        ShadowLog.stream = System.out;
        YNHAPI.init(RuntimeEnvironment.getApplication());

        YNHAPI.setDeviceState(YNHAPI.Device.Device_Relay, true);
        System.out.println("relay on: " + YNHAPI.getDeviceState(YNHAPI.Device.Device_Relay));

        YNHAPI.Gpio_setGpioMux(0, 1);
        YNHAPI.Gpio_writeGpioVal(0, true);
        System.out.println("GPIO1: " + YNHAPI.Gpio_readGpioVal(0));

        System.out.println("serial number: " + YNHAPI.System_getSerialNo());
        System.out.println("IP, mask, gateway, DNS: " + Arrays.toString(YNHAPI.System_getIP()));

        File output = new File("target/wiegand_out");
        // The writer appends, so the old file is deleted first, and the property is set before the
        // first write opens the file. frame(1234567, 24) gives 1, then 000100101101011010000111,
        // then 1.
        output.delete();
        System.setProperty("wiegand.output", output.getPath());
        YNHAPI.writeWiegand(YNHAPI.Wiegand.Wiegand_Output26, "1234567");
        YNHAPI.closeWiegand(YNHAPI.Wiegand.Wiegand_Output26);
        System.out.println("Wiegand 26 frame of card 1234567: " + Files.readAllLines(output.toPath()));
    }
}

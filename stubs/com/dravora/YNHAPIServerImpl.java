/*
 * Stand-in for the board's hardware service, which the device's own system provides and YNHAPI
 * loads by name. It is not part of the library and sits on the test class path only. It simulates
 * one board in memory, logs each call under the tag YNHAPIServerImpl, and answers getters from
 * what the setters left.
 */
package com.dravora;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public class YNHAPIServerImpl {

    private Context mContext;
    private final Map<Integer, Integer> mGpioMux = new HashMap<>();
    private final Map<Integer, Boolean> mGpioVal = new HashMap<>();
    private boolean mNavBarHidden;
    private boolean mNavBarAlwaysHidden;
    private String[] mStaticIP;
    private final boolean[] mUsb = new boolean[YNHAPI.Usb.values().length];
    private final boolean[] mLight = new boolean[YNHAPI.Light.values().length];
    private final boolean[] mDevice = new boolean[YNHAPI.Device.values().length];

    private static void log(String method, Object... args) {
        Log.i("YNHAPIServerImpl", method + " " + Arrays.deepToString(args));
    }

    public void init(Context context) {
        log("init");
        mContext = context;
    }

    public void Gpio_setGpioMux(int index, int direct) {
        log("Gpio_setGpioMux", index, direct);
        mGpioMux.put(index, direct);
    }

    public void Gpio_writeGpioVal(int index, boolean onOff) {
        log("Gpio_writeGpioVal", index, onOff);
        mGpioVal.put(index, onOff);
    }

    public int Gpio_readGpioVal(int index) {
        log("Gpio_readGpioVal", index);
        return mGpioVal.getOrDefault(index, false) ? 1 : 0;
    }

    /** This machine's shell stands in for the board's root shell. */
    public void System_rootCmd(String cmd) throws IOException, InterruptedException {
        log("System_rootCmd", cmd);
        new ProcessBuilder("sh", "-c", cmd).inheritIO().start().waitFor();
    }

    public void System_shutdown() {
        log("System_shutdown");
    }

    public void System_reboot() {
        log("System_reboot");
    }

    public void System_sleep() {
        log("System_sleep");
    }

    public void System_wakeUp() {
        log("System_wakeUp");
    }

    /** A blank PNG of the display's size: nothing is drawn on a screen here. */
    public void System_screenCap(String path) throws IOException {
        log("System_screenCap", path);
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        BufferedImage image = new BufferedImage(metrics.widthPixels, metrics.heightPixels, BufferedImage.TYPE_INT_RGB);
        ImageIO.write(image, "png", new File(path));
    }

    public void System_hideNavBar(boolean hide) {
        log("System_hideNavBar", hide);
        mNavBarHidden = hide;
    }

    public void System_allwaysHideNavBar(boolean always) {
        log("System_allwaysHideNavBar", always);
        mNavBarAlwaysHidden = always;
    }

    public String System_getNavBarState() {
        log("System_getNavBarState");
        return mNavBarHidden || mNavBarAlwaysHidden ? "hidden" : "shown";
    }

    public void System_openWatchDog() {
        log("System_openWatchDog");
    }

    public void System_feedWatchDog() {
        log("System_feedWatchDog");
    }

    public void System_closeWatchDog() {
        log("System_closeWatchDog");
    }

    public String System_getSerialNo() {
        log("System_getSerialNo");
        return Build.getSerial();
    }

    public void System_otaUpdate(String path) {
        log("System_otaUpdate", path);
    }

    public void System_installApkSilence(String path) {
        log("System_installApkSilence", path);
    }

    public void System_uninstallApkSilence(String path) {
        log("System_uninstallApkSilence", path);
    }

    public void System_setRotation(boolean samesate, int angle1, int angle2) {
        log("System_setRotation", samesate, angle1, angle2);
    }

    /** {ip, mask, gateway, dns1}: the static settings, or this machine's own address under DHCP. */
    public String[] System_getIP() throws IOException {
        log("System_getIP");
        if (mStaticIP != null)
            return mStaticIP.clone();
        String[] ip = {"", "", "", ""};
        for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces()))
            for (InterfaceAddress address : nif.getInterfaceAddresses())
                if (address.getAddress() instanceof Inet4Address && (ip[0].isEmpty() || !address.getAddress().isLoopbackAddress())) {
                    int mask = (int) (0xffffffffL << (32 - address.getNetworkPrefixLength()));
                    ip[0] = address.getAddress().getHostAddress();
                    ip[1] = (mask >>> 24) + "." + (mask >> 16 & 255) + "." + (mask >> 8 & 255) + "." + (mask & 255);
                }
        return ip;
    }

    public void System_setIP(String ip, String mask, String gateWay, String dns1) {
        log("System_setIP", ip, mask, gateWay, dns1);
        mStaticIP = new String[] {ip, mask, gateWay, dns1};
    }

    public void System_setDhcpIP() {
        log("System_setDhcpIP");
        mStaticIP = null;
    }

    public void System_setSystemTime(long time) {
        log("System_setSystemTime", time);
    }

    public void System_setTimingPowerOnOff(int[] timeOff, int[] timeOn) {
        log("System_setTimingPowerOnOff", timeOff, timeOn);
    }

    public void System_cancelTimingPowerOnOff() {
        log("System_cancelTimingPowerOnOff");
    }

    public boolean getUsbState(int index) {
        log("getUsbState", index);
        return mUsb[index];
    }

    public void setUsbState(int index, boolean on) {
        log("setUsbState", index, on);
        mUsb[index] = on;
    }

    public boolean getLightState(int index) {
        log("getLightState", index);
        return mLight[index];
    }

    public void setLightState(int index, boolean on) {
        log("setLightState", index, on);
        mLight[index] = on;
    }

    public boolean getDeviceState(int index) {
        log("getDeviceState", index);
        return mDevice[index];
    }

    public void setDeviceState(int index, boolean on) {
        log("setDeviceState", index, on);
        mDevice[index] = on;
    }
}

/*
 * Static facade for device hardware and system controls: init loads com.dravora.YNHAPIServerImpl
 * by name, creates one instance of it and calls its init(Context). The GPIO, System_, USB, light
 * and device calls then look up a named method on that instance by reflection and invoke it, while
 * the Wiegand calls go to a WiegandImpl created at the end of init. Both objects live in static
 * fields, so init must run before any other call. Each public method catches any Exception, prints
 * the stack trace and returns a fallback such as false, -1, "", "error" or null rather than
 * throwing.
 */
package com.dravora;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;

public class YNHAPI {

    /**
     * Instance of the class loaded in init; every reflective call targets it, and while it is
     * null, getClass() throws a NullPointerException that the caller's own catch absorbs.
     */
    private static Object mObject = null;

    /**
     * Set only after the reflective init returns; the four Wiegand methods all go through it.
     */
    private static WiegandImpl mWiegandImpl = null;

    /**
     * Passed to the target as its ordinal, so Usb_1 sends 0 and Usb_3 sends 2; reordering the
     * constants changes which port is addressed.
     */
    public enum Usb {
        Usb_1,
        Usb_2,
        Usb_3
    }

    public enum Wiegand {
        Wiegand_Input,
        Wiegand_Output26,
        Wiegand_Output34
    }

    public enum Gpio {
        GPIO1,
        GPIO2,
        GPIO3,
        GPIO4,
    }

    /**
     * Sent by ordinal: Light_InfraredLed is 0 and Light_Red is 3.
     */
    public enum Light {
        Light_InfraredLed,
        Light_White,
        Light_Green,
        Light_Red
    }

    /**
     * Sent by ordinal: Device_5V is 0 and Device_Relay is 2.
     */
    public enum Device {
        Device_5V,
        Device_12V,
        Device_Relay
    }


    private static void initObject(){
    }


    /**
     * Both output indexes return true at once without touching mWiegandImpl, while input returns
     * true only when openInput() reports a value above zero; an exception gives false.
     */
    public static boolean openWiegand(Wiegand index){
        try{
            if(index != Wiegand.Wiegand_Input)
                return true;
            return mWiegandImpl.openInput() > 0;
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Both output formats make the same closeOutput() call, with no argument to tell them apart.
     */
    public static void closeWiegand(Wiegand index){
        try{
            if(index == Wiegand.Wiegand_Input)
                mWiegandImpl.closeInput();
            else if(index==Wiegand.Wiegand_Output26||index==Wiegand.Wiegand_Output34)
                mWiegandImpl.closeOutput();
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Output indexes and failures both yield the empty string; for input, string concatenation
     * turns the value from readInput() into text, so a read of 42 becomes "42".
     */
    public static String readWiegand(Wiegand index){
        String result="";
        try{
            if(index == Wiegand.Wiegand_Input)
                result = "" + mWiegandImpl.readInput();
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * msg must be a decimal long: "12345" is parsed to 12345 and sent through output26 or
     * output34, while "abc" throws NumberFormatException, which is caught so nothing is sent.
     * Wiegand_Input writes nothing.
     */
    public static void writeWiegand(Wiegand index,String msg){
        try{
            if(index==Wiegand.Wiegand_Output26)
                mWiegandImpl.output26(Long.parseLong(msg));
            else if(index==Wiegand.Wiegand_Output34)
                mWiegandImpl.output34(Long.parseLong(msg));
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }



    /**
     * newInstance needs an accessible no-argument constructor, and getDeclaredMethod finds init
     * only if the loaded class itself declares init(Context), not a superclass.
     */
    public static void init(Context context){
        try{
            Class<?> clz = Class.forName("com.dravora.YNHAPIServerImpl");
            mObject = clz.newInstance();
            Method method = clz.getDeclaredMethod("init",Context.class);
            method.invoke(mObject,context);

            // WiegandImpl is created only after the reflective init call returns normally. If
            // loading, instantiating or init throws, the exception is printed, mObject and
            // mWiegandImpl stay null, and every later call fails inside its own try and returns
            // its fallback value.
            mWiegandImpl = new WiegandImpl();
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }


    /**
     * gpio口设置
     *
     * @param index 脚位
     * @param direct 模式
     */
    public static void Gpio_setGpioMux(int index ,int direct){
        // Like the other reflective wrappers, the method is looked up on every call and not
        // cached; int and boolean arguments are boxed for invoke and matched to the primitive
        // parameter types. Exceptions thrown by the target arrive wrapped in
        // InvocationTargetException and land in the same catch.
        try{
            Class<?> clz = mObject.getClass();
            Method method = clz.getDeclaredMethod("Gpio_setGpioMux",int.class,int.class);
            method.invoke(mObject,index,direct);
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * gpio口写入
     */
    public static void Gpio_writeGpioVal(int index,boolean onOff){
        try{
            Class<?> clz = mObject.getClass();
            Method method = clz.getDeclaredMethod("Gpio_writeGpioVal",int.class,boolean.class);
            method.invoke(mObject,index,onOff);
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * gpio口读取
     */
    public static int Gpio_readGpioVal(int index){
        try{
            Class<?> clz = mObject.getClass();
            Method method = clz.getDeclaredMethod("Gpio_readGpioVal",int.class);
            // The result is cast to Integer and unboxed, so a null or non-Integer return fails
            // inside the try and falls through to -1; callers must read -1 as an error, not a pin
            // level.
            return (Integer) method.invoke(mObject,index);
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
        return -1;
    }


    /**
     * 系统运行命令
     */
    public static void System_rootCmd(String cmdStr){
        try{
            Class<?> clz = mObject.getClass();
            Method method = clz.getDeclaredMethod("System_rootCmd",String.class);
            method.invoke(mObject,cmdStr);
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }

    public static void System_shutDown(){
        initObject();
        try{
            Class<?> clz = mObject.getClass();
            // The target method is spelled System_shutdown with a lowercase d, unlike this
            // wrapper.
            Method method = clz.getDeclaredMethod("System_shutdown");
            method.invoke(mObject);
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }

    public static void System_reboot(){
        initObject();
        try{
            Class<?> clz = mObject.getClass();
            Method method = clz.getDeclaredMethod("System_reboot");
            method.invoke(mObject);
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }

    public static void System_capScreen(String path){
        initObject();
        try{
            Class<?> clz = mObject.getClass();
            // The target is named System_screenCap, not System_capScreen; path is passed through
            // as given.
            Method method = clz.getDeclaredMethod("System_screenCap",String.class);
            method.invoke(mObject,path);
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }

    public static void System_sleep(){
        initObject();
        try{
            Class<?> clz = mObject.getClass();
            Method method = clz.getDeclaredMethod("System_sleep");
            method.invoke(mObject);
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }

    public static void System_wakeUp(){
        initObject();
        try{
            Class<?> clz = mObject.getClass();
            Method method = clz.getDeclaredMethod("System_wakeUp");
            method.invoke(mObject);
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }

    public static void System_hideNavBar(boolean hide){
        initObject();
        try{
            Class<?> clz = mObject.getClass();
            Method method = clz.getDeclaredMethod("System_hideNavBar", boolean.class);
            method.invoke(mObject,hide);
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * The target name keeps the same spelling, allways, so renaming either side breaks the lookup.
     */
    public static void System_allwaysHideNavBar(boolean always){
        initObject();
        try{
            Class<?> clz = mObject.getClass();
            Method method = clz.getDeclaredMethod("System_allwaysHideNavBar", boolean.class);
            method.invoke(mObject,always);
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * 开内置看门狗
     */
    public static void System_openWatchDog(){
        initObject();
        try{
            Class<?> clz = mObject.getClass();
            Method method = clz.getDeclaredMethod("System_openWatchDog");
            // Logged before invoke, so the line appears even when the call then fails.
            Log.d("IFServer","System_openWatchDog");
            method.invoke(mObject);
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * 喂狗（重新计时）
     */
    public static void System_feedWatchDog(){
        initObject();
        try{
            Class<?> clz = mObject.getClass();
            Method method = clz.getDeclaredMethod("System_feedWatchDog");
            Log.d("IFServer","System_feedWatchDog");
            method.invoke(mObject);
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * 关闭内置看门狗
     */
    public static void System_closeWatchDog(){
        initObject();
        try{
            Class<?> clz = mObject.getClass();
            Method method = clz.getDeclaredMethod("System_closeWatchDog");
            Log.d("IFServer","System_closeWatchDog");
            method.invoke(mObject);
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * 获取系统序列号
     */
    public static String System_getSerialNo(){
        initObject();
        try{
            Class<?> clz = mObject.getClass();
            Method method = clz.getDeclaredMethod("System_getSerialNo");
            // On any failure the literal "error" is returned in place of a serial number.
            return (String)method.invoke(mObject);
        }
        catch (Exception ex){
            ex.printStackTrace();
            return "error";
        }
    }


    public static  String System_getNavBarState(){
        initObject();
        try{
            Class<?> clz = mObject.getClass();
            Method method = clz.getDeclaredMethod("System_getNavBarState");
            // Same fallback as the serial number: "error" on any failure.
            return (String)method.invoke(mObject);
        }
        catch (Exception ex){
            ex.printStackTrace();
            return "error";
        }
    }

    public static void System_otaUpdate(String path){
        initObject();
        try{
            Class<?> clz = mObject.getClass();
            Method method = clz.getDeclaredMethod("System_otaUpdate",String.class);
            method.invoke(mObject,path);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public static void System_installApkSilence(String path){
        initObject();
        try{
            Class<?> clz = mObject.getClass();
            Method method = clz.getDeclaredMethod("System_installApkSilence",String.class);
            method.invoke(mObject,path);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public static void System_uninstallApkSilence(String path){
        initObject();
        try{
            Class<?> clz = mObject.getClass();
            Method method = clz.getDeclaredMethod("System_uninstallApkSilence",String.class);
            method.invoke(mObject,path);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * The flag and both angles are forwarded unchanged; no range is checked here.
     */
    public static void System_setRotation(boolean samesate,int angle1,int angle2){
        initObject();
        try{
            Class<?> clz = mObject.getClass();
            Method method = clz.getDeclaredMethod("System_setRotation",boolean.class, int.class, int.class);
            method.invoke(mObject,samesate,angle1,angle2);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public static String[] System_getIP(){
        initObject();
        try{
            Class<?> clz = mObject.getClass();
            Method method = clz.getDeclaredMethod("System_getIP");
            // Returns null on failure, so callers must null-check before reading the array.
            return (String[])method.invoke(mObject);
        }
        catch (Exception ex){
            ex.printStackTrace();
            return null;
        }
    }

    public static void System_setIP(String ip,String mask,String gateWay,String dns1){
        initObject();
        try{
            Class<?> clz = mObject.getClass();
            // The four strings are forwarded in this order, and none is parsed or checked here.
            Method method = clz.getDeclaredMethod("System_setIP",String.class, String.class, String.class, String.class);
            method.invoke(mObject,ip,mask,gateWay,dns1);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public static void System_setDhcpIP(){
        initObject();
        try{
            Class<?> clz = mObject.getClass();
            Method method = clz.getDeclaredMethod("System_setDhcpIP");
            method.invoke(mObject);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public static void System_setTime(long time){
        initObject();
        try{
            Class<?> clz = mObject.getClass();
            // The target is named System_setSystemTime; the value is logged before the call.
            Method method = clz.getDeclaredMethod("System_setSystemTime",long.class);
            Log.d("IFServer","System_setSystemTime time="+time);
            method.invoke(mObject,time);
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }

    // 定时关机、开机时间
    public static void System_setTimingPowerOnOff(int[] timeOff,int[] timeOn){
        initObject();
        try{
            Class<?> clz = mObject.getClass();
            // Because int[] is not an Object[], invoke receives the two arrays as two separate
            // arguments rather than spreading one of them as varargs.
            Method method = clz.getDeclaredMethod("System_setTimingPowerOnOff",int[].class,int[].class);
            method.invoke(mObject,timeOff,timeOn);
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }

    public static void System_cancelTimingPowerOnOff(){
        initObject();
        try{
            Class<?> clz = mObject.getClass();
            Method method = clz.getDeclaredMethod("System_cancelTimingPowerOnOff");
            method.invoke(mObject);
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }


    /**
     * usb 口
     */
    public static boolean getUsbState(Usb index){
        try{
            Class<?> clz = mObject.getClass();
            Method method = clz.getDeclaredMethod("getUsbState",int.class);
            // index.ordinal() becomes the int argument, so Usb_2 sends 1; the Boolean result is
            // unboxed, and a null index or null result ends in the catch and returns false.
            return (boolean)method.invoke(mObject,index.ordinal());
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * usb状态设置
     * @param index usb索引
     * @param on 开
     */
    public  static void setUsbState(Usb index,boolean on){
        try {
            Class<?> clz = mObject.getClass();
            Method method = clz.getDeclaredMethod("setUsbState",int.class,boolean.class);
            // Usb_3 sends ordinal 2 with the requested state; nothing here reports whether the
            // change took effect.
            method.invoke(mObject,index.ordinal(),on);
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }


    /**
     * 灯状态设置
     * @param index 灯索引
     * @param on 开
     */
    public  static void setLightState(Light index,boolean on){
        try {
            Class<?> clz = mObject.getClass();
            Method method = clz.getDeclaredMethod("setLightState",int.class,boolean.class);
            method.invoke(mObject,index.ordinal(),on);
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }
    public static boolean getLightState(Light index){
        try{
            Class<?> clz = mObject.getClass();
            Method method = clz.getDeclaredMethod("getLightState",int.class);
            // Light_Green sends 2; false comes back both for a light that is off and for any
            // failure, so the two cannot be told apart.
            return (boolean)method.invoke(mObject,index.ordinal());
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        return false;
    }



    /**
     * 设备状态设置
     * @param index 设备索引
     * @param on 开
     */
    public  static void setDeviceState(Device index,boolean on){
        try {
            Class<?> clz = mObject.getClass();
            Method method = clz.getDeclaredMethod("setDeviceState",int.class,boolean.class);
            // Device_12V sends ordinal 1 together with the requested state.
            method.invoke(mObject,index.ordinal(),on);
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }

    public static boolean getDeviceState(Device index){
        try{
            Class<?> clz = mObject.getClass();
            Method method = clz.getDeclaredMethod("getDeviceState",int.class);
            // As with lights, false means either off or failed.
            return (boolean)method.invoke(mObject,index.ordinal());
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        return false;
    }


}

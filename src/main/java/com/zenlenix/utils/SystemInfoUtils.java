/*
 * Static helpers that query the running Android system through the application instance from
 * BaseApplication. They cover installed packages, running processes, services and tasks, memory,
 * detection of vendor ROMs, and a derived device identifier. ROM checks read either build.prop,
 * parsed once into the nested BuildProperties singleton, or system properties fetched by
 * reflection on android.os.SystemProperties. The device identifier joins whichever hardware and
 * settings identifiers can be read and hashes them into a UUID while holding a class-wide write
 * lock. Many lookups swallow or log failures and fall back to false, null or an empty string.
 */
package com.zenlenix.utils;

import android.Manifest;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.zenlenix.BaseActivity;
import com.zenlenix.BaseApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class SystemInfoUtils 
{
    private static final String EMUI_VERSION_PROP = "ro.build.version.emui";
    private static final String MIUI_VERSION_CODE_PROP = "ro.miui.ui.version.code";
    private static final String MIUI_VERSION_NAME_PROP = "ro.miui.ui.version.name";
    private static final String MIUI_STORAGE_PROP = "ro.miui.internal.storage";
    private static final String BRAND_PROP = "ro.product.brand";
    private static final String HW_EMUI_API_LEVEL_PROP = "ro.build.hw_emui_api_level";
    private static final String OPPO_ROM_PROP = "ro.build.version.opporom";

    public static final String MAPS_PACKAGE = "com.google.android.apps.maps";
    
    /**
     * In this class only getDeviceUniqueId takes this lock, and only its write side, so calls to
     * that method run one at a time.
     */
    static ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    
    /**
     * Relies on getPackageInfo throwing NameNotFoundException for an absent package. A null or
     * empty name returns false without querying PackageManager.
     */
    public static boolean isPackageInstalled(Context context, String packageName)
    {
        if (packageName == null || packageName.isEmpty())
            return false;
        try 
        {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } 
        catch (PackageManager.NameNotFoundException e) 
        {
            return false;
        }
    }

    /**
     * Read-only view over the system partition's build.prop file, parsed once on the first
     * getInstance call; every accessor delegates to the loaded Properties.
     */
    public static class BuildProperties 
    {

        private final Properties props;

        /**
         * Throws IOException when the file is missing or unreadable, and try-with-resources closes
         * the stream either way. Because no instance is stored in that case, a later getInstance
         * tries the load again.
         */
        private BuildProperties() throws IOException
        {
            props = new Properties();
            try (FileInputStream in = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop")))
            {
                props.load(in);
            }
        }
        
        public boolean containsKey(final Object key) 
        {
            return props.containsKey(key);
        }

        public boolean containsValue(final Object value)
        {
            return props.containsValue(value);
        }

        public Set<Map.Entry<Object, Object>> entrySet() 
        {
            return props.entrySet();
        }

        public String getProperty(final String name) 
        {
            return props.getProperty(name);
        }

        public String getProperty(final String name, final String defaultValue) 
        {
            return props.getProperty(name, defaultValue);
        }

        public boolean isEmpty() 
        {
            return props.isEmpty();
        }

        public Set<Object> keySet()
        {
            return props.keySet();
        }

        public Enumeration<Object> keys()
        {
            return props.keys();
        }

        public int size() 
        {
            return props.size();
        }

        public Collection<Object> values() 
        {
            return props.values();
        }

        private static BuildProperties instance;

        /**
         * Double-checked creation: the outer null test avoids locking once the file is loaded, and
         * the inner test stops two racing threads from both parsing it.
         */
        public static BuildProperties getInstance() throws IOException
        {
            if (instance == null)
            {
                synchronized (BuildProperties.class)
                {
                    if (SystemInfoUtils.BuildProperties.instance == null)
                    {
                        SystemInfoUtils.BuildProperties.instance = new SystemInfoUtils.BuildProperties();
                    }
                }
            }
            return SystemInfoUtils.BuildProperties.instance;
        }

    }
    
    /**
     * Scans every installed package for one fixed package name; rlt is never changed, so the
     * result is true only on a match.
     */
    public static boolean isFlashPlayerInstalled()
    {
        boolean rlt = false;
        List<PackageInfo> appList = BaseApplication.getInstance().getPackageManager()
            .getInstalledPackages(PackageManager.GET_SERVICES);
        for(PackageInfo appInfo : appList)
        {
            if("com.adobe.flashplayer".equals(appInfo.packageName))   
                return true;
        }
        return rlt;
    }
 
    /**
     * Compares the full class name of each running service against serviceName, looking at no more
     * than 100 services. serviceName must be non-null because equals is called on it.
     */
    public static boolean isServiceRunning(String serviceName) 
    {
        ActivityManager myManager = (ActivityManager) BaseApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        ArrayList<ActivityManager.RunningServiceInfo> runningService = (ArrayList<ActivityManager.RunningServiceInfo>) myManager
                .getRunningServices(100);
        for (int i = 0; i < runningService.size(); i++) 
        {
            if (serviceName.equals(runningService.get(i).service.getClassName())) 
            {
                return true;
            }
        }
        return false;
    }
    

    /**
     * Returns the name of the running app process whose pid matches. It returns null when none
     * matches or when fetching the list fails; an exception on a single entry is ignored and the
     * scan goes on.
     */
    public static String getProcessName(int pid)
    {
    	String processName = null;
    	try
    	{
    		 ActivityManager am = (ActivityManager) BaseApplication.getInstance().getSystemService
    				 (Context.ACTIVITY_SERVICE);
    		 List l = am.getRunningAppProcesses();
    		 Iterator i = l.iterator();
    		 while(i.hasNext()) 
    		 {
    			 try 
    			 {
    				 RunningAppProcessInfo info = (RunningAppProcessInfo)(i.next());
 				 	 if(info.pid == pid)
 				 	 {
 				 		processName = info.processName;
 				 		break;
 				 	 }
    			 }
    			 catch(Exception e)
    			 {
    			 }
    		 }
    	}
    	catch(Exception e)
    	{
    		LogUtils.logException(e);
    	}
        return processName;
    }

    /**
     * Appends up to four sources in a fixed order: phone identifier, serial, MAC address and the
     * ANDROID_ID setting; any source that is empty or throws is skipped. The UUID's high half
     * hashes a string built from Build field lengths and its low half hashes the concatenation. As
     * a result, the value changes whenever a source becomes readable or unreadable, for example
     * after the phone-state permission is granted.
     */
    public static String getDeviceUniqueId()
    {
        lock.writeLock().lock();
        try
        {
            StringBuilder deviceId = new StringBuilder();
            String imei = null;
            try
            {
                // Without READ_PHONE_STATE the phone identifier stays null and is left out,
                // instead of throwing a SecurityException.
                if (ContextCompat.checkSelfPermission(BaseApplication.getInstance(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    TelephonyManager tm = (TelephonyManager) BaseApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
                    // getImei is only available from API 26; earlier levels fall back to
                    // getDeviceId.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        imei = tm.getImei();
                    } else {
                        imei = tm.getDeviceId();
                    }
                }

            } catch (Exception e)
            {

            }
            if (!TextUtils.isEmpty(imei)) deviceId.append(imei);

            String serial = null;
            try
            {
                // Build.getSerial exists from API 26 and needs the phone-state permission. When it
                // yields nothing or "unknown", the static Build.SERIAL field is read reflectively
                // instead.
                if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
                    if (ContextCompat.checkSelfPermission(BaseApplication.getInstance(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                        serial = Build.getSerial();
                    }
                }
                if (TextUtils.isEmpty(serial) || "unknown".equals(serial)) {
                    Class<?> c = Build.class;
                    Field field = c.getField("SERIAL");
                    serial = field.get(null).toString();
                }
            } catch (Exception ignored)
            {
            }
            if (!TextUtils.isEmpty(serial))
            {
                deviceId.append(serial);
            }

            String macAddress = null;
            try
            {
                macAddress = getMacAddress();
            } catch (Exception ignored)
            {

            }
            if (!TextUtils.isEmpty(macAddress))
            {
                deviceId.append(macAddress);
            }

            String androidId = null;
            try
            {
                ContentResolver resolver= BaseApplication.getInstance().getContentResolver();
                if (resolver != null)
                {
                    androidId = Settings.System.getString(resolver,Settings.Secure.ANDROID_ID);
                }

            } catch (Exception ignored)
            {
            }

            if (!TextUtils.isEmpty(androidId)) deviceId.append(androidId);

            StringBuilder devIDShort = new StringBuilder();
            try
            {
                // Each digit is a field's length mod 10, e.g. a MODEL of length 14 contributes 4,
                // so thirteen digits follow the fixed prefix. Since lengths vary little, this half
                // varies far less than the other half.
                devIDShort.append("35").append(Build.BOARD.length() % 10)

                        .append(Build.BRAND.length() % 10)

                        .append(Build.CPU_ABI.length() % 10)

                        .append(Build.DEVICE.length() % 10)

                        .append(Build.DISPLAY.length() % 10)

                        .append(Build.HOST.length() % 10)

                        .append(Build.ID.length() % 10)

                        .append(Build.MANUFACTURER.length() % 10)

                        .append(Build.MODEL.length() % 10)

                        .append(Build.PRODUCT.length() % 10)

                        .append(Build.TAGS.length() % 10)

                        .append(Build.TYPE.length() % 10)

                        .append(Build.USER.length() % 10); // 13
            } catch (Exception e)
            {
                LogUtils.logException(e);
            }

            // String.hashCode returns an int that is sign-extended to long, so each UUID half
            // carries only 32 bits of variation.
            return new UUID(devIDShort.toString().hashCode(), deviceId.toString().hashCode()).toString();
        }finally {
            // Unlocking in finally keeps a runtime exception from leaving the write lock held for
            // later callers.
            lock.writeLock().unlock();
        }
    }

    /**
     * Prefers the eth1 interface and falls back to wlan0. It returns an empty string when neither
     * exists, when the interface reports no hardware address, or when the lookup throws.
     */
    private static String getMacAddress()
    {
        String macSerial = "";
        StringBuilder macBuilder = new StringBuilder();
        try
        {
            NetworkInterface iF = NetworkInterface.getByName("eth1");
            if (iF == null)
            {
                iF = NetworkInterface.getByName("wlan0");
            }
            if (iF == null)
            {
                return "";
            }
            byte[] macAddr = iF.getHardwareAddress();
            if (macAddr == null)
            {
                return "";
            }

            for (byte b : macAddr)
            {
                // %02X formats a negative byte as its unsigned value, so 0xFF becomes "FF" and
                // bytes 0A 1B end up as "0A:1B" once the trailing colon is trimmed.
                macBuilder.append(String.format("%02X:", b));
            }

            if (macBuilder.length() > 0)
                macBuilder.deleteCharAt(macBuilder.length() - 1);
            macSerial = macBuilder.toString();
        } catch (Exception e)
        {
            LogUtils.logException(e);
        }
        return macSerial;
    }


    /**
     * Returns every activity that resolves for MAIN with the LAUNCHER category, meaning each app's
     * home-screen entry point; no flags are passed to the query.
     */
    public static List<ResolveInfo> getLauncherActivities()
    {
    	Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
    	mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
    	List<ResolveInfo> appList = 
    			BaseApplication.getInstance().getPackageManager().queryIntentActivities(mainIntent, 0);
    	return appList;
    }
 
    /**
     * Logs each running app process with its name, pid, uid and private Dalvik dirty memory in
     * kilobytes, plus every package it hosts. It then returns the same list raw-typed and makes
     * one getProcessMemoryInfo call per process.
     */
    public static List getRunningProcesses()
    {
        ActivityManager am = (ActivityManager) BaseApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> appProcessList = am.getRunningAppProcesses();
        for (int i = 0; i < appProcessList.size(); i++)
        {
        	RunningAppProcessInfo appProcess = appProcessList.get(i);
        	int pid = appProcess.pid; // pid
        	int uid = appProcess.uid; // user id

        	LogUtils.verbose("process name: " + appProcess.processName + " pid: " + pid + " uid: "
					+ uid + " memory size is -->" + am.getProcessMemoryInfo(new int[]
		            {pid})[0].dalvikPrivateDirty + "kb");

			String[] pkgList = appProcess.pkgList; // Get all package names in this process
			for (int j = 0; j < pkgList.length; j++) {
				LogUtils.verbose("package name " + pkgList[j] + " in process id is -->" + pid);

			}
        }
        return appProcessList;
    }
    

   /**
    * Makes the same logging pass over running services, limited to 200 entries, and returns the
    * list unchanged.
    */
   public static List getRunningServices2()
   {
       ActivityManager am = (ActivityManager) BaseApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
	   List<RunningServiceInfo> serviceList = am.getRunningServices(200);
	   
	   for (int i = 0; i < serviceList.size(); i++)
       {
	   	    RunningServiceInfo  serviceInfo = serviceList.get(i);
			int pid = serviceInfo.pid; // service所在pid
			int uid = serviceInfo.uid; // user id
			String process = serviceInfo.process; //The name of the process this service runs in.

			LogUtils.verbose("serviceInfo: " + serviceInfo.toString());
			LogUtils.verbose("The name of the process this service runs in: " + process + " pid: " + pid
					+ " uid: " + uid + " memory size is -->" + am.getProcessMemoryInfo(new int[]
					{pid})[0].dalvikPrivateDirty + "kb");
       }
       return serviceList;
   }
   

   /**
    * availMem is reported in bytes and is a snapshot taken when getMemoryInfo fills the MemoryInfo
    * object.
    */
   public static long getAvailableMemory()
   {
       ActivityManager am = (ActivityManager) BaseApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
       ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
       am.getMemoryInfo(mi);
       LogUtils.verbose("getSystemAvaialbeMemorySize()...memory size: " + mi.availMem);
       return mi.availMem;
   }

    /***
     * 讀取系統屬性 取得指定的設定值
     *
     * @param sKey       取得的設定值的KEY
     * @param sDefault   取得失敗時的預設值
     * @return           回傳指定 KEY 所對應的值
     */
    private static String getSystemProperty( String sKey, String sDefault)
    {
        // SystemProperties is a hidden platform class, so its static get(key, default) is looked
        // up and invoked reflectively; because the method is static, the receiver argument is
        // ignored. Any reflection failure returns sDefault.
        try
        {
            Class<?> clsClass = Class.forName("android.os.SystemProperties");

            Method mdThis = clsClass.getMethod( "get", new Class[]
            {
                String.class, String.class
            } );

            Object  objReturn = mdThis.invoke( clsClass, new Object[]
                    { sKey, sDefault } );

            return (String)objReturn;
        }
        catch(Exception e)
        {
            return sDefault;
        }
    }

    /***
     * 判斷 ROM 是否為 OPPO 且版本 >= 3
     */
    public static boolean isOppoRom()
    {
        try
        {
            String sRomVersion = (String) Class.forName("android.os.SystemProperties")
                    .getMethod("get", String.class).invoke(null, OPPO_ROM_PROP);

            // The part before the first dot after stripping v/V is parsed, e.g. "V3.0" becomes 3
            // and "V11.1" becomes 11. An empty value makes parseInt throw, and the catch returns false.
            int iVersion = Integer.parseInt( sRomVersion.replaceAll("[vV]", "").split("\\.")[0] );

            return iVersion >= 3;
        }
        catch(Exception e)
        {
           // Every device without this property ends up here, because the missing value fails
           // parsing, so a logged exception on that path is expected.
           LogUtils.logException(e);
            return false;
        }
    }

    /**
     * Returns true when build.prop has the version property, when the brand property equals a
     * fixed brand string ignoring case, or when the API-level property exists. If build.prop
     * cannot be read, getInstance throws and the result is false.
     */
    public static boolean isEmuiRom()
    {
        try
        {
            if (BuildProperties.getInstance().getProperty(EMUI_VERSION_PROP, null) != null
                || "huawei".equalsIgnoreCase(BuildProperties.getInstance().getProperty(BRAND_PROP))
                || BuildProperties.getInstance().getProperty(HW_EMUI_API_LEVEL_PROP, null) != null)
            {
                return true;
            }else {
                return  false;
            }
        }catch (Exception e)
        {
            return  false;
        }
    }

    /**
     * check is flyme rom
     */
    public static boolean isFlymeRom() {
        // Reads the display id through the reflective getter, with an empty default so that
        // failures return false early.
        String rom = getSystemProperty("ro.build.display.id", "");
        if (TextUtils.isEmpty(rom))
            return false;

        // Matching is case-insensitive through the lowercased check, so a display id with the
        // marker in capitals still matches.
        if (rom.contains("flyme") || rom.toLowerCase().contains("flyme"))
            return true;
        return false;
    }

    /**
     * 判断Activity是否为某个运行中任务的根Activity
     * @return boolean
     */
    public static boolean isActivityOnTop(Context context, Class<?> cls)
    {
        // Resolving an explicit intent gives null when cls is not a declared activity, which skips
        // the task scan. The scan then checks the base activity of each of up to 100 tasks, not
        // only the front task.
        Intent intent = new Intent(context, cls);
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());

        if (componentName != null)
        {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningTaskInfo taskInfo : am.getRunningTasks(100))
            {
                if (taskInfo.baseActivity.equals(componentName))
                    return true;
            }
        }
        return false;
    }

   /**
    * A single one of the three version or storage properties in build.prop is enough; if
    * build.prop cannot be loaded, the result is false.
    */
   public static boolean isMiuiRom()
    {
        try
        {
            if (BuildProperties.getInstance().getProperty(MIUI_VERSION_CODE_PROP, null) != null
                    || BuildProperties.getInstance().getProperty(MIUI_VERSION_NAME_PROP, null) != null
                    || BuildProperties.getInstance().getProperty(MIUI_STORAGE_PROP, null) != null)
            {
                return true;
            }else {
                return  false;
            }
        }catch (Exception e)
        {
            return  false;
        }
    }

    /**
     * Requires both a fixed manufacturer name, ignoring case, and a version name exactly equal to
     * "V6". For example, "V6.1" or "v6" returns false.
     */
    public static boolean isMiuiV6()
    {
        try
        {
            if (!"Xiaomi".equalsIgnoreCase(Build.MANUFACTURER))
                return false;

            String version = BuildProperties.getInstance().getProperty(MIUI_VERSION_NAME_PROP, "");
            return "V6".equals(version);
        }
        catch (Exception e)
        {
            return false;
        }
    }

    /**
     * Calls killProcess for each running app process whose name equals name exactly and returns
     * the number of calls made. name must be non-null.
     */
    public static int killProcessesByName(final String name)
    {
        int n = 0;
        ActivityManager am = (ActivityManager) BaseApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> processList = am.getRunningAppProcesses();

        for (int i = 0; i < processList.size(); i++)
        {
            RunningAppProcessInfo processInfo = processList.get(i);
            int pid = processInfo.pid;
            if (!name.equals(processInfo.processName)) continue;

            LogUtils.verbose("===============killProcess pid-->"+pid);

            android.os.Process.killProcess(pid); // 参数是kill掉的进程的pid
            ++n;
        }
        return n;
    }

    /**
     * Starts the package's launch intent from the activity held in BaseActivity.instance. A null
     * packageName does nothing, and any failure to resolve or start is logged instead of thrown.
     */
    public static void launchApp(String packageName)
    {
        try {
            if(packageName != null)
            {
                Intent intent = BaseApplication.getInstance().getPackageManager().getLaunchIntentForPackage(packageName);
                BaseActivity.instance.startActivity(intent);
            }
        } catch(Exception e) {
           LogUtils.logException(e);
        }
    }

    /**
     * Tries the market: scheme first. If that start throws, for example when no app handles the
     * scheme, it retries with the https store page, and an exception from this second start
     * reaches the caller.
     */
    public static void openAppMarket(Context context, String packageName)
    {
        try {
            Uri uri = Uri.parse("market://details?id="+packageName);
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(goToMarket);
        }
        catch(Exception e)
        {
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + packageName);
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(goToMarket);
        }
    }


    /**
     * The text serves as both the clip's label and its content, and it replaces the current
     * primary clip.
     */
    public static void copyToClipboard(String pText)
    {
        ClipboardManager clipboard = (ClipboardManager) BaseApplication.getInstance()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(pText, pText);
        clipboard.setPrimaryClip(clip);

    }
}

/*
 * Static helpers that Unity game code calls to read device state and to hand off to other apps.
 * Every method reaches Android through UnityPlayer.currentActivity, so a Unity activity must be
 * current before any call. Results come back as strings, booleans or numbers; where several values
 * are returned they are joined with "|" in a fixed order that the caller must split by.
 */
package com.example.getandroidinfo;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.StatFs;
import android.provider.Settings;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.unity3d.player.UnityPlayer;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class ThirdActivity
{
    static public String MonitorBatteryState()
    {
        //注册广播捕捉电池相关事件
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Registering a null receiver for the sticky battery broadcast returns the last broadcast
        // intent at once, without leaving a listener registered.
        Intent batteryStatus = UnityPlayer.currentActivity.getApplicationContext().registerReceiver(null, intentFilter);

        //获取电池状态以及电量等级
        int nLevel = batteryStatus.getIntExtra("level", 0);
        int nScale = batteryStatus.getIntExtra("scale", 0);
        int nStatus = batteryStatus.getIntExtra("status", 0);
        int nHealth = batteryStatus.getIntExtra("voltage", 0);
        int nPresent = batteryStatus.getIntExtra("voltage", 0);
        int nTemperature = batteryStatus.getIntExtra("temperature", 0);

        //计算电池电量百分比
        int level = -1;
        String strExtra = "";
        // Both values must be positive, otherwise an empty string is returned. Example: level 45
        // and scale 50 give 45*100/50 = 90, returned as "90|50|" followed by the status code.
        if (nLevel > 0 && nScale > 0)
        {
            level = nLevel * 100 / nScale;
            strExtra = Integer.toString(level) + "|" + Integer.toString(nScale) + "|" + nStatus;
        }

        return strExtra;
    }

    public static String ObtainWifiInfo()
    {
        WifiManager wifiManager = (WifiManager)UnityPlayer.currentActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();

        String wifiinfo = "null";
        // A null BSSID means no access point is associated, and the method then returns the
        // literal text "null" instead of the pipe-separated fields.
        if(info.getBSSID() != null)
        {
            //信号强度
            int nwifiStrength = WifiManager.calculateSignalLevel(info.getRssi(), 5);

            //链接速度
            int nLinkSpeed = info.getLinkSpeed();

            //链接的wifi名字
            String strWifiName = info.getSSID();

            //获得IP地址
            int ipAddress = info.getIpAddress();
            String strIp = IntToIp(ipAddress);

            //normal wifi state
            wifiinfo = String.valueOf(nwifiStrength) + "|" + strIp + "|" + strWifiName;
        }
        return wifiinfo;
    }
    private static String IntToIp(int i)
    {
        // The lowest byte is printed first, so 0x0101A8C0 becomes 192.168.1.1.
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "."
                + (i >> 24 & 0xFF);
    }
    static public String GetAndroidIMEI()
    {
        ContentResolver cr = UnityPlayer.currentActivity.getApplicationContext().getContentResolver();
        return Settings.System.getString(cr, Settings.Secure.ANDROID_ID);
    }
	
    public static boolean installAPK(String apk) {
        File file = new File(apk);        
		// A missing path returns false with no side effects; true only means the installer
		// activity was started, not that installation succeeded.
		if (file.exists()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
			
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //授权目录
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                //设置intent的data和Type属性。
                intent.setDataAndType(FileProvider.getUriForFile(UnityPlayer.currentActivity,
                        UnityPlayer.currentActivity.getPackageName() + ".fileprovider", file), "application/vnd.android.package-archive");
            } else {
                //设置intent的data和Type属性。
                intent.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");
                //添加一个标志，通知Activity开启一个新的task将activity置入新的task中,避免同一应用程序中Activity的重叠
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
			
            //开始安装apk
            UnityPlayer.currentActivity.startActivity(intent);             
			return true;
        }
		return false;  
    }
	
	public static long GetFreeDiskSpace(String path) 
	{		
	   long nFreeBlocks;  
	   long nBlockSize;  	   
	   try  
	   {		   
		   // 获取路径下文件存储情况、空间实例		   	   
		   StatFs sf = new StatFs(path);  		   
           // The long-returning StatFs methods exist from API 18; older devices use the int
           // versions.
           if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) 
		   {
		       nFreeBlocks = sf.getAvailableBlocksLong();  
               nBlockSize = sf.getBlockSizeLong();  	
		   } 
		   else  
		   {
			   nFreeBlocks = sf.getAvailableBlocks();  
               nBlockSize = sf.getBlockSize(); 
		   }
	   }  
	   catch(Throwable t)  
	   {  
	      // Any failure, such as a path StatFs cannot read, yields -1, which callers must tell
	      // apart from a real byte count.
	      return -1;  
	   }  	   
	   // 计算剩余空间大小	   
	   return nFreeBlocks * nBlockSize;  
	}	
	
	//根据包名启动apk		
	private static void startApp() 
	{
		// Builds an "am start -S" command for this package's MainActivity and runs it through the
		// root shell helper; -S stops the app before starting it.
		String pkgname = "" + UnityPlayer.currentActivity.getPackageName() + "/" + MainActivity.class.getCanonicalName() + " \n";
		String cmd = "am start -S  " + pkgname;
		execRootShellCmd(cmd);
	}	
	
	//链接到安装市场		
	public static boolean JumpAndroidMarketShop(String Url, String MarketPkg)
	{
		try
		{
			Intent localIntent = new Intent();
			localIntent.setAction(Intent.ACTION_VIEW);
			localIntent.setData(Uri.parse(Url));
			// Setting the package limits the intent to that store app; if it is not installed,
			// startActivity throws, and the method logs and returns false.
			localIntent.setPackage(MarketPkg);
			UnityPlayer.currentActivity.startActivity(localIntent);
		}
		catch (Throwable t)
		{
            Log.w("VersionUpdate", t.getMessage());
			return false;
		}		
		return true;		
	}
	
	//判读assets中是否有某个文件	
	public static boolean CheckAssetExist(String strAppSettingFile)
	{
	    AssetManager assetManager = UnityPlayer.currentActivity.getApplicationContext().getAssets();
		try
		{
		  // Opening the asset is the existence test; a missing file throws IOException, which is
		  // printed and turns into false.
		  InputStream inputStream = assetManager.open(strAppSettingFile);
		  if (inputStream != null)
		  {
			  inputStream.close();
			  return true;
		  }
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		
		return false;
	}

	/**
	 * Writes each command, newline-terminated, into one su shell and returns true only when that
	 * shell exits with status 0; no root or any exception gives false.
	 */
	private static boolean execRootShellCmd(String... cmd) {
		if (cmd == null || cmd.length == 0) {
			return false;
		}

		Process process = null;
		DataOutputStream dos = null;

		try {
			process = Runtime.getRuntime().exec("su");
			dos = new DataOutputStream(process.getOutputStream());
			for (int i = 0; i < cmd.length; i++) {
				dos.writeBytes(cmd[i] + " \n");
			}
			// The trailing exit ends the shell, which lets waitFor return.
			dos.writeBytes("exit \n");
			dos.flush();
			return process.waitFor() == 0;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {

			if (dos != null) {
				try {
					dos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (process != null) {
				try {
					process.destroy();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}		
}

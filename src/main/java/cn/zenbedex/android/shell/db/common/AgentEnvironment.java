package cn.zenbedex.android.shell.db.common;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import cn.zenbedex.android.shell.db.inter.FMInter;
import cn.zenbedex.android.shell.db.settings.Constants;
import cn.zenbedex.android.shell.db.utils.LogUtil;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import org.json.JSONObject;

public final class AgentEnvironment {

    public Context context;
    public String processName;

    public static String getPartnerCode(Context context) {
        String partnerCode = null;
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            partnerCode = appInfo.metaData.getString("PARTNER_CODE_DB");
        } catch (Exception e) {
            LogUtil.e("partner_code: " + CollectorError.catchErr(e));
        }
        return partnerCode;
    }

    public static String getPackageVersion(Context context) {
        String packageName;
        try {
            packageName = context.getPackageName();
            String packageVersionName = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        packageName += ("_" + packageVersionName);
    } catch (Exception e) {
            LogUtil.e("Package name: " + CollectorError.catchErr(e), e);
            return null;
    }
        return packageName;
    }


    public static String getProcessName(Context context) {
        int pid = android.os.Process.myPid();
        List<ActivityManager.RunningAppProcessInfo> appProcessList = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
        if (appProcessList == null) {
            return "";
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcessList) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return "";
    }

    public static String getSignatureMd5(Context context) {
        String md5 = "";
        String pkgName = context.getPackageName();
        PackageManager pkgManager = context.getPackageManager();
        try {
            PackageInfo pkgInfo = pkgManager.getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
            Signature sig = pkgInfo.signatures[0];
            md5 = toMd5Hex(sig.toByteArray());
        } catch (Exception e) {
            LogUtil.e("Verify cert: " + CollectorError.catchErr(e), e);
        }
        return md5;
    }

    private static String toMd5Hex(byte[] input)
    {
        String md5hex = "";
        if (input == null) {
            return md5hex;
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.reset();
            md.update(input);
            byte digest[] = md.digest();
            BigInteger bigInt = new BigInteger(1, digest);
            md5hex = bigInt.toString(16).toLowerCase();
            while (md5hex.length() < 32) {
                md5hex = '0' + md5hex;
            }
        }
        catch (NoSuchAlgorithmException e) {
            LogUtil.e("Md5 error: " + CollectorError.catchErr(e), e);
        }
        return md5hex;
    }

    public static FMInter loadCore(final Context context, String
            dirPath) {
        FMInter core = null;

        try {
            File dexFile = new File(dirPath, new String(Constants.CLASSES_DEX, "utf-8"));
            if(dexFile.exists()){
                DexClassLoader dexClassLoader = new DexClassLoader(dexFile.getAbsolutePath(), dirPath, context.getFilesDir().getAbsolutePath(), context.getClassLoader());
            Class<?> coreClass = dexClassLoader.loadClass(new String(Constants.CLASS_NAME, "utf-8"));
            core = (FMInter) coreClass.newInstance();
                //Delete the dex
                if (dexFile.exists()) {
                    String deleted = HelperJNI.manager(12, dexFile.getAbsolutePath());
                    dexFile.deleteOnExit();
                    LogUtil.dev("Delete dex :" + deleted);
                }
            LogUtil.i("Load fm-core success");
        } else {
                LogUtil.err("Couldn't find jar");
                CollectorError.addError(CollectorError.TYPE.ERROR_DEX_LOAD, "Couldn't find jar");
            }
        } catch (Exception e) {
            JSONObject error = CollectorError.catchErr(e);
            LogUtil.e("Instance fm-core:" + error, e);
            CollectorError.addError(CollectorError.TYPE.ERROR_INSTANCE_FAIL, error);
        }
        return core;
    }

    public AgentEnvironment(Context context) {
            this.context = context;
        this.processName =  getProcessName(context);
        }


}

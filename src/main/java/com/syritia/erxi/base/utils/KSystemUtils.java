/*
 * Gathers stateless static helpers over the Android framework: package queries, clipboard access,
 * MD5 digests, a string hash, storage path and mount checks, shell command execution and colour
 * alpha scaling. The MD5 helpers feed the file, string and signature methods, which pass the raw
 * digest to Hex.encode for text. getSdkVersion decides which branch the storage helpers take. Many
 * methods catch their failures and return a default such as -1, null, false or an empty string,
 * while md5 and fileMD5 let errors reach the caller.
 */
package com.syritia.erxi.base.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Patterns;

import com.syritia.erxi.R;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

/**
 * 系统工具类
 *
 */
public class KSystemUtils {

    /**
     * 获取应用程序版本号
     *
     * @return
     */
    public static int getVersionCode(Context context) {
        // -1 is returned for a null context or when the package manager cannot find this app's own
        // package; flags 0 asks for no extra package data.
        int version = -1;
        if (context != null) {
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                version = info.versionCode;// 版本号
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return version;
    }



    /**
     * 设置字符串到剪切板
     * @param str
     * @return
     */
    public static boolean setTextToClipBoard(Context context, String str) {
        // Null or empty text leaves the clipboard untouched and returns false; otherwise the clip
        // is labelled with the app_name string, and true is set before the clipboard calls, whose
        // exceptions are not caught here.
        boolean setSuccess = false;
        if (str != null && false == str.isEmpty()) {
            setSuccess = true;
            String labString = context.getResources().getString(R.string.app_name);
            ClipboardManager clp_mgr = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clp_d = ClipData.newPlainText(labString, str);
            clp_mgr.setPrimaryClip(clp_d);
        }

        return setSuccess;
    }

    public static String getClipBoardText(Context context) {
        ClipboardManager clp_mgr = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clp_d = clp_mgr.getPrimaryClip();
        String clp_str_content = null;
        // Returns null when the clipboard is empty or its first item, the only one read, has no
        // text (a uri or an intent).
        if (clp_d != null && clp_d.getItemCount() != 0 && clp_d.getItemAt(0).getText() != null) {
            clp_str_content = clp_d.getItemAt(0).getText().toString();
        }
        return clp_str_content;
    }

    /**
     * Encodes the bitmap into memory as PNG; PNG is lossless, so the quality 100 argument does not
     * change the output.
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        // Recycling happens only after compress has written every byte, and with needRecycle true
        // the caller's bitmap cannot be drawn afterwards.
        if (needRecycle) {
            bmp.recycle();
        }

        // close() on a ByteArrayOutputStream has no effect, so the array is already complete
        // before it is called.
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Asks PackageManager first; if that throws, it falls back to the pm list packages shell
     * command and looks each listed name up again with the same flags, so the fallback list is
     * never null.
     */
    public static List<PackageInfo> getInstalledPackages(Context context, int flags){
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packageInfos = null;
        try {
            packageInfos = pm.getInstalledPackages(flags);
        }catch (Exception e){
            packageInfos = new ArrayList<>();
            String line;
            Process proc= null;
            BufferedReader reader=null;
            try {
                proc = Runtime.getRuntime().exec("pm list packages");
                reader = new BufferedReader(new InputStreamReader(proc.getInputStream()));
                while ((line = reader.readLine()) != null) {
                    // Each output line looks like package:com.example.app, where indexOf(':') is 7
                    // and substring(8) gives com.example.app; a line with no colon gives index 0,
                    // so the whole line is used as the name.
                    String pkgName = line.substring(line.indexOf(':')+1);
                    PackageInfo info = pm.getPackageInfo(pkgName, flags);
                    // A failing lookup ends the loop through the outer catch, keeping the packages
                    // already added, so the fallback result can be partial or empty.
                    packageInfos.add(info);
                }
                // Waits for the command to exit only after its output is read to the end, and the
                // finally block closes the reader and destroys the process on every path.
                proc.waitFor();
            }catch (Exception ex){
                ex.printStackTrace();
            }finally {
                if(reader!=null)
                    try {
                        reader.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                if(proc!=null)
                    proc.destroy();

            }

        }
        return packageInfos;
    }


    public static boolean isAPPInstalled(Context context, final String pkg_name) {
        PackageManager pm = context.getPackageManager();
        boolean installed = false;
        try {
            // Only NameNotFoundException is caught and gives false; otherwise the answer is
            // applicationInfo.enabled.
            PackageInfo pki = pm.getPackageInfo(pkg_name, PackageManager.GET_ACTIVITIES);
            // 如果程序安装了，但被禁用也不算安装了哦
            installed = null == pki ? false : pki.applicationInfo.enabled;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return installed;
    }

    /**
     * 判断字符串是否是网址
     *
     * @param str
     * @return
     */
    public static boolean isWebUrlString(String str) {
        // Uses find() rather than matches(), so any URL-shaped substring is enough: "visit
        // example.com today" returns true.
        Matcher matchr = Patterns.WEB_URL.matcher(str);
        return matchr.find();
    }

    /**
     * 计算入参字节数组的MD5值，返回结果为字节数组
     *
     * @param bytes
     * @return
     */
    public static byte[] md5(byte[] bytes) {
        MessageDigest algorithm = null;
        try {
            // A fresh MD5 instance needs no reset. digest() returns 16 bytes, and a missing MD5
            // provider is rethrown unchecked.
            algorithm = MessageDigest.getInstance("MD5");

            algorithm.reset();
            algorithm.update(bytes);

        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
        return algorithm.digest();
    }

    /**
     * 计算指定文件的MD5值
     *
     * @param file
     * @return
     * @throws java.io.IOException
     */
    public static byte[] fileMD5(File file) throws IOException {
        // Open and read errors are logged and reach the caller, as does an IOException from
        // close().
        MessageDigest algorithm = null;
        try {
            algorithm = MessageDigest.getInstance("MD5");

            algorithm.reset();

            FileInputStream fileInputStream = null;
            try {
                fileInputStream = new FileInputStream(file);
                // Reads in 2048-byte chunks and hashes only the len bytes each read fills, so a
                // 5000-byte file is fed as 2048, 2048 and 904 bytes. The loop ends when read
                // returns -1 at end of file.
                byte[] buffer = new byte[2048];
                int len = 0;
                while ((len = fileInputStream.read(buffer)) > 0) {
                    algorithm.update(buffer, 0, len);
                }
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            } finally {
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
            }
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
        return algorithm.digest();
    }

    /**
     * Any exception from reading or from Hex.encode is printed and turns into the empty string, so
     * callers see "" both for an unreadable file and for a failed encoding.
     */
    public static String fileMD5String(File file) {
        String md5_str = "";
        try {
            byte[] md5 = fileMD5(file);
            md5_str = Hex.encode(md5);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return md5_str;
    }

    public static String md5Hex(String str) {
        // getBytes() uses the platform default charset, so the digest of non-ASCII text depends on
        // that charset.
        return Hex.encode(md5(str.getBytes()));
    }

    /**
     * 获取APK签名的MD5值
     *
     * @param context
     * @param pkg_name
     * @return
     */
    public static byte[] getAPKSignature(Context context, final String pkg_name) {
        PackageManager pm = context.getPackageManager();
        byte[] sig_md5 = null;
        try {
            // Only the first signature is hashed. An unknown package, a null signatures array or
            // an empty one, which throws on index 0 and is caught, all give null.
            PackageInfo pki = pm.getPackageInfo(pkg_name, PackageManager.GET_SIGNATURES);
            if (pki.signatures != null) {
                Signature sig_s = pki.signatures[0];
                sig_md5 = md5(sig_s.toByteArray());
            }
        } catch (Exception ex) {
        }
        return sig_md5;
    }

    /**
     * 获取APK签名字符串
     *
     * @param context
     * @param pkg_name
     * @return
     */
    public static String getAPKSignatureString(Context context, final String pkg_name) {
        byte[] md5_sig_s = getAPKSignature(context, pkg_name);
        // A null digest is passed through as null instead of being hex-encoded.
        if (md5_sig_s == null) {
            return null;
        }
        String sig_s = Hex.encode(md5_sig_s);
        return sig_s;
    }

    // superFastHash 使用：取两个相邻字符组成16位值
    private static int get16bits(char[] data, int position) {
        // The char at position is the low half and the next char is the high half, so the chars
        // 0x41 and 0x42 give 0x4241.
        return (data[position + 1] << 8) | data[position];
    }

    /**
     * Mixes the string four chars at a time, two 16-bit pairs per round, then folds in the one to
     * three leftover chars and applies a final avalanche; a null or empty string returns 0.
     */
    public static int superFastHash(String str) {
        int hash, tmp, rem;
        int len;
        if (TextUtils.isEmpty(str)) {
            return 0;
        }
        len = str.length();
        hash = len;
        // rem is the length mod 4 and len becomes the count of full 4-char blocks: a 7-char string
        // starts with hash 7, runs one block over chars 0 to 3, and its rem == 3 branch handles
        // chars 4 to 6.
        rem = len & 3;
        len = len >> 2;
        char[] data = str.toCharArray();
        int count = 0;
        for (; len > 0; --len) {
            hash += get16bits(data, count);
            tmp = (get16bits(data, count + 2) << 11) ^ hash;
            hash = (hash << 16) ^ tmp;
            count += 4;
            // All arithmetic is on int, so sums wrap on overflow and >> copies the sign bit into
            // the vacated high bits.
            hash += hash >> 11;
        }
        if (rem == 3) {
            hash += get16bits(data, count);
            hash ^= hash << 16;
            // The third leftover char is mixed in alone, because get16bits covered only the first
            // two.
            hash ^= data[count + 2] << 18;
            hash += hash >> 11;
        } else if (rem == 2) {
            hash += get16bits(data, count);
            hash ^= hash << 11;
            hash += hash >> 17;
        } else if (rem == 1) {
            hash += data[count];
            hash ^= hash << 10;
            hash += hash >> 1;
        }
        /* Force "avalanching" of final bits */
        hash ^= hash << 3;
        hash += hash >> 5;
        hash ^= hash << 4;
        hash += hash >> 17;
        hash ^= hash << 25;
        hash += hash >> 6;
        return hash;
    }

    /**
     * 返回版本
     *
     * @return 版本
     */
    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }


    public static String getInternalSdcardPath(Context context) {
        String sdCardPath = null;

        // On API 14 and above a path is returned only when mPathList has at least one entry and
        // checkSDCardMount accepts its first entry.
        if (KSystemUtils.getSdkVersion() >= 14) {
            String[] mPathList = null;
            if (null != mPathList && mPathList.length >= 1) {
                if (checkSDCardMount(context, mPathList[0])) {
                    sdCardPath = mPathList[0];
                }
            }
        } else {
            // Below API 14 the primary external storage directory is returned with no mount check.
            sdCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        }

        return sdCardPath;
    }

    public static String getExternalSdcardPath(Context context) {
        String sdCardPath = null;
        if (getSdkVersion() >= 14) {

            String[] mPathList = null;

            // Here the second entry of mPathList is used, so at least two entries are required.
            if (null != mPathList && mPathList.length >= 2) {
                if (checkSDCardMount(context, mPathList[1])) {
                    sdCardPath = mPathList[1];
                }
            }
        } else {
            sdCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        }

        return sdCardPath;
    }

    /**
     * 检查指定路径是否挂载
     *
     * @param context
     * @param path
     * @return
     */
    public static boolean checkSDCardMount(Context context, String path) {
        // A null path is never mounted; below API 14 the given path is ignored and the primary
        // external storage state is checked instead.
        if (path == null) {
            return false;
        }
        boolean is_mounted = false;
        if (getSdkVersion() >= 14) {

            String path_state_s = null;
            is_mounted = Environment.MEDIA_MOUNTED.equals(path_state_s);
        } else {
            is_mounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        }

        return is_mounted;
    }

    /**
     * 执行系统命令，返回执行结果
     *
     * @param cmd
     * @param keepRoot
     * @return 执行结果
     */
    public static String executeCmd(String cmd, boolean keepRoot) {
        String line = null;
        String result_s = "";
        Process p = null;

        try {

            // Without keepRoot, Runtime.exec splits cmd on whitespace, with no shell quoting or
            // pipes; with keepRoot, cmd goes to su -c as a single argument.
            if (!keepRoot) {
                p = Runtime.getRuntime().exec(cmd);
            } else {
                p = Runtime.getRuntime().exec(new String[]{"su", "-c", cmd});
            }
            BufferedReader stdInput = new BufferedReader(new InputStreamReader(p.getInputStream()));

            while ((line = stdInput.readLine()) != null) {
                // Every stdout line gets a trailing newline, so the output lines a and b give
                // "a\nb\n"; stderr is never read.
                result_s += line + "\n";
            }

            // Called only after stdout reaches end of stream, so reading is complete. On an
            // exception the process is destroyed in the catch instead.
            p.destroy();
        } catch (Exception e) {
            e.printStackTrace();
            if (p != null) p.destroy();
            // Any exception discards the partial output and returns the empty string, the same
            // value a command with no output gives.
            result_s = "";
        }

        return result_s;
    }

    /**
     * 调整颜色透明度
     *
     * @param color
     * @param factor
     * @return
     */
    public static int adjustAlpha(int color, float factor) {
        // Only the alpha channel is scaled: factor 0.5 on 0xFF336699 gives round(255 * 0.5) = 128,
        // or 0x80, so the result is 0x80336699.
        int alpha = Math.round(Color.alpha(color) * factor);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return Color.argb(alpha, red, green, blue);
    }


    public static String getMetaDataValue(Context context, String name) {
        Object value = null;
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo;
        try {
            // Reads this app's manifest meta-data bundle. The value is returned through toString,
            // so an integer 5 comes back as "5", and a missing name, an absent bundle or any
            // exception gives null.
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo != null && applicationInfo.metaData != null) {
                value = applicationInfo.metaData.get(name);
            }
        } catch (Exception e) {

        }
        return value == null ? null : value.toString();
    }
}

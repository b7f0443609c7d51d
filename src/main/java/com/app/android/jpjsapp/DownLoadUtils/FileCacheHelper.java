/*
 * Builds cache paths for voice audio files and deletes cached files and folders. When external
 * storage is mounted, paths go under the app's external cache directory. If that directory is
 * null, the same layout is rebuilt by hand under the storage root. When storage is not mounted,
 * paths go under the internal cache directory. getCurrentBagFilePath also creates the folder and
 * an empty file, while getCurrentBagDir only computes the folder path. Nothing is kept between
 * calls except the two name constants.
 */
package com.app.android.jpjsapp.DownLoadUtils;

import android.annotation.SuppressLint;
import android.app.Application;
import android.os.Environment;

import java.io.File;

@SuppressLint("NewApi") public class FileCacheHelper {

    /**
     * Prefix and suffix of single-clip cache names: an id of "7" gives "product7.mp3".
     */
    public static final String FileName = "product";
    public static final String FileEND = ".mp3";

    /**
     * 缓存语音 无压缩包 可用预览
     */
    public static String getCurrentPath(String id, Application application) {
        //跟随应用程序的缓存数据 文件夹 生命周期等同于应用程序
        File fileCache;
        if (existsSdcard()) {
            //有没有存储权限  ==  有没有存储卡
            //getExternalCacheDir() 作用和 getCacheDir()是一样的 方式1
            fileCache = application
                    .getExternalCacheDir();
            //方式2 自己写路径
            if (fileCache == null) {
                // Reached when storage reports mounted but getExternalCacheDir still returns null;
                // the path copies the app-specific cache layout below the storage root.
                fileCache = new File(Environment
                        .getExternalStorageDirectory(), "Android/data/" + application.getPackageName() + "/cache/" + FileName + id + FileEND);
            } else {
                fileCache = new File(fileCache, FileName + id + FileEND);
            }
        } else {
            //应用程序data/data/包名/cache目录下 应用程序被卸载 自动删除
            fileCache = new File(application
                    .getCacheDir(), FileName + id + FileEND);
        }
        // Each branch above has already built a File, so this only tests that its path text is not
        // empty or "null"; the fallback below is used only when that test fails.
        if (isnotNull(fileCache)) {
            return fileCache.getPath();
        }
        // getSDDir returns "" when storage is not mounted, so this path then starts with
        // "/daqsoft".
        return new File(getSDDir() + "/daqsoft/tempImage/" + FileName + id + FileEND).getPath();
    }

    /**
     * 缓存文件 压缩包 可用预览
     *
     * @return 文件路径
     */
    public static String getCurrentBagFilePath(int index, String id, String pid, Application application) throws Exception {
        File productFile = null;
        File dir = null;
        if (existsSdcard()) {
            dir = application.getExternalCacheDir();
            if (dir == null) {
                // With index 2, id "5" and pid "9" the file is
                // ".../cache/voice/bag5/product_2_9.mp3".
                productFile = new File(Environment
                        .getExternalStorageDirectory(), "Android/data/" + application.getPackageName() + "/cache/voice/bag" + id + "/product_" + index + "_" + pid + ".mp3");
                dir = new File(Environment
                        .getExternalStorageDirectory(), "Android/data/" + application.getPackageName() + "/cache/voice/bag" + id + "/");
            } else {
                productFile = new File(dir, "/voice/bag" + id + "/product_" + index + "_" + pid + ".mp3");
                // Built from the same base as productFile, so dir is that file's folder.
                dir = new File(dir + "/voice/bag" + id + "/");
            }
        } else {
            productFile = new File(application.getCacheDir(), "/voice/bag" + id + "/product_" + index + "_" + pid + ".mp3");
            dir = new File(application.getCacheDir() + "/voice/bag" + id + "/");
        }
        // The folder must exist before createNewFile, or that call throws IOException, which
        // reaches the caller through the throws clause.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // An existing file is left untouched, so a clip already cached is not emptied here.
        if (!productFile.exists()) {
            productFile.createNewFile();
        }
        if (isnotNull(productFile)) {
            return productFile.getPath();
        }
        return new File(getSDDir() + "/daqsoft/tempImage/voice/bag" + id + "/product_" + index + "_" + pid + ".mp3").getPath();
    }

    /**
     * @return 文件夹路径
     */
    public static String getCurrentBagDir(String id, Application application) throws Exception {
        // Resolves the same folder as getCurrentBagFilePath for the same id, but does not create
        // it.
        File dir = null;
        if (existsSdcard()) {
            dir = application.getExternalCacheDir();
            if (dir == null) {
                dir = new File(Environment
                        .getExternalStorageDirectory(), "Android/data/" + application.getPackageName() + "/cache/voice/bag" + id + "/");
            } else {
                dir = new File(dir + "/voice/bag" + id + "/");
            }
        } else {
            dir = new File(application.getCacheDir() + "/voice/bag" + id + "/");
        }
        return dir.getPath();
    }

    /**
     * False for null and for any object whose toString is empty or equals "null" in any letter
     * case.
     */
    public static boolean isnotNull(Object object) {
        return null != object && !object.toString().equals("") && !object.toString().toLowerCase().equals("null") && "undefined" != object;
    }

    /**
     * 判断SD卡是否准备好
     */
    public static Boolean existsSdcard() {
        // Same test as isSDCard: true only for MEDIA_MOUNTED, so read-only media counts as absent.
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * sd卡根目录
     */
    public static String getSDDir() {
        if (isSDCard()) {
            return Environment.getExternalStorageDirectory().getPath();// 获取根目录
        } else {
            return "";
        }
    }

    /**
     * 判断SDCard是否存在 [当没有外挂SD卡时，内置ROM也被识别为存在sd卡]
     */
    public static boolean isSDCard() {
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    /**
     * 删除整个目录
     */
    public static boolean deleteDirectory(String sPath) {
        //如果sPath不以文件分隔符结尾，自动添加文件分隔符
        if (!sPath.endsWith(File.separator)) {
            sPath = sPath + File.separator;
        }
        File dirFile = new File(sPath);
        //如果dir对应的文件不存在，或者不是一个目录，则退出
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            System.out.println("删除目录失败：" + sPath + "不存在！");
            return false;
        }
        boolean flag = true;
        //删除文件夹下的所有文件(包括子目录)
        File[] files = dirFile.listFiles();
        // Deletes depth-first: files go directly and subfolders recurse. The first failure ends
        // the loop and leaves the remaining entries and this folder in place.
        for (int i = 0; i < files.length; i++) {
            //删除子文件
            if (files[i].isFile()) {
                flag = deleteFile(files[i].getAbsolutePath());
                if (!flag) break;
            }
            //删除子目录
            else if (files[i].isDirectory()) {
                flag = deleteDirectory(files[i].getAbsolutePath());
                if (!flag) break;
            }
        }
        if (!flag) {
            System.out.println("删除目录失败！");
            return false;
        }
        //删除当前目录
        if (dirFile.delete()) {
            System.out.println("删除目录" + sPath + "成功！");
            return true;
        } else {
            return false;
        }
    }

    /**
     * 删除单个文件
     *
     * @param sPath 被删除文件的文件名
     * @return 单个文件删除成功返回true，否则返回false
     */
    public static boolean deleteFile(String sPath) {
        File file = new File(sPath);
        // 如果文件路径所对应的文件存在，并且是一个文件，则直接删除
        if (file.exists() && file.isFile()) {
            if (file.delete()) {
                System.out.println("删除单个文件" + sPath + "成功！");
                return true;
            } else {
                System.out.println("删除单个文件" + sPath + "失败！");
                return false;
            }
        } else {
            System.out.println("删除单个文件失败：" + sPath + "不存在！");
            return false;
        }
    }
}

package program;

import android.content.Context;
import android.content.res.AssetManager;

import com.blankj.utilcode.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Web programs live in folders under the program root (files/programs/<name>/). The program
 * bundled in assets/<name>/ is copied there when its folder is absent.
 */
public class PackageFileUtils {

    public static final String PROGRAM_DIR = "programs";

    public static final String BACKUP_SUFFIX = ".bak";

    public static String getProgramRootDir(Context context) {
        return new File(context.getFilesDir(), PROGRAM_DIR).getAbsolutePath();
    }

    /** The entry file of a program; copies the bundled program first when the program is absent. */
    public static File getEntryFile(Context context, String programName, String entryFile) {
        File programDir = new File(getProgramRootDir(context), programName);
        if (!programDir.exists()) {
            try {
                copyAssets(context.getAssets(), programName, programDir);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return new File(programDir, entryFile);
    }

    private static void copyAssets(AssetManager assets, String path, File target) throws IOException {
        String[] children = assets.list(path);
        if (children == null || children.length == 0) {
            try (InputStream in = assets.open(path)) {
                copy(in, target);
            }
            return;
        }
        target.mkdirs();
        for (String child : children) {
            copyAssets(assets, path + "/" + child, new File(target, child));
        }
    }

    private static void copy(InputStream in, File target) throws IOException {
        target.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
    }

    public static boolean unzipFile(File zipFile, String destDir) {
        File dest = new File(destDir);
        try (ZipInputStream zin = new ZipInputStream(new java.io.FileInputStream(zipFile))) {
            String destPath = dest.getCanonicalPath() + File.separator;
            ZipEntry entry;
            while ((entry = zin.getNextEntry()) != null) {
                File file = new File(dest, entry.getName());
                if (!file.getCanonicalPath().startsWith(destPath)) return false;
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    copy(zin, file);
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static File backupDir(Context context, String programName) {
        return new File(getProgramRootDir(context), programName + BACKUP_SUFFIX);
    }

    public static void backupProgram(Context context, String programName) {
        File programDir = new File(getProgramRootDir(context), programName);
        File backup = backupDir(context, programName);
        FileUtils.delete(backup);
        if (programDir.exists()) {
            programDir.renameTo(backup);
        }
    }

    public static void restoreProgram(Context context, String programName) {
        File backup = backupDir(context, programName);
        if (!backup.exists()) return;
        File programDir = new File(getProgramRootDir(context), programName);
        FileUtils.delete(programDir);
        backup.renameTo(programDir);
    }

    public static void deleteBackup(Context context, String programName) {
        FileUtils.delete(backupDir(context, programName));
    }
}

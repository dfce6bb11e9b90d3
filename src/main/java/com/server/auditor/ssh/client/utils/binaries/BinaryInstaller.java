/*
 * Installs a bash executable into the app's private bin directory from a zipped raw resource.
 * installBashIfNeeded loads the preferences into the shared static field, then installs when the
 * stored version is below 1 or bin/bash_bin is missing. installBinary copies the archive into bin,
 * unzips it there and moves the binary for the device architecture up into bin. It then deletes
 * the archive and the extracted tree and marks the binary executable with chmod. The version is
 * saved only when installBinary returns true, so a failed install is tried again on the next call.
 */
package com.server.auditor.ssh.client.utils.binaries;

import android.content.Context;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppPreferences;
import com.server.auditor.ssh.client.app.TermiusApplication;
import com.server.auditor.ssh.client.app.TermiusStorage;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class BinaryInstaller {

    /**
     * Set by installBashIfNeeded. isVersionOutdated and saveVersion read it, so they must run
     * after that assignment.
     */
    private static AppPreferences preferences;


    public static String getTerminfoDir() {
        return new File(TermiusApplication.getTermiusAppContext().getFilesDir(), "terminfo").getAbsolutePath();
    }

    public static String getBinDir(Context context) {
        return new File(context.getFilesDir(), "bin").getAbsolutePath();
    }

    public static String getBinPath(Context context, String name) {
        return String.format("%s/%s", getBinDir(context), name);
    }

    /**
     * Copies in 1024-byte chunks until end of stream and closes neither stream.
     */
    private static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Copies startDirectory + fileName to destinationDirectory + fileName, then deletes the
     * source. The paths are joined by plain concatenation, so both directory arguments must end
     * with a separator. Any exception is printed and swallowed, so the caller gets no failure
     * signal.
     */
    private static void moveFile(String startDirectory,String fileName, String destinationDirectory){

        try{
            File dir = new File(destinationDirectory);
            if(!dir.exists())
                dir.mkdirs();
            File f = new File(startDirectory + fileName);
            try (InputStream in=new FileInputStream(startDirectory+fileName);
                 OutputStream out=new FileOutputStream(destinationDirectory+fileName)) {
                byte[] buf = new byte[1024];
                int len;
                while((len=in.read(buf))!=-1){
                    out.write(buf, 0, len);
                }
                in.close();
                out.flush();
                out.close();
                f.delete();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private static boolean installBinary(Context context, String binaryName, String binaryVersion, String binName, int RawSrc) {
        File binDir = new File(context.getFilesDir(), "bin");
        if (!binDir.exists()) {
            if (!binDir.mkdirs()) {
                new FileNotFoundException("Can't create dir for binaries");
                return false;
            }
        }
        try (InputStream rawResource = context.getResources().openRawResource(RawSrc);
             FileOutputStream fos = new FileOutputStream(binDir + "/" + binaryName)) {
            copyStream(rawResource, fos);
            rawResource.close();
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        if(!unzip(binDir.getAbsolutePath(), binaryName))
            return  false;

        deleteRecursively(binDir + "/"+binaryName);
        String archDirectory = DeviceInfo.getInstance().getArchDirectory();
        // The source directory is binDir + binaryVersion + archDirectory. With binaryVersion
        // "/bash", the unzipped tree is expected under bin/bash, and the binary lands at
        // bin/bash_bin.
        moveFile(binDir.getAbsolutePath() +  binaryVersion + archDirectory, binName, binDir.getAbsolutePath()+"/");
        // Removes the whole extracted tree once the binary has been moved out of it.
        deleteRecursively(binDir.getAbsolutePath() +  binaryVersion);
        return makeExecutable(new File(binDir + "/" + binName).getAbsolutePath());
    }

    /**
     * Runs chmod 755 on the file, looking first in /system/bin and then in /system/xbin. Returns
     * false if neither exists, if the exit code is positive, or if anything throws, including an
     * interrupted wait.
     */
    private static boolean makeExecutable(String fileName) {
        try {
            File chmod = new File("/system/bin/chmod");
            if (!chmod.exists()) {
                chmod = new File("/system/xbin/chmod");
                if (!chmod.exists()) {
                    return false;
                }
            }

            Process process = Runtime.getRuntime().exec(chmod.getPath() + " 755 " + fileName);
            int retcode = process.waitFor();
            if (retcode > 0) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    private static boolean isVersionOutdated(String key, int version) {
        // A missing key reads as 0, so any version above 0 counts as outdated on a fresh install.
        int saved = preferences.getInt(key, 0);
        return saved < version;
    }

    /**
     * Extracts each entry to outputFolderName/entryName and creates directory entries as folders.
     * A file entry whose parent folder was not created by an earlier entry makes FileOutputStream
     * throw, and the method returns false.
     */
    private static boolean unzip(String outputFolderName, String fileName){
        try (FileInputStream fis = new FileInputStream(outputFolderName+"/"+fileName);
             ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis))) {
            ZipEntry ze;
            byte[] buf = new byte[1024];
            int read;
            while((ze = zis.getNextEntry()) != null) {
                String fname = ze.getName();
                String fullPath = outputFolderName+"/"+fname;
                if(ze.isDirectory()){
                    File fd = new File(fullPath);
                    fd.mkdirs();
                    continue;
                }
                try (FileOutputStream fos = new FileOutputStream(fullPath)) {
                    while ((read = zis.read(buf)) != -1)
                        fos.write(buf, 0, read);
                    fos.close();
                }
                zis.closeEntry();
            }
            zis.close();
            return true;
        }
        catch(IOException e){
            e.printStackTrace();
            return false;
        }
    }

    public static void installBashIfNeeded(Context context) {
        preferences = TermiusStorage.getInstance().getPreferences();
        if (isVersionOutdated("com.server.auditor.ssh.client.BASH_BIN_VERSION_KEY", 1) || !binaryExists(context, "bash_bin")) {
            if (installBinary(context, "bash.zip", "/bash", "bash_bin", R.raw.bash)) {
                saveVersion("com.server.auditor.ssh.client.BASH_BIN_VERSION_KEY", 1);
            }
        }
    }

    private static void saveVersion(String key, int version) {
        preferences.edit().putInt(key, version).apply();
    }

    private static boolean binaryExists(Context context, String name) {
        return new File(getBinPath(context, name)).exists();
    }

    /**
     * Deletes children depth-first before the path itself and returns only whether the top-level
     * delete succeeded. A path that does not exist is not a directory and yields false.
     */
    private static boolean deleteRecursively(String path){

        File file = new File(path);
        if(file.isDirectory()){
            String[] children = file.list();
            for(int i=0; i<children.length;i++){
                deleteRecursively(new File(file,children[i]).getAbsolutePath());
            }
        }
        return file.delete();
    }
}

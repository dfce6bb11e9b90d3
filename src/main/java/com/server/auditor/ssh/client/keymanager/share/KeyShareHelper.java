/*
 * Prepares SSH keys for export and sharing. shareKeyFiles writes the public and private key text
 * as files into the app's files directory. It then offers them through a FileProvider in a
 * send-multiple chooser. exportKey opens the export dialog, openKeyExport opens the export screen,
 * and clearCache removes a folder on external storage. The static cacheDir is shared state that
 * shareKeyFiles sets before writeCacheFile uses it.
 */
package com.server.auditor.ssh.client.keymanager.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;

import androidx.core.content.FileProvider;

import com.server.auditor.ssh.client.app.TermiusApplication;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.keymanager.SshKeyExpActivity;
import com.server.auditor.ssh.client.utils.dialogs.ExportKeyDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.lang3.Validate;

public class KeyShareHelper {

    /**
     * Folder on external storage that clearCache empties and then removes.
     */
    private static final String cachePath = Environment.getExternalStorageDirectory()
            + File.separator
            + "Termius"
            + File.separator
            + "SshKeys"
            + File.separator
            + "Cache";

    /**
     * Set by shareKeyFiles on each call. writeCacheFile resolves file names against it, so it must
     * be set before any write.
     */
    private static File cacheDir;

    /**
     * The authority string must match a FileProvider declared for the app, and the file must lie
     * under one of its configured paths, or getUriForFile throws.
     */
    private static Uri getShareUri(File file) {
        return FileProvider
                .getUriForFile(TermiusApplication.getTermiusAppContext(), "com.server.auditor.ssh.client.fileprovider", file);
    }

    /**
     * createNewFile does nothing when the file already exists, and the stream then overwrites it.
     * On an I/O error the file is deleted, so the caller's exists() check leaves it out.
     */
    private static File writeCacheFile(String fileName, byte[] fileContent) {
        File file = new File(cacheDir, fileName);
        try {
            file.createNewFile();
            try (FileOutputStream outputStream = new FileOutputStream(file)) {
                outputStream.write(fileContent);
            }
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
        }
        return file;
    }

    public static void clearCache() {
        File cache = new File(cachePath);
        if (cache.isDirectory()) {
            String[] files = cache.list();
            // list() returns null when the directory cannot be read, and the method then returns
            // without removing anything.
            if (files == null) {
                return;
            }

            // Only direct children are deleted. A subfolder that still holds files stays, and the
            // folder delete below then fails as well.
            for (int i = 0; i < files.length; i++) {
                new File(cache, files[i]).delete();
            }
        }
        // File.delete removes a directory only when it is empty. When the path is a plain file
        // rather than a directory, it deletes that file.
        cache.delete();
    }

    public static void exportKey(Context context, SshKeyDBModel sshKeyDBModel) {
        new ExportKeyDialog(context, sshKeyDBModel).show2();
    }

    public static void openKeyExport(Context context, SshKeyDBModel sshKeyDBModel, long localId) {
        // Validate.notNull throws NullPointerException for a null model before any intent is
        // built.
        Validate.notNull(sshKeyDBModel);
        Intent intent = new Intent(context, SshKeyExpActivity.class);
        // The cast selects the Parcelable overload of putExtra, so the model must implement
        // Parcelable.
        intent.putExtra("ssh_key_extra", (Parcelable) sshKeyDBModel);
        intent.putExtra("idOfKeyOfDataBase", localId);
        context.startActivity(intent);
    }

    public static void shareKeyFiles(Context context, SshKeyDBModel sshKeyDBModel) {
        // Nothing is written or shared unless external storage is mounted.
        if (!ExportKeyDialog.isExternalStorageMounted()) {
            return;
        }

        // Uses the last segment of the label as the file name, so "keys/id_rsa" gives the files
        // "id_rsa.pub" and "id_rsa".
        String fileName = new File(sshKeyDBModel.getLabel()).getName();
        ArrayList<Uri> uris = new ArrayList<>();
        cacheDir = context.getFilesDir();

        File cachePublicKey = writeCacheFile(fileName + ".pub",
                sshKeyDBModel.getPublicKey().getBytes());
        // A file that failed to write is left out, so the chooser may receive one URI, two or
        // none.
        if (cachePublicKey.exists()) {
            uris.add(getShareUri(cachePublicKey));
        }

        File cachePrivateKey = writeCacheFile(fileName,
                sshKeyDBModel.getPrivateKey().getBytes());
        if (cachePrivateKey.exists()) {
            uris.add(getShareUri(cachePrivateKey));
        }

        Intent email = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
        // A wildcard MIME type lets any app that accepts multiple streams appear in the chooser.
        email.setType("*/*");
        email.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

        context.startActivity(Intent.createChooser(email, "Email:"));
    }
}

package io.privonor.core.net;

import android.content.Context;

import androidx.annotation.NonNull;

import io.privonor.sdk.internal.DateParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Verifies a downloaded bundle archive against an expected checksum and unpacks it into the bundle
 * directory.
 */
public abstract class BundleInstaller {

    /**
     * we try to be on the safe side and ensure
     * the expected checksum matches the downloaded file's
     * checksum
     *
     * @param context  context used to locate the files directory
     * @param version  bundle version that is stored once the bundle has been unzipped
     * @param checksum The expected hexadecimal checksum of the bundle
     */
    public static void installBundle(@NonNull Context context, int version, @NonNull String checksum) {
        Context applicationContext = context.getApplicationContext();

        final String bundleDirectoryPath;
        try {
            // The canonical path is needed so the prefix check in extractEntry compares resolved
            // paths; without it a symlinked or relative files directory would reject every entry.
            bundleDirectoryPath = new File(applicationContext.getFilesDir().getAbsolutePath() + "/privonor/ow").getCanonicalPath();
        } catch (IOException io) {
            Logger.log("PrivonorBackend", "Could not get canonical path of Util.JSBundle.getDirectory(context)", io);
            return;
        }

        File bundleFile = new File(bundleDirectoryPath, "ow.zip");

        byte[] dl;
        try {
            // The archive is hashed before anything is unzipped, so a mismatching download never
            // touches the bundle directory.
            dl = HashUtils.fileChecksum(bundleFile);
        } catch (NoSuchAlgorithmException e) {
            Logger.log("PrivonorBackend", "Could not calculate checksum");
            throw new BackendException(808, e);
        }
        String downloadedChecksum = HashUtils.toHex(dl);
        if (!downloadedChecksum.equals(checksum)) {
            // The digest is hex-encoded again here only for the log line; the comparison above is
            // case-sensitive, so the expected checksum must use the same hex case as
            // HashUtils.toHex.
            Logger.log("PrivonorBackend", "Checksums do not match: expected " + checksum + ", but got " + HashUtils.toHex(dl));
            throw new BackendException("checksums do not match", 803);
        }

        // One 1 KB buffer is reused for every entry; entries are read strictly one after another,
        // so sharing it is fine.
        byte[] buffer = new byte[1024];
        ZipInputStream zis = null;
        try {
            Logger.log("d", "PrivonorBackend", "Attempting to unzip the bundle now to " + bundleDirectoryPath, null);

            zis = new ZipInputStream(new FileInputStream(bundleFile));

            ZipEntry zipEntry = zis.getNextEntry();
            while (zipEntry != null) {
                Logger.log("d", "PrivonorBackend", "Unzipping entry " + zipEntry, null);
                extractEntry(bundleDirectoryPath, buffer, zis, zipEntry);
                zipEntry = zis.getNextEntry();
            }
            // The version is stored only after all entries were processed; an IOException midway
            // leaves the old version in place.
            ServiceLocator.configStore.getValue().put("n", version);
            // The archive is deleted only on success, so a failed unzip keeps it on disk.
            Logger.log("d", "PrivonorBackend", "unzipBundle: cleanup/file deletion done?: " + bundleFile.delete(), null);
            Logger.log("d", "PrivonorBackend", "Successfully unzipped the bundle", null);
        } catch (IOException e) {
            throw new BackendException(809, e);
        } finally {
            DateParser.closeQuietly(zis);
        }
    }

    /**
     * Writes one entry into the bundle directory, overwriting any existing file. Always closes the
     * entry, so the caller can move on to the next one.
     */
    public static void extractEntry(@NonNull String bundleDirectory, byte[] buffer, @NonNull ZipInputStream zis, @NonNull ZipEntry zipEntry) throws IOException {
        File file = new File(bundleDirectory, zipEntry.getName());
        FileOutputStream fos = null;
        try {
            String canonicalPath = file.getCanonicalPath();
            // only entries that end up inside the bundle directory are extracted
            if (!canonicalPath.startsWith(bundleDirectory + File.separator)) {
                Logger.log("d", "PrivonorBackend", "Zip entry " + zipEntry + " would not be extracted inside the bundle directory, thus skipping it (bundleDirectory = " + bundleDirectory + ", canonicalPath = " + canonicalPath + ").", null);
                return;
            }
            if (zipEntry.isDirectory()) {
                Logger.log("d", "PrivonorBackend", "Creating directory " + file, null);
                // mkdirs also creates any missing parent directories, so entry order does not
                // matter; file entries create their parent directories themselves below.
                Logger.log("d", "PrivonorBackend", "unzipBundle: is directory created: " + file.mkdirs(), null);
                return;
            }

            Logger.log("d", "PrivonorBackend", "Recreating file " + file, null);
            file.getParentFile().mkdirs();
            boolean deleted = file.delete();
            boolean created = file.createNewFile();

            Logger.log("d", "PrivonorBackend", "unzipBundle: file deleted: " + deleted, null);
            Logger.log("d", "PrivonorBackend", "unzipBundle: file created: " + created, null);

            fos = new FileOutputStream(file);

            int len;
            while ((len = zis.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
            Logger.log("d", "PrivonorBackend", "Unzipped entry " + zipEntry, null);
        } catch (SecurityException e) {
            // Only SecurityException is swallowed here; IOException goes to the caller and aborts
            // the whole install.
            Logger.log("w", "PrivonorBackend", "Could not get canonical path for " + file + " (bundleDirectory = " + bundleDirectory + ", zipEntry.getName() = " + zipEntry.getName() + ")", e);
        } finally {
            zis.closeEntry();
            DateParser.closeQuietly(fos);
        }
    }
}

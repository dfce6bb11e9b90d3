// A replacement for the terminal library, which is not available; written from its callers.
package lib.terminal.core.files.aws;

import com.amazonaws.AmazonClientException;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.Bucket;
import com.amazonaws.services.s3.model.CopyObjectRequest;
import com.amazonaws.services.s3.model.ListObjectsRequest;
import com.amazonaws.services.s3.model.ObjectListing;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.amazonaws.services.s3.model.StorageClass;
import com.crystalnix.termius.libtermius.wrappers.sftp.FileSystemTransport;

import lib.terminal.core.files.browser.model.RemoteFile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * A bucket's objects as files, handed on to the AWS SDK: "/a/b.txt" is the key "a/b.txt", and a
 * directory is a key prefix ending in "/".
 */
public class S3SessionTransport implements FileSystemTransport {

    private final AmazonS3Client client;
    private final Bucket bucket;
    private boolean connected;

    public S3SessionTransport(AmazonS3Client client, Bucket bucket) {
        this.client = client;
        this.bucket = bucket;
    }

    public AmazonS3Client getClient() {
        return client;
    }

    public Bucket getBucket() {
        return bucket;
    }

    @Override
    public void connect() throws IOException {
        call(() -> client.doesBucketExist(bucket.getName()));
        connected = true;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public void close() {
        connected = false;
    }

    @Override
    public String home() {
        return "/";
    }

    @Override
    public String realPath(String path) {
        String normalized = URI.create("/").resolve(path.replaceAll("/+", "/").replace(" ", "%20")).normalize().getPath();
        return normalized.length() > 1 && normalized.endsWith("/") ? normalized.substring(0, normalized.length() - 1) : normalized;
    }

    /** The object key of a path: "/a//b.txt" and "a/b.txt" are "a/b.txt". */
    private static String key(String path) {
        String key = path.replaceAll("/+", "/");
        return key.startsWith("/") ? key.substring(1) : key;
    }

    private static String prefix(String directory) {
        String key = key(directory);
        return key.isEmpty() || key.endsWith("/") ? key : key + "/";
    }

    @Override
    public RemoteFile stat(String path) throws IOException {
        String key = key(path);
        String name = key.substring(key.lastIndexOf('/') + 1);
        if (key.isEmpty() || !call(() -> client.listObjects(bucket.getName(), prefix(path))).getObjectSummaries().isEmpty()) {
            return new RemoteFile(name, path, 0, true, 0);
        }
        ObjectMetadata metadata = call(() -> client.getObjectMetadata(bucket.getName(), key));
        return new RemoteFile(name, path, metadata.getContentLength(), false, 0);
    }

    @Override
    public List<RemoteFile> list(String directory) throws IOException {
        String prefix = prefix(directory);
        List<RemoteFile> files = new ArrayList<>();
        ObjectListing listing = call(() -> client.listObjects(new ListObjectsRequest()
                .withBucketName(bucket.getName()).withPrefix(prefix).withDelimiter("/")));
        while (true) {
            for (String common : listing.getCommonPrefixes()) {
                String name = common.substring(prefix.length(), common.length() - 1);
                files.add(new RemoteFile(name, "/" + prefix + name, 0, true, 0));
            }
            for (S3ObjectSummary summary : listing.getObjectSummaries()) {
                String name = summary.getKey().substring(prefix.length());
                if (!name.isEmpty()) {
                    files.add(new RemoteFile(name, "/" + summary.getKey(), summary.getSize(), false, 0));
                }
            }
            if (!listing.isTruncated()) {
                return files;
            }
            ObjectListing previous = listing;
            listing = call(() -> client.listNextBatchOfObjects(previous));
        }
    }

    @Override
    public InputStream read(String path) throws IOException {
        return call(() -> client.getObject(bucket.getName(), key(path))).getObjectContent();
    }

    /** The object is put when the stream closes. */
    @Override
    public OutputStream write(String path) {
        return new ByteArrayOutputStream() {
            @Override
            public void close() throws IOException {
                byte[] bytes = toByteArray();
                ObjectMetadata metadata = new ObjectMetadata();
                metadata.setContentLength(bytes.length);
                call(() -> client.putObject(bucket.getName(), key(path), new ByteArrayInputStream(bytes), metadata));
            }
        };
    }

    @Override
    public void mkdir(String path) throws IOException {
        ObjectMetadata metadata = new ObjectMetadata();
        metadata.setContentLength(0);
        call(() -> client.putObject(bucket.getName(), prefix(path), new ByteArrayInputStream(new byte[0]), metadata));
    }

    @Override
    public void remove(String path, boolean directory) throws IOException {
        call(() -> {
            client.deleteObject(bucket.getName(), directory ? prefix(path) : key(path));
            return null;
        });
    }

    @Override
    public void rename(String oldPath, String newPath) throws IOException {
        call(() -> client.copyObject(bucket.getName(), key(oldPath), bucket.getName(), key(newPath)));
        remove(oldPath, false);
    }

    @Override
    public void chmod(String path, int permissions) throws IOException {
        throw new IOException("A bucket has no file modes");
    }

    public StorageClass getStorageClass(String path) throws IOException {
        String name = call(() -> client.getObjectMetadata(bucket.getName(), key(path))).getStorageClass();
        return name == null ? StorageClass.Standard : StorageClass.fromValue(name);
    }

    /** Copies the object onto itself with the new class. */
    public void setStorageClass(String path, StorageClass storageClass) throws IOException {
        call(() -> client.copyObject(new CopyObjectRequest(bucket.getName(), key(path), bucket.getName(), key(path))
                .withStorageClass(storageClass)));
    }

    private interface S3Call<T> {
        T run();
    }

    private static <T> T call(S3Call<T> call) throws IOException {
        try {
            return call.run();
        } catch (AmazonClientException e) {
            throw new IOException(e.getMessage(), e);
        }
    }
}

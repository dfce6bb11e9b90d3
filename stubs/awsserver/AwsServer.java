// A replacement for the cloud's object storage (S3) and compute (EC2) services, which can't be had: a small working server of its own (below).
package awsserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Replacement of the cloud's object storage (S3) and compute (EC2) services, which can't be had:
 * one HTTP server on 127.0.0.1 that keeps key pairs, buckets with their objects, and instances
 * (in memory), and answers both APIs from them. Every request must be signed (signature version 4)
 * with a key pair it knows: an unknown access key is refused with InvalidAccessKeyId (EC2:
 * AuthFailure), a wrong secret with SignatureDoesNotMatch.
 *
 * S3, buckets addressed by path ("/bucket/key"): ListBuckets (a key pair's own buckets),
 * CreateBucket, HeadBucket, GetBucketLocation, ListObjects and ListObjectsV2 (prefix, delimiter,
 * paging), PutObject (also in signed chunks), GetObject, HeadObject, DeleteObject and CopyObject
 * (which also sets an object's storage class). EC2, the query API (Action=...):
 * RunInstances (image, type, private address, tags) and DescribeInstances (a key pair's instances
 * in the region its request is signed for).
 *
 * Start: {@code AwsServer [port] [access-key:secret-key ...]} (port 0: any free one).
 */
public final class AwsServer {

    private static final String STREAMING = "STREAMING-AWS4-HMAC-SHA256-PAYLOAD";

    private final HttpServer http;
    /** Secret keys by access key. */
    private final Map<String, String> secrets = new HashMap<>();
    private final Map<String, Bucket> buckets = new TreeMap<>();
    private final List<Instance> instances = new ArrayList<>();
    private int nextInstance = 1;

    /** A bucket: its owner's access key, region and objects by key. */
    private static final class Bucket {
        final String owner;
        final String region;
        final Date created = new Date();
        final TreeMap<String, S3Object> objects = new TreeMap<>();

        Bucket(String owner, String region) {
            this.owner = owner;
            this.region = region;
        }
    }

    private static final class S3Object {
        final byte[] bytes;
        final String contentType;
        final Date modified = new Date();
        String storageClass;

        S3Object(byte[] bytes, String contentType, String storageClass) {
            this.bytes = bytes;
            this.contentType = contentType;
            this.storageClass = storageClass;
        }

        String etag() {
            return "\"" + hex(digest("MD5", bytes)) + "\"";
        }
    }

    /** An instance of a key pair in a region; its tags in the order given. */
    private static final class Instance {
        String owner;
        String region;
        String id;
        String reservation;
        String image;
        String type;
        String privateIp;
        final Map<String, String> tags = new LinkedHashMap<>();
    }

    private AwsServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
    }

    /** Starts a server on 127.0.0.1 (port 0: a free one). */
    public static AwsServer start(int port) throws IOException {
        AwsServer server = new AwsServer(port);
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        AwsServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        for (int i = 1; i < args.length; i++) {
            String[] pair = args[i].split(":", 2);
            server.addKeyPair(pair[0], pair[1]);
        }
        System.out.println("S3 and EC2 at " + server.url());
    }

    /** The address to give the app's endpoint settings. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Makes the key pair known: requests signed with it are answered. */
    public synchronized void addKeyPair(String accessKey, String secretKey) {
        secrets.put(accessKey, secretKey);
    }

    /**
     * Starts an instance of the key pair in the region (as RunInstances does): its private
     * address and tags; gives its id.
     */
    public synchronized String runInstance(String accessKey, String region, String privateIp, Map<String, String> tags) {
        Map<String, String> params = new HashMap<>();
        params.put("PrivateIpAddress", privateIp);
        int n = 1;
        for (Map.Entry<String, String> tag : tags.entrySet()) {
            params.put("TagSpecification.1.Tag." + n + ".Key", tag.getKey());
            params.put("TagSpecification.1.Tag." + n + ".Value", tag.getValue());
            n++;
        }
        return newInstance(accessKey, region, params, "r-" + UUID.randomUUID().toString().substring(0, 8)).id;
    }

    /** The bytes of the object, or null. */
    public synchronized byte[] object(String bucket, String key) {
        Bucket holder = buckets.get(bucket);
        S3Object object = holder == null ? null : holder.objects.get(key);
        return object == null ? null : object.bytes.clone();
    }

    /** The object's storage class, or null when there is no such object. */
    public synchronized String storageClass(String bucket, String key) {
        Bucket holder = buckets.get(bucket);
        S3Object object = holder == null ? null : holder.objects.get(key);
        return object == null ? null : object.storageClass;
    }

    /** The keys of the bucket's objects, in order. */
    public synchronized List<String> keys(String bucket) {
        Bucket holder = buckets.get(bucket);
        return holder == null ? new ArrayList<>() : new ArrayList<>(holder.objects.keySet());
    }

    private static final class Reply {
        final int status;
        final String body;
        final Map<String, String> headers = new LinkedHashMap<>();
        byte[] bytes;

        Reply(int status, String body) {
            this.status = status;
            this.body = body;
        }

        Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            synchronized (this) {
                reply = answer(exchange, body);
            }
        } catch (RuntimeException e) {
            reply = s3Error(500, "InternalError", String.valueOf(e));
        }
        Headers headers = exchange.getResponseHeaders();
        headers.set("x-amz-request-id", UUID.randomUUID().toString());
        for (Map.Entry<String, String> header : reply.headers.entrySet()) {
            headers.set(header.getKey(), header.getValue());
        }
        byte[] bytes = reply.bytes != null ? reply.bytes
                : reply.body == null ? new byte[0] : reply.body.getBytes(StandardCharsets.UTF_8);
        if (reply.body != null) {
            headers.set("Content-Type", "application/xml");
        }
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        if (head || bytes.length == 0) {
            if (head && reply.headers.containsKey("Content-Length")) {
                headers.set("Content-Length", reply.headers.get("Content-Length"));
            }
            exchange.sendResponseHeaders(reply.status, -1);
        } else {
            exchange.sendResponseHeaders(reply.status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }

    private Reply answer(HttpExchange exchange, byte[] body) {
        Headers headers = exchange.getRequestHeaders();
        String method = exchange.getRequestMethod();
        Map<String, String> query = params(exchange.getRequestURI().getRawQuery());
        String contentType = headers.getFirst("Content-Type");
        boolean ec2 = query.containsKey("Action")
                || (contentType != null && contentType.startsWith("application/x-www-form-urlencoded"));
        Map<String, String> form = ec2 && "POST".equals(method)
                ? params(new String(body, StandardCharsets.UTF_8)) : new HashMap<>();
        form.putAll(query);

        String[] scope = new String[2];
        String failure = verify(exchange, body, scope);
        if (failure != null) {
            String code = failure.startsWith("Unknown") ? "InvalidAccessKeyId" : "SignatureDoesNotMatch";
            return ec2 ? ec2Error(403, "AuthFailure", failure) : s3Error(403, code, failure);
        }
        String accessKey = scope[0];
        if (ec2) {
            return ec2(accessKey, scope[1], form);
        }
        if (STREAMING.equals(headers.getFirst("x-amz-content-sha256"))) {
            body = unchunk(body);
        }
        String path = exchange.getRequestURI().getRawPath();
        String[] parts = path.substring(1).split("/", 2);
        String bucket = decode(parts[0]);
        String key = parts.length > 1 ? decode(parts[1]) : "";
        if (bucket.isEmpty()) {
            return "GET".equals(method) ? listBuckets(accessKey) : s3Error(405, "MethodNotAllowed", method);
        }
        if (key.isEmpty()) {
            return bucketRequest(method, accessKey, scope[1], bucket, query);
        }
        return objectRequest(method, headers, accessKey, bucket, key, body);
    }

    /** Checks the request's signature version 4; on success scope holds its access key and region. */
    private String verify(HttpExchange exchange, byte[] body, String[] scope) {
        Headers headers = exchange.getRequestHeaders();
        String authorization = headers.getFirst("Authorization");
        // Only an Authorization header is read. An unsigned request is refused here as an unknown
        // access key, and so is a presigned URL that carries X-Amz-Signature in its query. S3
        // treats an unsigned request as anonymous, answering AccessDenied for private data, and
        // accepts presigned URLs.
        if (authorization == null || !authorization.startsWith("AWS4-HMAC-SHA256 ")) {
            return "Unknown access key: the request is not signed";
        }
        Map<String, String> fields = new HashMap<>();
        for (String field : authorization.substring("AWS4-HMAC-SHA256 ".length()).split(",")) {
            String[] pair = field.trim().split("=", 2);
            fields.put(pair[0], pair.length > 1 ? pair[1] : "");
        }
        String[] credential = fields.getOrDefault("Credential", "").split("/");
        if (credential.length != 5) {
            return "Unknown access key: malformed credential";
        }
        String secret = secrets.get(credential[0]);
        if (secret == null) {
            return "Unknown access key " + credential[0];
        }
        StringBuilder canonical = new StringBuilder();
        canonical.append(exchange.getRequestMethod()).append('\n');
        String rawPath = exchange.getRequestURI().getRawPath();
        canonical.append(rawPath.isEmpty() ? "/" : rawPath).append('\n');
        canonical.append(canonicalQuery(exchange.getRequestURI().getRawQuery())).append('\n');
        String signedHeaders = fields.getOrDefault("SignedHeaders", "");
        for (String name : signedHeaders.split(";")) {
            List<String> values = headers.get(name);
            String value = values == null ? "" : String.join(",", values).trim().replaceAll("\\s+", " ");
            canonical.append(name).append(':').append(value).append('\n');
        }
        canonical.append('\n').append(signedHeaders).append('\n');
        String payloadHash = headers.getFirst("x-amz-content-sha256");
        // A client's x-amz-content-sha256 goes into the canonical request as given and is never
        // compared with the body. S3 rejects a mismatch with XAmzContentSHA256Mismatch.
        canonical.append(payloadHash != null ? payloadHash : hex(digest("SHA-256", body)));

        // x-amz-date is used only inside the string to sign and is never compared with the clock.
        // S3 and EC2 refuse a request whose time is too far from theirs.
        String date = headers.getFirst("x-amz-date");
        String credentialScope = credential[1] + "/" + credential[2] + "/" + credential[3] + "/" + credential[4];
        String toSign = "AWS4-HMAC-SHA256\n" + date + "\n" + credentialScope + "\n"
                + hex(digest("SHA-256", canonical.toString().getBytes(StandardCharsets.UTF_8)));
        byte[] key = hmac(("AWS4" + secret).getBytes(StandardCharsets.UTF_8), credential[1]);
        key = hmac(key, credential[2]);
        key = hmac(key, credential[3]);
        key = hmac(key, credential[4]);
        if (!hex(hmac(key, toSign)).equals(fields.get("Signature"))) {
            return "The request signature does not match the secret key of " + credential[0];
        }
        scope[0] = credential[0];
        scope[1] = credential[2];
        return null;
    }

    private static String canonicalQuery(String raw) {
        TreeSet<String> pairs = new TreeSet<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                String[] parts = pair.split("=", 2);
                pairs.add(encode(decodeQuery(parts[0])) + "=" + (parts.length > 1 ? encode(decodeQuery(parts[1])) : ""));
            }
        }
        return String.join("&", pairs);
    }

    /** The payload of a body sent in signed chunks ("size;chunk-signature=...\r\n data \r\n"). */
    private static byte[] unchunk(byte[] body) {
        // Each chunk's chunk-signature is skipped without being checked. S3 verifies every chunk
        // signature, starting from the request's seed signature.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int at = 0;
        while (at < body.length) {
            int lineEnd = at;
            while (lineEnd + 1 < body.length && !(body[lineEnd] == '\r' && body[lineEnd + 1] == '\n')) {
                lineEnd++;
            }
            String header = new String(body, at, lineEnd - at, StandardCharsets.US_ASCII);
            int size = Integer.parseInt(header.split(";")[0].trim(), 16);
            if (size == 0) {
                break;
            }
            out.write(body, lineEnd + 2, size);
            at = lineEnd + 2 + size + 2;
        }
        return out.toByteArray();
    }

    // ---- S3

    private Reply listBuckets(String accessKey) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><ListAllMyBucketsResult>")
                .append("<Owner><ID>").append(escape(accessKey)).append("</ID><DisplayName>")
                .append(escape(accessKey)).append("</DisplayName></Owner><Buckets>");
        for (Map.Entry<String, Bucket> bucket : buckets.entrySet()) {
            if (bucket.getValue().owner.equals(accessKey)) {
                xml.append("<Bucket><Name>").append(escape(bucket.getKey())).append("</Name><CreationDate>")
                        .append(iso(bucket.getValue().created)).append("</CreationDate></Bucket>");
            }
        }
        return new Reply(200, xml.append("</Buckets></ListAllMyBucketsResult>").toString());
    }

    private Reply bucketRequest(String method, String accessKey, String region, String name, Map<String, String> query) {
        Bucket bucket = buckets.get(name);
        if ("PUT".equals(method)) {
            if (bucket != null) {
                return s3Error(409, bucket.owner.equals(accessKey) ? "BucketAlreadyOwnedByYou" : "BucketAlreadyExists", name);
            }
            // Any name is accepted, and the region comes from the signing scope because the
            // request body is never read. S3 rejects names that break its naming rules with
            // InvalidBucketName and reads the region from the body's LocationConstraint.
            buckets.put(name, new Bucket(accessKey, region));
            return new Reply(200, null).header("Location", "/" + name);
        }
        if (bucket == null) {
            return s3Error(404, "NoSuchBucket", name);
        }
        if (!bucket.owner.equals(accessKey)) {
            return s3Error(403, "AccessDenied", name);
        }
        switch (method) {
            case "HEAD":
                return new Reply(200, null).header("x-amz-bucket-region", bucket.region);
            case "GET":
                if (query.containsKey("location")) {
                    return new Reply(200, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><LocationConstraint>"
                            + ("us-east-1".equals(bucket.region) ? "" : escape(bucket.region)) + "</LocationConstraint>");
                }
                return listObjects(name, bucket, query);
            case "DELETE":
                if (!bucket.objects.isEmpty()) {
                    return s3Error(409, "BucketNotEmpty", name);
                }
                buckets.remove(name);
                return new Reply(204, null);
            default:
                return s3Error(405, "MethodNotAllowed", method);
        }
    }

    /** ListObjects (V2 with list-type=2): keys after the marker, folded at the delimiter, a page at a time. */
    private Reply listObjects(String name, Bucket bucket, Map<String, String> query) {
        boolean v2 = "2".equals(query.get("list-type"));
        boolean urlEncoded = "url".equals(query.get("encoding-type"));
        String prefix = query.getOrDefault("prefix", "");
        String delimiter = query.getOrDefault("delimiter", "");
        // max-keys is used as given, so values above 1000 give larger pages. S3 caps a page at
        // 1000 keys.
        int maxKeys = Integer.parseInt(query.getOrDefault("max-keys", "1000"));
        String after = v2 ? query.getOrDefault("continuation-token", query.getOrDefault("start-after", ""))
                : query.getOrDefault("marker", "");
        StringBuilder contents = new StringBuilder();
        TreeSet<String> commonPrefixes = new TreeSet<>();
        int count = 0;
        String last = null;
        boolean truncated = false;
        for (Map.Entry<String, S3Object> entry : bucket.objects.tailMap(after, false).entrySet()) {
            String key = entry.getKey();
            if (!key.startsWith(prefix)) {
                continue;
            }
            String entryName = key;
            int cut = delimiter.isEmpty() ? -1 : key.indexOf(delimiter, prefix.length());
            if (cut >= 0) {
                entryName = key.substring(0, cut + delimiter.length());
                if (commonPrefixes.contains(entryName)) {
                    continue;
                }
            }
            if (count == maxKeys) {
                truncated = true;
                break;
            }
            count++;
            if (cut >= 0) {
                commonPrefixes.add(entryName);
                // the next page starts after every key under this prefix
                last = entryName + Character.MAX_VALUE;
            } else {
                S3Object object = entry.getValue();
                contents.append("<Contents><Key>").append(escape(urlEncoded ? encode(key) : key))
                        .append("</Key><LastModified>").append(iso(object.modified)).append("</LastModified><ETag>")
                        .append(escape(object.etag())).append("</ETag><Size>").append(object.bytes.length)
                        .append("</Size><StorageClass>").append(object.storageClass).append("</StorageClass></Contents>");
                last = key;
            }
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><ListBucketResult><Name>")
                .append(escape(name)).append("</Name><Prefix>").append(escape(prefix)).append("</Prefix>");
        if (v2) {
            xml.append("<KeyCount>").append(count).append("</KeyCount>");
            if (truncated) {
                xml.append("<NextContinuationToken>").append(escape(last)).append("</NextContinuationToken>");
            }
        } else {
            xml.append("<Marker>").append(escape(after)).append("</Marker>");
            if (truncated && !delimiter.isEmpty()) {
                xml.append("<NextMarker>").append(escape(last)).append("</NextMarker>");
            }
        }
        xml.append("<MaxKeys>").append(maxKeys).append("</MaxKeys>");
        if (!delimiter.isEmpty()) {
            xml.append("<Delimiter>").append(escape(delimiter)).append("</Delimiter>");
        }
        if (urlEncoded) {
            xml.append("<EncodingType>url</EncodingType>");
        }
        xml.append("<IsTruncated>").append(truncated).append("</IsTruncated>").append(contents);
        for (String common : commonPrefixes) {
            xml.append("<CommonPrefixes><Prefix>").append(escape(urlEncoded ? encode(common) : common))
                    .append("</Prefix></CommonPrefixes>");
        }
        return new Reply(200, xml.append("</ListBucketResult>").toString());
    }

    private Reply objectRequest(String method, Headers headers, String accessKey, String name, String key, byte[] body) {
        Bucket bucket = buckets.get(name);
        if (bucket == null) {
            return s3Error(404, "NoSuchBucket", name);
        }
        if (!bucket.owner.equals(accessKey)) {
            return s3Error(403, "AccessDenied", name);
        }
        S3Object object = bucket.objects.get(key);
        // Any string is taken as a storage class. S3 accepts only its own classes and rejects
        // others with InvalidStorageClass.
        String storageClass = headers.getFirst("x-amz-storage-class");
        switch (method) {
            case "PUT":
                String source = headers.getFirst("x-amz-copy-source");
                if (source != null) {
                    return copyObject(accessKey, bucket, key, decode(source), storageClass);
                }
                // Content-MD5 is not checked, and x-amz-meta-* headers are not stored, so they are
                // never returned. S3 refuses a body whose MD5 differs with BadDigest and returns
                // user metadata on GET and HEAD.
                S3Object stored = new S3Object(body, headers.getFirst("Content-Type"),
                        storageClass != null ? storageClass : "STANDARD");
                bucket.objects.put(key, stored);
                return new Reply(200, null).header("ETag", stored.etag());
            case "GET":
            case "HEAD":
                if (object == null) {
                    return s3Error(404, "NoSuchKey", key);
                }
                Reply reply = new Reply(200, null).header("ETag", object.etag())
                        .header("Last-Modified", rfc1123(object.modified))
                        .header("Content-Length", String.valueOf(object.bytes.length))
                        .header("Content-Type", object.contentType != null ? object.contentType : "binary/octet-stream");
                if (!"STANDARD".equals(object.storageClass)) {
                    reply.header("x-amz-storage-class", object.storageClass);
                }
                // A Range header is ignored, so GET always returns the whole object with 200. S3
                // answers a range with 206 and only the bytes asked for.
                reply.bytes = "GET".equals(method) ? object.bytes : null;
                return reply;
            case "DELETE":
                bucket.objects.remove(key);
                return new Reply(204, null);
            // POST on a key lands here, so multipart uploads (creating one, uploading parts,
            // completing) get 405 MethodNotAllowed. S3 supports them.
            default:
                return s3Error(405, "MethodNotAllowed", method);
        }
    }

    private Reply copyObject(String accessKey, Bucket target, String key, String source, String storageClass) {
        String[] parts = (source.startsWith("/") ? source.substring(1) : source).split("/", 2);
        Bucket from = buckets.get(parts[0]);
        if (from == null || !from.owner.equals(accessKey)) {
            return s3Error(from == null ? 404 : 403, from == null ? "NoSuchBucket" : "AccessDenied", parts[0]);
        }
        S3Object original = parts.length > 1 ? from.objects.get(parts[1]) : null;
        if (original == null) {
            return s3Error(404, "NoSuchKey", source);
        }
        // The source's content type is always kept, and copying an object onto itself with nothing
        // changed succeeds. S3 takes new metadata when x-amz-metadata-directive is REPLACE and
        // rejects such a self-copy with InvalidRequest.
        S3Object copy = new S3Object(original.bytes, original.contentType,
                storageClass != null ? storageClass : original.storageClass);
        target.objects.put(key, copy);
        return new Reply(200, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><CopyObjectResult><LastModified>"
                + iso(copy.modified) + "</LastModified><ETag>" + escape(copy.etag()) + "</ETag></CopyObjectResult>");
    }

    private static Reply s3Error(int status, String code, String message) {
        return new Reply(status, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>" + code + "</Code><Message>"
                + escape(message) + "</Message><RequestId>" + UUID.randomUUID() + "</RequestId></Error>");
    }

    // ---- EC2

    private Reply ec2(String accessKey, String region, Map<String, String> params) {
        String action = params.getOrDefault("Action", "");
        String reservation = "r-" + UUID.randomUUID().toString().substring(0, 8);
        switch (action) {
            case "RunInstances":
                // Only MinCount is read, giving exactly that many instances. EC2 requires MaxCount
                // as well and launches up to that many.
                int count = Integer.parseInt(params.getOrDefault("MinCount", "1"));
                StringBuilder items = new StringBuilder();
                for (int i = 0; i < count; i++) {
                    items.append(instanceXml(newInstance(accessKey, region, params, reservation)));
                }
                return new Reply(200, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><RunInstancesResponse><requestId>"
                        + UUID.randomUUID() + "</requestId><reservationId>" + reservation + "</reservationId><ownerId>"
                        + escape(accessKey) + "</ownerId><instancesSet>" + items + "</instancesSet></RunInstancesResponse>");
            case "DescribeInstances":
                // Filter.N and InstanceId.N parameters are ignored, so every instance of the key
                // pair in the region is listed. EC2 narrows the result by them.
                Map<String, StringBuilder> reservations = new LinkedHashMap<>();
                for (Instance instance : instances) {
                    if (instance.owner.equals(accessKey) && instance.region.equals(region)) {
                        reservations.computeIfAbsent(instance.reservation, r -> new StringBuilder())
                                .append(instanceXml(instance));
                    }
                }
                StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><DescribeInstancesResponse>"
                        + "<requestId>" + UUID.randomUUID() + "</requestId><reservationSet>");
                for (Map.Entry<String, StringBuilder> entry : reservations.entrySet()) {
                    xml.append("<item><reservationId>").append(entry.getKey()).append("</reservationId><ownerId>")
                            .append(escape(accessKey)).append("</ownerId><instancesSet>").append(entry.getValue())
                            .append("</instancesSet></item>");
                }
                return new Reply(200, xml.append("</reservationSet></DescribeInstancesResponse>").toString());
            default:
                return ec2Error(400, "InvalidAction", "The action " + action + " is not valid for this web service.");
        }
    }

    private Instance newInstance(String accessKey, String region, Map<String, String> params, String reservation) {
        Instance instance = new Instance();
        int n = nextInstance++;
        instance.owner = accessKey;
        instance.region = region;
        instance.id = String.format(Locale.US, "i-%017x", n);
        instance.reservation = reservation;
        instance.image = params.getOrDefault("ImageId", "ami-00000001");
        instance.type = params.getOrDefault("InstanceType", "t2.micro");
        instance.privateIp = params.getOrDefault("PrivateIpAddress", "10.0." + (n / 250) + "." + (n % 250 + 1));
        for (int i = 1; params.containsKey("TagSpecification.1.Tag." + i + ".Key"); i++) {
            instance.tags.put(params.get("TagSpecification.1.Tag." + i + ".Key"),
                    params.getOrDefault("TagSpecification.1.Tag." + i + ".Value", ""));
        }
        instances.add(instance);
        return instance;
    }

    private static String instanceXml(Instance instance) {
        // Every instance reports state 16 (running) at once. EC2 first returns a new instance as 0
        // (pending).
        StringBuilder xml = new StringBuilder("<item><instanceId>").append(instance.id).append("</instanceId><imageId>")
                .append(escape(instance.image)).append("</imageId><instanceState><code>16</code><name>running</name>")
                .append("</instanceState><privateDnsName>ip-").append(instance.privateIp.replace('.', '-'))
                .append('.').append(escape(instance.region)).append(".compute.internal</privateDnsName><dnsName/>")
                .append("<instanceType>").append(escape(instance.type)).append("</instanceType><placement>")
                .append("<availabilityZone>").append(escape(instance.region)).append("a</availabilityZone></placement>")
                .append("<privateIpAddress>").append(escape(instance.privateIp)).append("</privateIpAddress>")
                .append("<architecture>x86_64</architecture><tagSet>");
        for (Map.Entry<String, String> tag : instance.tags.entrySet()) {
            xml.append("<item><key>").append(escape(tag.getKey())).append("</key><value>")
                    .append(escape(tag.getValue())).append("</value></item>");
        }
        return xml.append("</tagSet></item>").toString();
    }

    private static Reply ec2Error(int status, String code, String message) {
        return new Reply(status, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Response><Errors><Error><Code>" + code
                + "</Code><Message>" + escape(message) + "</Message></Error></Errors><RequestID>" + UUID.randomUUID()
                + "</RequestID></Response>");
    }

    // ---- helpers

    private static Map<String, String> params(String raw) {
        Map<String, String> values = new HashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                String[] parts = pair.split("=", 2);
                values.put(decodeQuery(parts[0]), parts.length > 1 ? decodeQuery(parts[1]) : "");
            }
        }
        return values;
    }

    /** A path's part: "+" stands for itself. */
    private static String decode(String value) {
        return URLDecoder.decode(value.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    /** A query's or form's part: "+" stands for a space. */
    private static String decodeQuery(String value) {
        return URLDecoder.decode(value, StandardCharsets.UTF_8);
    }

    /** Percent-encoding as the signature wants it: all but A-Z a-z 0-9 - _ . ~, a space as %20. */
    private static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String iso(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    private static String rfc1123(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    private static byte[] digest(String algorithm, byte[] bytes) {
        try {
            return MessageDigest.getInstance(algorithm).digest(bytes);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] hmac(byte[] key, String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}

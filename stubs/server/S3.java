// Stands in for Amazon S3 (<bucket>.s3.amazonaws.com and the SDK's region look-up host, or path style): PUT, GET, HEAD and DELETE of objects, with signed and aws-chunked bodies.
package server;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class S3 {
    final String bucket, accessKeyId, region;
    final Map<String, StandInServer.Res> objects = new ConcurrentHashMap<>();

    S3(String bucket, String accessKeyId, String region) {
        this.bucket = bucket;
        this.accessKeyId = accessKeyId;
        this.region = region;
    }

    void clear() {
        objects.clear();
    }

    StandInServer.Res handle(StandInServer.Req r) {
        String b, key;
        Matcher virtual = Pattern.compile("^(.+)\\.s3(?:[.-][a-z0-9-]+)?\\.amazonaws\\.com$").matcher(r.host);
        if (virtual.matches()) {
            b = virtual.group(1);
            key = r.path.substring(1);
        } else {
            int i = r.path.indexOf('/', 1);
            b = i < 0 ? r.path.substring(1) : r.path.substring(1, i);
            key = i < 0 ? "" : r.path.substring(i + 1);
        }
        if (!b.equals(bucket)) return error(404, "NoSuchBucket", "The specified bucket does not exist");
        // A HEAD of the bucket is how the SDK asks for the bucket's region before signing.
        if (key.isEmpty() && r.method.equals("HEAD")) return new StandInServer.Res(200, null, null).header("x-amz-bucket-region", region);
        if (key.isEmpty()) return error(400, "InvalidRequest", "An object key is required");
        switch (r.method) {
            case "PUT": {
                String auth = r.header("Authorization");
                if (auth == null || !auth.contains(accessKeyId)) return error(403, "InvalidAccessKeyId", "The AWS Access Key Id you provided does not exist in our records");
                String sha = r.header("x-amz-content-sha256"), enc = r.header("Content-Encoding");
                boolean chunked = (sha != null && sha.startsWith("STREAMING-")) || (enc != null && enc.contains("aws-chunked"));
                byte[] data = chunked ? unchunk(r.body) : r.body;
                String decoded = r.header("x-amz-decoded-content-length");
                if (decoded != null && Long.parseLong(decoded) != data.length) return error(400, "IncompleteBody", "The request body is shorter than declared");
                byte[] md5 = md5(data);
                String contentMd5 = r.header("Content-MD5");
                if (contentMd5 != null && !contentMd5.equals(Base64.getEncoder().encodeToString(md5))) return error(400, "BadDigest", "The Content-MD5 you specified did not match what was received");
                String type = r.header("Content-Type");
                String etag = "\"" + hex(md5) + "\"";
                objects.put(key, new StandInServer.Res(200, type == null ? "binary/octet-stream" : type, data).header("ETag", etag));
                return new StandInServer.Res(200, null, null).header("ETag", etag);
            }
            case "GET":
            case "HEAD": {
                StandInServer.Res o = objects.get(key);
                return o != null ? o : error(404, "NoSuchKey", "The specified key does not exist.");
            }
            case "DELETE":
                objects.remove(key);
                return new StandInServer.Res(204, null, null);
            default:
                return error(405, "MethodNotAllowed", "The specified method is not allowed against this resource.");
        }
    }

    /** Decodes the aws-chunked framing: "<hex size>;chunk-signature=...\r\n<data>\r\n" until a chunk of size 0. */
    static byte[] unchunk(byte[] body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int p = 0;
        while (p < body.length) {
            int eol = p;
            while (eol + 1 < body.length && !(body[eol] == '\r' && body[eol + 1] == '\n')) eol++;
            String line = new String(body, p, eol - p, StandardCharsets.US_ASCII);
            int size = Integer.parseInt(line.split(";")[0].trim(), 16);
            if (size == 0) break;
            out.write(body, eol + 2, size);
            p = eol + 2 + size + 2;
        }
        return out.toByteArray();
    }

    static byte[] md5(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    static StandInServer.Res error(int code, String name, String message) {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + name + "</Code><Message>" + message
                + "</Message><RequestId>0</RequestId></Error>";
        return new StandInServer.Res(code, "application/xml", xml.getBytes(StandardCharsets.UTF_8));
    }
}

// Stand-in for the AWS services of the upload of signature files (aws/EnviaArquivo through the
// served aws-android-sdk-s3): Cognito identities and their temporary credentials, and S3 PUT of an
// object, kept in the Store.
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Tables: {@code identidades} (IdentityPoolId, IdentityId: one per GetId), {@code credenciais}
 * (IdentityId, AccessKeyId, Expiration in epoch seconds: one per GetCredentialsForIdentity) and
 * {@code arquivos} (bucket, key, md5, tamanho, conteudo in Base64: one per object, a new PUT of a
 * key replaces it). A PUT is taken only when signed with an access key the stand-in handed out
 * (else 403); an aws-chunked body is decoded first. The reply's ETag is the object's MD5, which
 * the SDK checks against what it sent.
 */
final class Aws {

    private static final String COGNITO = "cognito-identity.us-east-1.amazonaws.com";

    private final Store store;

    Aws(Store store) {
        this.store = store;
    }

    /** The reply to a Cognito or S3 request, or null for any other address. */
    StandInServer.Response handle(String method, String url, Map<String, String> headers, byte[] body) throws Exception {
        URI uri = URI.create(url);
        String host = uri.getHost();
        synchronized (store) {
            if (host.equals(COGNITO) && method.equals("POST")) {
                return cognito(headers.getOrDefault("x-amz-target", ""), body);
            }
            if ((host.equals("s3.amazonaws.com") || host.endsWith(".s3.amazonaws.com")) && method.equals("PUT")) {
                return put(host, uri.getPath(), headers, body);
            }
        }
        return null;
    }

    private StandInServer.Response cognito(String target, byte[] body) {
        JsonObject request = new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject reply = new JsonObject();
        if (target.endsWith(".GetId")) {
            Map<String, String> identidade = new LinkedHashMap<>();
            identidade.put("IdentityPoolId", request.get("IdentityPoolId").getAsString());
            identidade.put("IdentityId", "us-east-1:" + UUID.randomUUID());
            store.rows("identidades").add(identidade);
            reply.addProperty("IdentityId", identidade.get("IdentityId"));
        } else if (target.endsWith(".GetCredentialsForIdentity")) {
            String id = request.get("IdentityId").getAsString();
            if (store.find("identidades", "IdentityId", id).isEmpty()) {
                return erro(400, "ResourceNotFoundException", "Identity '" + id + "' not found.");
            }
            Map<String, String> credencial = new LinkedHashMap<>();
            credencial.put("IdentityId", id);
            credencial.put("AccessKeyId", "ASIA" + UUID.randomUUID().toString().replace("-", "").substring(0, 16).toUpperCase());
            credencial.put("Expiration", String.valueOf(System.currentTimeMillis() / 1000 + 3600));
            store.rows("credenciais").add(credencial);
            JsonObject credentials = new JsonObject();
            credentials.addProperty("AccessKeyId", credencial.get("AccessKeyId"));
            credentials.addProperty("SecretKey", UUID.randomUUID().toString());
            credentials.addProperty("SessionToken", UUID.randomUUID().toString());
            credentials.addProperty("Expiration", Long.parseLong(credencial.get("Expiration")));
            reply.add("Credentials", credentials);
            reply.addProperty("IdentityId", id);
        } else {
            return erro(400, "UnknownOperationException", target);
        }
        return new StandInServer.Response(200, "application/x-amz-json-1.1",
                reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private StandInServer.Response put(String host, String path, Map<String, String> headers, byte[] body) throws Exception {
        String autorizacao = headers.getOrDefault("authorization", "");
        int credencial = autorizacao.indexOf("Credential=");
        String chaveAcesso = credencial < 0 ? "" : autorizacao.substring(credencial + 11).split("/")[0];
        if (store.find("credenciais", "AccessKeyId", chaveAcesso).isEmpty()) {
            return new StandInServer.Response(403, "application/xml",
                    "<Error><Code>InvalidAccessKeyId</Code></Error>".getBytes(StandardCharsets.UTF_8));
        }
        String bucket;
        String key;
        if (host.equals("s3.amazonaws.com")) {
            bucket = path.substring(1, path.indexOf('/', 1));
            key = path.substring(bucket.length() + 2);
        } else {
            bucket = host.substring(0, host.indexOf(".s3."));
            key = path.substring(1);
        }
        byte[] conteudo = headers.getOrDefault("x-amz-content-sha256", "").startsWith("STREAMING-") ? semChunks(body) : body;
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(conteudo)) {
            md5.append(String.format("%02x", b));
        }
        List<Map<String, String>> arquivos = store.rows("arquivos");
        arquivos.removeAll(store.find("arquivos", "bucket", bucket, "key", key));
        Map<String, String> arquivo = new LinkedHashMap<>();
        arquivo.put("bucket", bucket);
        arquivo.put("key", key);
        arquivo.put("md5", md5.toString());
        arquivo.put("tamanho", String.valueOf(conteudo.length));
        arquivo.put("conteudo", Base64.getEncoder().encodeToString(conteudo));
        arquivos.add(arquivo);
        return new StandInServer.Response(200, "application/xml", new byte[0], "ETag: \"" + md5 + "\"");
    }

    /** The data of an aws-chunked body: chunks of "size-in-hex;chunk-signature=..\r\n data \r\n". */
    private static byte[] semChunks(byte[] body) {
        ByteArrayOutputStream dados = new ByteArrayOutputStream();
        int i = 0;
        while (i < body.length) {
            int fim = i;
            while (body[fim] != '\r') {
                fim++;
            }
            String cabecalho = new String(body, i, fim - i, StandardCharsets.ISO_8859_1);
            int tamanho = Integer.parseInt(cabecalho.split(";")[0], 16);
            dados.write(body, fim + 2, tamanho);
            i = fim + 2 + tamanho + 2;
            if (tamanho == 0) {
                break;
            }
        }
        return dados.toByteArray();
    }

    private static StandInServer.Response erro(int status, String tipo, String mensagem) {
        JsonObject erro = new JsonObject();
        erro.addProperty("__type", tipo);
        erro.addProperty("message", mensagem);
        return new StandInServer.Response(status, "application/x-amz-json-1.1", erro.toString().getBytes(StandardCharsets.UTF_8));
    }
}

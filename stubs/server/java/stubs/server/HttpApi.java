// Stand-in (stubs/server): the IM server replacement's HTTP side. POST /api takes the app's JSON calls
// {"cmd":..,"data":..} (RetrofitApi: version.current, version.get, get.server.config, logFile.upload,
// token.create.web, token.extend.web) and answers {"succ":..,"err":..,"data":..}; PUT /upload/<file>/<part>
// stores a part of a file announced by UPLOAD_MULTIPART_FILE and answers its MD5 in x-goog-hash;
// GET /files/<file> serves a completed file, with Range support; POST /client/<token> takes a call's debug log.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpMethod;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpUtil;
import io.netty.handler.codec.http.HttpVersion;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.UUID;

final class HttpApi extends SimpleChannelInboundHandler<FullHttpRequest> {
    private static final Gson GSON = new Gson();
    private final ImServer server;
    private final Store store;

    HttpApi(ImServer server) {
        this.server = server;
        this.store = server.store;
    }

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, FullHttpRequest request) throws Exception {
        String path = request.uri().replaceAll("\\?.*", "");
        FullHttpResponse response;
        synchronized (store) {
            if (request.method() == HttpMethod.POST && path.endsWith("/api")) {
                response = json(api(request.content().toString(StandardCharsets.UTF_8)));
            } else if (request.method() == HttpMethod.PUT && path.startsWith("/upload/")) {
                response = upload(path.substring(8), ByteBufUtil.getBytes(request.content()));
            } else if (request.method() == HttpMethod.GET && path.startsWith("/files/")) {
                response = download(path.substring(7), request.headers().get(HttpHeaderNames.RANGE));
            } else if (request.method() == HttpMethod.POST && path.startsWith("/client/")) {
                // A call's debug log, as the media server takes it (multipart), kept by the call's token.
                store.callLogs.put(path.substring(8), ByteBufUtil.getBytes(request.content()));
                response = status(HttpResponseStatus.OK);
            } else {
                response = status(HttpResponseStatus.NOT_FOUND);
            }
        }
        boolean keepAlive = HttpUtil.isKeepAlive(request);
        // spelled as web servers send it (the app's file download looks the header up by this name)
        response.headers().set("Content-Length", response.content().readableBytes());
        HttpUtil.setKeepAlive(response, keepAlive);
        if (keepAlive) {
            ctx.writeAndFlush(response);
        } else {
            ctx.writeAndFlush(response).addListener(ChannelFutureListener.CLOSE);
        }
    }

    private JsonObject api(String body) {
        JsonObject call = GSON.fromJson(body, JsonObject.class);
        String cmd = call.has("cmd") ? call.get("cmd").getAsString() : "";
        JsonObject data = call.has("data") && call.get("data").isJsonObject() ? call.getAsJsonObject("data") : new JsonObject();
        JsonObject out = new JsonObject();
        switch (cmd) {
            case "version.current": {
                JsonObject version = new JsonObject();
                version.addProperty("id", String.valueOf(store.releaseBuild));
                version.addProperty("version", store.releaseVersion);
                version.addProperty("build", String.valueOf(store.releaseBuild));
                version.addProperty("force", false);
                return succ(out, version);
            }
            case "version.get": {
                if (!String.valueOf(store.releaseBuild).equals(string(data, "id"))) return fail(out, "not_found");
                JsonObject detail = new JsonObject();
                detail.addProperty("name", store.releaseVersion);
                detail.addProperty("version", store.releaseVersion);
                detail.addProperty("buildNumber", store.releaseBuild);
                detail.addProperty("releaseContent", store.releaseNotes);
                detail.addProperty("forceUpgrade", false);
                detail.addProperty("releaseTime", "");
                detail.addProperty("downloadURL", "");
                return succ(out, detail);
            }
            case "get.server.config":
                // The stored config the app was given is current: there is no newer one to send.
                return succ(out, GSON.toJsonTree(""));
            case "logFile.upload": {
                Store.FileEntry file = store.files.get(string(data, "fileId"));
                if (file == null || !file.complete) return fail(out, "file_not_found");
                ImServer.log("log file " + string(data, "logName") + " of user " + string(data, "userId") + " stored as " + file.id
                        + " (" + file.size + " bytes)");
                return succ(out, null);
            }
            case "token.create.web":
                if (string(data, "webId").isEmpty()) return fail(out, "invalid_web_id");
                store.webTokens.put(string(data, "webId"), UUID.randomUUID().toString());
                return succ(out, null);
            case "token.extend.web":
                return store.webTokens.isEmpty() ? fail(out, "no_valid_token") : succ(out, null);
            default:
                return fail(out, "unknown_cmd");
        }
    }

    private static String string(JsonObject data, String key) {
        return data.has(key) && !data.get(key).isJsonNull() ? data.get(key).getAsString() : "";
    }

    private static JsonObject succ(JsonObject out, JsonElement data) {
        out.addProperty("succ", true);
        out.addProperty("err", "");
        if (data != null) out.add("data", data);
        return out;
    }

    private static JsonObject fail(JsonObject out, String err) {
        out.addProperty("succ", false);
        out.addProperty("err", err);
        return out;
    }

    private FullHttpResponse upload(String rest, byte[] bytes) throws Exception {
        String[] parts = rest.split("/");
        Store.FileEntry file = parts.length == 2 ? store.files.get(parts[0]) : null;
        if (file == null || file.complete) return status(HttpResponseStatus.NOT_FOUND);
        int part = Integer.parseInt(parts[1]);
        if (part < 0 || part >= file.parts) return status(HttpResponseStatus.BAD_REQUEST);
        file.data.put(part, bytes);
        FullHttpResponse response = status(HttpResponseStatus.OK);
        String md5 = Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(bytes));
        response.headers().set("x-goog-hash", "md5=" + md5);
        response.headers().set(HttpHeaderNames.ETAG, "\"" + md5 + "\"");
        return response;
    }

    private FullHttpResponse download(String id, String range) {
        Store.FileEntry file = store.files.get(id);
        if (file == null || !file.complete || file.deleted) return status(HttpResponseStatus.NOT_FOUND);
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        for (byte[] part : file.data.values()) all.write(part, 0, part.length);
        byte[] bytes = all.toByteArray();
        int from = 0;
        int to = bytes.length - 1;
        HttpResponseStatus status = HttpResponseStatus.OK;
        if (range != null && range.startsWith("bytes=")) {
            String[] ends = range.substring(6).split("-", -1);
            from = ends[0].isEmpty() ? 0 : Integer.parseInt(ends[0]);
            if (ends.length > 1 && !ends[1].isEmpty()) to = Math.min(to, Integer.parseInt(ends[1]));
            if (from > to && bytes.length > 0) return status(HttpResponseStatus.REQUESTED_RANGE_NOT_SATISFIABLE);
            status = HttpResponseStatus.PARTIAL_CONTENT;
        }
        FullHttpResponse response = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, status,
                Unpooled.wrappedBuffer(bytes, from, Math.max(0, to - from + 1)));
        response.headers().set(HttpHeaderNames.CONTENT_TYPE, "application/octet-stream");
        if (status == HttpResponseStatus.PARTIAL_CONTENT) {
            response.headers().set(HttpHeaderNames.CONTENT_RANGE, "bytes " + from + "-" + to + "/" + bytes.length);
        }
        return response;
    }

    private static FullHttpResponse json(JsonObject body) {
        FullHttpResponse response = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK,
                Unpooled.copiedBuffer(GSON.toJson(body), StandardCharsets.UTF_8));
        response.headers().set(HttpHeaderNames.CONTENT_TYPE, "application/json;charset=UTF-8");
        return response;
    }

    private static FullHttpResponse status(HttpResponseStatus status) {
        return new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, status, Unpooled.EMPTY_BUFFER);
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        ctx.close();
    }
}

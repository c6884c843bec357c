// Stands in for the app server's request handling (no server can be had): one call with the
// request_data the app sent, read with the default key or with the member device's ECDH key, and
// the answer in the shape the app reads back.
package com.daab.secureid.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;

final class Call {
    final HttpExchange exchange;
    final String path;
    final String rawBody;
    final byte[] bytes;
    /** The decrypted request_data, or the plain body when it carries none. null when unreadable. */
    Map<String, Object> data;
    /** Set for calls sent through BaseApiRequest: the answer goes back as response_data under this key. */
    String sharedKey;
    boolean keyed;
    Store.Device device;

    Call(HttpExchange exchange, String path) throws IOException {
        this.exchange = exchange;
        this.path = path;
        this.bytes = Http.body(exchange);
        this.rawBody = new String(bytes, StandardCharsets.UTF_8);
    }

    String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    String query(String name) {
        return Http.query(exchange).get(name);
    }

    String str(String key) {
        Object v = data == null ? null : data.get(key);
        return v == null ? "" : String.valueOf(v);
    }

    Object get(String key) {
        return data == null ? null : data.get(key);
    }

    /** request_data sent with the app's default key (CryptoUtils2/TextCipher without a key). */
    void readWithDefaultKey(Crypto crypto) {
        Map<String, Object> wrapper = Http.json(rawBody);
        if (wrapper == null || !(wrapper.get("request_data") instanceof String)) {
            data = wrapper;
            return;
        }
        data = Http.json(Crypto.decrypt((String) wrapper.get("request_data"), crypto.defaultKey));
    }

    /**
     * request_data sent by BaseApiRequest: plain JSON when the call does not encrypt, else
     * encrypted with the ECDH secret of the server key and the mobilePublicKey header.
     * Returns the error message BaseApiRequest refreshes its key on, or null.
     */
    String readWithSharedKey(Store store) {
        keyed = true;
        Map<String, Object> wrapper = Http.json(rawBody);
        Object requestData = wrapper == null ? null : wrapper.get("request_data");
        String id = header("id");
        if (id != null && id.contains("-")) device = store.devices.get(id.substring(id.indexOf('-') + 1));
        if (!(requestData instanceof String)) return "ERROR_ENCRYPTION";
        Map<String, Object> plain = Http.json((String) requestData);
        if (plain != null) {
            data = plain;
            sharedKey = "";
            return null;
        }
        Store.Member member = id == null ? null : store.members.get(id.split("-")[0]);
        Store.Merchant merchant = member == null ? null : store.merchants.get(member.merchantId);
        if (merchant == null || merchant.serverKey == null) return "ERROR_INVALID_CLIENT_KEY";
        if (merchant.keyExpiry < System.currentTimeMillis()) return "ERROR_SERVER_KEY_EXPIRED";
        String key = Crypto.sharedSecret(merchant.serverKey.getPrivate(), header("mobilePublicKey"));
        String text = key == null ? null : Crypto.decrypt((String) requestData, key);
        data = text == null ? null : Http.json(text);
        if (data == null) return "ERROR_INVALID_CLIENT_KEY";
        sharedKey = key;
        return null;
    }

    /** The answer: {status, message, content} with content encrypted by the default key, or as response_data. */
    Object answer(Crypto crypto, boolean success, String message, Object content) {
        Map<String, Object> reply = Http.map("status", success ? "SUCCESS" : "FAILURE", "message", message);
        if (keyed) {
            reply.put("content", content == null ? Http.map() : content);
            if (sharedKey == null || sharedKey.isEmpty()) {
                Map<String, Object> out = Http.map("response", Http.text(reply));
                out.putAll(reply);
                return out;
            }
            return Http.map("response_data", Crypto.encrypt(Http.text(reply), sharedKey));
        }
        if (content != null) reply.put("content", Crypto.encrypt(Http.text(content), crypto.defaultKey));
        return reply;
    }
}

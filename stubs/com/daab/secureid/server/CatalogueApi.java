// Stands in for the app server's curated-apps catalogue and the Mac companion version file (no
// server can be had). The catalogue is read from a data file (curated-apps.json, see README).
package com.daab.secureid.server;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class CatalogueApi {
    /** Page size when the app asks without limit/offset (its first page). */
    private static final int PAGE = 25;
    private final SecureIdServer server;
    private final List<Map<String, Object>> apps = new ArrayList<>();

    @SuppressWarnings("unchecked")
    CatalogueApi(SecureIdServer server, Path dataFile) throws Exception {
        this.server = server;
        for (Object o : Http.JSON.readValue(Files.readAllBytes(dataFile), List.class)) apps.add((Map<String, Object>) o);
    }

    void register(Map<String, Endpoint> plain) {
        plain.put("apps/authenticator", this::apps);
    }

    /** With "apps" the entries matching each name, URL or search string; without, one page (limit/offset, default the first 25). */
    private Object apps(Call c) {
        List<Object> out = new ArrayList<>();
        Map<String, Object> meta = null;
        Object asked = c.get("apps");
        if (asked instanceof List) {
            for (Object o : (List<?>) asked) {
                if (!(o instanceof Map)) continue;
                Map<?, ?> q = (Map<?, ?>) o;
                for (Map<String, Object> app : apps) if (matches(app, q)) out.add(app);
            }
        } else {
            int limit = parse(c.query("limit"), PAGE);
            int offset = parse(c.query("offset"), 0);
            int end = Math.min(apps.size(), offset + limit);
            for (int i = offset; i < end; i++) out.add(apps.get(i));
            // next_limit 0 tells the app that the last page has been sent
            meta = Http.map("total_count", apps.size(), "current_limit", limit, "current_offset", offset,
                    "next_limit", end < apps.size() ? limit : 0, "next_offset", end);
        }
        Map<String, Object> content = Http.map("authenticator_app", out);
        if (meta != null) content.put("pagination-metadata", meta);
        return c.answer(server.crypto, true, "", content);
    }

    private static boolean matches(Map<String, Object> app, Map<?, ?> q) {
        String name = String.valueOf(app.get("name")).toLowerCase();
        Object search = q.get("searchString");
        if (search != null) return name.startsWith(String.valueOf(search).toLowerCase());
        Object n = q.get("appName");
        Object url = q.get("loginUrl");
        return (n != null && name.equals(String.valueOf(n).toLowerCase())) || (url != null && url.equals(app.get("login_url")));
    }

    private static int parse(String s, int fallback) {
        try {
            return s == null ? fallback : Math.max(0, Integer.parseInt(s));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}

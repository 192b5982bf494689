// Stands in for the app's backend API (api.eventapp.example, private links on api.example): in-memory state loaded from stubs/server/data.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import server.StandInServer.Req;
import server.StandInServer.Res;

class Api {
    static final String API = "https://api.eventapp.example";
    /** Every resource a gathering's resource_urls names: the app's mapped resources plus the social ones. */
    static final List<String> RESOURCES = Arrays.asList("assigned_events", "attendees", "attendee_profile", "badges", "badge_awards",
            "categories", "check_ins", "completed_tasks", "credit_awards", "contacts", "events", "exhibitors", "favorited_events",
            "favorited_exhibitors", "infos", "leads", "likes", "links", "locations", "maps", "meetings", "members", "member_profile",
            "messages", "news_feeds", "news_stories", "notes", "pages", "personal_events", "polls", "ratings", "speakers", "surveys",
            "survey_responses", "tasks", "tweets", "videos", "social_objects", "photos", "posts");
    /** Uploaded resources, each upserted on the fields the app sends as its natural key. */
    static final Map<String, String[]> UPSERT = new HashMap<>();

    static {
        UPSERT.put("check_ins", new String[]{"kind", "resource_id", "attendee_id"});
        UPSERT.put("completed_tasks", new String[]{"task_id"});
        UPSERT.put("contacts", new String[]{"uuid"});
        UPSERT.put("favorited_events", new String[]{"event_id"});
        UPSERT.put("favorited_exhibitors", new String[]{"exhibitor_id"});
        UPSERT.put("leads", new String[]{"lead_code"});
        UPSERT.put("likes", new String[]{"kind", "resource_id"});
        UPSERT.put("notes", new String[]{"path"});
        UPSERT.put("personal_events", new String[]{"uuid"});
        UPSERT.put("ratings", new String[]{"kind", "resource_id"});
        UPSERT.put("survey_responses", new String[]{"survey_id", "event_id", "meeting_id"});
    }

    final File dir;
    final PusherServer pusher;
    JsonObject app, srv;
    Map<Long, JsonObject> data;
    Map<String, Ident> tokens;
    Map<String, Set<Long>> unlocked;
    /** Per identity and item: read_at / removed_at of messages and news stories. */
    Map<String, JsonObject> views;
    Map<String, String> oauthCodes;
    Map<String, Res> uploads;
    Map<String, JsonObject> pushTokens;
    List<JsonObject> outbox;
    long nextId;

    Api(File dir, PusherServer pusher) {
        this.dir = dir;
        this.pusher = pusher;
        load();
    }

    synchronized void load() {
        app = read("app.json");
        srv = read("server.json");
        data = new HashMap<>();
        for (JsonElement g : gatherings()) {
            long id = g.getAsJsonObject().get("id").getAsLong();
            JsonObject d = new File(dir, "gathering-" + id + ".json").isFile() ? read("gathering-" + id + ".json") : new JsonObject();
            for (String k : RESOURCES) if (!d.has(k)) d.add(k, new JsonArray());
            if (!d.has("comments")) d.add("comments", new JsonArray());
            data.put(id, d);
        }
        tokens = new HashMap<>();
        unlocked = new HashMap<>();
        views = new HashMap<>();
        oauthCodes = new HashMap<>();
        uploads = new HashMap<>();
        pushTokens = new HashMap<>();
        outbox = new ArrayList<>();
        nextId = 100000;
    }

    /** Reads a data file, expanding {api} to the API base and {day+N} to the date N days from today. */
    JsonObject read(String name) {
        try {
            String text = new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8).replace("{api}", API);
            Matcher m = Pattern.compile("\\{day([+-]\\d+)\\}").matcher(text);
            StringBuffer sb = new StringBuffer();
            while (m.find()) {
                Date d = new Date(new Date().getTime() + Long.parseLong(m.group(1).replace("+", "")) * 86400000L);
                m.appendReplacement(sb, format("yyyy-MM-dd", d));
            }
            m.appendTail(sb);
            return JsonParser.parseString(sb.toString()).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("Missing stand-in data " + name, e);
        }
    }

    String bucket() {
        return app.getAsJsonObject("media_upload").getAsJsonObject("s3").get("bucket").getAsString();
    }

    String s3Credential(String key) {
        return app.getAsJsonObject("media_upload").getAsJsonObject("s3").getAsJsonObject("credentials").get(key).getAsString();
    }

    /** An identity: the device's token and, once signed in, the user's login. */
    static final class Ident {
        final String token, login;

        Ident(String token, String login) {
            this.token = token;
            this.login = login;
        }

        String owner() {
            return login != null ? "user:" + login : "device:" + token;
        }
    }

    synchronized Res handle(Req r) {
        String[] p = r.path.replaceAll("^/+|/+$", "").split("/");
        String auth = r.header("Authorization");
        Ident who = new Ident(null, null);
        boolean stale = false; // a token this server never issued (or forgot on reset)
        if (auth != null && auth.toLowerCase(Locale.ROOT).startsWith("bearer ")) {
            String token = auth.substring(7).trim();
            stale = !tokens.containsKey(token);
            who = tokens.computeIfAbsent(token, t -> new Ident(t, null));
        }
        if (r.host.equals("api.example")) return privateLink(r, p, who);
        if (p[0].equals("images") && p.length == 2 || r.host.equals("assets.example")) return image(p[p.length - 1], r);
        if (p[0].equals("uploads") && p.length == 2) return uploads.getOrDefault(p[1], error(404, "not found"));
        if (p[0].equals("oauth") && p.length == 3 && p[2].equals("authorize")) return authorize(p[1], r);
        if (p[0].equals("apps") && p.length >= 3) {
            if (!p[1].equals(srv.get("app_id").getAsString())) return error(404, "unknown app");
            String route = r.method + " " + String.join("/", Arrays.copyOfRange(p, 2, p.length));
            switch (route) {
                case "POST identities": return Res.json(201, ident(new Ident(UUID.randomUUID().toString(), null)).toString());
                case "GET configuration": return stale ? error(401, "unknown access token") : Res.json(200, configuration(who).toString());
                case "POST authentication": return passwordLogin(body(r), who);
                case "POST password_requests": return passwordRequest(body(r));
                case "GET terms_of_service": return termsOfService(r);
                case "POST push_registrations": return pushRegistration(body(r), who);
                case "POST leads": return appLead(body(r), who);
                default:
                    if (p.length == 5 && p[2].equals("providers") && p[4].equals("authentication") && r.method.equals("POST")) return oauthLogin(body(r), who);
            }
            return error(404, "no such route");
        }
        if (p[0].equals("gatherings") && p.length >= 3) {
            long gid = Long.parseLong(p[1]);
            JsonObject g = gathering(gid);
            if (g == null) return error(404, "unknown gathering");
            if (p.length == 3 && p[2].equals("unlock") && r.method.equals("POST")) return unlock(g, body(r), who);
            if (p.length == 3 && p[2].equals("registrations") && r.method.equals("POST")) return register(g, body(r), who);
            if (p.length == 5 && p[2].equals("news_feeds") && p[4].equals("rss")) return rss(gid, Long.parseLong(p[3]));
            if (!accessible(g, who)) return error(403, "gathering not accessible");
            if (!RESOURCES.contains(p[2])) return error(404, "unknown resource");
            return resource(gid, r, who, Arrays.copyOfRange(p, 2, p.length));
        }
        return error(404, "no such route");
    }

    // ---- app level

    JsonObject ident(Ident id) {
        tokens.put(id.token, id);
        JsonObject o = new JsonObject();
        o.addProperty("access_token", id.token);
        o.addProperty("token_type", "bearer");
        o.add("login", id.login == null ? JsonNull.INSTANCE : new com.google.gson.JsonPrimitive(id.login));
        return o;
    }

    /** Signs the user in on a new token, keeping the gatherings the device had unlocked. */
    Res signIn(String login, Ident who) {
        Set<Long> mine = unlocked.computeIfAbsent("user:" + login, k -> new HashSet<>());
        mine.addAll(unlocked.getOrDefault(who.owner(), new HashSet<>()));
        return Res.json(201, ident(new Ident(UUID.randomUUID().toString(), login)).toString());
    }

    JsonArray gatherings() {
        JsonArray all = new JsonArray();
        for (JsonElement s : app.getAsJsonArray("sections")) all.addAll(s.getAsJsonObject().getAsJsonArray("gatherings"));
        return all;
    }

    JsonObject gathering(long gid) {
        for (JsonElement g : gatherings()) if (g.getAsJsonObject().get("id").getAsLong() == gid) return g.getAsJsonObject();
        return null;
    }

    boolean accessible(JsonObject g, Ident who) {
        long gid = g.get("id").getAsLong();
        if (bool(g, "accessible") || unlocked.getOrDefault(who.owner(), new HashSet<>()).contains(gid)) return true;
        JsonObject u = user(who.login);
        return u != null && u.has("gatherings") && u.getAsJsonArray("gatherings").contains(new com.google.gson.JsonPrimitive(gid));
    }

    JsonObject configuration(Ident who) {
        JsonObject c = app.deepCopy();
        for (JsonElement s : c.getAsJsonArray("sections")) {
            for (JsonElement ge : s.getAsJsonObject().getAsJsonArray("gatherings")) {
                JsonObject g = ge.getAsJsonObject();
                long gid = g.get("id").getAsLong();
                g.addProperty("accessible", accessible(g, who));
                JsonObject urls = new JsonObject();
                for (String k : RESOURCES) urls.addProperty(k, API + "/gatherings/" + gid + "/" + k);
                g.getAsJsonObject("configuration").add("resource_urls", urls);
            }
        }
        return (JsonObject) clean(c);
    }

    JsonObject user(String login) {
        if (login == null) return null;
        for (JsonElement u : srv.getAsJsonArray("users")) {
            if (u.getAsJsonObject().get("email").getAsString().equalsIgnoreCase(login)) return u.getAsJsonObject();
        }
        return null;
    }

    Res passwordLogin(JsonObject b, Ident who) {
        if (!"password".equals(str(b, "grant_type"))) return error(400, "unsupported_grant_type");
        JsonObject u = user(str(b, "username"));
        if (u == null || !u.get("password").getAsString().equals(str(b, "password"))) return error(401, "invalid_grant");
        return signIn(u.get("email").getAsString(), who);
    }

    Res passwordRequest(JsonObject b) {
        JsonObject u = user(str(b, "email"));
        if (u == null) return error(404, "unknown email");
        JsonObject o = new JsonObject();
        o.addProperty("email", str(b, "email"));
        outbox.add(o);
        return Res.json(201, o.toString());
    }

    Res termsOfService(Req r) {
        JsonObject terms = srv.getAsJsonObject("terms_of_service");
        String lang = r.header("Accept-Language") == null ? "en" : r.header("Accept-Language").trim();
        lang = lang.length() >= 2 ? lang.substring(0, 2).toLowerCase(Locale.ROOT) : "en";
        JsonObject o = new JsonObject();
        o.add("terms_of_service", terms.has(lang) ? terms.get(lang) : terms.get("en"));
        return Res.json(200, o.toString());
    }

    Res pushRegistration(JsonObject b, Ident who) {
        String token = str(b, "token") != null ? str(b, "token") : str(b, "registration_id");
        if (token == null || token.isEmpty()) return error(422, "token missing");
        JsonObject o = new JsonObject();
        o.addProperty("token", token);
        o.addProperty("platform", str(b, "platform") == null ? "android" : str(b, "platform"));
        pushTokens.put(who.owner(), o);
        return Res.json(201, o.toString());
    }

    Res appLead(JsonObject b, Ident who) {
        String email = str(b, "email");
        if (email == null || !email.contains("@")) return error(422, "email missing");
        JsonObject o = b.deepCopy();
        o.addProperty("id", ++nextId);
        outbox.add(o);
        return Res.json(201, o.toString());
    }

    JsonObject provider(String id) {
        for (JsonElement e : app.getAsJsonArray("oauth_providers")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    /** The provider's sign-in page: consents for the provider's sample user and redirects to the app's scheme with a code. */
    Res authorize(String pid, Req r) {
        JsonObject pr = provider(pid);
        String redirect = r.query.get("redirect_uri");
        String scheme = app.get("mobile_url_scheme").getAsString() + "://oauth.login/";
        if (pr == null || !"code".equals(r.query.get("response_type")) || !pr.get("client_id").getAsString().equals(r.query.get("client_id"))
                || redirect == null || !redirect.startsWith(scheme)) {
            return new Res(400, "text/html; charset=utf-8", "<html><body><h1>Invalid authorization request</h1></body></html>".getBytes(StandardCharsets.UTF_8));
        }
        String code = UUID.randomUUID().toString().replace("-", "");
        oauthCodes.put(code, pr.get("_login").getAsString());
        String location = redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code;
        String html = "<html><body><p>Signed in with " + pr.get("name").getAsString() + ".</p><a href=\"" + location + "\">Continue</a></body></html>";
        return new Res(302, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8)).header("Location", location);
    }

    Res oauthLogin(JsonObject b, Ident who) {
        String login = oauthCodes.remove(str(b, "code") == null ? "" : str(b, "code"));
        return login == null ? error(401, "invalid_grant") : signIn(login, who);
    }

    Res privateLink(Req r, String[] p, Ident who) {
        JsonObject links = srv.getAsJsonObject("private_links");
        if (!r.method.equals("GET") || p.length != 2 || !p[0].equals("links") || !links.has(p[1])) return error(404, "unknown link");
        if (who.token == null) return error(401, "identification required");
        JsonObject o = new JsonObject();
        o.add("redirect_url", links.get(p[1]));
        return Res.json(200, o.toString());
    }

    // ---- gathering level

    Res unlock(JsonObject g, JsonObject b, Ident who) {
        if (!g.has("_unlock_code")) return error(404, "gathering has no unlock code");
        if (!g.get("_unlock_code").getAsString().equalsIgnoreCase(String.valueOf(str(b, "unlock_code")).trim())) return error(403, "wrong unlock code");
        unlocked.computeIfAbsent(who.owner(), k -> new HashSet<>()).add(g.get("id").getAsLong());
        return Res.json(200, "{\"unlocked\":true,\"gathering_id\":" + g.get("id") + "}");
    }

    /** Self-registration: validates the form, creates the user if new (password from server.json) and registers them. */
    Res register(JsonObject g, JsonObject b, Ident who) {
        if (!g.has("login_registration_url")) return error(404, "gathering has no registration");
        for (String k : new String[]{"email", "first_name", "last_name"}) {
            if (str(b, k) == null || str(b, k).trim().length() < 2) return error(422, k + " is required");
        }
        if (!str(b, "email").contains("@")) return error(422, "email is invalid");
        JsonObject u = user(str(b, "email"));
        if (u == null) {
            u = b.deepCopy();
            u.addProperty("password", srv.get("registration_password").getAsString());
            u.add("gatherings", new JsonArray());
            srv.getAsJsonArray("users").add(u);
        }
        com.google.gson.JsonPrimitive gid = new com.google.gson.JsonPrimitive(g.get("id").getAsLong());
        if (!u.getAsJsonArray("gatherings").contains(gid)) u.getAsJsonArray("gatherings").add(gid);
        JsonObject o = new JsonObject();
        o.addProperty("email", u.get("email").getAsString());
        o.add("gathering_id", gid);
        return Res.json(201, o.toString());
    }

    Res resource(long gid, Req r, Ident who, String[] p) {
        JsonObject d = data.get(gid);
        String res = p[0];
        boolean social = res.equals("social_objects") || res.equals("photos") || res.equals("posts");
        JsonArray items = d.getAsJsonArray(social ? "social_objects" : res);
        if (p.length == 1 && r.method.equals("GET")) {
            JsonElement l = list(gid, res, r, who, null);
            if (l.isJsonObject() && l.getAsJsonObject().size() == 0) return error(who.login == null ? 401 : 404, "no profile");
            return etag(r, l);
        }
        if (p.length == 1 && r.method.equals("POST")) {
            if (res.equals("messages")) return sendMessage(gid, body(r), who);
            if (social) return createSocial(gid, res, body(r), who);
            if (res.equals("member_profile") || res.equals("attendee_profile")) return updateProfile(gid, res, r, who);
            if (UPSERT.containsKey(res)) return upsert(gid, res, r, null, who);
            return error(405, "not writable");
        }
        if (p.length == 2 && res.equals("credit_awards") && p[1].equals("email_report") && r.method.equals("POST")) return creditReport(gid, who);
        long id;
        try {
            id = Long.parseLong(p[1]);
        } catch (NumberFormatException e) {
            return error(404, "bad id");
        }
        JsonObject item = find(items, id);
        if (p.length == 2) {
            if (r.method.equals("GET")) return item == null ? error(404, "not found") : Res.json(200, clean(item).toString());
            if (res.equals("messages") || res.equals("news_stories")) return view(gid, res, item, body(r), who);
            if (UPSERT.containsKey(res) && (r.method.equals("PUT") || r.method.equals("DELETE"))) return upsert(gid, res, r, id, who);
            if (social && r.method.equals("DELETE")) return removeSocial(gid, item, who);
            return error(405, "not writable");
        }
        if (item == null) return error(404, "not found");
        if (p[2].equals("social_feed") && r.method.equals("GET")) return etag(r, list(gid, res, r, who, item));
        if (!p[2].equals("comments")) return error(404, "no such route");
        if (p.length == 3 && r.method.equals("GET")) return etag(r, comments(gid, res, item));
        if (p.length == 3 && r.method.equals("POST")) return comment(gid, res, item, body(r), who);
        if (p.length == 4 && r.method.equals("DELETE")) return removeComment(gid, res, item, Long.parseLong(p[3]), who);
        return error(405, "not allowed");
    }

    /** GET of a resource list (or of a person's social feed when author is given), as this identity sees it. */
    JsonElement list(long gid, String res, Req r, Ident who, JsonObject author) {
        JsonObject d = data.get(gid);
        JsonObject u = user(who.login);
        if (res.equals("attendee_profile") || res.equals("member_profile")) {
            String key = res.equals("attendee_profile") ? "attendee_id" : "member_id";
            JsonObject me = u == null || !u.has(key) ? null : find(d.getAsJsonArray(res), u.get(key).getAsLong());
            return me == null ? new JsonObject() : me;
        }
        JsonArray out = new JsonArray();
        if (res.equals("social_objects") || res.equals("photos") || res.equals("posts") || author != null) {
            String start = r.query.get("start_date");
            int limit = r.query.containsKey("limit") ? Integer.parseInt(r.query.get("limit")) : Integer.MAX_VALUE;
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement e : d.getAsJsonArray("social_objects")) {
                JsonObject o = e.getAsJsonObject();
                if (!bool(o, "approved") || (res.equals("photos") && !"photo".equals(str(o, "kind"))) || (res.equals("posts") && !"post".equals(str(o, "kind")))) continue;
                if (start != null && str(o, "created_at").compareTo(start) > 0) continue;
                if (author != null && !(o.getAsJsonObject("author").get("id").getAsLong() == author.get("id").getAsLong()
                        && singular(res).equals(str(o.getAsJsonObject("author"), "kind")))) continue;
                JsonObject c = o.deepCopy();
                int likes = 0;
                for (JsonElement l : d.getAsJsonArray("likes")) {
                    if (str(l.getAsJsonObject(), "kind").equals(str(o, "kind")) && l.getAsJsonObject().get("resource_id").getAsLong() == o.get("id").getAsLong()) likes++;
                }
                c.addProperty("like_count", likes);
                JsonArray shown = new JsonArray();
                for (JsonElement x : o.getAsJsonArray("comments")) if (!x.getAsJsonObject().has("approved") || bool(x.getAsJsonObject(), "approved")) shown.add(x);
                c.add("comments", shown);
                c.addProperty("comment_count", shown.size());
                found.add(c);
            }
            found.sort((a, b) -> str(b, "created_at").compareTo(str(a, "created_at")));
            for (JsonObject o : found.subList(0, Math.min(limit, found.size()))) out.add(o);
            return out;
        }
        for (JsonElement e : d.getAsJsonArray(res)) {
            JsonObject o = e.getAsJsonObject();
            if (!visible(o, who) || bool(o, "_hidden")) continue;
            if (res.equals("messages") || res.equals("news_stories")) {
                JsonObject v = views.get(who.owner() + "/" + gid + "/" + res + "/" + o.get("id"));
                if (v != null && v.has("removed_at") && !v.get("removed_at").isJsonNull()) continue;
                if (v != null) (o = o.deepCopy()).add("read_at", v.get("read_at"));
            }
            out.add(o);
        }
        return out;
    }

    boolean visible(JsonObject o, Ident who) {
        return !o.has("_owner") || o.get("_owner").getAsString().equals(who.owner());
    }

    /** Answers 304 when If-None-Match names the ETag of the body, else 200 with the ETag. */
    Res etag(Req r, JsonElement body) {
        String json = clean(body).toString();
        String tag = "\"" + S3.hex(S3.md5(json.getBytes(StandardCharsets.UTF_8))) + "\"";
        if (tag.equals(r.header("If-None-Match"))) return new Res(304, null, null).header("ETag", tag);
        return Res.json(200, json).header("ETag", tag);
    }

    /** POST, PUT or DELETE of an uploaded record: upserts on its key fields; removed_at set removes it. */
    Res upsert(long gid, String res, Req r, Long id, Ident who) {
        JsonObject d = data.get(gid);
        Map<String, Res> parts = parts(r);
        JsonObject b = JsonParser.parseString(new String(parts.get("object").body, StandardCharsets.UTF_8)).getAsJsonObject();
        Res avatar = parts.get("avatar");
        JsonArray items = d.getAsJsonArray(res);
        JsonObject item = null;
        for (JsonElement e : items) {
            JsonObject o = e.getAsJsonObject();
            if (!visible(o, who)) continue;
            boolean same = id != null ? o.get("id").getAsLong() == id : true;
            if (id == null) for (String k : UPSERT.get(res)) same &= String.valueOf(o.get(k)).equals(String.valueOf(b.has(k) ? b.get(k) : JsonNull.INSTANCE));
            if (same) item = o;
        }
        boolean removed = r.method.equals("DELETE") || (b.has("removed_at") && !b.get("removed_at").isJsonNull());
        if (removed) {
            // Removing what is already gone succeeds, so that the app stops sending it.
            if (item != null) items.remove(item);
            return Res.json(200, item == null ? "{}" : clean(item).toString());
        }
        if (item == null && id != null) return error(404, "not found");
        boolean created = item == null;
        if (created) {
            item = new JsonObject();
            item.addProperty("id", ++nextId);
            item.addProperty("_owner", who.owner());
            items.add(item);
        }
        for (Map.Entry<String, JsonElement> e : b.entrySet()) {
            if (!e.getKey().equals("updated_at") && !e.getKey().equals("removed_at") && !e.getKey().equals("id")) item.add(e.getKey(), e.getValue());
        }
        JsonObject u = user(who.login);
        if (res.equals("contacts")) {
            String url = str(item, "avatar_image_url");
            if (avatar != null) {
                String name = "contact-" + item.get("id") + ".jpg";
                uploads.put(name, avatar);
                item.addProperty("avatar_image_url", API + "/uploads/" + name);
            } else if (url != null && !url.startsWith("https://")) {
                item.add("avatar_image_url", JsonNull.INSTANCE);
            }
        } else if (res.equals("leads")) {
            JsonObject a = attendeeByLeadCode(d, str(item, "lead_code"));
            if (a != null) {
                item.addProperty("name", str(a, "first_name") + " " + str(a, "last_name"));
                for (String[] k : new String[][]{{"organization", "organization"}, {"job_title", "job_title"}, {"email", "display_email"}, {"phone", "display_telephone"}}) {
                    item.add(k[0], a.has(k[1]) ? a.get(k[1]) : JsonNull.INSTANCE);
                }
            }
            if (str(item, "scanned_at") == null) item.addProperty("scanned_at", now());
            if (!item.has("quality")) item.addProperty("quality", 0);
        } else if (res.equals("check_ins") && (!item.has("attendee_id") || item.get("attendee_id").isJsonNull()) && u != null && u.has("attendee_id")) {
            item.add("attendee_id", u.get("attendee_id"));
        }
        return Res.json(created ? 201 : 200, clean(item).toString());
    }

    /** POST of the signed-in user's profile: the "object" part (or a JSON body) merged in, an "avatar" part stored as the photo. */
    Res updateProfile(long gid, String res, Req r, Ident who) {
        JsonObject u = user(who.login);
        String key = res.equals("attendee_profile") ? "attendee_id" : "member_id";
        if (u == null) return error(401, "sign in to edit the profile");
        if (!u.has(key)) return error(404, "no profile");
        JsonArray profiles = data.get(gid).getAsJsonArray(res);
        JsonObject me = find(profiles, u.get(key).getAsLong());
        if (me == null) {
            profiles.add(me = new JsonObject());
            me.add("id", u.get(key));
        }
        Map<String, Res> parts = parts(r);
        JsonObject b = JsonParser.parseString(new String(parts.get("object").body, StandardCharsets.UTF_8)).getAsJsonObject();
        b.remove("id");
        if (parts.containsKey("avatar")) {
            String name = res + "-" + me.get("id") + ".jpg";
            uploads.put(name, parts.get("avatar"));
            JsonObject img = new JsonObject();
            img.addProperty("url", API + "/uploads/" + name);
            b.add(res.equals("member_profile") ? "photo_image" : "avatar_image", img);
        }
        JsonObject listed = find(data.get(gid).getAsJsonArray(res.equals("member_profile") ? "members" : "attendees"), me.get("id").getAsLong());
        for (Map.Entry<String, JsonElement> e : b.entrySet()) {
            me.add(e.getKey(), e.getValue());
            if (listed != null && !e.getKey().equals("display_profile") && !e.getKey().equals("private_messages")) listed.add(e.getKey(), e.getValue());
        }
        for (String k : new String[]{"attendee", "member"}) {
            JsonObject mine = u.has(k + "_id") ? find(data.get(gid).getAsJsonArray(k + "s"), u.get(k + "_id").getAsLong()) : null;
            if (mine != null && b.has("display_profile")) mine.addProperty("_hidden", "false".equals(str(b, "display_profile")));
        }
        return Res.json(200, clean(me).toString());
    }

    /** The parts of a multipart request by name, or the JSON body as the "object" part. */
    static Map<String, Res> parts(Req r) {
        String type = r.header("Content-Type");
        Map<String, Res> parts = type != null && type.startsWith("multipart/") ? multipart(r.body, type) : new HashMap<String, Res>();
        if (!parts.containsKey("object")) parts.put("object", new Res(200, "application/json", r.body.length == 0 ? "{}".getBytes(StandardCharsets.UTF_8) : r.body));
        return parts;
    }

    JsonObject attendeeByLeadCode(JsonObject d, String code) {
        List<JsonElement> all = new ArrayList<>();
        d.getAsJsonArray("attendees").forEach(all::add);
        for (JsonElement x : d.getAsJsonArray("exhibitors")) x.getAsJsonObject().getAsJsonArray("attendees").forEach(all::add);
        for (JsonElement a : all) if (code != null && code.equals(str(a.getAsJsonObject(), "lead_code"))) return a.getAsJsonObject();
        return null;
    }

    /** PUT of a message's or news story's state (read_at from updated_at, removed_at) for this identity. */
    Res view(long gid, String res, JsonObject item, JsonObject b, Ident who) {
        if (item == null || !visible(item, who)) return error(404, "not found");
        JsonObject v = new JsonObject();
        v.add("read_at", b.has("updated_at") ? b.get("updated_at") : new com.google.gson.JsonPrimitive(now()));
        if (b.has("removed_at")) v.add("removed_at", b.get("removed_at"));
        views.put(who.owner() + "/" + gid + "/" + res + "/" + item.get("id"), v);
        return Res.json(200, v.toString());
    }

    Res sendMessage(long gid, JsonObject b, Ident who) {
        JsonObject u = user(who.login);
        if (u == null) return error(401, "sign in to send messages");
        if (str(b, "body") == null || str(b, "body").trim().isEmpty() || !b.has("recipient_id") || b.get("recipient_id").isJsonNull()) return error(400, "body and recipient_id are required");
        String kind = str(b, "recipient_kind") == null ? "attendee" : str(b, "recipient_kind");
        if (!kind.equals("attendee") && !kind.equals("member")) return error(400, "unknown recipient_kind");
        long rid = b.get("recipient_id").getAsLong();
        JsonObject recipient = find(data.get(gid).getAsJsonArray(kind + "s"), rid);
        if (recipient == null) return error(404, "unknown recipient");
        if (recipient.has("receives_messages") && !bool(recipient, "receives_messages")) return error(403, "recipient does not receive messages");
        String owner = kind + ":" + rid;
        for (JsonElement x : srv.getAsJsonArray("users")) {
            if (x.getAsJsonObject().has(kind + "_id") && x.getAsJsonObject().get(kind + "_id").getAsLong() == rid) owner = "user:" + str(x.getAsJsonObject(), "email");
        }
        JsonObject m = new JsonObject();
        m.addProperty("id", ++nextId);
        m.add("author_id", u.has("attendee_id") ? u.get("attendee_id") : JsonNull.INSTANCE);
        m.addProperty("author_kind", "attendee");
        m.addProperty("sender_name", str(u, "first_name") + " " + str(u, "last_name"));
        m.addProperty("subject", str(b, "subject"));
        m.addProperty("body", str(b, "body"));
        m.addProperty("sent_at", now());
        m.add("read_at", JsonNull.INSTANCE);
        m.addProperty("_owner", owner);
        data.get(gid).getAsJsonArray("messages").add(m);
        return Res.json(201, clean(m).toString());
    }

    Res creditReport(long gid, Ident who) {
        if (who.login == null) return error(401, "sign in to request a report");
        JsonArray awards = (JsonArray) list(gid, "credit_awards", null, who, null);
        double total = 0;
        for (JsonElement a : awards) total += Double.parseDouble(str(a.getAsJsonObject(), "amount"));
        JsonObject o = new JsonObject();
        o.addProperty("email", who.login);
        o.addProperty("credit_awards", awards.size());
        o.addProperty("total", total);
        outbox.add(o);
        return Res.json(201, o.toString());
    }

    JsonObject author(long gid, Ident who) {
        JsonObject u = user(who.login), a = new JsonObject();
        long id = u != null && u.has("attendee_id") ? u.get("attendee_id").getAsLong() : 0;
        a.addProperty("id", id);
        a.addProperty("name", u == null ? "Guest" : str(u, "first_name") + " " + str(u, "last_name"));
        a.addProperty("kind", u == null ? "guest" : "attendee");
        a.add("link", JsonNull.INSTANCE);
        JsonObject photo = new JsonObject();
        photo.addProperty("url", API + "/images/avatar-" + id + ".png");
        a.add("photo", photo);
        return a;
    }

    static String singular(String res) {
        return res.endsWith("ies") ? res.substring(0, res.length() - 3) + "y" : res.replaceAll("s$", "");
    }

    /** Comments of a resource as comment records; a social object's comments are nested in it. */
    JsonArray comments(long gid, String res, JsonObject item) {
        JsonArray out = new JsonArray();
        boolean social = item.has("comments");
        for (JsonElement e : social ? item.getAsJsonArray("comments") : data.get(gid).getAsJsonArray("comments")) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            if (social) {
                c.addProperty("resource_type", str(item, "kind"));
                c.add("resource_id", item.get("id"));
            } else if (!singular(res).equals(str(c, "resource_type")) || c.get("resource_id").getAsLong() != item.get("id").getAsLong()) {
                continue;
            }
            if (c.has("approved") && !bool(c, "approved")) continue;
            out.add(c);
        }
        return out;
    }

    /** Posts a comment: 201 published (and sent on the gathering channel), or 200 held for moderation. */
    Res comment(long gid, String res, JsonObject item, JsonObject b, Ident who) {
        String text = str(b, "text");
        if (text == null || text.trim().isEmpty()) return error(422, "text is required");
        boolean approved = true;
        for (JsonElement w : srv.getAsJsonArray("moderated_words")) approved &= !text.toLowerCase(Locale.ROOT).contains(w.getAsString());
        boolean social = item.has("comments");
        JsonObject c = new JsonObject();
        c.addProperty("id", ++nextId);
        c.addProperty("text", text);
        c.addProperty("short_text", text.length() > 80 ? text.substring(0, 77) + "..." : text);
        c.addProperty("created_at", now());
        c.addProperty("approved", approved);
        c.add("author", author(gid, who));
        c.addProperty("_owner", who.owner());
        if (social) {
            c.add("feature_id", item.get("feature_id"));
            c.addProperty("kind", "comment");
            item.getAsJsonArray("comments").add(c);
            item.addProperty("comment_count", item.getAsJsonArray("comments").size());
        } else {
            c.add("resource_id", item.get("id"));
            c.addProperty("resource_type", singular(res));
            data.get(gid).getAsJsonArray("comments").add(c);
            if (approved && item.has("comments_count")) item.addProperty("comments_count", item.get("comments_count").getAsLong() + 1);
        }
        JsonObject out = (JsonObject) clean(c);
        if (social) {
            out.addProperty("resource_type", str(item, "kind"));
            out.add("resource_id", item.get("id"));
        }
        if (approved) pusher.trigger("gathering-" + gid, "approved-comment", out);
        return Res.json(approved ? 201 : 200, out.toString());
    }

    Res removeComment(long gid, String res, JsonObject item, long cid, Ident who) {
        JsonArray list = item.has("comments") ? item.getAsJsonArray("comments") : data.get(gid).getAsJsonArray("comments");
        JsonObject c = find(list, cid);
        if (c == null) return error(404, "not found");
        if (!c.has("_owner") || !c.get("_owner").getAsString().equals(who.owner())) return error(403, "not the author");
        list.remove(c);
        if (item.has("comments")) item.addProperty("comment_count", list.size());
        if (item.has("comments_count")) item.addProperty("comments_count", Math.max(0, item.get("comments_count").getAsLong() - 1));
        JsonObject out = (JsonObject) clean(c);
        out.addProperty("approved", false);
        out.addProperty("resource_type", item.has("comments") ? str(item, "kind") : singular(res));
        out.add("resource_id", item.get("id"));
        pusher.trigger("gathering-" + gid, "remove-comment", out);
        return Res.json(200, out.toString());
    }

    /** Creates a post or photo: {kind?, text, title?, feature_id?, image_url?, video_url?}; sent on the gathering channel. */
    Res createSocial(long gid, String res, JsonObject b, Ident who) {
        String image = str(b, "image_url"), video = str(b, "video_url"), text = str(b, "text");
        String kind = str(b, "kind") != null ? str(b, "kind") : res.equals("photos") || (res.equals("social_objects") && image != null) ? "photo" : "post";
        if (!kind.equals("post") && !kind.equals("photo")) return error(422, "kind must be post or photo");
        if (kind.equals("photo") ? image == null : text == null || text.trim().isEmpty()) return error(422, kind.equals("photo") ? "image_url is required" : "text is required");
        JsonObject o = new JsonObject();
        o.addProperty("id", ++nextId);
        o.add("feature_id", b.has("feature_id") ? b.get("feature_id") : featureId(gid, kind + "s"));
        o.addProperty("kind", kind);
        o.addProperty("text", text);
        o.addProperty("title", str(b, "title"));
        o.addProperty("created_at", now());
        o.addProperty("short_text", text == null || text.length() <= 80 ? text : text.substring(0, 77) + "...");
        o.addProperty("comment_count", 0);
        o.addProperty("like_count", 0);
        o.addProperty("approved", true);
        o.add("author", author(gid, who));
        o.add("comments", new JsonArray());
        JsonArray media = new JsonArray();
        if (image != null) {
            JsonObject m = new JsonObject(), img = new JsonObject();
            m.addProperty("id", ++nextId);
            img.addProperty("url", image);
            img.addProperty("small_url", image);
            img.addProperty("aspect_ratio", 1.0);
            m.add("image", img);
            if (video != null) {
                JsonObject v = new JsonObject();
                v.addProperty("url", video);
                m.add("video", v);
            }
            media.add(m);
        }
        o.add("media_objects", media);
        o.addProperty("_owner", who.owner());
        data.get(gid).getAsJsonArray("social_objects").add(o);
        JsonObject out = (JsonObject) clean(o);
        pusher.trigger("gathering-" + gid, "approved-" + kind, out);
        return Res.json(201, out.toString());
    }

    Res removeSocial(long gid, JsonObject item, Ident who) {
        if (item == null) return error(404, "not found");
        if (!item.has("_owner") || !item.get("_owner").getAsString().equals(who.owner())) return error(403, "not the author");
        data.get(gid).getAsJsonArray("social_objects").remove(item);
        JsonObject out = (JsonObject) clean(item);
        out.addProperty("approved", false);
        pusher.trigger("gathering-" + gid, "remove-" + str(item, "kind"), out);
        return Res.json(200, out.toString());
    }

    JsonElement featureId(long gid, String type) {
        for (JsonElement s : gathering(gid).getAsJsonObject("configuration").getAsJsonArray("feature_sections")) {
            for (JsonElement f : s.getAsJsonObject().getAsJsonArray("features")) {
                if (type.equals(str(f.getAsJsonObject(), "type"))) return f.getAsJsonObject().get("id");
            }
        }
        return JsonNull.INSTANCE;
    }

    /** An RSS 2.0 feed of the gathering's news stories (only the featured ones when the feed says "_featured"). */
    Res rss(long gid, long feedId) {
        JsonObject feed = find(data.get(gid).getAsJsonArray("news_feeds"), feedId);
        if (feed == null) return error(404, "unknown feed");
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel><title>")
                .append(esc(str(feed, "name"))).append("</title><link>").append(API).append("</link><description>")
                .append(esc(str(feed, "name"))).append("</description>");
        List<JsonObject> stories = new ArrayList<>();
        for (JsonElement e : data.get(gid).getAsJsonArray("news_stories")) {
            if (!bool(feed, "_featured") || bool(e.getAsJsonObject(), "featured")) stories.add(e.getAsJsonObject());
        }
        stories.sort((a, b) -> str(b, "published_at").compareTo(str(a, "published_at")));
        SimpleDateFormat server = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US), rfc = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
        server.setTimeZone(TimeZone.getTimeZone("UTC"));
        for (JsonObject s : stories) {
            String date;
            try {
                date = rfc.format(server.parse(str(s, "published_at")));
            } catch (java.text.ParseException e) {
                date = str(s, "published_at");
            }
            x.append("<item><title>").append(esc(str(s, "title"))).append("</title><link>").append(API).append("/gatherings/").append(gid)
                    .append("/news_stories/").append(s.get("id")).append("</link><guid>news-story-").append(s.get("id")).append("</guid><description>")
                    .append(esc(str(s, "summary"))).append("</description><pubDate>").append(date).append("</pubDate></item>");
        }
        return new Res(200, "application/rss+xml; charset=utf-8", x.append("</channel></rss>").toString().getBytes(StandardCharsets.UTF_8));
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---- images and helpers

    /** A solid placeholder PNG; the colour comes from a leading hex colour in the name, else from the name's hash. */
    Res image(String name, Req r) {
        Res stored = uploads.get("image:" + name + r.query);
        if (stored != null) return stored;
        Matcher m = Pattern.compile("^([0-9a-fA-F]{6})\\b.*").matcher(name);
        Color c = m.matches() ? new Color(Integer.parseInt(m.group(1), 16)) : Color.getHSBColor((name.hashCode() & 0xffff) / 65536f, 0.45f, 0.8f);
        int w = Integer.parseInt(r.query.getOrDefault("w", "64")), h = Integer.parseInt(r.query.getOrDefault("h", r.query.getOrDefault("w", "64")));
        BufferedImage img = new BufferedImage(Math.min(w, 2000), Math.min(h, 2000), BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(c);
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        Res res = new Res(200, "image/png", out.toByteArray());
        uploads.put("image:" + name + r.query, res);
        return res;
    }

    /** Parts of a multipart body by their Content-Disposition name: each as a Res holding its type and bytes. */
    static Map<String, Res> multipart(byte[] body, String type) {
        Map<String, Res> parts = new HashMap<>();
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
        if (!bm.find()) return parts;
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String[] chunks = text.split("--" + Pattern.quote(bm.group(1)));
        for (String chunk : chunks) {
            int split = chunk.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = chunk.substring(0, split);
            Matcher nm = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            Matcher tm = Pattern.compile("(?i)content-type:\\s*([^\r\n]+)").matcher(head);
            String content = chunk.substring(split + 4).replaceAll("\r\n$", "");
            if (nm.find()) parts.put(nm.group(1), new Res(200, tm.find() ? tm.group(1) : null, content.getBytes(StandardCharsets.ISO_8859_1)));
        }
        return parts;
    }

    static JsonObject body(Req r) {
        JsonElement e = r.body.length == 0 ? JsonNull.INSTANCE : JsonParser.parseString(r.text());
        return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    /** A copy without the server-only keys (those starting with "_"). */
    static JsonElement clean(JsonElement e) {
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) a.add(clean(x));
            return a;
        }
        if (!e.isJsonObject()) return e;
        JsonObject o = new JsonObject();
        for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) {
            if (!x.getKey().startsWith("_")) o.add(x.getKey(), clean(x.getValue()));
        }
        return o;
    }

    static JsonObject find(JsonArray items, long id) {
        if (items != null) {
            for (JsonElement e : items) {
                JsonObject o = e.getAsJsonObject();
                if (o.has("id") && !o.get("id").isJsonNull() && o.get("id").getAsLong() == id) return o;
            }
        }
        return null;
    }

    static String str(JsonObject o, String k) {
        return o == null || !o.has(k) || o.get(k).isJsonNull() ? null : o.get(k).getAsString();
    }

    static boolean bool(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() && o.get(k).getAsBoolean();
    }

    static String now() {
        return format("yyyy-MM-dd'T'HH:mm:ss'Z'", new Date());
    }

    static String format(String pattern, Date d) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(d);
    }

    static Res error(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return Res.json(code, o.toString());
    }
}

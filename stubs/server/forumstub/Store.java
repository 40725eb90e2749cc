/*
 * Stand-in forum server for this app's tests and its start command (not the real forum backend):
 * the in-memory data. Only the forum groups come from forums.json; everything else starts empty
 * and changes only through the API. Start: forumstub.ForumServer.start(port), or
 * `java -cp <classes>:fastjson.jar forumstub.ForumServer [port]`.
 */
package forumstub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Store {
    public static class Group { public int fid; public String name; public final List<Forum> forums = new ArrayList<>(); }
    /** icon is a path on this server (e.g. img/forum-2.png) or an absolute URL. */
    public static class Forum { public int fid; public String name, description, rules, icon; }
    /** avatar is null (a generated picture) or the path of an upload on this server. */
    public static class User {
        public int uid, credits, extcredits1, extcredits2;
        public String username, password, email = "", phone = "", avatar, auth, authkey, formhash;
        public long regdate;
    }
    public static class Topic {
        public int tid, fid, authorid, firstPid, maxposition;
        public String subject;
        public long dateline;
        public final Set<Integer> likers = new LinkedHashSet<>();
    }
    /** message is the stored HTML, attachments as [attach]id[/attach]; quotePid is the post it replies to. */
    public static class Post {
        public int pid, tid, authorid, position, quotePid;
        public String message;
        public long dateline;
        public final Set<Integer> supporters = new LinkedHashSet<>();
    }
    public static class Favorite { public int favid, uid, tid; public long dateline; }
    public static class Follow { public int uid, followuid; public boolean special; public long dateline; }
    /** type "post" (a reply) or "like"; fromIdtype post, recommend, postreview or favorite. */
    public static class Notice { public int id, uid, authorid, tid, pid; public String type, fromIdtype, content; public long dateline; }
    public static class Search { public int id, uid, count; public String keywords; public long dateline; }
    public static class Device { public int uid, receive; public String token, brand; }
    public static class Report { public int id, uid, pid, tid, fid; public String reason, message; public long dateline; }
    public static class Upload { public int id, uid, width, height; public String name, type; public byte[] bytes; }

    public final List<Group> groups = new ArrayList<>();
    public final Map<Integer, User> users = new LinkedHashMap<>();
    public final Map<Integer, Topic> topics = new LinkedHashMap<>();
    public final Map<Integer, Post> posts = new LinkedHashMap<>();
    public final List<Favorite> favorites = new ArrayList<>();
    public final List<Follow> follows = new ArrayList<>();
    /** uid → the uids that user blocked. */
    public final Map<Integer, Set<Integer>> blocks = new LinkedHashMap<>();
    public final List<Notice> notices = new ArrayList<>();
    public final List<Search> searches = new ArrayList<>();
    public final List<Device> devices = new ArrayList<>();
    public final List<Report> reports = new ArrayList<>();
    public final Map<Integer, Upload> uploads = new LinkedHashMap<>();
    private int lastId;

    public Store() {
        for (Object g : JSON.parseArray(readForums())) {
            JSONObject jg = (JSONObject) g;
            Group group = new Group();
            group.fid = jg.getIntValue("fid");
            group.name = jg.getString("name");
            JSONArray list = jg.getJSONArray("forumlist");
            for (int i = 0; list != null && i < list.size(); i++) {
                Forum f = list.getJSONObject(i).toJavaObject(Forum.class);
                group.forums.add(f);
            }
            groups.add(group);
        }
    }

    /** One id sequence for every kind of record, so ids only grow. */
    public int newId() {
        return ++lastId;
    }

    private static String readForums() {
        try (InputStream in = Store.class.getResourceAsStream("forums.json")) {
            if (in != null) return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return Files.readString(Paths.get("stubs/server/forumstub/forums.json"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}

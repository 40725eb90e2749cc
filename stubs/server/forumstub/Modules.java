/*
 * Stand-in forum server for this app's tests and its start command (not the real forum backend):
 * the API modules, answered from the Store's data. Start: forumstub.ForumServer.start(port).
 * Every answer is {code, msg, data, message:{messageval, messagestr}}; 200 is success, and a
 * failure carries readable Chinese text in msg and messagestr.
 */
package forumstub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import forumstub.Store.Favorite;
import forumstub.Store.Follow;
import forumstub.Store.Forum;
import forumstub.Store.Post;
import forumstub.Store.Topic;
import forumstub.Store.Upload;
import forumstub.Store.User;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

class Modules {
    static class Part {
        final String name, type;
        final byte[] bytes;

        Part(String name, String type, byte[] bytes) {
            this.name = name;
            this.type = type;
            this.bytes = bytes;
        }
    }

    /** One request: its parameters (JSON body, form, multipart data, query), files and caller. */
    static class Call {
        final JSONObject p = new JSONObject();
        final Map<String, Part> files = new HashMap<>();
        User viewer;

        /** The first of the keys that is present, as a string; "" when none is. */
        String s(String... keys) {
            for (String key : keys) if (p.get(key) != null) return p.getString(key);
            return "";
        }

        int i(String key, int fallback) {
            String v = s(key).trim();
            return v.matches("-?\\d+") ? Integer.parseInt(v) : fallback;
        }
    }

    static class Fail extends RuntimeException {
        final int code;
        final String key;

        Fail(int code, String key, String text) {
            super(text);
            this.code = code;
            this.key = key;
        }
    }

    private static final Pattern ATTACH = Pattern.compile("\\[attach\\](\\d+)\\[/attach\\]");
    private static final String[] RANKS = {"新兵", "下士", "中士", "上士", "下尉", "中尉", "上尉", "少校", "中校", "上校", "大校"};
    private static final int[] RANK_AT = {0, 10, 30, 60, 100, 160, 250, 400, 600, 900, 1300};
    private final Store store;
    private final Supplier<String> root;

    Modules(Store store, Supplier<String> root) {
        this.store = store;
        this.root = root;
    }

    JSONObject answer(Call c) {
        String module = c.s("module");
        String auth = c.s("auth");
        c.viewer = auth.isEmpty() ? null : store.users.values().stream().filter(u -> auth.equals(u.auth)).findFirst().orElse(null);
        try {
            return switch (module) {
                case "register" -> register(c);
                case "login" -> login(c);
                case "forumindex" -> forumIndex();
                case "get_forum_fid" -> data(o("forum", section(forum(c.s("fid")))));
                case "get_threadlist_by_fid" -> threadList(c);
                case "get_thread_hot" -> hotThreads(c);
                case "get_thread_myfavorite" -> myFavorites(c);
                case "viewthread2" -> viewThread(c);
                case "get_comment_quote_list" -> quoteList(c);
                case "get_forum_dynamic" -> dynamic(c);
                case "follow_list" -> followList(c);
                case "follow" -> follow(c);
                case "profile" -> profile(c);
                case "add_user_shield" -> shield(c);
                case "user_shield_list" -> shieldList(c);
                case "post_del" -> delete(c);
                case "common_favorite" -> favorite(c);
                case "postreview" -> like(c);
                case "mynotice" -> notices(c);
                case "search" -> search(c);
                case "search_history" -> searchHistory(c);
                case "search_history_del" -> searchHistoryDelete(c);
                case "search_hot" -> searchHot();
                case "search_autocomplate" -> autocomplete(c);
                case "updateUserInfo" -> updateUser(c);
                case "add_member_device" -> addDevice(c);
                case "editmythread" -> edit(c);
                case "updatemythread" -> update(c);
                case "sendreply" -> reply(c);
                case "forumupload" -> upload(c);
                case "newthread" -> newThread(c);
                case "report" -> report(c);
                case "" -> throw new Fail(400, "module_missing", "缺少接口名称");
                default -> throw new Fail(404, "module_nonexistence", "未知的接口：" + module);
            };
        } catch (Fail f) {
            return envelope(f.code, f.getMessage(), null, f.key, f.getMessage());
        }
    }

    // ---- envelope and small helpers

    static JSONObject envelope(int code, String msg, Object data, String key, String text) {
        return o("code", code, "msg", msg, "data", data, "message", o("messageval", key, "messagestr", text));
    }

    /** Success: the key stands in msg and message.messageval. */
    static JSONObject ok(String key, String text, Object data) {
        return envelope(200, key, data, key, text);
    }

    static JSONObject data(Object data) {
        return ok("success", "成功", data);
    }

    static JSONObject o(Object... kv) {
        JSONObject j = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) j.put((String) kv[i], kv[i + 1]);
        return j;
    }

    static JSONArray arr(Stream<?> items) {
        return new JSONArray(items.collect(Collectors.toList()));
    }

    static <T> List<T> page(List<T> all, Call c, int size) {
        int page = c.i("page", 1), from = (page - 1) * size;
        return page < 1 || from >= all.size() ? List.of() : all.subList(from, Math.min(all.size(), from + size));
    }

    /** The page size the caller sent (tpp, ppp or pagelimit), else the fallback. */
    static int size(Call c, int fallback) {
        for (String key : new String[]{"tpp", "ppp", "pagelimit"}) if (c.i(key, 0) > 0) return c.i(key, 0);
        return fallback;
    }

    static int pages(int count, int size) {
        return (count + size - 1) / size;
    }

    static int id(String s) {
        String v = s == null ? "" : s.trim();
        return v.matches("\\d{1,9}") ? Integer.parseInt(v) : 0;
    }

    static String str(int n) {
        return String.valueOf(n);
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static String date(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(seconds * 1000));
    }

    static String excerpt(String text, int max) {
        return text.length() > max ? text.substring(0, max) + "…" : text;
    }

    /** Plain text of stored HTML: line breaks kept, tags, attachments and entities gone. */
    static String plain(String html) {
        String t = ATTACH.matcher(html).replaceAll("").replaceAll("(?i)<br\\s*/?>|</p>|</div>", "\n")
                .replaceAll("<[^>]*>", "").replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">")
                .replace("&quot;", "\"").replace("&amp;", "&");
        return t.replaceAll("\\s*\\n\\s*", "\n").trim();
    }

    static String urlDecode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    static void checkEmailPhone(String email, String phone) {
        if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
            throw new Fail(400, "profile_email_illegal", "邮箱格式不正确");
        if (!phone.isEmpty() && !phone.matches("1\\d{10}"))
            throw new Fail(400, "profile_phone_illegal", "手机号格式不正确");
    }

    String abs(String path) {
        return path.startsWith("http") ? path : root.get() + path;
    }

    // ---- lookups

    User need(Call c) {
        if (c.viewer == null) throw new Fail(401, "not_loggedin", "请先登录");
        return c.viewer;
    }

    User member(String uid) {
        User u = store.users.get(id(uid));
        if (u == null) throw new Fail(404, "user_nonexistence", "用户不存在");
        return u;
    }

    User named(String name) {
        return store.users.values().stream().filter(u -> u.username.equalsIgnoreCase(name.trim())).findFirst().orElse(null);
    }

    Forum forum(String fid) {
        return store.groups.stream().flatMap(g -> g.forums.stream()).filter(f -> f.fid == id(fid)).findFirst()
                .orElseThrow(() -> new Fail(404, "forum_nonexistence", "版块不存在"));
    }

    Topic topic(String tid) {
        Topic t = store.topics.get(id(tid));
        if (t == null) throw new Fail(404, "thread_nonexistence", "帖子不存在或已被删除");
        return t;
    }

    Post post(String pid) {
        Post p = store.posts.get(id(pid));
        if (p == null) throw new Fail(404, "post_nonexistence", "回复不存在或已被删除");
        return p;
    }

    /** The post named by pid, else the first post of tid. */
    Post target(Call c) {
        return id(c.s("pid")) > 0 ? post(c.s("pid")) : post(str(topic(c.s("tid")).firstPid));
    }

    static void own(User v, int authorid, String text) {
        if (v.uid != authorid) throw new Fail(403, "not_author", text);
    }

    List<Post> postsOf(int tid) {
        return store.posts.values().stream().filter(p -> p.tid == tid).collect(Collectors.toList());
    }

    List<Post> quoting(int pid) {
        return store.posts.values().stream().filter(p -> p.quotePid == pid).collect(Collectors.toList());
    }

    int lastPid(Topic t) {
        return postsOf(t.tid).stream().mapToInt(p -> p.pid).max().orElse(t.firstPid);
    }

    boolean hidden(User v, int authorid) {
        return v != null && store.blocks.getOrDefault(v.uid, Set.of()).contains(authorid);
    }

    /** Threads whose author the caller has not blocked. */
    Stream<Topic> topics(User v) {
        return store.topics.values().stream().filter(t -> !hidden(v, t.authorid));
    }

    Favorite favoriteOf(User v, Topic t) {
        return v == null ? null : store.favorites.stream().filter(f -> f.uid == v.uid && f.tid == t.tid).findFirst().orElse(null);
    }

    Follow followOf(int uid, int followuid) {
        return store.follows.stream().filter(f -> f.uid == uid && f.followuid == followuid).findFirst().orElse(null);
    }

    /** 0 not followed, 1 followed, 2 special follow, as seen by v. */
    int followed(User v, User u) {
        Follow f = v == null ? null : followOf(v.uid, u.uid);
        return f == null ? 0 : f.special ? 2 : 1;
    }

    /** -1 v does not follow u, 0 v follows u, 1 they follow each other. */
    int mutual(User v, User u) {
        if (followed(v, u) == 0) return -1;
        return followOf(u.uid, v.uid) != null ? 1 : 0;
    }

    long followers(User u) {
        return store.follows.stream().filter(f -> f.followuid == u.uid).count();
    }

    void notice(int to, User from, int tid, int pid, String type, String fromIdtype, String content) {
        if (to == from.uid) return;
        Store.Notice n = new Store.Notice();
        n.id = store.newId();
        n.uid = to;
        n.authorid = from.uid;
        n.tid = tid;
        n.pid = pid;
        n.type = type;
        n.fromIdtype = fromIdtype;
        n.content = content;
        n.dateline = now();
        store.notices.add(n);
    }

    void credit(int uid, int credits, int prestige, int money) {
        User u = store.users.get(uid);
        if (u == null) return;
        u.credits += credits;
        u.extcredits1 += prestige;
        u.extcredits2 += money;
    }

    // ---- views

    String avatar(User u) {
        return abs(u.avatar != null ? u.avatar : "img/avatar-" + u.uid + ".png");
    }

    static String rank(User u) {
        int r = 0;
        while (r + 1 < RANKS.length && u.credits >= RANK_AT[r + 1]) r++;
        return RANKS[r];
    }

    JSONObject profileOf(User u) {
        return o("uid", str(u.uid), "username", u.username, "avatar", avatar(u), "member_uid", str(u.uid),
                "member_username", u.username, "member_avatar", avatar(u), "grouptitle", rank(u), "credits", u.credits,
                "extcredits1", u.extcredits1, "extcredits2", u.extcredits2);
    }

    /** The logged-in user as the app stores it. */
    JSONObject userInfo(User u) {
        JSONObject j = profileOf(u);
        j.putAll(o("auth", u.auth, "authkey", u.authkey, "formhash", u.formhash, "email", u.email, "phone", u.phone));
        return j;
    }

    /** A user row (follow lists, user search): the other user, and v's follow state towards them. */
    JSONObject card(User u, User v) {
        String note = store.posts.values().stream().filter(p -> p.authorid == u.uid).reduce((a, b) -> b)
                .map(p -> excerpt(plain(p.message), 60)).orElse("");
        int followed = followed(v, u);
        return o("uid", str(u.uid), "username", u.username, "followuid", str(u.uid), "fusername", u.username,
                "avatar", avatar(u), "follow_avatar", avatar(u), "recentnote", note, "follow_follower_count", followers(u),
                "extcredits1", u.extcredits1, "extcredits2", u.extcredits2, "followed", followed, "mutual", mutual(v, u),
                "profile", profileOf(u), "specialfollow", followed == 2 ? o("special", "1") : null);
    }

    String uploadUrl(Upload u) {
        return abs("att/" + u.id + (u.type.endsWith("png") ? ".png" : u.type.endsWith("gif") ? ".gif" : ".jpg"));
    }

    /** Stored HTML with each [attach]id[/attach] turned into an absolute <img> of the upload. */
    String render(String html) {
        Matcher m = ATTACH.matcher(html);
        StringBuilder out = new StringBuilder();
        while (m.find()) {
            Upload u = store.uploads.get(id(m.group(1)));
            String url = u == null ? "" : uploadUrl(u);
            m.appendReplacement(out, Matcher.quoteReplacement(u == null ? "" : "<img aid=\"" + u.id + "\" src=\"" + url
                    + "\" data-src=\"" + url + "\" w=\"" + u.width + "\" h=\"" + u.height + "\">"));
        }
        return m.appendTail(out).toString();
    }

    /** HTML to store: images of our uploads back to [attach] tags, and the used files not yet placed appended. */
    String compose(String html, String usefiles) {
        String m = html.replaceAll("<img[^>]*?\\ssrc=\"" + Pattern.quote(root.get()) + "att/(\\d+)[^\"]*\"[^>]*>", "[attach]$1[/attach]");
        for (String fileId : usefiles.split(",")) {
            String tag = "[attach]" + fileId.trim() + "[/attach]";
            if (store.uploads.containsKey(id(fileId)) && !m.contains(tag)) m += "<div>" + tag + "</div>";
        }
        if (plain(m).isEmpty() && !ATTACH.matcher(m).find() && !m.contains("<img"))
            throw new Fail(400, "post_message_tooshort", "内容太短");
        return m.trim();
    }

    JSONObject brief(Post p) {
        User a = store.users.get(p.authorid);
        return o("pid", str(p.pid), "tid", str(p.tid), "author", a.username, "authorid", str(a.uid), "avatar", avatar(a),
                "position", p.position, "dateline", date(p.dateline), "message", plain(p.message), "replies", quoting(p.pid).size());
    }

    /** One post as ReviewModel; the first post carries the thread's subject and like state. */
    JSONObject postJson(Post p, User v) {
        Topic t = store.topics.get(p.tid);
        User a = store.users.get(p.authorid);
        boolean first = p.pid == t.firstPid;
        String text = plain(p.message);
        int support = p.supporters.size(), mine = v != null && p.supporters.contains(v.uid) ? 1 : 0;
        int liked = v != null && t.likers.contains(v.uid) ? 1 : 0;
        return o("pid", str(p.pid), "tid", str(p.tid), "fid", str(t.fid), "forum_name", forum(str(t.fid)).name,
                "author", a.username, "authorid", str(a.uid), "username", a.username, "avatar", avatar(a), "grouptitle", rank(a),
                "subject", first ? t.subject : "", "title", first ? t.subject : "", "message", render(p.message),
                "message_type", "html", "content", text, "for_quote", text, "dateline", date(p.dateline),
                "dbdateline", p.dateline, "add_time", p.dateline, "position", p.position, "replies", quoting(p.pid).size(), "support", support, "status", first ? liked : mine,
                "postreview", o("support", support, "support_status", mine), "displayorder", 0, "invisible", 0);
    }

    /** A thread row for the lists: its first post plus the thread's counts and v's state. */
    JSONObject threadRow(Topic t, User v) {
        List<Post> ps = postsOf(t.tid);
        JSONObject j = postJson(store.posts.get(t.firstPid), v);
        j.putAll(o("replies", ps.size() - 1, "recommends", t.likers.size(), "favorite", favoriteOf(v, t) != null ? 1 : 0,
                "favtimes", store.favorites.stream().filter(f -> f.tid == t.tid).count(),
                "lastposter", store.users.get(ps.get(ps.size() - 1).authorid).username));
        return j;
    }

    JSONObject section(Forum f) {
        List<Post> ps = store.posts.values().stream().filter(p -> store.topics.get(p.tid).fid == f.fid).collect(Collectors.toList());
        long today = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
        Post last = ps.isEmpty() ? null : ps.get(ps.size() - 1);
        return o("fid", str(f.fid), "name", f.name, "description", f.description, "rules", f.rules, "icon", abs(f.icon),
                "threads", store.topics.values().stream().filter(t -> t.fid == f.fid).count(), "posts", ps.size(),
                "todayposts", ps.stream().filter(p -> p.dateline >= today).count(),
                "lastpost", last == null ? null : o("subject", store.topics.get(last.tid).subject,
                        "authorusername", store.users.get(last.authorid).username, "dateline", date(last.dateline)));
    }

    // ---- account

    void newSession(User u) {
        u.auth = UUID.randomUUID().toString().replace("-", "");
        u.authkey = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        u.formhash = UUID.randomUUID().toString().substring(0, 8);
    }

    JSONObject register(Call c) {
        String name = c.s("name", "username").trim(), password = c.s("password");
        String email = c.s("email").trim(), phone = c.s("phone").trim();
        if (name.isEmpty()) throw new Fail(400, "profile_username_tooshort", "请输入用户名");
        if (password.isEmpty()) throw new Fail(400, "profile_passwd_illegal", "请输入密码");
        if (named(name) != null) throw new Fail(400, "profile_username_duplicate", "该用户名已被注册");
        checkEmailPhone(email, phone);
        User u = new User();
        u.uid = store.newId();
        u.username = name;
        u.password = password;
        u.email = email;
        u.phone = phone;
        u.regdate = now();
        newSession(u);
        store.users.put(u.uid, u);
        return ok("register_succeed", "注册成功", userInfo(u));
    }

    JSONObject login(Call c) {
        User u = named(c.s("username"));
        if (u == null || !u.password.equals(c.s("password"))) throw new Fail(400, "login_invalid", "用户名或密码错误");
        newSession(u);
        if (!c.s("devicetoken").isBlank()) device(u, c);
        return ok("login_succeed", "登录成功", userInfo(u));
    }

    void device(User u, Call c) {
        String token = c.s("devicetoken").trim();
        Store.Device d = store.devices.stream().filter(x -> x.token.equals(token)).findFirst().orElse(null);
        if (d == null) store.devices.add(d = new Store.Device());
        d.token = token;
        d.uid = u.uid;
        d.receive = c.i("receive", 1);
        d.brand = c.s("brand");
    }

    JSONObject addDevice(Call c) {
        User v = need(c);
        if (c.s("devicetoken").isBlank()) throw new Fail(400, "device_token_empty", "设备号不能为空");
        device(v, c);
        return ok("device_add_succeed", "设置成功", null);
    }

    JSONObject updateUser(Call c) {
        User v = need(c);
        Part file = c.files.getOrDefault("avatar", c.files.values().stream().findFirst().orElse(null));
        if (file != null) {
            v.avatar = uploadUrl(saveUpload(v, file)).substring(root.get().length());
            return ok("avatar_update_succeed", "头像修改成功", o("avatar", avatar(v)));
        }
        if (!c.s("newpw").isEmpty()) {
            if (!v.password.equals(c.s("oldpw"))) throw new Fail(400, "profile_passwd_wrong", "原密码错误");
            v.password = c.s("newpw");
            return ok("password_update_succeed", "密码修改成功", userInfo(v));
        }
        String email = c.s("email").trim(), phone = c.s("phone").trim();
        if (!email.isEmpty() && email.equals(v.email) && phone.isEmpty())
            return ok("email_verify_sent", "发送成功，请查看邮件修改邮箱", null);
        if (email.isEmpty() && phone.isEmpty()) throw new Fail(400, "profile_unchanged", "没有需要修改的内容");
        checkEmailPhone(email, phone);
        if (!email.isEmpty()) v.email = email;
        if (!phone.isEmpty()) v.phone = phone;
        return ok("profile_update_succeed", "修改成功", userInfo(v));
    }

    JSONObject profile(Call c) {
        User u = id(c.s("checkuid")) > 0 ? member(c.s("checkuid")) : named(c.s("checkusername"));
        if (u == null) throw new Fail(404, "user_nonexistence", "用户不存在");
        User v = c.viewer;
        JSONObject space = o("uid", str(u.uid), "username", u.username, "avatar", avatar(u), "followed", followed(v, u),
                "mutual", mutual(v, u), "follower", followers(u),
                "following", store.follows.stream().filter(f -> f.uid == u.uid).count(), "group", o("grouptitle", rank(u)),
                "credits", u.credits, "extcredits1", u.extcredits1, "extcredits2", u.extcredits2);
        return data(o("info", o("space", space)));
    }

    // ---- forums and threads

    JSONObject forumIndex() {
        return data(arr(store.groups.stream().map(g ->
                o("fid", g.fid, "name", g.name, "forumlist", arr(g.forums.stream().map(this::section))))));
    }

    JSONObject threadList(Call c) {
        User v = c.viewer;
        int fid = id(c.s("fid"));
        Map<Integer, Integer> replies = new HashMap<>(), last = new HashMap<>();
        for (Post p : store.posts.values()) {
            replies.merge(p.tid, 1, Integer::sum);
            last.put(p.tid, p.pid);
        }
        Comparator<Topic> order = switch (c.s("order")) {
            case "1" -> Comparator.comparingInt(t -> t.tid);
            case "2" -> Comparator.<Topic>comparingInt(t -> t.likers.size()).thenComparingInt(t -> t.tid);
            case "3" -> Comparator.<Topic>comparingInt(t -> replies.get(t.tid)).thenComparingInt(t -> t.tid);
            default -> Comparator.comparingInt(t -> last.get(t.tid));
        };
        List<Topic> all = topics(v).filter(t -> t.fid == fid)
                .sorted("asc".equals(c.s("sort")) ? order : order.reversed()).collect(Collectors.toList());
        int size = size(c, 20);
        return data(o("list", arr(page(all, c, size).stream().map(t -> threadRow(t, v))), "count", str(all.size()),
                "totalPage", pages(all.size(), size), "page", c.i("page", 1)));
    }

    /** Hot: replies, likes and favourites weigh in; ties go to the latest activity. */
    JSONObject hotThreads(Call c) {
        User v = c.viewer;
        Map<Integer, Integer> score = new HashMap<>(), last = new HashMap<>();
        for (Post p : store.posts.values()) {
            score.merge(p.tid, 2, Integer::sum);
            last.put(p.tid, p.pid);
        }
        for (Favorite f : store.favorites) score.merge(f.tid, 2, Integer::sum);
        for (Topic t : store.topics.values()) score.merge(t.tid, 3 * t.likers.size(), Integer::sum);
        List<Topic> all = topics(v).sorted(Comparator.<Topic>comparingInt(t -> score.get(t.tid))
                .thenComparingInt(t -> last.get(t.tid)).reversed()).collect(Collectors.toList());
        int size = size(c, 10);
        return data(o("threadhot_list", arr(page(all, c, size).stream().map(t -> threadRow(t, v))),
                "totalPage", pages(all.size(), size)));
    }

    /** Favourite rows show message as text, so it is sent as plain text. */
    JSONObject myFavorites(Call c) {
        User v = c.viewer;
        if (v == null) return data(o("list", new JSONArray()));
        List<Favorite> all = store.favorites.stream().filter(f -> f.uid == v.uid).collect(Collectors.toList());
        Collections.reverse(all);
        int size = size(c, 10);
        return data(o("list", arr(page(all, c, size).stream().map(f -> {
            JSONObject j = threadRow(store.topics.get(f.tid), v);
            j.putAll(o("favid", str(f.favid), "message", j.getString("content"), "message_type", "text"));
            return j;
        })), "totalPage", pages(all.size(), size)));
    }

    /** The first post leads page 1 whatever the order or author filter; replies follow. */
    JSONObject viewThread(Call c) {
        User v = c.viewer;
        Topic t = topic(c.s("tid"));
        int author = id(c.s("authorid"));
        List<Post> all = postsOf(t.tid);
        Post first = store.posts.get(t.firstPid);
        int allreplies = all.size() - 1;
        all.removeIf(p -> p == first || hidden(v, p.authorid) || author > 0 && p.authorid != author);
        if ("1".equals(c.s("ordertype"))) Collections.reverse(all);
        all.add(0, first);
        int size = size(c, 10);
        JSONArray list = arr(page(all, c, size).stream().map(p -> {
            JSONObject j = postJson(p, v);
            Post quoted = store.posts.get(p.quotePid);
            j.put("quote", quoted == null ? null : brief(quoted));
            j.put("quote_list", arr(quoting(p.pid).stream().limit(3).map(this::brief)));
            return j;
        }));
        Favorite fav = favoriteOf(v, t);
        JSONObject thread = o("tid", str(t.tid), "fid", str(t.fid), "subject", t.subject,
                "author", store.users.get(t.authorid).username, "authorid", str(t.authorid), "allreplies", allreplies,
                "replies", allreplies, "recommends", t.likers.size(), "recommend", v != null && t.likers.contains(v.uid) ? 1 : 0,
                "favtimes", store.favorites.stream().filter(f -> f.tid == t.tid).count());
        return data(o("variables", o("thread", thread, "postlist", list, "totalPage", pages(all.size(), size),
                "favid", fav == null ? 0 : fav.favid, "page", c.i("page", 1))));
    }

    /** A post and, paged, the posts that reply to it. */
    JSONObject quoteList(Call c) {
        User v = c.viewer;
        Post p = post(c.s("pid"));
        List<Post> all = quoting(p.pid);
        all.removeIf(q -> hidden(v, q.authorid));
        int size = size(c, 10);
        return data(o("post", postJson(p, v), "quote_list", arr(page(all, c, size).stream().map(q -> postJson(q, v))),
                "totalPage", pages(all.size(), size)));
    }

    Post addPost(Topic t, User v, String message, int quotePid) {
        Post p = new Post();
        p.pid = store.newId();
        p.tid = t.tid;
        p.authorid = v.uid;
        p.position = ++t.maxposition;
        p.quotePid = quotePid;
        p.message = message;
        p.dateline = now();
        store.posts.put(p.pid, p);
        return p;
    }

    JSONObject newThread(Call c) {
        User v = need(c);
        Forum f = forum(c.s("fid"));
        String subject = c.s("subject", "title").trim();
        if (subject.isEmpty()) throw new Fail(400, "post_sm_isnull", "标题不能为空");
        String message = compose(c.s("message", "content"), c.s("usefiles", "userFile"));
        Topic t = new Topic();
        t.tid = store.newId();
        t.fid = f.fid;
        t.authorid = v.uid;
        t.subject = subject;
        t.dateline = now();
        store.topics.put(t.tid, t);
        t.firstPid = addPost(t, v, message, 0).pid;
        credit(v.uid, 2, 0, 2);
        return ok("post_newthread_succeed", "发帖成功", o("tid", str(t.tid), "pid", str(t.firstPid)));
    }

    /** A reply to the thread (reply 0) or to the post pid (reply 1); message arrives URL-encoded once more. */
    JSONObject reply(Call c) {
        User v = need(c);
        Topic t = topic(c.s("tid"));
        String message = compose(urlDecode(c.s("message", "content")), c.s("userFile", "usefiles"));
        Post quoted = c.i("reply", 0) == 1 && id(c.s("pid", "reppid")) > 0 ? post(c.s("pid", "reppid")) : null;
        Post p = addPost(t, v, message, quoted == null ? 0 : quoted.pid);
        credit(v.uid, 1, 0, 1);
        notice(quoted == null ? t.authorid : quoted.authorid, v, t.tid, p.pid, "post", "post",
                quoted == null ? "回复了你的帖子" : "回复了你的评论");
        return ok("post_reply_succeed", "回复成功", o("tid", str(t.tid), "pid", str(p.pid), "position", p.position));
    }

    JSONObject edit(Call c) {
        User v = need(c);
        Post p = target(c);
        own(v, p.authorid, "只能编辑自己的帖子");
        return data(postJson(p, v));
    }

    /** Saves an edit; the app checks for post_newthread_succeed here too. */
    JSONObject update(Call c) {
        User v = need(c);
        Post p = target(c);
        own(v, p.authorid, "只能编辑自己的帖子");
        p.message = compose(c.s("content", "tags", "message"), c.s("usefiles"));
        Topic t = store.topics.get(p.tid);
        String title = c.s("title", "subject").trim();
        if (p.pid == t.firstPid && !title.isEmpty()) t.subject = title;
        return ok("post_newthread_succeed", "修改成功", o("tid", str(t.tid), "pid", str(p.pid)));
    }

    void removeTopic(Topic t) {
        store.posts.values().removeIf(p -> p.tid == t.tid);
        store.favorites.removeIf(f -> f.tid == t.tid);
        store.topics.remove(t.tid);
    }

    JSONObject delete(Call c) {
        User v = need(c);
        if ("thread".equals(c.s("type"))) {
            Topic t = topic(c.s("id", "tid"));
            own(v, t.authorid, "只能删除自己的帖子");
            removeTopic(t);
            return ok("delete_thread_single_success", "帖子删除成功", null);
        }
        Post p = post(c.s("id", "pid"));
        own(v, p.authorid, "只能删除自己的回复");
        Topic t = store.topics.get(p.tid);
        if (p.pid == t.firstPid) removeTopic(t);
        else store.posts.remove(p.pid);
        return ok("delete_post_succeed", "删除成功", null);
    }

    Upload saveUpload(User v, Part file) {
        byte[] b = file.bytes;
        Upload u = new Upload();
        u.id = store.newId();
        u.uid = v.uid;
        u.name = file.name;
        u.bytes = b;
        u.type = b.length > 3 && b[0] == (byte) 0x89 && b[1] == 'P' ? "image/png" : b.length > 3 && b[0] == 'G' && b[1] == 'I' ? "image/gif" : "image/jpeg";
        u.width = u.height = 300;
        if (u.type.endsWith("png") && b.length > 24) {
            u.width = be(b, 16, 4);
            u.height = be(b, 20, 4);
        } else if (u.type.endsWith("gif") && b.length > 10) {
            u.width = (b[6] & 0xff) | (b[7] & 0xff) << 8;
            u.height = (b[8] & 0xff) | (b[9] & 0xff) << 8;
        } else {
            for (int i = 2; i + 9 < b.length && (b[i] & 0xff) == 0xff; i += 2 + be(b, i + 2, 2)) {
                int marker = b[i + 1] & 0xff;
                if (marker >= 0xc0 && marker <= 0xcf && marker != 0xc4 && marker != 0xc8 && marker != 0xcc) {
                    u.height = be(b, i + 5, 2);
                    u.width = be(b, i + 7, 2);
                    break;
                }
            }
        }
        if (u.width <= 0 || u.height <= 0) u.width = u.height = 300;
        store.uploads.put(u.id, u);
        return u;
    }

    static int be(byte[] b, int at, int n) {
        int v = 0;
        for (int i = 0; i < n; i++) v = v << 8 | (b[at + i] & 0xff);
        return v;
    }

    /** The app reads upload_info.upload_id (a string) at the top level. */
    JSONObject upload(Call c) {
        User v = need(c);
        Part file = c.files.getOrDefault("Filedata", c.files.values().stream().findFirst().orElse(null));
        if (file == null) throw new Fail(400, "upload_file_missing", "请选择要上传的图片");
        Upload u = saveUpload(v, file);
        JSONObject answer = ok("upload_succeed", "上传成功",
                o("aid", str(u.id), "url", uploadUrl(u), "width", u.width, "height", u.height));
        answer.put("upload_info", o("upload_id", str(u.id), "url", uploadUrl(u)));
        return answer;
    }

    // ---- likes, favourites, blocks, reports

    JSONObject like(Call c) {
        User v = need(c);
        if ("support".equals(c.s("do"))) {
            Post p = post(c.s("pid"));
            if (!p.supporters.add(v.uid)) throw new Fail(400, "noreply_voted_error", "你已经点赞过了");
            credit(p.authorid, 1, 1, 0);
            notice(p.authorid, v, p.tid, p.pid, "like", "postreview", excerpt(plain(p.message), 100));
            return ok("thread_poll_succeed", "点赞成功", o("support", p.supporters.size()));
        }
        Topic t = topic(c.s("tid"));
        boolean del = "del".equals(c.s("do"));
        if (del ? !t.likers.remove(v.uid) : !t.likers.add(v.uid))
            throw new Fail(400, "recommend_duplicate", del ? "你还没有点赞过该帖子" : "你已经点赞过了");
        credit(t.authorid, del ? -1 : 1, del ? -1 : 1, 0);
        if (!del) notice(t.authorid, v, t.tid, t.firstPid, "like", "recommend", t.subject);
        return ok("recommend_succeed", del ? "已取消点赞" : "点赞成功", o("recommends", t.likers.size()));
    }

    JSONObject favorite(Call c) {
        User v = need(c);
        Topic t = topic(c.s("id", "tid"));
        Favorite f = favoriteOf(v, t);
        if ("del".equals(c.s("operation"))) {
            if (f == null) throw new Fail(400, "favorite_does_not_exist", "你还没有收藏该帖子");
            store.favorites.remove(f);
            return ok("favorite_delete_succeed", "已取消收藏", null);
        }
        if (f != null) throw new Fail(400, "favorite_repeat", "你已经收藏过该帖子了");
        f = new Favorite();
        f.favid = store.newId();
        f.uid = v.uid;
        f.tid = t.tid;
        f.dateline = now();
        store.favorites.add(f);
        notice(t.authorid, v, t.tid, t.firstPid, "like", "favorite", t.subject);
        return ok("favorite_do_success", "收藏成功", o("favid", str(f.favid)));
    }

    JSONObject shield(Call c) {
        User v = need(c);
        User u = member(c.s("shield_uid", "uid"));
        Set<Integer> blocked = store.blocks.computeIfAbsent(v.uid, k -> new LinkedHashSet<>());
        if ("del".equals(c.s("type"))) {
            blocked.remove(u.uid);
            return ok("del_shieldmember_success", "已取消屏蔽", null);
        }
        if (u.uid == v.uid) throw new Fail(400, "shield_mymember_fail", "不能屏蔽自己");
        blocked.add(u.uid);
        return ok("add_shieldmember_success", "屏蔽成功", null);
    }

    JSONObject shieldList(Call c) {
        User v = c.viewer;
        List<Integer> all = new ArrayList<>(v == null ? Set.of() : store.blocks.getOrDefault(v.uid, Set.of()));
        int size = size(c, 20);
        return data(o("list", arr(page(all, c, size).stream().map(store.users::get)
                .map(u -> o("uid", str(u.uid), "username", u.username, "avatar", avatar(u)))), "totalPage", pages(all.size(), size)));
    }

    JSONObject report(Call c) {
        User v = need(c);
        if (c.s("reason").isBlank()) throw new Fail(400, "report_reason_empty", "请选择举报理由");
        Store.Report r = new Store.Report();
        r.id = store.newId();
        r.uid = v.uid;
        r.pid = id(c.s("pid"));
        r.tid = id(c.s("tid"));
        r.fid = id(c.s("fid"));
        r.reason = c.s("reason").trim();
        r.message = c.s("message");
        r.dateline = now();
        store.reports.add(r);
        return ok("report_succeed", "举报成功", null);
    }

    // ---- people

    /** follow: op add (special 1 marks, 2 unmarks the special follow) answers mutual as a string; op del unfollows. */
    JSONObject follow(Call c) {
        User v = need(c);
        User u = member(c.s("fuid"));
        if (u.uid == v.uid) throw new Fail(400, "follow_self", "不能关注自己");
        Follow f = followOf(v.uid, u.uid);
        if ("del".equals(c.s("op"))) {
            store.follows.remove(f);
            return ok("follow_del_succeed", "已取消关注", null);
        }
        if (f == null) {
            store.follows.add(f = new Follow());
            f.uid = v.uid;
            f.followuid = u.uid;
            f.dateline = now();
        }
        int special = c.i("special", 0);
        if (special > 0) f.special = special == 1;
        return ok("follow_add_succeed", "关注成功", o("mutual", followOf(u.uid, v.uid) != null ? "1" : "0"));
    }

    JSONObject followList(Call c) {
        User v = c.viewer;
        boolean following = !"follower".equals(c.s("style"));
        String key = following ? "following" : "follower";
        if (v == null) return data(o(key, new JSONArray()));
        int who = id(c.s("fuid")) > 0 ? id(c.s("fuid")) : v.uid;
        List<User> all = store.follows.stream().filter(f -> (following ? f.uid : f.followuid) == who)
                .map(f -> store.users.get(following ? f.followuid : f.uid)).collect(Collectors.toList());
        Collections.reverse(all);
        int size = size(c, 20);
        // As a follow record: uid/username the follower, followuid/fusername the followed.
        String whoName = store.users.get(who).username;
        return data(o(key, arr(page(all, c, size).stream().map(u -> following
                ? card(u, v).fluentPut("uid", str(who)).fluentPut("username", whoName)
                : card(u, v).fluentPut("followuid", str(who)).fluentPut("fusername", whoName))), "totalPage", pages(all.size(), size)));
    }

    /** Posts and replies, newest first: of one user (fuid), of the users v follows (view "" / special), or of all (other). */
    JSONObject dynamic(Call c) {
        User v = c.viewer;
        Set<Integer> who = null;
        if (id(c.s("fuid")) > 0) who = Set.of(id(c.s("fuid")));
        else if (!"other".equals(c.s("view"))) {
            if (v == null) return data(o("follow_list", new JSONArray()));
            boolean special = "special".equals(c.s("view"));
            who = store.follows.stream().filter(f -> f.uid == v.uid && (!special || f.special)).map(f -> f.followuid).collect(Collectors.toSet());
        }
        Set<Integer> authors = who;
        List<Post> all = store.posts.values().stream().filter(p -> (authors == null || authors.contains(p.authorid))
                && !hidden(v, p.authorid)).collect(Collectors.toList());
        Collections.reverse(all);
        int size = size(c, 10);
        return data(o("follow_list", arr(page(all, c, size).stream().map(p -> {
            User a = store.users.get(p.authorid);
            Topic t = store.topics.get(p.tid);
            return o("username", a.username, "uid", str(a.uid), "avatar", avatar(a), "tid", str(t.tid), "pid", str(p.pid),
                    "note", p.pid == t.firstPid ? "" : excerpt(plain(p.message), 100), "dateline", p.dateline, "thread", threadRow(t, v));
        })), "totalPage", pages(all.size(), size)));
    }

    /** A bare list: replies to v's posts (type post) or likes and favourites of them (type like). */
    JSONObject notices(Call c) {
        User v = c.viewer;
        if (v == null) return data(new JSONArray());
        String type = "post".equals(c.s("type")) ? "post" : "like";
        List<Store.Notice> all = store.notices.stream().filter(n -> n.uid == v.uid && n.type.equals(type)
                && store.topics.containsKey(n.tid)).collect(Collectors.toList());
        Collections.reverse(all);
        return data(arr(page(all, c, size(c, 10)).stream().map(n -> {
            User a = store.users.get(n.authorid);
            Post p = store.posts.get(n.pid);
            return o("id", str(n.id), "tid", str(n.tid), "pid", str(n.pid), "subject", store.topics.get(n.tid).subject,
                    "content", n.content, "author", a.username, "authorid", str(a.uid), "member_username", v.username,
                    "from_idtype", n.fromIdtype, "avatar", avatar(a), "dateline", n.dateline,
                    "post", "post".equals(type) && p != null ? o("pid", str(p.pid), "tid", str(p.tid), "message", plain(p.message)) : null);
        })));
    }

    // ---- search

    JSONObject search(Call c) {
        User v = c.viewer;
        String keyword = c.s("keyword").trim(), k = keyword.toLowerCase();
        if (keyword.isEmpty()) return data(o("list", new JSONArray()));
        if (c.i("page", 1) == 1) remember(v == null ? 0 : v.uid, keyword);
        int size = size(c, 10);
        if ("member".equals(c.s("type"))) {
            List<User> all = store.users.values().stream().filter(u -> u.username.toLowerCase().contains(k)).collect(Collectors.toList());
            return data(o("list", arr(page(all, c, size).stream().map(u -> card(u, v))), "totalPage", pages(all.size(), size)));
        }
        List<Topic> all = topics(v).filter(t -> t.subject.toLowerCase().contains(k)
                || plain(store.posts.get(t.firstPid).message).toLowerCase().contains(k)).collect(Collectors.toList());
        Collections.reverse(all);
        return data(o("list", arr(page(all, c, size).stream().map(t -> threadRow(t, v))), "totalPage", pages(all.size(), size)));
    }

    /** Each user's history keeps a keyword once, newest last; uid 0 holds searches made logged out. */
    void remember(int uid, String keyword) {
        Store.Search s = store.searches.stream().filter(x -> x.uid == uid && x.keywords.equals(keyword)).findFirst().orElse(null);
        if (s == null) {
            s = new Store.Search();
            s.id = store.newId();
            s.uid = uid;
            s.keywords = keyword;
        }
        store.searches.remove(s);
        store.searches.add(s);
        s.count++;
        s.dateline = now();
    }

    JSONObject searchHistory(Call c) {
        User v = c.viewer;
        List<Store.Search> mine = store.searches.stream().filter(s -> v != null && s.uid == v.uid).collect(Collectors.toList());
        Collections.reverse(mine);
        return data(o("list", arr(mine.stream().limit(10).map(s -> o("id", str(s.id), "keywords", s.keywords)))));
    }

    JSONObject searchHistoryDelete(Call c) {
        User v = need(c);
        Store.Search s = store.searches.stream().filter(x -> x.uid == v.uid && x.id == id(c.s("id"))).findFirst()
                .orElseThrow(() -> new Fail(404, "history_nonexistence", "搜索记录不存在"));
        store.searches.remove(s);
        return ok("delete_succeed", "删除成功", null);
    }

    /** The keywords searched most, over everybody's searches. */
    JSONObject searchHot() {
        Map<String, int[]> counts = new LinkedHashMap<>();
        for (Store.Search s : store.searches) counts.computeIfAbsent(s.keywords, k -> new int[]{s.id, 0})[1] += s.count;
        return data(o("list", arr(counts.entrySet().stream().sorted((a, b) -> b.getValue()[1] - a.getValue()[1]).limit(10)
                .map(e -> o("id", str(e.getValue()[0]), "keywords", e.getKey())))));
    }

    JSONObject autocomplete(Call c) {
        String k = c.s("keyword").trim().toLowerCase();
        List<Topic> all = k.isEmpty() ? List.of() : topics(c.viewer).filter(t -> t.subject.toLowerCase().contains(k)).collect(Collectors.toList());
        List<Topic> newest = new ArrayList<>(all);
        Collections.reverse(newest);
        return data(o("list", arr(newest.stream().limit(10).map(t -> o("subject", t.subject, "tid", str(t.tid))))));
    }
}

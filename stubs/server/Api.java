// Stand-in for the app's backend API (the /v1/ endpoints): an in-memory store, empty at start,
// and one table of handlers that answer from it in the envelope {"meta":{code,message},"data":...}.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.function.Predicate;

/**
 * Users are made by GET /v1/users/login/anonymous; a user_token is the user's id. Each route names
 * the data its caller reads when the call fails, so that even an error answers in that shape.
 * Times are ms; lists with a page parameter give 20 a page from page 1, and an empty array past the end.
 */
public final class Api {

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final int PAGE = 20;
    /** Step length in cm of a route made in the app, whose step counts are metres / 0.8. */
    private static final int STEP_LENGTH = 80;
    private static final String[] PROFILE = {"photo", "gender", "nickname", "signature", "birthday", "height", "weight", "age", "cityid"};
    private static final List<String> NUMERIC = Arrays.asList("gender", "height", "weight", "age", "cityid");

    interface Handler {
        Object handle(Request request);
    }

    static final class Failure extends RuntimeException {
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** A stored or answered JSON object. */
    public static final class Row extends LinkedHashMap<String, Object> {
        long id(String key) {
            Object value = get(key);
            return value instanceof Number ? ((Number) value).longValue() : 0;
        }

        String text(String key) {
            Object value = get(key);
            return value == null ? null : value.toString();
        }

        @SuppressWarnings("unchecked")
        <T> List<T> list(String key) {
            return (List<T>) computeIfAbsent(key, k -> new ArrayList<T>());
        }
    }

    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, String> empties = new HashMap<>();

    private long lastId = 100000;
    /** The stored rows, each table in the order of making. */
    public final Map<Long, Row> users = new LinkedHashMap<>();
    public final Map<Long, Row> contents = new LinkedHashMap<>();
    public final Map<Long, Row> albums = new LinkedHashMap<>();
    public final Map<Long, Row> roads = new LinkedHashMap<>();
    public final Map<Long, Row> groups = new LinkedHashMap<>();
    public final Map<Long, Row> insts = new LinkedHashMap<>();
    public final Map<Long, Row> posts = new LinkedHashMap<>();
    public final Map<Long, Row> invitations = new LinkedHashMap<>();
    public final Map<Long, Row> replies = new LinkedHashMap<>();
    public final Map<String, Row> discussions = new LinkedHashMap<>();
    public final List<Row> complaints = new ArrayList<>();
    /** The calls ("GET /v1/...", and the update download) that came over plain http, not through a TLS tunnel (Backend notes them). */
    public final List<String> cleartext = new ArrayList<>();
    /**
     * The server's settings; GameCategory holds the route list's tabs ("me": own routes, "foot": joined ones).
     * "androidver", when set, is the oldest app version still served on routes; "versionremark" tells what the update brings.
     * "servertime", when set, is the server's clock (else the real time).
     */
    public final Row settings = row("reportduration", 5, "GameCategory", Arrays.asList(
            row("categoryid", 1, "categoryname", "推荐", "icon", null, "tag", "recommend"),
            row("categoryid", 2, "categoryname", "足迹", "icon", null, "tag", "foot"),
            row("categoryid", 3, "categoryname", "我的", "icon", null, "tag", "me")));
    private final Map<String, Long> devices = new HashMap<>();
    /** userid → friend's userid → {nickname (remark), tag}. */
    private final Map<Long, Map<Long, Row>> friends = new HashMap<>();
    /** "content:id", "album:id", "post:id" or "rank:roadid:groupid:userid" → liker → time. */
    private final Map<String, Map<Long, Long>> likes = new LinkedHashMap<>();
    /** "like:userid" or "reply:userid" → the time the user last read that list. */
    private final Map<String, Long> readTimes = new HashMap<>();

    Api() {
        // users
        on("GET /v1/users/login/anonymous", "{LoginResult:{}}", r -> {
            String device = r.text("deviceid", "");
            Row user = users.get(devices.get(device));
            if (user == null) {
                user = row("userid", ++lastId, "deviceid", device, "createtime", now());
                for (String field : PROFILE) {
                    // height and weight stay unset (null) until the user gives them, as the birthday does
                    user.put(field, NUMERIC.contains(field) && !field.matches("height|weight") ? (Object) 0 : null);
                }
                users.put(lastId, user);
                if (!device.isEmpty()) {
                    devices.put(device, lastId);
                }
            }
            return row("LoginResult", login(user));
        });
        on("GET /v1/users/login/im", "{}", r -> {
            Row me = me(r);
            for (String field : new String[]{"nickname", "photo"}) {
                if (me.get(field) == null) {
                    me.put(field, r.param(field));
                }
            }
            return row("im_token", login(me).get("im_token"));
        });
        on("POST /v1/users/login/thirdparty", "{LoginResult:{}}", r -> {
            Row me = me(r);
            me.put("thirdparty", r.text("openid", r.text("code", "wechat")));
            return row("LoginResult", login(me));
        });
        on("GET /v1/users", "{User:{}}", r -> row("User", profile(user(r.token()))));
        on("GET /v1/users/mget", "{users:[]}", r -> {
            List<Row> found = new ArrayList<>();
            for (JsonElement id : r.array("userlist")) {
                Row user = users.get(number(id));
                if (user != null) {
                    long userid = user.id("userid");
                    found.add(row("userid", userid, "useridnickname", nickname(userid), "useridphoto", photo(userid),
                            "nickname", nickname(userid), "photo", photo(userid), "signature", user.get("signature")));
                }
            }
            return row("users", found);
        });
        for (String field : PROFILE) {
            on("PUT /v1/users/" + field, "{}", r -> {
                Row me = me(r);
                if (!r.has(field)) {
                    throw new Failure(400, "缺少参数 " + field);
                }
                me.put(field, NUMERIC.contains(field) ? (Object) r.number(field, 0) : r.param(field));
                return null;
            });
        }
        on("GET /v1/users/total", "{}", r -> {
            long userid = r.number("userid", r.token());
            long viewer = r.token();
            return row("content", count(contents.values(), c -> c.id("userid") == userid && visible(c, viewer)),
                    "placealbum", count(albums.values(), a -> a.id("userid") == userid && a.id("albumtype") == 1 && visible(a, viewer)),
                    "customalbum", count(albums.values(), a -> a.id("userid") == userid && a.id("albumtype") == 2 && visible(a, viewer)),
                    "participate", count(insts.values(), i -> i.id("userid") == userid),
                    "road", count(roads.values(), road -> road.id("userid") == userid));
        });
        on("POST /v1/users/complain", "{}", r -> {
            complaints.add(row("userid", me(r).get("userid"), "text", new String(r.body, StandardCharsets.UTF_8), "createtime", now()));
            return null;
        });
        Handler likeList = r -> {
            Row me = me(r);
            long myId = me.id("userid");
            List<Row> items = new ArrayList<>();
            for (Map.Entry<String, Map<Long, Long>> entry : likes.entrySet()) {
                Row target = target(entry.getKey());
                if (target != null && target.id("userid") == myId) {
                    boolean isContent = entry.getKey().startsWith("content:");
                    for (Map.Entry<Long, Long> like : entry.getValue().entrySet()) {
                        if (like.getKey() != myId) {
                            items.add(row("liketype", isContent ? 1 : 2, "userid", like.getKey(), "nickname", nickname(like.getKey()),
                                    "photo", photo(like.getKey()), "createtime", like.getValue(),
                                    isContent ? "content" : "album", isContent ? content(target, myId) : album(target, myId)));
                        }
                    }
                }
            }
            readTimes.put("like:" + myId, now());
            return page(r, newestFirst(items));
        };
        on("GET /v1/users/likelist", "[]", likeList);
        on("GET /v1/map/content/like/me", "[]", likeList);
        Handler replyList = r -> {
            long myId = me(r).id("userid");
            List<Row> items = new ArrayList<>();
            for (Row reply : replies.values()) {
                Row target = target(reply.text("kind") + ":" + reply.id("targetid"));
                long author = reply.id("userid");
                if (target != null && author != myId && (target.id("userid") == myId || reply.id("replyuserid") == myId)) {
                    boolean isContent = reply.text("kind").equals("content");
                    Row item = row("replytype", isContent ? 1 : 2, "userid", author, "nickname", nickname(author), "photo", photo(author),
                            "content", reply.get("content"), "createtime", reply.get("createtime"), "replyid", reply.get("replyid"));
                    item.put(isContent ? "contentobj" : "albumobj", isContent ? content(target, myId) : album(target, myId));
                    items.add(item);
                }
            }
            readTimes.put("reply:" + myId, now());
            return page(r, newestFirst(items));
        };
        on("GET /v1/users/replylist", "[]", replyList);
        on("GET /v1/map/content/reply/me", "[]", replyList);
        on("GET /v1/map/content/like/notreadnum", "{}", r -> {
            long myId = me(r).id("userid");
            long read = readTimes.getOrDefault("like:" + myId, 0L);
            int unread = 0;
            for (Map.Entry<String, Map<Long, Long>> entry : likes.entrySet()) {
                Row target = target(entry.getKey());
                if (target != null && target.id("userid") == myId) {
                    unread += count(entry.getValue().entrySet(), like -> like.getKey() != myId && like.getValue() > read);
                }
            }
            return row("num", unread);
        });
        on("GET /v1/map/content/reply/notreadnum", "{}", r -> {
            long myId = me(r).id("userid");
            long read = readTimes.getOrDefault("reply:" + myId, 0L);
            return row("num", count(replies.values(), reply -> {
                Row target = target(reply.text("kind") + ":" + reply.id("targetid"));
                return target != null && reply.id("userid") != myId && reply.id("createtime") > read
                        && (target.id("userid") == myId || reply.id("replyuserid") == myId);
            }));
        });

        // friends and invitations
        on("GET /v1/users/friendlist", "{FriendData:[]}", r -> {
            long myId = me(r).id("userid");
            List<Row> list = new ArrayList<>();
            for (Map.Entry<Long, Row> friend : friendsOf(myId).entrySet()) {
                long id = friend.getKey();
                list.add(row("userid", id, "nickname", friend.getValue().get("nickname"), "origin_nickname", nickname(id),
                        "photo", photo(id), "signature", users.get(id).get("signature"), "tag", friend.getValue().list("tag")));
            }
            return row("FriendData", list);
        });
        on("GET /v1/users/friend", "{FriendData:[]}", r -> {
            long myId = me(r).id("userid");
            String name = r.text("nickname", "");
            List<Row> list = new ArrayList<>();
            for (Row user : users.values()) {
                long id = user.id("userid");
                String nickname = user.text("nickname");
                if (id != myId && (String.valueOf(id).equals(name) || nickname != null && !name.isEmpty() && nickname.contains(name))) {
                    list.add(row("userid", id, "nickname", nickname, "origin_nickname", nickname, "photo", user.get("photo"),
                            "signature", user.get("signature")));
                }
            }
            return row("FriendData", page(r, list));
        });
        on("POST /v1/users/friend", "{}", r -> {
            long myId = me(r).id("userid");
            long friendId = user(r.number("friendid", 0)).id("userid");
            if (friendId == myId) {
                throw new Failure(400, "不能添加自己为好友");
            }
            if (friendsOf(myId).containsKey(friendId)) {
                return null;
            }
            for (Row invitation : invitations.values()) {
                if (invitation.id("addstatus") == 20 && invitation.id("from") == friendId && invitation.id("to") == myId) {
                    accept(invitation);
                    return null;
                }
                if (invitation.id("addstatus") == 20 && invitation.id("from") == myId && invitation.id("to") == friendId) {
                    invitation.put("reason", r.param("reason"));
                    return null;
                }
            }
            invitations.put(++lastId, row("invitationid", lastId, "from", myId, "to", friendId, "reason", r.param("reason"),
                    "addstatus", 20, "createtime", now()));
            return null;
        });
        on("DELETE /v1/users/friend", "{}", r -> {
            long myId = me(r).id("userid");
            long friendId = r.number("friendid", 0);
            friendsOf(myId).remove(friendId);
            friendsOf(friendId).remove(myId);
            invitations.values().removeIf(i -> i.id("from") == myId && i.id("to") == friendId || i.id("from") == friendId && i.id("to") == myId);
            return null;
        });
        on("GET /v1/users/friendinfo", "{Friend:{}}", r -> {
            me(r);
            return row("Friend", profile(user(r.number("friendid", 0))));
        });
        on("PUT /v1/users/friend/tag", "{}", r -> {
            List<String> tags = friendship(r).list("tag");
            tags.clear();
            for (JsonElement tag : r.array("tag")) {
                tags.add(tag.getAsString());
            }
            return null;
        });
        on("PUT /v1/users/friend/nickname", "{}", r -> {
            friendship(r).put("nickname", r.param("nickname"));
            return null;
        });
        on("GET /v1/users/invitation", "{invitations:[]}", r -> {
            long myId = me(r).id("userid");
            List<Row> list = new ArrayList<>();
            for (Row invitation : invitations.values()) {
                if (invitation.id("from") == myId || invitation.id("to") == myId) {
                    long other = invitation.id(invitation.id("from") == myId ? "to" : "from");
                    long status = invitation.id("addstatus") == 40 ? 40 : invitation.id("to") == myId ? 20 : 30;
                    list.add(row("invitationid", invitation.get("invitationid"), "friendid", other, "nickname", nickname(other),
                            "photo", photo(other), "signature", users.get(other).get("signature"), "reason", invitation.get("reason"),
                            "addstatus", String.valueOf(status), "createtime", invitation.get("createtime")));
                }
            }
            return row("invitations", newestFirst(list));
        });
        on("POST /v1/users/invitation", "{}", r -> {
            long myId = me(r).id("userid");
            Row invitation = invitations.get(r.number("invitationid", 0));
            if (invitation == null || invitation.id("to") != myId) {
                throw new Failure(404, "邀请不存在");
            }
            accept(invitation);
            return null;
        });
        on("DELETE /v1/users/invitation", "{}", r -> {
            long myId = me(r).id("userid");
            Row invitation = invitations.get(r.number("invitationid", 0));
            if (invitation == null || invitation.id("to") != myId && invitation.id("from") != myId) {
                throw new Failure(404, "邀请不存在");
            }
            invitations.remove(invitation.id("invitationid"));
            return null;
        });

        // routes (roads), joining and steps
        on("GET /v1/games/category", "{GameCategory:[]}", r -> row("GameCategory", settings.get("GameCategory")));
        on("GET /v1/games", "{games:[],banners:[]}", r -> {
            long category = r.number("gamecategory", 0);
            return games(r, road -> category <= 0 || road.id("categoryid") == category, false);
        });
        on("GET /v1/games/recommend", "{games:[],banners:[]}", r -> games(r, road -> true, true));
        on("GET /v1/games/search", "{games:[],banners:[]}", r -> {
            String name = r.text("roadname", "");
            return games(r, road -> road.text("roadname") != null && road.text("roadname").contains(name), false);
        });
        on("GET /v1/games/roadgis", "{Coords:[]}", r -> {
            Row road = road(r);
            List<Object> coords = new ArrayList<>();
            for (List<Number> point : road.<List<Number>>list("gis")) {
                coords.add(Arrays.asList(point.get(0), point.get(1), point.get(3), 1, point.get(2), point.get(4)));
            }
            return row("Coords", coords);
        });
        on("GET /v1/users/road", "{UserGameData:[]}", r -> {
            current(r);
            long userid = user(r.token()).id("userid");
            List<Row> list = new ArrayList<>();
            for (Row inst : insts.values()) {
                if (inst.id("userid") == userid) {
                    list.add(0, joined(inst));
                }
            }
            return row("UserGameData", list);
        });
        on("PUT /v1/users/join", "{}", r -> {
            current(r);
            Row me = me(r);
            Row road = road(r);
            long roadid = road.id("roadid");
            if (road.id("ispublic") == 20 && !String.valueOf(road.get("pwd")).equals(r.param("pwd"))) {
                throw new Failure(400, "密码错误");
            }
            for (Row inst : insts.values()) {
                if (inst.id("userid") == me.id("userid") && inst.id("roadid") == roadid && inst.id("activestatus") != 30) {
                    return row("UserGameData", joined(inst));
                }
            }
            if (count(insts.values(), i -> i.id("userid") == me.id("userid") && i.id("activestatus") != 30) >= 5) {
                throw new Failure(400, "用户已参加了 5 条线路！");
            }
            Row group;
            if (r.has("groupname")) {
                group = newGroup(roadid, r.param("groupname"), "2", me.get("photo"));
            } else if (r.has("groupid")) {
                group = groups.get(r.number("groupid", 0));
                if (group == null || group.id("roadid") != roadid) {
                    throw new Failure(404, "队伍不存在");
                }
            } else {
                group = officialGroup(road);
            }
            return row("UserGameData", joined(join(me.id("userid"), road, group.id("groupid"))));
        });
        on("PUT /v1/users/exit", "{}", r -> {
            Row inst = insts.get(r.number("instid", 0));
            if (inst == null || inst.id("userid") != me(r).id("userid")) {
                throw new Failure(404, "未加入该路线");
            }
            insts.remove(inst.id("instid"));
            return null;
        });
        on("POST /v1/users/steps", "{finishedRoadInstid:[]}", r -> {
            long myId = me(r).id("userid");
            long steps = Math.max(0, r.number("steps", 0));
            List<Long> finished = new ArrayList<>();
            for (JsonElement id : r.array("instid")) {
                Row inst = insts.get(number(id));
                if (inst == null || inst.id("userid") != myId) {
                    continue;
                }
                Row road = roads.get(inst.id("roadid"));
                if (inst.id("activestatus") != 30) {
                    inst.put("steps", inst.id("steps") + steps);
                    inst.put("activestatus", 20);
                    if (road != null && road.id("roadsteplength") > 0 && inst.id("steps") >= road.id("roadsteplength")) {
                        inst.put("activestatus", 30);
                        inst.put("finishtime", now());
                    }
                }
                if (inst.id("activestatus") == 30) {
                    finished.add(inst.id("instid"));
                }
            }
            return row("finishedRoadInstid", finished);
        });
        on("GET /v1/users/road/candidates", "{candidtates:[]}", r -> {
            long myId = me(r).id("userid");
            long roadid = road(r).id("roadid");
            List<Long> candidates = new ArrayList<>();
            for (long friend : friendsOf(myId).keySet()) {
                if (instOf(friend, roadid) == null) {
                    candidates.add(friend);
                }
            }
            return row("candidtates", candidates);
        });
        on("POST /v1/users/road/invite", "{}", r -> {
            long myId = me(r).id("userid");
            Row road = road(r);
            Row mine = insts.get(r.number("instid", 0));
            if (mine == null || mine.id("userid") != myId) {
                throw new Failure(404, "未加入该路线");
            }
            for (JsonElement id : r.array("friendlist")) {
                long friend = number(id);
                if (friendsOf(myId).containsKey(friend) && instOf(friend, road.id("roadid")) == null) {
                    join(friend, road, mine.id("groupid")).put("isinvited", 1);
                }
            }
            return null;
        });
        on("GET /v1/users/roadfriends", "{friendlist:[]}", r -> {
            long myId = me(r).id("userid");
            List<Row> list = new ArrayList<>();
            for (Row inst : insts.values()) {
                if (friendsOf(myId).containsKey(inst.id("userid")) && instOf(myId, inst.id("roadid")) != null) {
                    list.add(member(inst));
                }
            }
            return row("friendlist", list);
        });
        on("GET /v1/map/road", "[]", r -> Arrays.asList(road(road(r), r.token())));
        on("POST /v1/map/road", "{}", r -> {
            Row me = me(r);
            Row road = row("roadid", ++lastId, "userid", me.get("userid"), "categoryid", 1, "roadname", r.param("roadname"),
                    "description", r.param("description"), "pictureurl", r.param("pictureurl"), "detailurl", "road",
                    "adpic1", r.param("adpic1"), "adpic2", r.param("adpic2"), "adpic3", r.param("adpic3"),
                    "steplength", STEP_LENGTH, "ispublic", 10, "pwd", null, "version", 1, "createtime", now(), "starttime", now(), "endtime", 0);
            long length = 0;
            long steps = 0;
            for (JsonElement item : r.array("gisinfo")) {
                JsonArray point = item.getAsJsonArray();
                List<Number> values = new ArrayList<>();
                for (int i = 0; i < 5; i++) {
                    values.add(i < 2 ? (Number) point.get(i).getAsDouble() : (Number) (i < point.size() ? point.get(i).getAsLong() : 0L));
                }
                length += values.get(2).longValue();
                steps += values.get(3).longValue();
                road.list("gis").add(values);
            }
            road.put("roadlength", length);
            road.put("roadsteplength", steps);
            for (JsonElement id : r.array("contentlist")) {
                road.list("contentlist").add(number(id));
            }
            roads.put(lastId, road);
            return row("roadid", lastId);
        });
        on("DELETE /v1/map/road", "{}", r -> {
            Row road = road(r);
            owned(road, r);
            long roadid = road.id("roadid");
            roads.remove(roadid);
            groups.values().removeIf(g -> g.id("roadid") == roadid);
            insts.values().removeIf(i -> i.id("roadid") == roadid);
            posts.values().removeIf(p -> p.id("roadid") == roadid);
            return null;
        });
        on("GET /v1/map/road/me", "[]", r -> {
            long myId = me(r).id("userid");
            List<Row> list = new ArrayList<>();
            for (Row road : roads.values()) {
                if (road.id("userid") == myId) {
                    list.add(0, road(road, myId));
                }
            }
            return page(r, list);
        });
        on("GET /v1/map/road/content", "[]", r -> contentList(road(r).list("contentlist"), r.token()));

        // groups (teams), boards, rankings, discussions
        on("GET /v1/users/road/group", "{groups:[]}", r -> {
            long roadid = road(r).id("roadid");
            List<Row> list = new ArrayList<>();
            for (Row group : groups.values()) {
                if (group.id("roadid") == roadid) {
                    long groupid = group.id("groupid");
                    Row shown = copy(group);
                    shown.put("starin", count(insts.values(), i -> i.id("groupid") == groupid && "1".equals(i.get("ispublish"))) > 0 ? "1" : "2");
                    shown.put("membernum", count(insts.values(), i -> i.id("groupid") == groupid));
                    list.add(shown);
                }
            }
            return row("groups", list);
        });
        on("GET /v1/users/group", "{members:[]}", r -> {
            long groupid = r.number("groupid", 0);
            List<Row> list = new ArrayList<>();
            for (Row inst : insts.values()) {
                if (inst.id("groupid") == groupid) {
                    list.add(member(inst));
                }
            }
            return row("members", list);
        });
        on("GET /v1/users/group/friend", "{friendlist:[]}", r -> {
            long myId = me(r).id("userid");
            long roadid = r.number("roadid", 0);
            List<Row> list = new ArrayList<>();
            for (Row inst : insts.values()) {
                if (inst.id("roadid") == roadid && friendsOf(myId).containsKey(inst.id("userid"))) {
                    list.add(member(inst));
                }
            }
            return row("friendlist", list);
        });
        on("GET /v1/users/road/group/bbs", "{bbs:[]}", r -> {
            long roadid = r.number("roadid", 0);
            long groupid = r.number("groupid", 0);
            List<Row> list = new ArrayList<>();
            for (Row post : posts.values()) {
                if (post.id("roadid") == roadid && (post.id("type") == 1 || post.id("groupid") == groupid)) {
                    Row shown = copy(post);
                    shown.put("authornickname", nickname(post.id("author")));
                    shown.put("authorphoto", photo(post.id("author")));
                    // the board shows its posts' times as text (GraffitiAdapter reads the hour and minute from it)
                    shown.put("createtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(post.id("createtime"))));
                    list.add(0, shown);
                }
            }
            return row("bbs", list);
        });
        on("POST /v1/users/road/group/bbs", "{}", r -> {
            Row me = me(r);
            Row post = row("postid", ++lastId, "type", r.number("type", 2), "roadid", road(r).get("roadid"),
                    "groupid", r.number("groupid", 0), "author", me.get("userid"), "createtime", now(),
                    "latitude", r.decimal("latitude"), "longitude", r.decimal("longitude"), "pushstep", r.number("pushstep", 0),
                    "ispublish", r.number("ispublish", 1), "savephoto", r.number("savephoto", 0), "sharednumber", 0,
                    "sharelimit", r.number("sharelimit", 0), "watermark", r.number("watermark", 0), "limitnode", r.number("limitnode", 0));
            for (String field : new String[]{"content", "picture", "thumbnail", "newthumbnail", "shareurl", "newcontent",
                    "newpicture", "newshareurl", "sharetitle", "newsharetitle"}) {
                post.put(field, r.param(field));
            }
            posts.put(lastId, post);
            return row("postid", lastId);
        });
        on("GET /v1/users/road/group/bbs/like", "{}", r -> likeState("post:" + post(r).get("postid"), r.token()));
        on("PUT /v1/users/road/group/bbs/like", "{}", r -> like("post:" + post(r).get("postid"), r));
        on("GET /v1/users/road/group/bbs/reply", "{reply:[]}", r -> row("reply", replies("post", post(r).id("postid"), r)));
        on("POST /v1/users/road/group/bbs/reply", "{}", r -> reply("post", post(r).id("postid"), r));
        on("DELETE /v1/users/road/group/bbs/reply", "{}", this::deleteReply);
        on("POST /v1/users/road/group/poishare", "{}", r -> {
            me(r);
            Row post = post(r);
            post.put("sharednumber", post.id("sharednumber") + 1);
            return row("sharenum", post.get("sharednumber"), "totalshared", post.get("sharednumber"));
        });
        on("GET /v1/users/road/group/ranking", "{ranking:[]}", r -> {
            long viewer = r.token();
            List<Row> list = new ArrayList<>();
            for (Row inst : standings(r.number("roadid", 0), r.number("groupid", 0))) {
                if (inst.id("activestatus") == 30) {
                    long userid = inst.id("userid");
                    Row shown = member(inst);
                    shown.put("useridnickname", nickname(userid));
                    shown.put("useridphoto", photo(userid));
                    shown.put("costtime", String.valueOf(inst.id("finishtime") - inst.id("starttime")));
                    shown.putAll(likeState(rankKey(inst, userid), viewer));
                    shown.put("totallike", shown.remove("total"));
                    list.add(shown);
                }
            }
            return row("ranking", list);
        });
        on("GET /v1/users/road/group/ranking/like", "{like:[]}", r -> {
            List<Row> list = new ArrayList<>();
            for (JsonElement id : r.array("userlist")) {
                Row state = likeState("rank:" + r.number("roadid", 0) + ":" + r.number("groupid", 0) + ":" + number(id), r.token());
                list.add(row("userid", number(id), "totallike", state.get("total"), "like", state.get("like")));
            }
            return row("like", list);
        });
        on("PUT /v1/users/road/group/ranking/like", "{}", r ->
                like("rank:" + r.number("roadid", 0) + ":" + r.number("groupid", 0) + ":" + user(r.number("likeduserid", 0)).get("userid"), r));
        on("GET /v1/users/road/group/ranking/me", "{me:{}}", r -> {
            long myId = me(r).id("userid");
            List<Row> standings = standings(r.number("roadid", 0), r.number("groupid", 0));
            int ranking = 0;
            for (int i = 0; i < standings.size(); i++) {
                if (standings.get(i).id("userid") == myId) {
                    ranking = i + 1;
                }
            }
            return row("me", row("ranking", ranking, "total", standings.size()));
        });
        on("GET /v1/users/road/group/discussion", "{discussion:[]}", r -> {
            me(r);
            List<Row> list = new ArrayList<>();
            for (JsonElement id : r.array("discussionid")) {
                Row discussion = discussions.get(id.getAsString());
                if (discussion != null) {
                    list.add(row("discussionid", id.getAsString(), "roadid", discussion.get("roadid"), "groupid", discussion.get("groupid")));
                }
            }
            return row("discussion", list);
        });
        on("POST /v1/users/road/group/discussion", "{}", r -> {
            me(r);
            String id = r.text("discussionid", "");
            Row discussion = discussions.computeIfAbsent(id, k -> row("roadid", r.number("roadid", 0), "groupid", r.number("groupid", 0)));
            Set<Long> members = new LinkedHashSet<>(discussion.<Long>list("members"));
            for (JsonElement member : r.array("members")) {
                members.add(number(member));
            }
            discussion.put("members", new ArrayList<>(members));
            return null;
        });
        on("DELETE /v1/users/road/group/discussion", "{}", r -> {
            me(r);
            Row discussion = discussions.get(r.text("discussionid", ""));
            if (discussion == null) {
                throw new Failure(404, "讨论组不存在");
            }
            for (JsonElement member : r.array("members")) {
                discussion.list("members").remove((Object) number(member));
            }
            if (discussion.list("members").isEmpty()) {
                discussions.remove(r.text("discussionid", ""));
            }
            return null;
        });

        // graffiti posts (contents)
        on("POST /v1/map/content", "{}", r -> {
            Row me = me(r);
            long realtime = time(r.param("realtime"), TimeZone.getTimeZone("GMT+08:00"));
            Row content = row("contentid", ++lastId, "userid", me.get("userid"), "createtime", now(), "realtime", realtime,
                    "latitude", r.decimal("latitude"), "longitude", r.decimal("longitude"), "publictype", r.number("publictype", 1),
                    "medialength", r.number("medialength", 0), "albumid", null);
            for (String field : new String[]{"photo", "thumbnail", "video", "voice", "mapsnap", "words", "place"}) {
                content.put(field, r.param(field));
            }
            if (r.has("albumid")) {
                Row album = owned(album(r), r);
                List<Long> list = album.list("contentlist");
                list.add((int) Math.max(0, Math.min(list.size(), r.number("index", list.size()))), lastId);
                content.put("albumid", album.get("albumid"));
            }
            contents.put(lastId, content);
            return row("contentid", lastId);
        });
        on("GET /v1/map/content", "[]", r -> {
            Row content = content(r);
            if (!visible(content, r.token())) {
                throw new Failure(403, "没有权限");
            }
            return Arrays.asList(content(content, r.token()));
        });
        on("DELETE /v1/map/content", "{}", r -> {
            long contentid = owned(content(r), r).id("contentid");
            contents.remove(contentid);
            for (Row holder : all(albums.values(), roads.values())) {
                holder.list("contentlist").remove((Object) contentid);
            }
            forget("content", contentid);
            return null;
        });
        on("GET /v1/map/content/like", "{}", r -> likeState("content:" + content(r).get("contentid"), r.token()));
        on("PUT /v1/map/content/like", "{}", r -> like("content:" + content(r).get("contentid"), r));
        on("POST /v1/map/content/like", "{}", r -> like("content:" + content(r).get("contentid"), r));
        on("GET /v1/map/content/reply", "{reply:[]}", r -> row("reply", replies("content", content(r).id("contentid"), r)));
        on("POST /v1/map/content/reply", "{}", r -> reply("content", content(r).id("contentid"), r));
        on("DELETE /v1/map/content/reply", "{}", this::deleteReply);
        on("GET /v1/map/content/me", "[]", r -> {
            long userid = user(r.token()).id("userid");
            long from = time(r.param("fromtime"));
            long to = r.has("totime") ? time(r.param("totime")) : Long.MAX_VALUE;
            return page(r, feed(userid, c -> c.id("userid") == userid && shownTime(c) >= from && shownTime(c) <= to, false));
        });
        on("GET /v1/map/content/other", "[]", r -> {
            long other = r.number("otheruserid", 0);
            return page(r, feed(me(r).id("userid"), c -> c.id("userid") == other, false));
        });
        on("GET /v1/map/content/coord", "[]", r -> {
            long userid = r.number("userid", r.token());
            List<Row> list = new ArrayList<>();
            for (Row content : feed(r.token(), c -> c.id("userid") == userid, false)) {
                list.add(row("contentid", content.get("contentid"), "latitude", content.get("latitude"), "longitude", content.get("longitude")));
            }
            return list;
        });
        on("GET /v1/map/content/near", "[]", r -> {
            double latitude = r.decimal("latitude");
            double longitude = r.decimal("longitude");
            List<Row> list = feed(me(r).id("userid"), c -> true, false);
            list.sort(Comparator.comparingDouble(c -> Math.pow(((Number) c.get("latitude")).doubleValue() - latitude, 2)
                    + Math.pow(((Number) c.get("longitude")).doubleValue() - longitude, 2)));
            return page(r, list);
        });
        on("GET /v1/map/content/homepage", "[]", r -> {
            long myId = me(r).id("userid");
            List<Row> list = feed(myId, c -> true, true);
            for (Row road : roads.values()) {
                list.add(road(road, myId));
            }
            return page(r, newestFirst(list));
        });
        on("GET /v1/map/content/friend", "{content:[]}", r -> {
            long myId = me(r).id("userid");
            return row("content", page(r, feed(myId, c -> c.id("userid") == myId || friendsOf(myId).containsKey(c.id("userid")), true)));
        });
        on("GET /v1/map/content/circle", "{content:[]}", r -> {
            long myId = me(r).id("userid");
            return row("content", page(r, feed(myId, c -> c.id("userid") == myId || friendsOf(myId).containsKey(c.id("userid")), false)));
        });
        Handler world = r -> page(r, feed(me(r).id("userid"), c -> c.id("publictype") <= 2, false));
        on("GET /v1/map/content/world", "[]", world);
        on("GET /v1/map/content/fix", "[]", world);

        // albums
        on("GET /v1/album", "{albums:[]}", r -> {
            long viewer = r.token();
            long userid = r.number("userid", viewer);
            long type = r.number("albumtype", 0);
            List<Row> list = new ArrayList<>();
            for (Row album : albums.values()) {
                if (album.id("userid") == userid && (type == 0 || album.id("albumtype") == type) && visible(album, viewer)) {
                    list.add(0, album(album, viewer));
                }
            }
            return row("albums", list);
        });
        on("POST /v1/album", "{}", r -> {
            Row album = row("albumid", ++lastId, "userid", me(r).get("userid"), "albumtype", r.number("albumtype", 2),
                    "publictype", r.number("publictype", 1), "begintime", time(r.param("begintime")), "endtime", time(r.param("endtime")),
                    "createtime", now(), "latitude", r.decimal("latitude"), "longitude", r.decimal("longitude"));
            for (String field : new String[]{"albumname", "cover", "contry", "province", "city", "provicecode"}) {
                album.put(field, r.param(field));
            }
            album.list("contentlist");
            albums.put(lastId, album);
            return row("albumid", lastId);
        });
        on("PUT /v1/album", "{}", r -> {
            Row album = owned(album(r), r);
            for (String field : new String[]{"albumname", "cover", "publictype", "begintime", "endtime"}) {
                if (r.has(field)) {
                    album.put(field, field.endsWith("time") ? (Object) time(r.param(field))
                            : field.equals("publictype") ? (Object) r.number(field, 1) : r.param(field));
                }
            }
            return null;
        });
        on("DELETE /v1/album", "{}", r -> {
            long albumid = owned(album(r), r).id("albumid");
            albums.remove(albumid);
            for (Row content : contents.values()) {
                if (content.id("albumid") == albumid) {
                    content.put("albumid", null);
                }
            }
            forget("album", albumid);
            return null;
        });
        on("GET /v1/album/content", "[]", r -> contentList(album(r).list("contentlist"), r.token()));
        on("POST /v1/album/content", "{}", r -> {
            Row album = owned(album(r), r);
            List<Long> list = album.list("contentlist");
            for (JsonElement id : r.array("contentlist")) {
                Row content = contents.get(number(id));
                if (content != null && !list.contains(number(id))) {
                    list.add(number(id));
                    content.put("albumid", album.get("albumid"));
                }
            }
            return null;
        });
        on("DELETE /v1/album/content", "{}", r -> {
            Row album = owned(album(r), r);
            for (JsonElement id : r.array("contentlist")) {
                album.list("contentlist").remove((Object) number(id));
            }
            return null;
        });
        on("PUT /v1/album/like", "{}", r -> like("album:" + album(r).get("albumid"), r));
        on("GET /v1/album/reply", "{reply:[]}", r -> row("reply", replies("album", album(r).id("albumid"), r)));
        on("POST /v1/album/reply", "{}", r -> reply("album", album(r).id("albumid"), r));
        on("DELETE /v1/album/reply", "{}", this::deleteReply);

        // settings
        on("GET /v1/appsettings", "{}", r -> row("reportduration", settings.get("reportduration"), "servertime", now()));
        on("GET /v1/appsettings/servertime", "{}", r -> row("servertime", settings.getOrDefault("servertime", now())));
        on("GET /v1/appsettings/illustration", "{}", r -> {
            me(r);
            Row friend = users.get(r.number("friendid", 0));
            String name = r.text("friendname", friend == null ? "" : String.valueOf(friend.get("nickname")));
            return row("img", friend == null ? photo(r.token()) : friend.get("photo"),
                    "description", r.text("username", "") + " 与 " + name + " 同行，已走 " + r.number("steps", 0) + " 步");
        });
    }

    private void on(String route, String empty, Handler handler) {
        routes.put(route, handler);
        empties.put(route, empty);
    }

    /** The envelope for one API call; data keeps its container type on a failure too. */
    synchronized byte[] serve(Request request) {
        String route = request.method + " " + request.path;
        Handler handler = routes.get(route);
        int code = 200;
        String message = "OK";
        Object data;
        if (handler == null) {
            code = 404;
            message = "没有这个接口: " + route;
            data = new Row();
        } else {
            try {
                data = handler.handle(request);
            } catch (RuntimeException e) {
                code = e instanceof Failure ? ((Failure) e).code : 500;
                message = e instanceof Failure ? e.getMessage() : e.toString();
                data = new JsonParser().parse(empties.get(route));
            }
        }
        Row envelope = row("meta", row("code", code, "message", message), "data", data == null ? new Row() : data);
        return GSON.toJson(envelope).getBytes(StandardCharsets.UTF_8);
    }

    /** The route page that GameInfomation shows: its links start a join or a preview. */
    synchronized byte[] page(Request request) {
        Row road = roads.get(request.number("roadid", 0));
        String name = road == null ? "路线不存在" : escape(road.text("roadname"));
        String text = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + name + "</title></head><body><h1>" + name
                + "</h1>" + (road == null ? "" : "<p>" + escape(road.text("description")) + "</p><p><a href=\"kuibu://join\">加入</a> "
                + "<a href=\"kuibu://preview\">预览</a></p>") + "</body></html>";
        return text.getBytes(StandardCharsets.UTF_8);
    }

    // ---- lookups

    /** An app that names its version (androidver) older than the settings' "androidver" must update first: 403. */
    private void current(Request r) {
        Object oldest = settings.get("androidver");
        String version = r.param("androidver");
        if (oldest != null && version != null && compareVersions(version, oldest.toString()) < 0) {
            Object remark = settings.get("versionremark");
            throw new Failure(403, remark != null ? remark.toString() : "请更新到 " + oldest);
        }
    }

    /** Dotted versions compared part by part as numbers ("1.10" after "1.9"); a missing part counts as 0. */
    private static int compareVersions(String a, String b) {
        String[] as = a.trim().split("\\."), bs = b.trim().split("\\.");
        for (int i = 0; i < Math.max(as.length, bs.length); i++) {
            int difference = Long.compare(part(as, i), part(bs, i));
            if (difference != 0) {
                return difference;
            }
        }
        return 0;
    }

    private static long part(String[] parts, int i) {
        try {
            return i < parts.length ? Long.parseLong(parts[i].replaceAll("\\D", "")) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private Row me(Request r) {
        Row user = users.get(r.token());
        if (user == null) {
            throw new Failure(401, "user_token 无效");
        }
        return user;
    }

    private Row user(long userid) {
        Row user = users.get(userid);
        if (user == null) {
            throw new Failure(404, "用户不存在");
        }
        return user;
    }

    private Row road(Request r) {
        return found(roads, r.number("roadid", 0), "路线不存在");
    }

    private Row content(Request r) {
        return found(contents, r.number("contentid", 0), "涂鸦不存在");
    }

    private Row album(Request r) {
        return found(albums, r.number("albumid", 0), "相册不存在");
    }

    private Row post(Request r) {
        return found(posts, r.number("postid", 0), "帖子不存在");
    }

    private static Row found(Map<Long, Row> table, long id, String missing) {
        Row row = table.get(id);
        if (row == null) {
            throw new Failure(404, missing);
        }
        return row;
    }

    /** The row, if the caller made it. */
    private Row owned(Row row, Request r) {
        if (row.id("userid") != me(r).id("userid")) {
            throw new Failure(403, "没有权限");
        }
        return row;
    }

    /** The liked or replied-to content or album a key names ("content:id", "album:id"), or null. */
    private Row target(String key) {
        String[] parts = key.split(":");
        return parts[0].equals("content") ? contents.get(Long.parseLong(parts[1]))
                : parts[0].equals("album") ? albums.get(Long.parseLong(parts[1])) : null;
    }

    private Map<Long, Row> friendsOf(long userid) {
        return friends.computeIfAbsent(userid, k -> new LinkedHashMap<>());
    }

    /** The caller's friendship with the friendid it names. */
    private Row friendship(Request r) {
        Row friend = friendsOf(me(r).id("userid")).get(r.number("friendid", 0));
        if (friend == null) {
            throw new Failure(404, "不是好友");
        }
        return friend;
    }

    private void accept(Row invitation) {
        invitation.put("addstatus", 40);
        friendsOf(invitation.id("from")).putIfAbsent(invitation.id("to"), row("nickname", null));
        friendsOf(invitation.id("to")).putIfAbsent(invitation.id("from"), row("nickname", null));
    }

    private boolean visible(Row item, long viewer) {
        long owner = item.id("userid");
        long type = item.id("publictype");
        return owner == viewer || type == 1 || type == 2 || type == 3 && friendsOf(owner).containsKey(viewer);
    }

    private Row instOf(long userid, long roadid) {
        for (Row inst : insts.values()) {
            if (inst.id("userid") == userid && inst.id("roadid") == roadid) {
                return inst;
            }
        }
        return null;
    }

    private Row newGroup(long roadid, Object name, String official, Object photo) {
        Row group = row("groupid", ++lastId, "roadid", roadid, "groupname", name, "isofficial", official, "photo", photo, "createtime", now());
        groups.put(lastId, group);
        return group;
    }

    private Row officialGroup(Row road) {
        for (Row group : groups.values()) {
            if (group.id("roadid") == road.id("roadid") && "1".equals(group.get("isofficial"))) {
                return group;
            }
        }
        return newGroup(road.id("roadid"), road.get("roadname"), "1", road.get("pictureurl"));
    }

    private Row join(long userid, Row road, long groupid) {
        Row inst = row("instid", ++lastId, "userid", userid, "roadid", road.get("roadid"), "groupid", groupid, "steps", 0L,
                "activestatus", 22, "starttime", Math.max(now(), road.id("starttime")), "finishtime", 0L, "ispublish", "2");
        insts.put(lastId, inst);
        return inst;
    }

    /** A group's members: the finished by time taken, then the others by steps. */
    private List<Row> standings(long roadid, long groupid) {
        List<Row> list = new ArrayList<>();
        for (Row inst : insts.values()) {
            if (inst.id("roadid") == roadid && inst.id("groupid") == groupid) {
                list.add(inst);
            }
        }
        list.sort(Comparator.<Row>comparingInt(i -> i.id("activestatus") == 30 ? 0 : 1)
                .thenComparingLong(i -> i.id("activestatus") == 30 ? i.id("finishtime") - i.id("starttime") : -i.id("steps")));
        return list;
    }

    private static String rankKey(Row inst, long userid) {
        return "rank:" + inst.get("roadid") + ":" + inst.get("groupid") + ":" + userid;
    }

    // ---- likes and replies (contents, albums, board posts, rankings)

    private Row likeState(String key, long viewer) {
        Map<Long, Long> likers = likes.getOrDefault(key, new LinkedHashMap<>());
        return row("total", likers.size(), "like", likers.containsKey(viewer) ? 1 : 2);
    }

    private Object like(String key, Request r) {
        long myId = me(r).id("userid");
        Map<Long, Long> likers = likes.computeIfAbsent(key, k -> new LinkedHashMap<>());
        if (r.number("action", 1) == 2) {
            likers.remove(myId);
        } else {
            likers.putIfAbsent(myId, now());
        }
        return likeState(key, myId);
    }

    private List<Row> replies(String kind, long targetid, Request r) {
        List<Row> list = new ArrayList<>();
        for (Row reply : replies.values()) {
            if (reply.text("kind").equals(kind) && reply.id("targetid") == targetid) {
                long userid = reply.id("userid");
                Object to = reply.get("replyuserid");
                Row shown = row("replyid", reply.get("replyid"), "userid", userid, "nickname", nickname(userid),
                        "useridnickname", nickname(userid), "useridphoto", photo(userid), "replyuserphoto", photo(userid),
                        "content", reply.get("content"), "createtime", reply.get("createtime"), "replyuserid", to,
                        "replyusernickname", to == null ? null : nickname((Long) to), "replyuseridnickname", to == null ? null : nickname((Long) to),
                        "contentid", null, "albumid", null, "postid", null);
                shown.put(kind + "id", targetid);
                list.add(shown);
            }
        }
        return r == null ? list : page(r, list);
    }

    private Object reply(String kind, long targetid, Request r) {
        long myId = me(r).id("userid");
        String text = r.param("content");
        if (text == null) {
            throw new Failure(400, "评论内容为空");
        }
        long to = r.number("replyuserid", 0);
        replies.put(++lastId, row("replyid", lastId, "kind", kind, "targetid", targetid, "userid", myId, "content", text,
                "createtime", now(), "replyuserid", users.containsKey(to) ? (Object) to : null));
        return row("replyid", lastId);
    }

    /** A reply goes if the caller wrote it or owns what it answers. */
    private Object deleteReply(Request r) {
        long myId = me(r).id("userid");
        Row reply = found(replies, r.number("replyid", 0), "评论不存在");
        Row target = reply.text("kind").equals("post") ? posts.get(reply.id("targetid")) : target(reply.text("kind") + ":" + reply.id("targetid"));
        long owner = target == null ? 0 : target.id(reply.text("kind").equals("post") ? "author" : "userid");
        if (reply.id("userid") != myId && owner != myId) {
            throw new Failure(403, "没有权限");
        }
        replies.remove(reply.id("replyid"));
        return null;
    }

    private void forget(String kind, long id) {
        likes.remove(kind + ":" + id);
        replies.values().removeIf(reply -> reply.text("kind").equals(kind) && reply.id("targetid") == id);
    }

    // ---- answers

    private Row login(Row user) {
        return row("user_token", user.text("userid"), "im_token", user.text("userid"));
    }

    private Object nickname(long userid) {
        Row user = users.get(userid);
        return user == null ? null : user.get("nickname");
    }

    private Object photo(long userid) {
        Row user = users.get(userid);
        return user == null ? null : user.get("photo");
    }

    private static Row profile(Row user) {
        Row shown = copy(user);
        shown.remove("deviceid");
        return shown;
    }

    /** NearContent: a graffiti post as the viewer sees it. */
    private Row content(Row content, long viewer) {
        Row shown = copy(content);
        long userid = content.id("userid");
        String key = "content:" + content.get("contentid");
        shown.put("nickname", nickname(userid));
        shown.put("userphoto", photo(userid));
        shown.put("usersignature", users.containsKey(userid) ? users.get(userid).get("signature") : null);
        shown.putAll(liked(key, viewer));
        shown.put("replies", replies("content", content.id("contentid"), null));
        shown.put("totalreply", ((List<?>) shown.get("replies")).size());
        shown.put("contenttype", 1);
        return shown;
    }

    /** Album (albums[]) and LittleAlbum (contenttype 3) in one. */
    private Row album(Row album, long viewer) {
        Row shown = copy(album);
        long userid = album.id("userid");
        shown.put("nickname", nickname(userid));
        shown.put("photo", photo(userid));
        shown.put("userphoto", photo(userid));
        shown.put("signature", users.containsKey(userid) ? users.get(userid).get("signature") : null);
        shown.put("usersignature", shown.get("signature"));
        shown.putAll(liked("album:" + album.get("albumid"), viewer));
        shown.put("replies", replies("album", album.id("albumid"), null));
        shown.put("totalreply", ((List<?>) shown.get("replies")).size());
        shown.put("contentlist", contentList(album.list("contentlist"), viewer));
        shown.put("contenttype", 3);
        return shown;
    }

    private Row liked(String key, long viewer) {
        List<Row> likers = new ArrayList<>();
        for (long userid : likes.getOrDefault(key, new LinkedHashMap<>()).keySet()) {
            likers.add(0, row("userid", userid, "nickname", nickname(userid), "photo", photo(userid),
                    "signature", users.containsKey(userid) ? users.get(userid).get("signature") : null));
        }
        Row state = likeState(key, viewer);
        return row("liked", state.get("like"), "totallike", state.get("total"), "likes", likers);
    }

    private List<Row> contentList(List<Long> ids, long viewer) {
        List<Row> list = new ArrayList<>();
        for (long id : ids) {
            Row content = contents.get(id);
            if (content != null && visible(content, viewer)) {
                list.add(content(content, viewer));
            }
        }
        return list;
    }

    /** Visible posts that pass the filter, newest first; with albums, the posts of multi-post albums come as one LittleAlbum. */
    private List<Row> feed(long viewer, Predicate<Row> filter, boolean withAlbums) {
        List<Row> list = new ArrayList<>();
        for (Row content : contents.values()) {
            Row album = albums.get(content.id("albumid"));
            boolean inLittleAlbum = withAlbums && album != null && album.id("albumtype") == 3;
            if (!inLittleAlbum && visible(content, viewer) && filter.test(content)) {
                list.add(content(content, viewer));
            }
        }
        for (Row album : withAlbums ? albums.values() : new ArrayList<Row>()) {
            if (album.id("albumtype") == 3 && visible(album, viewer) && filter.test(album)) {
                Row shown = album(album, viewer);
                if (!((List<?>) shown.get("contentlist")).isEmpty()) {
                    list.add(shown);
                }
            }
        }
        return newestFirst(list);
    }

    /** Road and Game (contenttype 2): a route with its counts as the viewer sees them. */
    private Row road(Row road, long viewer) {
        Row shown = copy(road);
        long userid = road.id("userid");
        long roadid = road.id("roadid");
        shown.remove("pwd");
        shown.remove("gis");
        shown.put("nickname", nickname(userid));
        shown.put("userphoto", photo(userid));
        shown.put("usersignature", users.containsKey(userid) ? users.get(userid).get("signature") : null);
        shown.put("picture", road.get("pictureurl"));
        shown.put("roadstep", road.get("roadsteplength"));
        shown.put("totallength", road.get("roadlength"));
        shown.put("totalsteplength", road.get("roadsteplength"));
        int joiners = count(insts.values(), i -> i.id("roadid") == roadid);
        shown.put("number_of_participants", joiners);
        shown.put("joinnum", joiners);
        long steps = 0;
        for (Row inst : insts.values()) {
            steps += inst.id("roadid") == roadid ? inst.id("steps") : 0;
        }
        shown.put("total_steps", steps);
        shown.put("joined", instOf(viewer, roadid) != null ? 1 : 2);
        shown.put("contenttype", 2);
        return shown;
    }

    /** UserGameData: a joined route with the user's place on it. */
    private Row joined(Row inst) {
        Row road = roads.get(inst.id("roadid"));
        Row shown = road == null ? new Row() : road(road, inst.id("userid"));
        shown.putAll(inst);
        Row group = groups.get(inst.id("groupid"));
        shown.put("groupname", group == null ? null : group.get("groupname"));
        shown.put("participates", shown.get("number_of_participants"));
        long walked = 0;
        int passed = 0;
        List<List<Number>> gis = road == null ? new ArrayList<>() : road.list("gis");
        while (passed < gis.size() - 1 && walked + gis.get(passed).get(3).longValue() <= inst.id("steps")) {
            walked += gis.get(passed++).get(3).longValue();
        }
        shown.put("previousidxno", passed);
        shown.put("nextidxno", Math.min(passed + 1, Math.max(0, gis.size() - 1)));
        return shown;
    }

    /** Member: one user's progress in a group. */
    private Row member(Row inst) {
        long userid = inst.id("userid");
        return row("userid", userid, "nickname", nickname(userid), "photo", photo(userid), "instid", inst.get("instid"),
                "roadid", inst.get("roadid"), "groupid", inst.get("groupid"), "steps", inst.get("steps"),
                "starttime", inst.get("starttime"), "finishtime", inst.get("finishtime"), "ispublish", inst.get("ispublish"),
                "activestatus", inst.get("activestatus"));
    }

    private Row games(Request r, Predicate<Row> filter, boolean byParticipants) {
        long viewer = r.token();
        List<Row> list = new ArrayList<>();
        for (Row road : roads.values()) {
            if (filter.test(road)) {
                list.add(0, road(road, viewer));
            }
        }
        if (byParticipants) {
            list.sort(Comparator.comparingLong(g -> -g.id("number_of_participants")));
        }
        List<Row> banners = new ArrayList<>();
        for (Row game : list) {
            if (game.get("pictureurl") != null && banners.size() < 5) {
                banners.add(game);
            }
        }
        return row("games", page(r, list), "banners", banners);
    }

    // ---- helpers

    static Row row(Object... pairs) {
        Row row = new Row();
        for (int i = 0; i < pairs.length; i += 2) {
            row.put((String) pairs[i], pairs[i + 1]);
        }
        return row;
    }

    private static Row copy(Row row) {
        Row copy = new Row();
        copy.putAll(row);
        return copy;
    }

    private static <T> int count(Collection<T> items, Predicate<T> filter) {
        int n = 0;
        for (T item : items) {
            n += filter.test(item) ? 1 : 0;
        }
        return n;
    }

    @SafeVarargs
    private static List<Row> all(Collection<Row>... tables) {
        List<Row> all = new ArrayList<>();
        for (Collection<Row> table : tables) {
            all.addAll(table);
        }
        return all;
    }

    /** Page {@code page} (from 1, 20 a page) of the list; the whole list when the call names no page. */
    private static <T> List<T> page(Request r, List<T> all) {
        if (!r.has("page")) {
            return all;
        }
        long from = (Math.max(1, r.number("page", 1)) - 1) * PAGE;
        return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList((int) from, (int) Math.min(all.size(), from + PAGE)));
    }

    /** Newest first; of equal times, the later made (ids grow across all tables). */
    private static List<Row> newestFirst(List<Row> list) {
        list.sort(Comparator.comparingLong((Row item) -> -shownTime(item)).thenComparingLong(item -> {
            long made = 0;
            for (String key : new String[]{"contentid", "albumid", "roadid", "replyid", "invitationid"}) {
                made = Math.max(made, item.id(key));
            }
            return -made;
        }));
        return list;
    }

    /** The time a post is shown with: realtime, else createtime. */
    private static long shownTime(Row item) {
        return item.id("realtime") > 0 ? item.id("realtime") : item.id("createtime");
    }

    private static long number(JsonElement element) {
        try {
            return (long) Double.parseDouble(element.getAsString().trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** ms from a number, "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd"; 0 if none. */
    static long time(String text) {
        return time(text, TimeZone.getDefault());
    }

    /** The same, a text read as a time of this zone (the app sends a post's realtime as GMT+08:00). */
    static long time(String text, TimeZone zone) {
        if (text == null) {
            return 0;
        }
        text = text.trim();
        if (text.matches("\\d{9,}")) {
            return Long.parseLong(text);
        }
        for (String format : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"}) {
            try {
                SimpleDateFormat parser = new SimpleDateFormat(format);
                parser.setTimeZone(zone);
                return parser.parse(text).getTime();
            } catch (ParseException e) {
                // the next form
            }
        }
        return 0;
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}

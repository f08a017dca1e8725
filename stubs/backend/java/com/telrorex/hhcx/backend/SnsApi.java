// Stand-in for the app's backend (the real REST server is not served here): the friend circle's
// posts, likes and comments beside the feed (/api/bbs/list, in Backend).
package com.telrorex.hhcx.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import static com.telrorex.hhcx.backend.DataStore.num;
import static com.telrorex.hhcx.backend.DataStore.str;

/**
 * Posts (seed table bbs) have status "0" approved, "1" under review (seen by their author only),
 * "-1" deleted; a new or edited post goes under review. likes holds the ids of the users who like
 * it. Comments (bbs_comments) are roots (root_id "0") or replies to a root; reply_to_user_id is "0"
 * for a reply to the root itself. A deleted comment has status "-1": a root stays listed with its
 * text replaced, a reply is no longer listed. Lists run newest first, cursor paged by last_id.
 */
final class SnsApi {
    static final String DELETED_TEXT = "该评论已经被删除";
    private static final int MAX_PICS = 9;
    private final DataStore store;

    SnsApi(DataStore store) {
        this.store = store;
    }

    void register(Map<String, Backend.Route> routes) {
        routes.put("/api/bbs/getSubject", this::getSubject);
        routes.put("/api/bbs/delSubject", this::delSubject);
        routes.put("/api/bbs/likeSubject", c -> likeSubject(c, true));
        routes.put("/api/bbs/cancelLikeSubject", c -> likeSubject(c, false));
        routes.put("/api/bbs/addSubject", this::addSubject);
        routes.put("/api/bbs/updateSubject", this::updateSubject);
        routes.put("/api/bbs/listMine", this::listMine);
        routes.put("/api/bbs/listComment", this::listComment);
        routes.put("/api/bbs/listCommentReply", this::listCommentReply);
        routes.put("/api/bbs/addComment", this::addComment);
        routes.put("/api/bbs/delComment", this::delComment);
        routes.put("/api/bbs/likeComment", c -> likeComment(c, true));
        routes.put("/api/bbs/cancelLikeComment", c -> likeComment(c, false));
    }

    // ---------------------------------------------------------------- posts

    /** The post of bbs_subject_id as the caller may see it (approved, or their own under review); else 404. */
    private JsonObject post(Backend.Call c) {
        String id = c.str("bbs_subject_id");
        if (id.isEmpty()) throw Backend.bad("bbs_subject_id不能为空");
        JsonObject p = DataStore.byId(store.bbs, "bbs_subject_id", id);
        String status = str(p, "status");
        if (p == null || "-1".equals(status) || ("1".equals(status) && !str(p, "user_id").equals(c.userId))) {
            throw new Backend.ApiException("404", "帖子不存在或已删除");
        }
        return p;
    }

    /** The caller's own post of bbs_subject_id; 404 for another's. */
    private JsonObject ownPost(Backend.Call c) {
        String uid = c.requireUser();
        JsonObject p = post(c);
        if (!uid.equals(str(p, "user_id"))) throw new Backend.ApiException("404", "帖子不存在或已删除");
        return p;
    }

    /** SnsInfo of one post, with the caller's liked. */
    private JsonElement getSubject(Backend.Call c) {
        return Backend.snsInfo(store, post(c), c.userId);
    }

    /** null: the caller's post is deleted (gone from the feed and my posts). */
    private JsonElement delSubject(Backend.Call c) {
        ownPost(c).addProperty("status", "-1");
        return null;
    }

    /** null: the caller likes (or no longer likes) an approved post of another user. */
    private JsonElement likeSubject(Backend.Call c, boolean like) {
        String uid = c.requireUser();
        JsonObject p = post(c);
        if (!"0".equals(str(p, "status"))) throw Backend.bad("帖子审核中");
        if (like && uid.equals(str(p, "user_id"))) throw Backend.bad("不可以给自己发布的内容点赞");
        setLike(p, uid, like);
        return null;
    }

    private static void setLike(JsonObject o, String uid, boolean like) {
        if (!o.has("likes")) o.add("likes", new JsonArray());
        JsonArray likes = o.getAsJsonArray("likes");
        JsonPrimitive me = new JsonPrimitive(uid);
        if (like && !likes.contains(me)) likes.add(me);
        if (!like) likes.remove(me);
    }

    /** title, content and 1-9 pictures {url, h, w} (url the uploaded object's key) as the body gives them. */
    private void fill(JsonObject p, Backend.Call c) {
        String title = c.str("title"), content = c.str("content");
        if (title.isEmpty()) throw Backend.bad("请输入标题");
        if (title.length() > 100) throw Backend.bad("标题不能超过100字");
        if (content.isEmpty()) throw Backend.bad("请输入内容");
        JsonElement pics = c.body.get("pics");
        if (pics == null || !pics.isJsonArray() || pics.getAsJsonArray().isEmpty()) throw Backend.bad("请选择至少一张图片");
        if (pics.getAsJsonArray().size() > MAX_PICS) throw Backend.bad("最多可以选择9张图片");
        JsonArray stored = new JsonArray();
        for (JsonElement e : pics.getAsJsonArray()) {
            JsonObject pic = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            if (str(pic, "url").isEmpty()) throw Backend.bad("图片地址不能为空");
            JsonObject s = new JsonObject();
            s.addProperty("url", str(pic, "url"));
            s.addProperty("h", str(pic, "h"));
            s.addProperty("w", str(pic, "w"));
            stored.add(s);
        }
        p.addProperty("title", title);
        p.addProperty("content", content);
        p.add("pics", stored);
        p.addProperty("status", "1");
    }

    /** null: a new post of the caller, under review. */
    private JsonElement addSubject(Backend.Call c) {
        String uid = c.requireUser();
        JsonObject p = new JsonObject();
        fill(p, c);
        p.addProperty("bbs_subject_id", store.nextId());
        p.addProperty("user_id", uid);
        p.addProperty("create_time", DataStore.now());
        p.add("likes", new JsonArray());
        store.bbs.add(p);
        return null;
    }

    /** null: the caller's post with its new title, content and pictures, under review again. */
    private JsonElement updateSubject(Backend.Call c) {
        fill(ownPost(c), c);
        return null;
    }

    /** {data:[SnsInfo]}: the caller's posts (under review too), newest first, cursor paged by last_id. */
    private JsonElement listMine(Backend.Call c) {
        String uid = c.requireUser();
        return Backend.feedPage(store, c, p -> uid.equals(str(p, "user_id")) && !"-1".equals(str(p, "status")));
    }

    /** The body's last_id as a cursor: ids below it (none sent: from the newest). */
    static long cursor(Backend.Call c) {
        String lastId = c.str("last_id");
        try {
            return lastId.isEmpty() ? Long.MAX_VALUE : Long.parseLong(lastId);
        } catch (NumberFormatException e) {
            throw Backend.bad("last_id不合法");
        }
    }

    // ---------------------------------------------------------------- comments

    private JsonObject comment(String id) {
        JsonObject k = DataStore.byId(store.bbsComments, "bbs_comment_id", id);
        if (k == null || id.isEmpty()) throw new Backend.ApiException("404", "评论不存在");
        return k;
    }

    private static boolean deleted(JsonObject k) {
        return "-1".equals(str(k, "status"));
    }

    /** The live replies of a root, newest first. */
    private List<JsonObject> replies(JsonObject root) {
        List<JsonObject> out = new ArrayList<>();
        String id = str(root, "bbs_comment_id");
        store.bbsComments.stream().filter(k -> id.equals(str(k, "root_id")) && !deleted(k))
                .sorted(Comparator.comparingLong((JsonObject k) -> num(k, "bbs_comment_id")).reversed())
                .forEach(out::add);
        return out;
    }

    /** SnsCommentInfo: author's name and avatar, replied-to user's name, the caller's liked, the root's reply count. */
    private JsonObject commentInfo(JsonObject k, String viewer) {
        JsonObject o = Backend.pick(k, "bbs_comment_id", "bbs_subject_id", "root_id", "user_id", "content",
                "create_time", "reply_to_user_id", "status");
        if (deleted(k)) o.addProperty("content", DELETED_TEXT);
        JsonObject author = store.user(str(k, "user_id"));
        o.addProperty("nickname", str(author, "nickname"));
        o.addProperty("head_img", str(author, "head_img"));
        o.addProperty("reply_to_nickname", str(store.user(str(k, "reply_to_user_id")), "nickname"));
        JsonArray likes = k.has("likes") ? k.getAsJsonArray("likes") : new JsonArray();
        o.addProperty("liked", viewer != null && likes.contains(new JsonPrimitive(viewer)));
        JsonObject root = "0".equals(str(k, "root_id")) ? k : DataStore.byId(store.bbsComments, "bbs_comment_id", str(k, "root_id"));
        o.addProperty("reply_num", root == null ? 0 : replies(root).size());
        return o;
    }

    /**
     * [SnsCommentInfo] flat: `size` roots of a post (deleted ones too), newest first, each followed by
     * its two newest replies. last_id is the last comment the app holds (a root or a reply): the page
     * goes on after its root.
     */
    private JsonElement listComment(Backend.Call c) {
        JsonObject p = post(c);
        int size = c.integer("size", 20, 1, 100);
        String lastId = c.str("last_id");
        long cursor = Long.MAX_VALUE;
        if (!lastId.isEmpty()) {
            JsonObject last = comment(lastId);
            cursor = num(last, "0".equals(str(last, "root_id")) ? "bbs_comment_id" : "root_id");
        }
        long below = cursor;
        JsonArray out = new JsonArray();
        commentsOf(p, k -> "0".equals(str(k, "root_id")) && num(k, "bbs_comment_id") < below).stream().limit(size).forEach(root -> {
            out.add(commentInfo(root, c.userId));
            replies(root).stream().limit(2).forEach(r -> out.add(commentInfo(r, c.userId)));
        });
        return out;
    }

    /** [SnsCommentInfo]: the live replies of root_id, newest first, cursor paged by last_id. */
    private JsonElement listCommentReply(Backend.Call c) {
        post(c);
        JsonObject root = comment(c.str("root_id"));
        long cursor = cursor(c);
        int size = c.integer("size", 20, 1, 100);
        JsonArray out = new JsonArray();
        replies(root).stream().filter(r -> num(r, "bbs_comment_id") < cursor).limit(size)
                .forEach(r -> out.add(commentInfo(r, c.userId)));
        return out;
    }

    private List<JsonObject> commentsOf(JsonObject post, Predicate<JsonObject> filter) {
        String id = str(post, "bbs_subject_id");
        List<JsonObject> out = new ArrayList<>();
        store.bbsComments.stream().filter(k -> id.equals(str(k, "bbs_subject_id")) && filter.test(k))
                .sorted(Comparator.comparingLong((JsonObject k) -> num(k, "bbs_comment_id")).reversed())
                .forEach(out::add);
        return out;
    }

    /** SnsCommentInfo of the caller's new comment: a root (reply_to_id "0") or a reply to a live comment of the post. */
    private JsonElement addComment(Backend.Call c) {
        String uid = c.requireUser(), content = c.str("content"), replyTo = c.str("reply_to_id");
        JsonObject p = post(c);
        if (content.isEmpty()) throw Backend.bad("请输入评论内容");
        JsonObject k = new JsonObject();
        k.addProperty("bbs_comment_id", store.nextId());
        k.addProperty("bbs_subject_id", str(p, "bbs_subject_id"));
        k.addProperty("user_id", uid);
        k.addProperty("content", content);
        if (replyTo.isEmpty() || "0".equals(replyTo)) {
            k.addProperty("root_id", "0");
            k.addProperty("reply_to_id", "0");
            k.addProperty("reply_to_user_id", "0");
        } else {
            JsonObject target = comment(replyTo);
            if (!str(target, "bbs_subject_id").equals(str(p, "bbs_subject_id"))) throw Backend.bad("评论不属于该帖子");
            if (deleted(target)) throw Backend.bad("该评论已经被删除");
            boolean toRoot = "0".equals(str(target, "root_id"));
            k.addProperty("root_id", toRoot ? str(target, "bbs_comment_id") : str(target, "root_id"));
            k.addProperty("reply_to_id", replyTo);
            k.addProperty("reply_to_user_id", toRoot ? "0" : str(target, "user_id"));
        }
        k.addProperty("status", "0");
        k.addProperty("create_time", DataStore.now());
        k.add("likes", new JsonArray());
        store.bbsComments.add(k);
        return commentInfo(k, uid);
    }

    /** null: the caller's comment is deleted (a root stays listed as deleted, a reply is gone). */
    private JsonElement delComment(Backend.Call c) {
        String uid = c.requireUser();
        JsonObject k = comment(c.str("bbs_comment_id"));
        if (!uid.equals(str(k, "user_id")) || deleted(k)) throw new Backend.ApiException("404", "评论不存在");
        k.addProperty("status", "-1");
        return null;
    }

    /** null: the caller likes (or no longer likes) a live comment of another user. */
    private JsonElement likeComment(Backend.Call c, boolean like) {
        String uid = c.requireUser();
        JsonObject k = comment(c.str("bbs_comment_id"));
        if (deleted(k)) throw Backend.bad("该评论已经被删除");
        if (like && uid.equals(str(k, "user_id"))) throw Backend.bad("不可以给自己发布的内容点赞");
        setLike(k, uid, like);
        return null;
    }
}

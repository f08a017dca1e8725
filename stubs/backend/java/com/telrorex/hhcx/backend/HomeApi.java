// Stand-in for the app's backend (the real REST server is not served here): the home page's
// banner articles.
package com.telrorex.hhcx.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import static com.telrorex.hhcx.backend.DataStore.str;

/** Table "articles": {banner_article_id, title, content (HTML), status "1" published}. */
final class HomeApi {
    private final DataStore store;

    HomeApi(DataStore store) {
        this.store = store;
    }

    void register(Map<String, Backend.Route> routes) {
        routes.put("/api/banner/getArticleById", this::article);
    }

    /** ArticleInfo {title, content} of a published banner article; 404 when there is none. */
    private JsonElement article(Backend.Call c) {
        String id = c.str("banner_article_id");
        if (id.isEmpty()) throw Backend.bad("banner_article_id不能为空");
        JsonObject a = DataStore.byId(store.table("articles"), "banner_article_id", id);
        if (a == null || !"1".equals(str(a, "status"))) throw new Backend.ApiException("404", "文章不存在或已下线");
        return Backend.pick(a, "banner_article_id", "title", "content");
    }
}

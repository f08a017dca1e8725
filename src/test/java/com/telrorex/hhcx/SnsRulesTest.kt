/*
 * Robolectric tests that drive the community screens through the shared harness, then query the
 * backend directly to confirm that it agrees with what the UI showed. Each test logs in where it
 * needs to, opens an activity, waits with settleUntil for the asynchronous loads, taps views and
 * reads the latest toast or dialog. It then reuses the login token for direct backend calls to
 * prove that a refused action wrote nothing, or that an accepted one wrote the expected change.
 * Two tests share the comments helper, which reads the comment list of subject 1.
 */
package com.telrorex.hhcx

import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.telrorex.hhcx.activity.login.LoginActivity
import com.telrorex.hhcx.activity.sns.CommentListActivity
import com.telrorex.hhcx.activity.sns.SnsDetailActivity
import com.telrorex.hhcx.activity.sns.SnsReleaseActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SnsRulesTest : AppHarness() {

    /**
     * Fetches up to 20 comments of subject 1 with an empty last_id, and unwraps each array element
     * to a JSON object so that callers can read fields by name.
     */
    private fun comments(token: String) = backendResult("/api/bbs/listComment",
        """{"bbs_subject_id":"1","size":20,"last_id":""}""", token).asJsonArray.map { it.asJsonObject }

    @Test
    fun ownPostAndOwnCommentAreNotLikable() {
        // The token for user 10001 is kept for the direct backend queries at the end, so those
        // queries report this user's liked flags.
        val token = logIn("10001")
        val detail = open(SnsDetailActivity::class.java, "3")
        // Waiting until the name text is non-empty ensures the detail has been rendered before its
        // buttons are checked or tapped.
        settleUntil { detail.findViewById<TextView>(R.id.name).text.isNotEmpty() }
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.more).visibility)
        val like = detail.findViewById<TextView>(R.id.like)
        // Post 3 shows its more button to user 10001, and a like tap on it must be refused with a
        // toast while the label stays unchanged.
        tap(like)
        assertEquals("不可以给自己发布的内容点赞", ShadowToast.getTextOfLatestToast())
        assertEquals("点赞", like.text.toString())

        val screen = open(CommentListActivity::class.java, "1")
        settleUntil { screen.mAdapter!!.data.isNotEmpty() }
        // If no comment by 10001 existed, indexOfFirst would return -1 and the row lookup would
        // fail, so the fixture must contain one.
        val mine = screen.mAdapter!!.data.indexOfFirst { it.user_id == "10001" }
        tap(screen.findViewById<RecyclerView>(R.id.recycle_view).let { row(it, mine) }.findViewById(R.id.like))
        assertEquals("不可以给自己发布的内容点赞", ShadowToast.getTextOfLatestToast())
        assertEquals(false, screen.mAdapter!!.data[mine].liked)
        // Post 3 must still report two likes, none of them by this user. The same index in the
        // server list must be unliked, which relies on the server returning comments in the
        // adapter's order.
        val post = backendResult("/api/bbs/getSubject", """{"bbs_subject_id":"3"}""", token).asJsonObject
        assertEquals("2" to false, post["like_num"].asString to post["liked"].asBoolean)
        assertFalse(comments(token)[mine]["liked"].asBoolean)
    }

    @Test
    fun releaseNeedsALogin_thenATitleContentAndAPicture() {
        val main = openHome()
        val friend = feed(main)
        // Before any login, tapping release must start LoginActivity from the home activity
        // instead of the release screen.
        tap(friend.requireView().findViewById(R.id.release))
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        val token = logIn("10001")
        tap(friend.requireView().findViewById(R.id.release))
        val release = next<SnsReleaseActivity>(main)
        val send = release.findViewById<View>(R.id.release)
        // Each send tap is refused for one missing field at a time, so the check order of title,
        // content and then picture is part of the tested rule. No picture is ever added, so the
        // third tap is still refused.
        tap(send)
        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast())
        release.findViewById<EditText>(R.id.title_et).setText("标题")
        tap(send)
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast())
        release.findViewById<EditText>(R.id.content).setText("内容")
        tap(send)
        assertEquals("请选择至少一张图片", ShadowToast.getTextOfLatestToast())
        // The screen stays open and the user's own list holds no post with the entered title, so
        // none of the refused sends reached the backend.
        assertFalse(release.isFinishing)
        val mine = backendResult("/api/bbs/listMine", """{"last_id":"","size":20}""", token).asJsonObject["data"].asJsonArray
        assertFalse(mine.any { it.asJsonObject["title"].asString == "标题" })
    }

    @Test
    fun aDeletedRootStaysMarked_aDeletedReplyGoes() {
        val token = logIn("10001")
        val screen = open(CommentListActivity::class.java, "1")
        val adapter = screen.mAdapter!!
        settleUntil { adapter.data.isNotEmpty() }
        val list = screen.findViewById<RecyclerView>(R.id.recycle_view)
        // Deletes a comment in three steps: open its more menu, choose the first item of the list
        // dialog, then confirm with the positive button of the next dialog. Each step reads the
        // latest dialog, so the dialogs must appear in this order.
        fun delete(id: String) {
            tap(row(list, adapter.data.indexOfFirst { it.bbs_comment_id == id }).findViewById(R.id.more))
            shadowOf(ShadowDialog.getLatestDialog() as AlertDialog).clickOnItem(0)
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        }
        // my reply 23 under root 22, and my root 21
        val size = adapter.data.size
        // Deleting reply 23 removes its row entirely, so a list of 5 rows must drop to exactly 4.
        delete("23")
        settleUntil { adapter.data.size == size - 1 }
        assertFalse(adapter.data.any { it.bbs_comment_id == "23" })
        delete("21")
        // Deleting root 21 instead keeps its row and sets its status to -1, and single also
        // asserts that the id is still present exactly once.
        settleUntil { adapter.data.single { it.bbs_comment_id == "21" }.status == "-1" }
        val root = row(list, adapter.data.indexOfFirst { it.bbs_comment_id == "21" })
        // The kept root shows the placeholder text and hides its like group and more button, so it
        // cannot be liked or deleted again.
        assertEquals("该评论已经被删除", root.findViewById<TextView>(R.id.content).text.toString())
        assertEquals(View.GONE, root.findViewById<View>(R.id.like_group).visibility)
        assertEquals(View.GONE, root.findViewById<View>(R.id.more).visibility)

        val server = comments(token)
        assertFalse(server.any { it["bbs_comment_id"].asString == "23" })
        // A reply count of 0 on root 22 means reply 23 was its only reply. Root 21 stays on the
        // server with status -1 and the placeholder as its content.
        assertEquals(0, server.single { it["bbs_comment_id"].asString == "22" }["reply_num"].asInt)
        val deleted = server.single { it["bbs_comment_id"].asString == "21" }
        assertEquals("-1" to "该评论已经被删除", deleted["status"].asString to deleted["content"].asString)
    }
}

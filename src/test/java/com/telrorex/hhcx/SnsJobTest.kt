/*
 * Tests the social screens under Robolectric against the test backend: publishing posts with
 * pictures, editing and deleting them, cursor paging of the feed, likes, and comment threads with
 * replies. Pictures come from a faked gallery: pickFromGallery writes a real JPEG into the cache
 * and returns it as the picture selector's result together with what was selected before, and the
 * tests expect it stored under dynamic/ + user id + md5 of the file name + .jpg. Uploads finish
 * asynchronously, so releasing goes through releaseOnceUploaded and image checks through
 * awaitImage. Lists on screen are compared with the server's pages and stored posts read through
 * backendResult.
 */
package com.telrorex.hhcx

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.basic.PictureSelectorSupporterActivity
import com.luck.picture.lib.config.SelectorProviders
import com.luck.picture.lib.entity.LocalMedia
import com.telrorex.hhcx.activity.photo.PicturePreviewActivity
import com.telrorex.hhcx.activity.sns.AddCommentActivity
import com.telrorex.hhcx.activity.sns.CommentListActivity
import com.telrorex.hhcx.activity.sns.MySnsActivity
import com.telrorex.hhcx.activity.sns.SnsDetailActivity
import com.telrorex.hhcx.activity.sns.SnsEditActivity
import com.telrorex.hhcx.activity.sns.SnsReleaseActivity
import com.telrorex.hhcx.activity.sns.SubCommentListActivity
import com.telrorex.hhcx.fragment.user.PhotoSelectFragment
import com.telrorex.hhcx.utils.AESCipher
import com.youth.banner.Banner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class SnsJobTest : AppHarness() {

    /**
     * One post's stored JSON as seen by the token's user, including liked, like_num and pics.
     */
    private fun post(id: String, token: String) =
        backendResult("/api/bbs/getSubject", """{"bbs_subject_id":"$id"}""", token).asJsonObject

    /**
     * The post ids of one page of a list response, in order.
     */
    private fun ids(result: JsonObject) = result["data"].asJsonArray.map { it.asJsonObject["bbs_subject_id"].asString }

    /** The gallery hands back the pictures the screen passed to it as selected and one newly picked, a 720x960 JPEG on the device. */
    private fun pickFromGallery(screen: Activity, addItem: View, name: String): LocalMedia {
        // Granted beforehand, so tapping the add item is not held up at a storage permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        tap(addItem)
        // The chooser is a PhotoSelectFragment added to the screen; exactly one must be present
        // when it is read.
        settleUntil { (screen as androidx.fragment.app.FragmentActivity).supportFragmentManager.fragments.any { it is PhotoSelectFragment } }
        val chooser = (screen as androidx.fragment.app.FragmentActivity).supportFragmentManager.fragments.filterIsInstance<PhotoSelectFragment>().single()
        // The album entry starts the picture selector for a result.
        chooser.requireView().findViewById<TextView>(R.id.album).performClick()
        settleUntil { shadowOf(screen).peekNextStartedActivityForResult() != null }
        val gallery = shadowOf(screen).nextStartedActivityForResult.intent
        assertEquals(PictureSelectorSupporterActivity::class.java.name, gallery.component!!.className)
        val file = File(screen.cacheDir, name)
        // A blank 720x960 image gives the upload real bytes; the same file is read back later to
        // compare with what the image host serves.
        ImageIO.write(BufferedImage(720, 960, BufferedImage.TYPE_INT_RGB), "jpg", file)
        // The width and height set here are what the post stores as w and h.
        val media = LocalMedia().apply {
            path = file.absolutePath; realPath = file.absolutePath; fileName = name
            mimeType = "image/jpeg"; width = 720; height = 960
        }
        // The selector's current selection holds earlier picks; the result carries all of them
        // plus the new picture.
        val selected = SelectorProviders.getInstance().selectorConfig.selectedResult
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, PictureSelector.putIntentResult(ArrayList(selected + media)))
        idle(0)
        return media
    }

    /**
     * The hint the release and edit screens show while a picture's upload has not finished; it
     * blocks the release.
     */
    private val uploadPending = "图片未上传成功，请稍候或重新选择图片"

    /** Taps release, again after each hint that the pictures are not uploaded yet, until the screen takes the tap. */
    private fun releaseOnceUploaded(send: View) = settleUntil {
        // Cleared before each tap so an earlier hint is not read as the answer to this one; when
        // the tap shows no toast the latest text is null, which differs from the hint and ends the
        // loop.
        ShadowToast.reset()
        tap(send)
        ShadowToast.getTextOfLatestToast() != uploadPending
    }

    /** The edit screen of post [id], opened from its owner's menu on the post. */
    private fun openEdit(id: String): SnsEditActivity {
        val detail = open(SnsDetailActivity::class.java, id)
        // The menu is opened only after the post has loaded.
        settleUntil { detail.findViewById<TextView>(R.id.title_tv).text.isNotEmpty() }
        tap(detail.findViewById(R.id.more))
        // Item 0 of the owner's menu is edit; item 1 is delete.
        shadowOf(ShadowDialog.getLatestDialog() as AlertDialog).clickOnItem(0)
        return next(detail)
    }

    /** One picture is picked and uploaded; the upload service then restarts (its credentials and uploads gone) and a second picture's upload fails. */
    private fun pickTwoTheSecondFailing(screen: Activity, grid: RecyclerView, at: Int) {
        pickFromGallery(screen, row(grid, at), "dusk.jpg")
        // Waits until the first picture is served with the bytes of the picked file, so it is
        // fully up before the restart.
        awaitImage("dynamic/10001${AESCipher.md5("dusk.jpg")}.jpg", File(screen.cacheDir, "dusk.jpg").readBytes())
        restartBackend()
        // The user logs in again after the restart, before the second pick.
        logIn("10001")
        pickFromGallery(screen, row(grid, at + 1), "night.jpg")
    }

    @Test
    fun aPictureWhoseUploadFailed_isNeitherPostedNorEdited() {
        logIn("10001")
        val release = Robolectric.buildActivity(SnsReleaseActivity::class.java).setup().get()
        release.findViewById<EditText>(R.id.title_et).setText("夜航")
        release.findViewById<EditText>(R.id.content).setText("云上的日落")
        // Row 0 is the add item of an empty grid.
        pickTwoTheSecondFailing(release, release.findViewById(R.id.recycler), 0)
        tap(release.findViewById(R.id.release))
        // One failed picture is enough to block the release; the screen stays open.
        assertEquals(uploadPending, ShadowToast.getTextOfLatestToast())
        assertFalse(release.isFinishing)

        val edit = openEdit("3")
        // Post 3 holds four pictures, so its add item sits at row 4.
        pickTwoTheSecondFailing(edit, edit.findViewById(R.id.recycler), 4)
        tap(edit.findViewById(R.id.release))
        assertEquals(uploadPending, ShadowToast.getTextOfLatestToast())
        assertFalse(edit.isFinishing)
    }

    @Test
    fun editing_aPickIsNotAddedTwice_andTheGalleryLeavesRoomForThePostedPictures() {
        logIn("10001")
        val edit = openEdit("3")
        val grid = edit.findViewById<RecyclerView>(R.id.recycler)
        pickFromGallery(edit, row(grid, 4), "a.jpg")
        pickFromGallery(edit, row(grid, 5), "b.jpg")
        // The four posted pictures have no local image; the two picks follow once each, though the
        // second gallery result carried a.jpg as well.
        assertEquals(listOf(null, null, null, null, "a.jpg", "b.jpg"), edit.mAdapter1.data.map { it.localImg?.fileName })
        // four pictures are posted already: the gallery took five at most
        assertEquals(5, SelectorProviders.getInstance().selectorConfig.maxSelectNum)
    }

    /**
     * The qualifiers fix screen height and density, so the scrolling and the banner's pixel height
     * below are measured on a known screen.
     */
    @Test
    @Config(qualifiers = "h1000dp-xxhdpi")
    fun feedPagesByCursor_detailShowsThePost_andLikesAreKeptOnTheServer() {
        val token = logIn("10001")
        val main = openHome()
        val friend = feed(main)
        // The first page is asked for with an empty last_id.
        val page1 = backendResult("/api/bbs/list", """{"last_id":"","size":20}""", token).asJsonObject
        assertEquals(ids(page1), friend.mAdapter!!.data.map { it.bbs_subject_id })
        // my own post under review carries the mark
        val list = friend.requireView().findViewById<RecyclerView>(R.id.recycle_view)
        // The first post with status "1" is the user's own; its row shows the checking view.
        val mine = friend.mAdapter!!.data.indexOfFirst { it.status == "1" }
        assertEquals(View.VISIBLE, row(list, mine).findViewById<View>(R.id.checking).visibility)
        assertEquals(View.GONE, row(list, 0).findViewById<View>(R.id.checking).visibility)

        // scrolling to the end loads the next page after the last post's id
        list.scrollBy(0, 100_000)
        // Scrolling far past the end reaches the last row and loads more; the next page is asked
        // for with the last id of the first page as cursor.
        val page2 = backendResult("/api/bbs/list", """{"last_id":"${ids(page1).last()}","size":20}""", token).asJsonObject
        // Assumes the first page was full, 20 posts.
        settleUntil { friend.mAdapter!!.data.size == 20 + ids(page2).size }
        assertEquals(ids(page1) + ids(page2), friend.mAdapter!!.data.map { it.bbs_subject_id })

        // post 1 of another user: three pictures, the tallest 1440 high, not liked by me yet
        row(list, friend.mAdapter!!.data.indexOfFirst { it.bbs_subject_id == "1" }).performClick()
        // The detail is started from the home activity that hosts the feed.
        val detail = next<SnsDetailActivity>(main)
        settleUntil { detail.findViewById<TextView>(R.id.name).text.isNotEmpty() }
        val before = post("1", token)
        assertEquals("候鸟先生", detail.findViewById<TextView>(R.id.name).text.toString())
        assertEquals(before["title"].asString, detail.findViewById<TextView>(R.id.title_tv).text.toString())
        // The banner takes the height of the tallest of the post's three pictures, 1440.
        assertEquals(1440, detail.findViewById<Banner<*, *>>(R.id.banner).layoutParams.height)
        assertEquals(before["comment_num"].asString, detail.findViewById<TextView>(R.id.comment).text.toString())
        // The owner's menu is hidden on another user's post.
        assertEquals(View.GONE, detail.findViewById<View>(R.id.more).visibility)
        tap(detail.findViewById(R.id.avatar))
        val preview = shadowOf(detail).nextStartedActivity
        assertEquals(PicturePreviewActivity::class.java.name, preview.component!!.className)
        // The preview receives the author's avatar path as a one-item list.
        assertEquals(arrayListOf("avatar/10002.png"), preview.getStringArrayListExtra("m_data"))

        val like = detail.findViewById<TextView>(R.id.like)
        assertEquals("点赞", like.text.toString())
        tap(like)
        // The count rises by one on screen at once, before the server is asked; the wait below
        // covers the request.
        assertEquals("${before["like_num"].asInt + 1}", like.text.toString())
        settleUntil { post("1", token)["liked"].asBoolean }
        assertEquals(before["like_num"].asInt + 1, post("1", token)["like_num"].asInt)
        tap(like)
        // A second tap undoes the like, back to the label and the count the server held before.
        assertEquals("点赞", like.text.toString())
        settleUntil { !post("1", token)["liked"].asBoolean }
        assertEquals(before["like_num"].asInt, post("1", token)["like_num"].asInt)
    }

    @Test
    fun postWithAPicture_showsInTheFeedAndInMyPosts() {
        val token = logIn("10001")
        val main = openHome()
        val friend = feed(main)
        // The release screen is started by the home activity that hosts the feed.
        tap(friend.requireView().findViewById(R.id.release))
        val release = next<SnsReleaseActivity>(main)
        release.findViewById<EditText>(R.id.title_et).setText("塞班岛潜水")
        release.findViewById<EditText>(R.id.content).setText("海水透明度有三十米，见到了海龟。")
        val grid = release.findViewById<RecyclerView>(R.id.recycler)
        val media = pickFromGallery(release, row(grid, 0), "dive.jpg")
        // The adapter holds only the new picture.
        assertEquals(listOf(media.fileName), release.mAdapter.data.map { it.fileName })

        releaseOnceUploaded(release.findViewById(R.id.release))
        settleUntil { release.isFinishing }
        back(release, main)
        // The new post is shown at the top once the release screen has closed.
        settleUntil { friend.mAdapter!!.data.firstOrNull()?.title == "塞班岛潜水" }
        // The expected key: dynamic/, the user id 10001, the md5 of the file name, then .jpg.
        val key = "dynamic/10001${AESCipher.md5("dive.jpg")}.jpg"
        val item = friend.mAdapter!!.data[0]
        assertEquals(listOf(key), item.pics!!.map { it.url })
        // the picture went up to OSS under that key, and the image host serves it
        val picked = File(release.cacheDir, "dive.jpg").readBytes()
        awaitImage(key, picked)
        // a key that nothing went up under is not served: a failed upload shows no picture
        assertEquals(404, httpStatus("http://localhost:${backend.port()}/img/${key.replace(".jpg", ".png")}"))
        // new posts go under review
        val list = friend.requireView().findViewById<RecyclerView>(R.id.recycle_view)
        assertEquals(View.VISIBLE, row(list, 0).findViewById<View>(R.id.checking).visibility)
        // The stored h and w are strings and match the 720x960 picture.
        assertEquals(listOf("960" to "720"), post(item.bbs_subject_id!!, token)["pics"].asJsonArray
            .map { it.asJsonObject["h"].asString to it.asJsonObject["w"].asString })

        main.findViewById<RadioButton>(R.id.home_rb4).performClick()
        // The tab's view is looked up until it is in the layout, since it appears only after the
        // switch.
        settleUntil { main.findViewById<View?>(R.id.my_sns) != null }
        tap(main.findViewById(R.id.my_sns))
        val mySns = next<MySnsActivity>(main)
        settleUntil { mySns.mAdapter!!.data.isNotEmpty() }
        assertEquals(item.bbs_subject_id, mySns.mAdapter!!.data[0].bbs_subject_id)
        assertEquals(listOf(key), mySns.mAdapter!!.data[0].pics!!.map { it.url })
    }

    @Test
    fun myPosts_editKeepsAndAddsPictures_deleteRemovesThePost() {
        val token = logIn("10001")
        val mySns = Robolectric.buildActivity(MySnsActivity::class.java).setup().get()
        settleUntil { mySns.mAdapter!!.data.isNotEmpty() }
        // My posts must list the server's first listMine page in the same order.
        val mine = backendResult("/api/bbs/listMine", """{"last_id":"","size":20}""", token).asJsonObject
        assertEquals(ids(mine), mySns.mAdapter!!.data.map { it.bbs_subject_id })
        val list = mySns.findViewById<RecyclerView>(R.id.recycle_view)
        row(list, mySns.mAdapter!!.data.indexOfFirst { it.bbs_subject_id == "3" }).performClick()
        val detail = next<SnsDetailActivity>(mySns)
        settleUntil { detail.findViewById<TextView>(R.id.title_tv).text.isNotEmpty() }
        // The urls already posted; after the edit they must stay, in the same order.
        val kept = post("3", token)["pics"].asJsonArray.map { it.asJsonObject["url"].asString }

        // the owner's menu: edit
        tap(detail.findViewById(R.id.more))
        shadowOf(ShadowDialog.getLatestDialog() as AlertDialog).clickOnItem(0)
        val edit = next<SnsEditActivity>(detail)
        assertEquals("湾流G550客舱实拍", edit.findViewById<EditText>(R.id.title_et).text.toString())
        edit.findViewById<EditText>(R.id.title_et).setText("湾流G550客舱实拍（更新）")
        val grid = edit.findViewById<RecyclerView>(R.id.recycler)
        // The add item follows the posted pictures, at index kept.size.
        pickFromGallery(edit, row(grid, kept.size), "seat.jpg")
        releaseOnceUploaded(edit.findViewById(R.id.release))
        settleUntil { edit.isFinishing }
        back(edit, detail)
        settleUntil { detail.findViewById<TextView>(R.id.title_tv).text.toString() == "湾流G550客舱实拍（更新）" }
        // The new picture's key is appended after the kept ones.
        assertEquals(kept + "dynamic/10001${AESCipher.md5("seat.jpg")}.jpg",
            post("3", token)["pics"].asJsonArray.map { it.asJsonObject["url"].asString })
        // an edited post is under review again: no like or comment bar
        assertEquals(View.GONE, detail.findViewById<View>(R.id.bottom_layout).visibility)

        // the owner's menu: delete
        tap(detail.findViewById(R.id.more))
        // Item 1 is delete; the question is then confirmed.
        shadowOf(ShadowDialog.getLatestDialog() as AlertDialog).clickOnItem(1)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settleUntil { detail.isFinishing }
        back(detail, mySns)
        settleUntil { mySns.mAdapter!!.data.size == ids(mine).size - 1 }
        assertFalse(mySns.mAdapter!!.data.any { it.bbs_subject_id == "3" })
        // The post is gone from the public feed too, fetched with size 50 so one page covers it.
        assertFalse("3" in ids(backendResult("/api/bbs/list", """{"last_id":"","size":50}""", token).asJsonObject))
    }

    /**
     * Comments of post 1 as the server lists them, 20 per page after lastId, as JSON objects.
     */
    private fun comments(token: String, lastId: String = "") = backendResult("/api/bbs/listComment",
        """{"bbs_subject_id":"1","size":20,"last_id":"$lastId"}""", token).asJsonArray.map { it.asJsonObject }

    /**
     * Logs 10001 in, opens post 1, taps its comment count and returns the token with the comment
     * screen once its first page is shown.
     */
    private fun openComments(): Pair<String, CommentListActivity> {
        val token = logIn("10001")
        val detail = Robolectric.buildActivity(SnsDetailActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), SnsDetailActivity::class.java).putExtra("m_data", "1")).setup().get()
        settleUntil { detail.findViewById<TextView>(R.id.name).text.isNotEmpty() }
        tap(detail.findViewById(R.id.comment))
        val list = next<CommentListActivity>(detail)
        settleUntil { list.mAdapter!!.data.isNotEmpty() }
        return token to list
    }

    @Test
    fun comments_pageTwo_post_reply_like_andDelete() {
        val (token, screen) = openComments()
        val adapter = screen.mAdapter!!
        val page1 = comments(token)
        assertEquals(page1.map { it["bbs_comment_id"].asString }, adapter.data.map { it.bbs_comment_id })
        // roots with at most two replies each
        assertTrue(page1.groupBy { it["root_id"].asString }.filterKeys { it != "0" }.values.all { it.size <= 2 })
        val list = screen.findViewById<RecyclerView>(R.id.recycle_view)
        list.scrollBy(0, 100_000)
        val page2 = comments(token, page1.last()["bbs_comment_id"].asString)
        // The screen appends the second page after the scroll; the comparison below needs both
        // pages in order.
        settleUntil { adapter.data.size > page1.size }
        assertEquals((page1 + page2).map { it["bbs_comment_id"].asString }, adapter.data.map { it.bbs_comment_id })
        // Root 2 comes with two of its replies, 9 and 8, followed by root 1.
        assertEquals(listOf("2", "9", "8", "1"), page2.map { it["bbs_comment_id"].asString })

        // a new comment goes on top
        screen.findViewById<EditText>(R.id.comment_et).setText("我也想去")
        tap(screen.findViewById(R.id.release))
        settleUntil { adapter.data[0].content == "我也想去" }
        val mine = adapter.data[0].bbs_comment_id!!
        // The server lists the new comment first as well.
        assertEquals(mine, comments(token)[0]["bbs_comment_id"].asString)

        // a reply to the next comment goes right under it
        val target = adapter.data[1]
        // The former first comment, now second, is replied to.
        tap(row(list, 1).findViewById(R.id.comment))
        val add = next<AddCommentActivity>(screen)
        add.findViewById<EditText>(R.id.comment_et).setText("同问")
        tap(add.findViewById(R.id.release))
        back(add, screen)
        // Row 0 is the new comment and row 1 the target, so the reply lands at index 2.
        settleUntil { adapter.data[2].content == "同问" }
        assertEquals(target.bbs_comment_id, adapter.data[2].root_id)
        assertEquals("同问", backendResult("/api/bbs/listCommentReply",
            """{"bbs_subject_id":"1","root_id":"${target.bbs_comment_id}","size":20,"last_id":""}""", token)
            .asJsonArray[0].asJsonObject["content"].asString)

        // like another user's comment
        val other = adapter.data.indexOfFirst { it.user_id != "10001" && it.liked == false }
        // liked == false skips entries whose liked is null.
        val otherId = adapter.data[other].bbs_comment_id
        tap(row(list, other).findViewById(R.id.like))
        settleUntil { comments(token).single { it["bbs_comment_id"].asString == otherId }["liked"].asBoolean }

        // delete my comment from its menu: a root stays, marked deleted
        tap(row(list, 0).findViewById(R.id.more))
        // Row 0 is the comment this user posted above; menu item 0 deletes it after confirmation.
        shadowOf(ShadowDialog.getLatestDialog() as AlertDialog).clickOnItem(0)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settleUntil { adapter.data[0].status == "-1" }
        assertEquals(mine, adapter.data[0].bbs_comment_id)
        assertEquals("该评论已经被删除", row(list, 0).findViewById<TextView>(R.id.content).text.toString())
        assertEquals("-1", comments(token)[0]["status"].asString)
    }

    @Test
    fun allReplies_listTheThread_andAReplyRefreshesTheComments() {
        val (token, screen) = openComments()
        val list = screen.findViewById<RecyclerView>(R.id.recycle_view)
        // Loads the second page, which holds root 2 and its replies.
        list.scrollBy(0, 100_000)
        settleUntil { screen.mAdapter!!.data.any { it.bbs_comment_id == "2" } }
        // root 2 has four replies, two shown: the link follows the last of them
        val last = screen.mAdapter!!.data.indexOfFirst { it.bbs_comment_id == "8" }
        val link = row(list, last).findViewById<TextView>(R.id.all_comment)
        assertEquals(View.VISIBLE, link.visibility)
        assertEquals("查看全部4条回复", link.text.toString())
        tap(link)
        val thread = next<SubCommentListActivity>(screen)
        settleUntil { thread.mAdapter!!.data.isNotEmpty() }
        // The thread lists all four replies, highest id first, with the root's text at the top.
        assertEquals(listOf("9", "8", "7", "3"), thread.mAdapter!!.data.map { it.bbs_comment_id })
        assertEquals("请问是哪家运营的？", thread.findViewById<TextView>(R.id.content).text.toString())

        thread.findViewById<EditText>(R.id.comment_et).setText("我来回答")
        tap(thread.findViewById(R.id.release))
        settleUntil { thread.mAdapter!!.data[0].content == "我来回答" }
        // "comment_success" reloads the comment list from its first page
        settleUntil { screen.mAdapter!!.data.size == comments(token).size }
        // Four replies before, plus the new one.
        assertEquals(5, backendResult("/api/bbs/listCommentReply",
            """{"bbs_subject_id":"1","root_id":"2","size":20,"last_id":""}""", token).asJsonArray.size())
    }

    @Test
    fun aPostedCommentOrReply_isInsertedIntoTheShownList() {
        // Records the start position of every insert the adapter reports; a full refresh reports
        // no insert, so a list of just 0 means one insert at the top.
        fun insertsOf(adapter: RecyclerView.Adapter<*>) = mutableListOf<Int>().also { inserted ->
            adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
                override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { inserted += positionStart }
            })
        }
        val (_, screen) = openComments()
        val inserted = insertsOf(screen.mAdapter!!)
        screen.findViewById<EditText>(R.id.comment_et).setText("我也想去")
        tap(screen.findViewById(R.id.release))
        settleUntil { screen.mAdapter!!.data[0].content == "我也想去" }
        assertEquals(listOf(0), inserted)

        // A root, with root_id "0", that has replies and is not deleted.
        val root = screen.mAdapter!!.data.first { it.root_id == "0" && it.reply_num > 0 && it.status != "-1" }
        // Opened directly with the root comment as m_data.
        val thread = Robolectric.buildActivity(SubCommentListActivity::class.java, Intent(RuntimeEnvironment.getApplication(),
            SubCommentListActivity::class.java).putExtra("m_data", root)).setup().get()
        settleUntil { thread.mAdapter!!.data.isNotEmpty() }
        val replies = insertsOf(thread.mAdapter!!)
        thread.findViewById<EditText>(R.id.comment_et).setText("同去")
        tap(thread.findViewById(R.id.release))
        settleUntil { thread.mAdapter!!.data[0].content == "同去" }
        assertEquals(listOf(0), replies)
    }
}

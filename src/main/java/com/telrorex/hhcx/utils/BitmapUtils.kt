/*
 * Renders views to bitmaps and saves a bitmap to the shared image gallery. getViewBitmap copies a
 * view's drawing cache, and getBitmapByView draws a NestedScrollView's full content into one tall
 * bitmap. saveToGallery writes a bitmap through MediaStore: below Android Q it uses insertImage
 * plus a media-scanner broadcast, and from Q on it uses a content-resolver insert with a relative
 * path. Outcomes are reported to the user with toasts rather than returned.
 */
package com.telrorex.hhcx.utils

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import androidx.core.widget.NestedScrollView
import java.io.File
import java.io.OutputStream

class BitmapUtils() {
    companion object{


        /**
         * 获取View的Bitmap
         *
         * @param v
         * @return
         */
        fun getViewBitmap(v: View): Bitmap? {
            // Focus and pressed state are cleared first so that highlight styling is not captured
            // in the image.
            v.clearFocus()
            v.isPressed = false

            // 能够画缓存
            val willNotCache = v.willNotCacheDrawing()
            v.setWillNotCacheDrawing(false)

            // Reset the drawing cache background color to fully transparent
            // for the duration of this operation
            val color = v.drawingCacheBackgroundColor
            // A transparent cache background keeps areas the view doesn't paint transparent. If
            // the old color was non-zero, the cache built with it is discarded so it is rebuilt
            // with the new one.
            v.drawingCacheBackgroundColor = 0
            if (color != 0) {
                v.destroyDrawingCache()
            }
            v.buildDrawingCache()
            // When the cache cannot be built, the view's cache flags are restored before the null
            // return.
            val cacheBitmap = v.drawingCache ?: run {
                v.setWillNotCacheDrawing(willNotCache)
                v.drawingCacheBackgroundColor = color
                return null
            }
            // The cache is copied because destroyDrawingCache below releases the cached bitmap,
            // while the caller needs an image that outlives it.
            val bitmap = Bitmap.createBitmap(cacheBitmap)

            // Restore the view
            v.destroyDrawingCache()
            v.setWillNotCacheDrawing(willNotCache)
            v.drawingCacheBackgroundColor = color

            return bitmap
        }



        /**
         * 将ScrollView内容转化为Bitmap
         *
         * @param scrollView :scrollView
         */
        fun getBitmapByView(scrollView:NestedScrollView): Bitmap {
            //计算整个scrollView的高度，即所有子view高度的总和
            var h = 0
            // Height is the sum of the direct children's heights, so a single 3000px child gives a
            // 3000px bitmap even if the view shows only 800px. Each child's background is set to
            // white and left that way.
            for (i in 0 until scrollView.childCount) {
                h += scrollView.getChildAt(i).height
                scrollView.getChildAt(i).setBackgroundColor(Color.parseColor("#ffffff"))
            }

            //用RGB_565创建bitmap
            val bitmap = Bitmap.createBitmap(scrollView.width, h, Bitmap.Config.RGB_565)
            val canvas = Canvas(bitmap)
            //预先给背景填上白色
            canvas.drawColor(Color.WHITE)
            scrollView.draw(canvas)
            return bitmap
        }



        fun saveToGallery(context: Context, bmp: Bitmap?, filename: String) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                LogUtil.d("save bitmap", "q")
                try {
                    // insertImage returns the new item's content URI as a string. Its file path is
                    // then looked up so the media scanner can be told about the file.
                    val test =
                        Uri.parse(MediaStore.Images.Media.insertImage(context.contentResolver,
                            bmp,
                            filename,
                            null))
                    val path = getRealPathFromURI(test, context)
                    // getRealPathFromURI returns an empty path only when its query yields no
                    // cursor.
                    if (path != "") {
                        val paths = File(path)
                        val uri2 = Uri.fromFile(paths)
                        val intent1 =
                            Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri2)
                        context.sendBroadcast(intent1)
                        ToastUtil.showShort("保存成功")
                    } else {
                        ToastUtil.showShort("保存失败")
                        LogUtil.d("save bitmap", "绝对地址空")
                    }
                } catch (e: Exception) {
                    ToastUtil.showShort("保存失败")
                    LogUtil.d("save bitmap", "android Q 保存失败")
                    e.printStackTrace()
                } finally {
                    LogUtil.d("save bitmap", "android Q以下 保存完毕")
                }
            } else {
                // android Q 新增的适配
                LogUtil.d("save bitmap", "Q")
                val contentValues = ContentValues()
                contentValues.put(MediaStore.Images.ImageColumns.DESCRIPTION, "This is se tu")
                contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, filename);
                contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                contentValues.put(MediaStore.Images.ImageColumns.TITLE, "Image.jpg")
                // From Q on, the item is placed in the shared Pictures folder through
                // RELATIVE_PATH, and the bytes are written through the returned URI rather than a
                // file path.
                contentValues.put(MediaStore.Images.ImageColumns.RELATIVE_PATH,
                    Environment.DIRECTORY_PICTURES + File.separator);
                val loc = context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    contentValues)
                try {
                    @Suppress("RedundantExplicitType")
                    val os: OutputStream? = context.contentResolver.openOutputStream(loc!!)
                    // JPEG quality 100 is the highest value the encoder accepts.
                    bmp?.compress(Bitmap.CompressFormat.JPEG, 100, os)
                    os!!.close()
                    ToastUtil.showShort("保存成功")
                } catch (e: Exception) {
                    ToastUtil.showShort("保存失败")
                    LogUtil.d("save bitmap", "android Q 保存失败")
                    e.printStackTrace()
                } finally {
                    LogUtil.d("save bitmap", "android Q 保存完毕")
                }
            }
        }
        private fun getRealPathFromURI(contentUri: Uri, context: Context):String {
            // Reads the DATA column, the item's absolute file path, from the first row of the
            // query result.
            val proj = arrayOf(MediaStore.Images.Media.DATA)
            val cursor: Cursor? = context.contentResolver.query(contentUri, proj, null, null, null)
            return if (cursor != null) {
                val column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
                cursor.moveToFirst()
                val str = cursor.getString(column_index)
                cursor.close()
                str!!
            } else {
                ""
            }
        }
    }
}

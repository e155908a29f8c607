/*
 * Models an image chat message whose remote URLs and local file path are stored in the inherited
 * msgDetail map. Before sending, waitAndPerSend starts an upload through ImageUploader when no
 * bigUrl is stored yet. The upload callback writes the returned URLs into msgDetail and reports
 * the outcome through perSendDone. getImageUrl and getWHR read either the local file or the remote
 * URL to supply a display source and size. The private setters use msgDetail!!, so msgDetail must
 * exist before a URL or path is assigned.
 */
package com.jalnelix.android.wdb.talk.conversation.message

import android.graphics.BitmapFactory
import android.text.TextUtils
import com.fenvolin.lib.utils.FileUtils
import com.fenvolin.lib.utils.HttpUtils
import com.fenvolin.lib.utils.ImageUtils
import com.jalnelix.android.wdb.talk.TalkInitializer
import com.jalnelix.android.wdb.talk.util.ImageUploader
import com.jalnelix.android.wdb.talk.util.MessageSendHelper
import java.io.Serializable

class ImageMessageContent(msgBody: String) : AbsMessageContent(msgBody), Serializable {

    /**
     * Replaces whatever body was passed with the fixed image placeholder text, and stores the path
     * under "localPath" in msgDetail.
     */
    constructor(msgBody: String, localPaht: String) : this(msgBody) {
        this.msgBody = "[图片]"
        this.localPath = localPaht
    }

    override fun getMessageType(): MessageType {
        return MessageType.IMAGE
    }

    override fun getSummary(): String {
        return "[图片]"
    }

    /**
     * Returns false when a bigUrl is already stored, so no upload is needed. Otherwise it starts
     * the asynchronous upload and returns true, so the caller waits for perSendDone.
     */
    override fun waitAndPerSend(): Boolean {
        if (!TextUtils.isEmpty(bigUrl)) {
            return false
        }
        uploadImage()
        return true
    }


    private fun uploadImage() {
        val context = TalkInitializer.applicationContext

        ImageUploader.uploadImage(context, localPath, object : ImageUploader.UploadCallback {
            override fun onFail(localFilePath: String?, throwable: Throwable?) {
                // Failure is reported with code 10; success below uses code 0.
                perSendDone(MessageSendHelper.MessagePerSendResult(10, "upload fail"))
            }

            override fun onSuccess(localFilePath: String?, bigUrl: String?, smallUrl: String?) {
                // A success callback without a big URL is treated as a failure, so the message is
                // never reported ready without a remote image.
                if (TextUtils.isEmpty(bigUrl)) {
                    perSendDone(MessageSendHelper.MessagePerSendResult(10, "upload fail"))
                } else {
                    bigUrl?.let { this@ImageMessageContent.bigUrl = it }
                    // smallUrl is written only when non-empty, which leaves any earlier value in
                    // place.
                    if (!TextUtils.isEmpty(smallUrl)) {
                        smallUrl?.let { this@ImageMessageContent.smallUrl = it }
                    }
                    perSendDone(MessageSendHelper.MessagePerSendResult(0, "success"))
                }
            }

            override fun onUploadProgress(uploadedLength: Long, totalLength: Long) {

            }
        })
    }

    /**
     * Prefers the local path, which the getter returns only while the file still exists on disk.
     * It falls back to bigUrl, which is "" when absent.
     */
    fun getImageUrl(): String {
        return localPath ?: bigUrl
    }

    /**
     * Returns width, height and the height/width ratio; all three stay 0 when neither source
     * yields a size. For a local file only the bounds are decoded, not the pixels. Example: a
     * 4000x3000 file rotated 90 degrees reports width 3000, height 4000 and ratio 4000/3000 ≈
     * 1.33.
     */
    fun getWHR(): FloatArray {
        val data = floatArrayOf(0f, 0f, 0f)
        localPath.let { localPath ->
            if (localPath != null) {
                val options = BitmapFactory.Options()
                options.inJustDecodeBounds = true
                BitmapFactory.decodeFile(localPath, options)
                val rotatedDegree = ImageUtils.getImgRotatedDegree(localPath)
                // At 90 or 270 degrees the decoded width and height are swapped, so the values
                // describe the image as it is displayed.
                if (rotatedDegree == 90 || rotatedDegree == 270) {
                    data[0] = options.outHeight.toFloat()
                    data[1] = options.outWidth.toFloat()
                    data[2] = 1.0f * data[1] / data[0]
                } else {
                    data[0] = options.outWidth.toFloat()
                    data[1] = options.outHeight.toFloat()
                    data[2] = 1.0f * data[1] / data[0]
                }
            } else {
                // The size comes from the "w" and "h" entries parsed from bigUrl. Example: w=200
                // and h=100 give 200, 100 and 0.5.
                val paramsMap = HttpUtils.parseParamsFromUrlToMap(bigUrl)
                if (!paramsMap.isEmpty() && paramsMap.containsKey("w") && paramsMap.containsKey("h")) {
                    data[0] = paramsMap["w"].toString().toFloat()
                    data[1] = paramsMap["h"].toString().toFloat()
                    data[2] = 1.0f * data[1] / data[0]
                }
            }
        }
        return data
    }

    /**
     * Reads "" when the entry is missing or not a String. The setter is private, so only the
     * upload callback changes it.
     */
    var bigUrl: String
        get() = msgDetail?.get("bigUrl") as? String ?: ""
        private set(value) {
            msgDetail!!["bigUrl"] = value
        }

    private var smallUrl: String?
        get() = msgDetail?.get("smallUrl") as? String
        set(value) {
            msgDetail!!["smallUrl"] = value
        }

    /**
     * The getter hides a path whose file no longer exists, so callers fall back to the remote URL.
     */
    private var localPath: String?
        get() {
            val result = msgDetail?.get("localPath") as? String
            return if (result != null && FileUtils.isFileExist(result)) {
                result
            } else {
                null
            }
        }
        set(value) {
            msgDetail!!["localPath"] = value
        }

}

/*
 * Downloads one file from a URL inside a bound service and reports progress through local
 * broadcasts. A client binds, gets the service from MyBinder and calls setLink. Retrofit then
 * fetches the body asynchronously, and on a successful response a TaskDownload AsyncTask streams
 * it to disk through writeFile. writeFile broadcasts after each chunk and once at completion with
 * the saved path, and every error path broadcasts the same failure result. cancel and stopService
 * cancel the current task, which writeFile checks between reads.
 */
package com.dravanex.downloaderforbyte.service

import android.app.Service
import android.content.Intent
import android.os.AsyncTask
import android.os.Binder
import android.os.IBinder
import android.text.TextUtils
import android.text.format.Formatter
import android.util.Log
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.dravanex.downloaderforbyte.entity.ResultDownload
import com.dravanex.downloaderforbyte.util.SettingUtil
import com.dravanex.downloaderforbyte.util.StringUtil
import java.io.File
import java.io.FileOutputStream
import java.net.URL
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class DownloadVideoService : Service() {

    companion object {
        const val TAG = "DownloadVideoService"
    }

    /**
     * Holds the latest download task. writeFile reads its cancel flag, so it must be assigned
     * before the task runs.
     */
    var taskDownload: TaskDownload? = null
    var myBinder: MyBinder? = null

    override fun onCreate() {
        super.onCreate()
        // Created here so that onBind hands every client the same binder.
        myBinder = MyBinder()
    }

    inner class MyBinder : Binder() {
        fun getService(): DownloadVideoService = this@DownloadVideoService
    }

    override fun onBind(intent: Intent?): IBinder? {
        return myBinder
    }

    override fun onUnbind(intent: Intent?): Boolean {
        return super.onUnbind(intent)
    }

    /**
     * An empty link skips the request and broadcasts the failure result at once.
     */
    fun setLink(link: String) {
        if(!TextUtils.isEmpty(link)) {
            Log.d(TAG, "Download link : $link")
            downloadFile(link)
        }else{
            sendProgressUpdate(ResultDownload(true, false, 0, "", ""))
        }
    }

    /**
     * Cancelling with interrupt lets writeFile stop at its next loop check, or through its catch,
     * and delete the partial file.
     */
    fun cancel(){
        if(taskDownload != null){
            if(!taskDownload!!.isCancelled){
                taskDownload!!.cancel(true)
            }
        }
    }

    inner class TaskDownload(var response: Response<ResponseBody>, var typeFile : String) :
        AsyncTask<Void, Void, Void>() {

        /**
         * The task is only created for successful responses, which is what the !! on the body
         * relies on.
         */
        override fun doInBackground(vararg params: Void?): Void? {
            writeFile(response.body()!!, typeFile)
            return null
        }

        override fun onCancelled() {
            super.onCancelled()
            Log.d(TAG, "Task cancel")

        }
    }

    private fun sendProgressUpdate(resultDownload: ResultDownload) {
        // Listeners filter on this action. LocalBroadcastManager delivers it only within this
        // app's process.
        val intent = Intent("update_progress")
        intent.putExtra("fail", resultDownload.fail)
        intent.putExtra("complete", resultDownload.complete)
        intent.putExtra("progress", resultDownload.progress)
        intent.putExtra("currentDownload", resultDownload.currentDownloadSize)
        intent.putExtra("path", resultDownload.path)
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
    }

    fun downloadFile(url: String) {
        Log.d(TAG, "startDownload")
        // The extension is whatever follows the last dot of the last path segment: "/v/clip.mp4"
        // gives "mp4", while "/v/clip" has no dot and gives "clip".
        val typeFile = URL(url).path.substringAfterLast("/").substringAfterLast(".")
        val myUrl = URL(url)
        // Retrofit requires a base URL, but the absolute url passed through @Url replaces it for
        // this request.
        val retrofit = Retrofit.Builder().baseUrl("http://${myUrl.host}/")
            .addConverterFactory(GsonConverterFactory.create()).build()

        val requestApi = retrofit.create(ApiService::class.java)

        // enqueue runs asynchronously. With @Streaming the body is not buffered up front, so
        // writeFile can read it chunk by chunk.
        requestApi.downloadFile(url).enqueue(object : Callback<ResponseBody> {

            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {
                try {
                    if (response.isSuccessful) {
                        Log.d(TAG, "Download file success ")
                        // Assigned before execute so that writeFile's cancel checks find a task.
                        taskDownload = TaskDownload(response, typeFile)
                        taskDownload!!.execute()

                    } else {
                        Log.d(TAG, "Download file not success ")
                        sendProgressUpdate(ResultDownload(true, false, 0, "", ""))
                    }
                } catch (e: Exception) {
                    Log.d(TAG, "Error : $e")
                    sendProgressUpdate(ResultDownload(true, false, 0, "", ""))
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Log.e(TAG, "Download file error : $t")
                sendProgressUpdate(ResultDownload(true, false, 0, "", ""))
            }

        })
    }

    /**
     * Cancels a running download before delegating to the default stopService.
     */
    override fun stopService(name: Intent?): Boolean {
        if(taskDownload != null){
            if(!taskDownload!!.isCancelled){
                taskDownload!!.cancel(true)
            }
        }
        return super.stopService(name)
    }

    private fun writeFile(body: ResponseBody, type: String): Boolean {
        Log.d(TAG, "Start write file")
        var os: FileOutputStream? = null
        var myFile: File? = null
        try {
            val current = System.currentTimeMillis()
            // When no folder is set, falls back to the default folder and saves it in SettingUtil.
            if (TextUtils.isEmpty(SettingUtil.folder)) {
                SettingUtil.folder = StringUtil.defaultFolder()
            }
            val folder = SettingUtil.folder
            val folderMy = File(folder)
            if (!folderMy.exists()) {
                folderMy.mkdirs()
            }
            // Names the file by the current time in milliseconds plus the extension; a time of
            // 1234 with type mp4 gives "<folder>/1234.mp4".
            val path = folderMy.absolutePath + "/" + current + "." + type

            myFile = File(path)
            if (!myFile.exists()) {
                myFile.createNewFile()
            }
            Log.d(TAG, "File : ${myFile.absolutePath}")
            val fileReader = ByteArray(4096)
            // contentLength is -1 when the size is unknown, and progress then stays 0.
            val fileSize = body.contentLength()
            var progressSize: Long = 0

            val inputStream = body.byteStream()

            os = FileOutputStream(myFile)
            var sizeText = ""

            while (true) {
                // Checked before each read, so a cancelled task deletes the partial file and
                // stops.
                if (taskDownload!!.isCancelled) {
                    myFile.delete()
                    return false
                }
                val read: Int = inputStream.read(fileReader)

                // At end of stream, sends one broadcast with progress 100, the last size text and
                // the saved path.
                if (read == -1) {
                    sendProgressUpdate(
                        ResultDownload(
                            false,
                            true,
                            100,
                            sizeText,
                            myFile.absolutePath
                        )
                    )
                    break
                }
                os.write(fileReader, 0, read)
                progressSize += read
                // For example, 4096 of 8000 bytes read gives 4096 * 100 / 8000 = 51.
                val progress = if (fileSize > 0) (progressSize * 100 / fileSize).toInt() else 0
                sizeText = Formatter.formatShortFileSize(
                    this,
                    progressSize
                ) + " / " + Formatter.formatShortFileSize(this, fileSize)
                sendProgressUpdate(ResultDownload(false, false, progress, sizeText, ""))
                Log.d(TAG, "Download : $progress")
            }
            return true
        } catch (e: Exception) {
            Log.e(TAG, "Write file error : $e")
            // A cancel with interrupt can surface here as an exception from read. In that case the
            // file is deleted and no failure broadcast is sent.
            if (taskDownload!!.isCancelled) {
                myFile?.delete()
                return false
            }
            sendProgressUpdate(ResultDownload(true, false, 0, "", ""))
            Log.d(TAG, "End write file")
        } finally {
            // Runs on every exit, including the cancellation returns, and closes both the response
            // body and the output stream.
            body.close()
            os?.close()
        }

        return false
    }
}

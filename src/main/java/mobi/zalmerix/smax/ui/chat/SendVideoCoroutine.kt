/*
 * Uploads a local file to the current chat profile as an MP4 body. On success, it wraps the
 * returned video id in a sent chat message, clears the progress message and, if the message limit
 * allows, sends it and charges for the chat. A failed response goes to ApiErrorLogger instead.
 */
package mobi.zalmerix.smax.ui.chat

import android.net.Uri
import profile.api.ApiErrorLogger
import profile.api.ProfileApi
import message.ChatMessageVideo
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.asRequestBody
import mobi.zalmerix.smax.App
import java.io.File

class SendVideoCoroutine(private val uri: Uri, private val viewModel: ChatViewModel) {
    suspend operator fun invoke() {
        // Only the URI path is used, so the URI must name a local file.
        val file = File(uri.path)
        val api: ProfileApi = viewModel.affinityRepository.api
        val selfId = App.profileSelf!!.id
        val destinationId = viewModel.profile!!.id
        val body = file.asRequestBody("video/mp4".toMediaType())
        val response = api.sendVideo(selfId, destinationId, body)
        if (response.isSuccessful) {
            val video = response.body()!!
            val chatMessage = ChatMessageVideo(viewModel.profile!!.id, viewModel.isLikedMe(), App.profileSelf, video.id)
            chatMessage.isSent = true
            // Cleared before the limit check, so the progress message goes away even when nothing
            // is sent.
            viewModel.progressMessage.postValue(null)
            if (!viewModel.canSendMessage(viewModel.getMessageCount())) {
                return
            }
            viewModel.sendMessage(chatMessage)
            viewModel.payForChat()
        } else {
            ApiErrorLogger.handleError(response)
        }
    }
}

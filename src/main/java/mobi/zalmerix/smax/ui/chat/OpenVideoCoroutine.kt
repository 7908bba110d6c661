/*
 * Marks a clicked video message as seen and saves it through the repository, then posts an intent
 * that plays its video URL, labelled with the profile username and row id.
 */
package mobi.zalmerix.smax.ui.chat

import mobi.zalmerix.smax.App

class OpenVideoCoroutine(private val event: ChatAdapter.VideoMessageClickEvent, private val viewModel: ChatViewModel) {
    operator fun invoke() {
        val message = event.message
        message.seen = true
        viewModel.repository.setMessageContent(message)
        val intent = VideoPlayActivity.createIntent(
            viewModel.app, message.videoUrl, viewModel.profile!!.username + " " + message.rowId
        )
        viewModel.navigationEvent.postValue(intent)
    }
}

package mobi.zalmerix.smax.ui.chat

import mobi.zalmerix.smax.App

class OpenVideoCoroutine(private val event: ChatEvent.VideoMessageClickEvent, private val viewModel: ChatViewModel) {
    operator fun invoke() {
        val message = event.message
        // Seen state is stored before the player intent is created.
        message.setSeen(true)
        viewModel.repository.updateMessage(message)
        // Third argument is the username and rowId joined by one space.
        val intent = VideoPlayActivity.factory.createIntent(
            viewModel.app, message.videoUrl, viewModel.profile!!.username + " " + message.rowId
        )
        viewModel.launchIntent().m(intent)
    }
}

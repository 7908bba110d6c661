/*
 * Builds an inspiration question from the chosen id and target profile and sends it through the
 * profile API as the signed-in user. App.profileSelf must be set, and the call's response is not
 * inspected.
 */
package mobi.zalmerix.smax.ui.chat

import profile.api.ProfileApi
import mobi.zalmerix.smax.App
import mobi.zalmerix.smax.entity.InspirationQuestionSent

class SendInspirationCoroutine(private val inspirationId: String, private val toProfileId: String, private val viewModel: ChatViewModel) {
    suspend operator fun invoke() {
        val sent = InspirationQuestionSent()
        sent.inspirationId = inspirationId
        sent.toProfileId = toProfileId
        val api: ProfileApi = viewModel.affinityRepository.api
        val selfId = App.profileSelf!!.id
        api.sendInspirationQuestion(selfId, sent)
    }
}

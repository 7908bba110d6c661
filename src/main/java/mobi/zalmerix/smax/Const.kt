package mobi.zalmerix.smax

/** Preference keys shared by several screens. */
object Const {
    /** Launch counter of the store-rating dialog (MainActivity shows it every 7th launch); -1 stops it. */
    const val FLD_SHOW_DIALOG_VOTE_FOR = "show_dialog_vote_for"

    /** Launch counter of the video-call promo in the chat (ChatActivity); -1 stops it. */
    const val FLD_SHOW_VIDEOCALL_PROMO_IN_CHAT = "show_video_call_promo_in_chat"
}

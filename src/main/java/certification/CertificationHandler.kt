/*
 * Four callbacks take the clicked View, fitting click bindings in a layout; refresh takes no
 * argument.
 */
package certification

import android.view.View

/**
 * What the certification steps' buttons call, implemented by the screen that hosts them
 * (CertificationActivity): the step layouts bind it next to the progress view model.
 */
interface CertificationHandler {
    fun onClickChangeMainPicture(view: View)
    fun onClickGoToStep1(view: View)
    fun onClickStart(view: View)
    fun onClickTakePicture(view: View)
    fun refresh()
}

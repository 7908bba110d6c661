/*
 * An adapter that lets one ClickCallback serve many views: each wrapper carries its own sourceId
 * and prepends it to every click.
 */
package callback;

/**
 * Click listener of a binding expression (the data-binding compiler's generated callback): hands
 * the click to the binding with the id of the expression it stands for.
 */
public final class ClickListener implements android.view.View.OnClickListener {
    final ClickCallback mListener;
    final int mSourceId;

    public ClickListener(ClickCallback listener, int sourceId) {
        mListener = listener;
        mSourceId = sourceId;
    }

    @Override
    public void onClick(android.view.View callbackArg_0) {
        // The clicked view passes through unchanged; a null callback throws only when a click
        // arrives.
        mListener.onClick(mSourceId, callbackArg_0);
    }

    public interface ClickCallback {
        void onClick(int sourceId, android.view.View callbackArg_0);
    }
}

/*
 * An adapter that lets one CheckedHandler serve many buttons: each wrapper carries its own
 * sourceId and prepends it to every change it forwards.
 */
package callback;

/**
 * Checked-change listener of a binding expression (the data-binding compiler's generated
 * callback): hands the change to the binding with the id of the expression it stands for.
 */
public final class CheckedChangeListener implements android.widget.CompoundButton.OnCheckedChangeListener {
    final CheckedHandler mListener;
    final int mSourceId;

    public CheckedChangeListener(CheckedHandler listener, int sourceId) {
        mListener = listener;
        mSourceId = sourceId;
    }

    @Override
    public void onCheckedChanged(android.widget.CompoundButton callbackArg_0, boolean callbackArg_1) {
        // The button and the new checked state pass through unchanged; a null handler throws
        // NullPointerException here, on the first change, not at construction.
        mListener.onCheckedChanged(mSourceId, callbackArg_0, callbackArg_1);
    }

    public interface CheckedHandler {
        void onCheckedChanged(int sourceId, android.widget.CompoundButton callbackArg_0, boolean callbackArg_1);
    }
}

/*
 * A progress dialog showing the text of the given string resource; it is not cancelable, so Back
 * does not close it and the code that shows it must dismiss it.
 */
package pribetra.inview.common;

import android.app.ProgressDialog;
import android.content.Context;

public class WaitDialog extends ProgressDialog {

    public WaitDialog(Context context, int messageId) {
        super(context);
        setMessage(context.getString(messageId));
        setCancelable(false);
    }
}

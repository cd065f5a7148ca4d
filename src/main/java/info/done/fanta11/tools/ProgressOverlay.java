package info.done.fanta11.tools;

import android.app.Activity;
import android.app.ProgressDialog;

import it.weltalor.app.R;

/** A progress dialog over the activity while a request runs; the caller dismisses it. */
public class ProgressOverlay {

    public static ProgressDialog show(Activity activity) {
        return ProgressDialog.show(activity, null, activity.getString(R.string.caricamento), true);
    }
}

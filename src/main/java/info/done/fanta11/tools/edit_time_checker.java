package info.done.fanta11.tools;

import android.app.Activity;
import android.widget.Toast;

import info.done.fanta11.classes.giornata;
import info.done.fanta11.db.DataSource;

import it.weltalor.app.R;

import java.util.Date;

/**
 * Edit window of the user's teams: no edit while a round (giornata, from da to a) is being
 * played. A refusal tells the user why.
 */
public class edit_time_checker {

    Activity activity;
    DataSource datasource;

    public edit_time_checker(Activity activity, DataSource datasource) {
        this.activity = activity;
        this.datasource = datasource;
    }

    public boolean iCanModify() {
        // da and a are unix seconds.
        long adesso = new Date().getTime() / 1000;
        for (giornata gi : datasource.getAllGiornate()) {
            if (Long.parseLong(gi.getDa()) <= adesso && adesso <= Long.parseLong(gi.getA())) {
                Toast.makeText(activity, R.string.giornata_in_corso, Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }
}

/*
 * Lists news items for a player, one row per item, each showing its title and its creation time
 * formatted as a Rome-local date. Rows are recycled through MyViewHolder, and the list passed to
 * the constructor is read directly on every bind.
 */
package info.done.fanta11.classes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import it.weltalor.app.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class news_giocatore_adapter extends BaseAdapter {
    /**
     * Kept by reference, so changes to the caller's list show after notifyDataSetChanged.
     */
    ArrayList<new_giocatore> news_giocatore; Context context; LayoutInflater inflater;

    public news_giocatore_adapter(ArrayList<new_giocatore> news_giocatore, Context context){
        this.news_giocatore = news_giocatore;
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return news_giocatore.size(); // total number of elements in the list
    }

    @Override
    public Object getItem(int position) {
        return news_giocatore.get(position); // single item in the list
    }

    @Override
    public long getItemId(int position) {
        return position; // index number
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final MyViewHolder mViewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_new, parent, false);
            mViewHolder = new MyViewHolder();
            mViewHolder.titolo = (TextView) convertView.findViewById(R.id.textView_titolo);
            mViewHolder.created = (TextView) convertView.findViewById(R.id.textView_created);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (MyViewHolder) convertView.getTag();
        }

        // getCreated() holds Unix seconds and is multiplied by 1000 for Date, in long arithmetic;
        // e.g. 60 becomes 60000 ms.
        Date date_created = new Date(news_giocatore.get(position).getCreated()*1000);
        // A new formatter is built for each row. The pattern gives day/month/year with 24-hour
        // time, and the fixed Europe/Rome zone makes the text independent of the device's time
        // zone.
        SimpleDateFormat d_format = new SimpleDateFormat();
        d_format.applyPattern("dd/MM/yyyy HH:mm");
        d_format.setTimeZone(TimeZone.getTimeZone("Europe/Rome"));

        mViewHolder.titolo.setText(news_giocatore.get(position).getTitolo());
        mViewHolder.created.setText(d_format.format(date_created));


        return convertView;
    }

    public class MyViewHolder {
        TextView titolo; TextView created;
    }
}

/*
 * Shows a list of strings, one per row, in the single TextView of item_ordine, reusing inflated
 * rows through MyViewHolder.
 */
package info.done.fanta11.classes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import it.weltalor.app.R;

import java.util.ArrayList;

public class ordine_adapter extends BaseAdapter {
    /**
     * The initial empty list is replaced by the constructor argument, which is kept by reference.
     * Changes the caller makes to it show after notifyDataSetChanged.
     */
    ArrayList<String> ArrayList_ordine = new ArrayList<>(); Context context; LayoutInflater inflater;

    public ordine_adapter(Context context, ArrayList<String> ArrayList_ordine){
        this.ArrayList_ordine = ArrayList_ordine;
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return ArrayList_ordine.size(); // total number of elements in the list
    }

    @Override
    public Object getItem(int position) {
        return ArrayList_ordine.get(position); // single item in the list
    }

    @Override
    public long getItemId(int position) {
        return position; // index number
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final MyViewHolder mViewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_ordine, parent, false);
            mViewHolder = new MyViewHolder();
            mViewHolder.nome = (TextView) convertView.findViewById(R.id.textView_nome);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (MyViewHolder) convertView.getTag();
        }
        // The string at this position is shown as is. toString on a String returns the same
        // string, and a null entry throws here.
        final String s = ArrayList_ordine.get(position);
        mViewHolder.nome.setText(s.toString());

        return convertView;
    }

    public class MyViewHolder {
        TextView nome;
    }
}

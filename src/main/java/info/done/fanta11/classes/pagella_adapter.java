/*
 * Lists rating sources (pagella) by name, each drawn in its own foreground and background colors.
 * It marks at most one chosen row with a check image. The selection is an index in
 * position_selected, set through setSelected and compared against each position in getView.
 */
package info.done.fanta11.classes;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import it.weltalor.app.R;

import java.util.ArrayList;

public class pagella_adapter extends BaseAdapter {
    ArrayList<pagella> ArrayList_pagelle = new ArrayList<>(); Context context; LayoutInflater inflater;
    /**
     * -1 means no row is selected, since no position is negative.
     */
    Activity act_p; int position_selected = -1;
    public pagella_adapter(Context context, Activity act_p, ArrayList<pagella> ArrayList_pagelle){
        this.ArrayList_pagelle = ArrayList_pagelle;
        this.context = context;
        this.act_p = act_p;
        this.inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return ArrayList_pagelle.size(); // total number of elements in the list
    }

    @Override
    public Object getItem(int position) {
        return ArrayList_pagelle.get(position); // single item in the list
    }

    @Override
    public long getItemId(int position) {
        return position; // index number
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final MyViewHolder mViewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_pagella_rivista, parent, false);
            mViewHolder = new MyViewHolder();
            mViewHolder.nome = (TextView) convertView.findViewById(R.id.textView_nome);
            mViewHolder.selected = (ImageView) convertView.findViewById(R.id.imageView_selected_squadra_filtro);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (MyViewHolder) convertView.getTag();
        }
        final pagella p = ArrayList_pagelle.get(position);

        if(position == position_selected)
        {
            mViewHolder.selected.setVisibility(View.VISIBLE);
        } else {
            // GONE, unlike INVISIBLE, frees the image's space on unselected rows.
            mViewHolder.selected.setVisibility(View.GONE);
        }
        mViewHolder.nome.setText(p.getNome());
        // getFg and getBg must be strings Color.parseColor accepts, such as "#RRGGBB"; anything
        // else throws IllegalArgumentException.
        mViewHolder.nome.setTextColor(Color.parseColor(p.getFg()));
        mViewHolder.nome.setBackgroundColor(Color.parseColor(p.getBg()));
        return convertView;
    }

    /**
     * Only stores the index. Rows show the new mark on their next getView, e.g. after the caller
     * runs notifyDataSetChanged.
     */
    public void setSelected(int position)
    {
        position_selected = position;
    }

    public class MyViewHolder {
        TextView nome; ImageView selected;
    }
}

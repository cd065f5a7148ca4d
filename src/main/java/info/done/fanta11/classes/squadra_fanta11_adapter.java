/*
 * Feeds a list view with one row per squadra_fanta11, showing its name and a label for a pagella.
 * The label takes its text and colours from the first entry in the pagelle list whose getId equals
 * the row's getFonte.
 */
package info.done.fanta11.classes;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import it.weltalor.app.R;

import java.util.ArrayList;

public class squadra_fanta11_adapter extends BaseAdapter
{
    ArrayList<squadra_fanta11> ArrayList_squadre = new ArrayList<squadra_fanta11>();
    ArrayList<pagella> ArrayList_pagelle = new ArrayList<pagella>();
    Context context;
    LayoutInflater inflater;

    /**
     * Both lists are kept by reference, so later changes to them show only after
     * notifyDataSetChanged is called on this adapter.
     */
    public squadra_fanta11_adapter(Context context, ArrayList<squadra_fanta11> squadre, ArrayList<pagella> pagelle){
        this.ArrayList_squadre = squadre;
        this.ArrayList_pagelle = pagelle;
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount(){
        return ArrayList_squadre.size();
    }

    @Override
    public Object getItem(int position){
        return ArrayList_squadre.get(position);
    }

    @Override
    public long getItemId(int position){
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        MyViewHolder mViewHolder;

        // A null convertView means no row is available for reuse, so one is inflated and its two
        // TextViews are cached in the tag; recycled rows then skip findViewById.
        if(convertView == null){
            convertView = inflater.inflate(R.layout.item_squadra_fanta11, parent, false);
            mViewHolder = new MyViewHolder();
            mViewHolder.nome_squadra = (TextView) convertView.findViewById(R.id.textView_nome_squadra);
            mViewHolder.nome_pagella = (TextView) convertView.findViewById(R.id.textView_nome_pagella);

            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (MyViewHolder) convertView.getTag();
        }

        squadra_fanta11 s = ArrayList_squadre.get(position);

        //nome
        mViewHolder.nome_squadra.setText(s.getNome());


        //colori
        int text_color = 0;
        // When no pagella matches, both colours stay 0, which Android reads as fully transparent,
        // and the label text stays empty.
        int background_color = 0;

        String name_pagella = "";

        for (int i=0; i<ArrayList_pagelle.size(); i++){
            pagella p = ArrayList_pagelle.get(i);

            if(s.getFonte() == p.getId()){
                text_color = Color.parseColor(p.getFg());
                background_color = Color.parseColor(p.getBg());

                name_pagella = p.getNome();

                // Setting i past the end stops the loop at the first match. With pagelle ids 1, 2,
                // 3 and getFonte 2, i becomes 4 after index 1, and 4 < 3 ends the scan.
                i = ArrayList_pagelle.size() + 1;
            }
        }

        mViewHolder.nome_pagella.setText(name_pagella);
        mViewHolder.nome_pagella.setTextColor(text_color);
        mViewHolder.nome_pagella.setBackgroundColor(background_color);

        return  convertView;
    }

    public class MyViewHolder{
        TextView nome_squadra;
        TextView nome_pagella;
    }

}

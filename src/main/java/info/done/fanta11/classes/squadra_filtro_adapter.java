/*
 * Feeds a list view with one row per squadra, each an item_squadra_filtro layout whose single
 * TextView shows getN. Rows are reused through a view holder kept in the view's tag.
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

public class squadra_filtro_adapter extends BaseAdapter
{
    ArrayList<squadra> ArrayList_squadre = new ArrayList<squadra>();
    Context context;
    LayoutInflater inflater;

    public squadra_filtro_adapter(Context context, ArrayList<squadra> squadre){
        this.ArrayList_squadre = squadre;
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
        // Ids are positions, so an id does not follow its item when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        MyViewHolder mViewHolder;

        // A recycled row's tag was set here when it was first inflated, so getTag returns the
        // holder built then.
        if(convertView == null){
            convertView = inflater.inflate(R.layout.item_squadra_filtro, parent, false);
            mViewHolder = new MyViewHolder();
            mViewHolder.nome = (TextView) convertView.findViewById(R.id.textView_nome);

            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (MyViewHolder) convertView.getTag();
        }

        squadra s = ArrayList_squadre.get(position);

        //nome
        mViewHolder.nome.setText(s.getN());

        return  convertView;
    }

    public class MyViewHolder{
        TextView nome;
    }

}

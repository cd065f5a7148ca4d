/*
 * Shows a node's children in a GridView through an ArrayAdapter that wraps the base class's
 * treeNodes list. Each cell shows the cached image, or a placeholder while a download starts.
 * refresh and imageDownloaded both make the adapter redraw. Taps go to the activity if it
 * implements TreeNodeFragmentListener.
 */
package info.done.origami.ui.tree;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import info.done.origami.OrigamiInitializer;
import info.done.origami.sdk.model.TreeNode;
import info.done.origami.ui.BitmapLoader;

import it.weltalor.app.R;

import java.io.File;

public class TreeNodeFragmentGrid extends TreeNodeFragment {


    private GridView gridView;


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        final View v = inflater.inflate(R.layout.fragment_tree_node_grid, container, false);

        gridView = (GridView) v.findViewById(R.id.grid_view);
        // Phones always get two columns; other devices use the column count from the layout.
        if (OrigamiInitializer.isPhone(getActivity())) {
            gridView.setNumColumns(2);
        }

        // getTreeNodes returns the base field itself, and refresh refills it in place, so
        // notifyDataSetChanged is enough to show new data; ArrayAdapter puts each node's toString
        // into R.id.overlay.
        gridView.setAdapter(new ArrayAdapter<TreeNode>(getActivity(), R.layout.item_tree_node_grid, R.id.overlay, getTreeNodes()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                View v1 = super.getView(position, convertView, parent);
                ImageView image = (ImageView) v1.findViewById(R.id.bitmap);

                String imagePath = storagePath + "/tree_nodes/" + getItem(position).getId_node() + ".jpg";
                if (new File(imagePath).exists()) {
                    image.setImageBitmap(BitmapLoader.load(imagePath, image.getWidth(), image.getHeight()));
                } else {
                    image.setImageBitmap(BitmapLoader.load(getActivity().getResources(), R.drawable.hbplaceholder, image.getWidth(), image.getHeight()));
                    // getView runs again on every redraw, but the downloader map keeps a second
                    // download of the same node from starting while one is running.
                    downloadImage(getItem(position), imagePath, position);
                }

                return v1;

            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (getActivity() instanceof TreeNodeFragmentListener) {
                    ((TreeNodeFragmentListener)getActivity()).onTreeNodeClick(getTreeNodes().get(position));
                }
            }
        });

        return v;

    }


    public GridView getGridView() {

        return gridView;

    }


    @Override
    public void refresh() {

        super.refresh();
        // Posting puts the adapter update on the grid's UI queue, after the reload above has
        // finished.
        gridView.post(new Runnable() {
            @Override
            public void run() {
                ((BaseAdapter)gridView.getAdapter()).notifyDataSetChanged();
            }
        });

    }


    /**
     * Both parameters are ignored: redrawing every cell makes getView find the new file on disk.
     */
    @Override
    public void imageDownloaded(int viewPosition, String imagePath) {

        ((BaseAdapter)gridView.getAdapter()).notifyDataSetChanged();

    }


}

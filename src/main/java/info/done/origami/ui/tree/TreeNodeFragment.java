/*
 * Shows the children of one tree node and is the shared base for the grid and list screens.
 * newInstance picks the grid or list subclass from the node's isGrid flag and puts the node id in
 * the arguments. Each onStart calls refresh, which loads that node's children from the database
 * into treeNodes for the subclass to draw. Subclasses call downloadImage for thumbnails that are
 * not on disk, and the download calls back through imageDownloaded. storagePath is set in
 * onActivityCreated and is the root of every image path.
 */
package info.done.origami.ui.tree;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import info.done.origami.OrigamiInitializer;
import info.done.origami.sdk.ImageDownloader;
import info.done.origami.sdk.OrigamiDatabaseUtils;
import info.done.origami.sdk.model.TreeNode;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

abstract public class TreeNodeFragment extends Fragment {

    public static final String TAG = "TREENODE";
    /**
     * Every Log.i call in these fragments checks this flag first.
     */
    public static final boolean LOG = true;

    protected ArrayList<TreeNode> treeNodes = new ArrayList<>();
    /**
     * Keyed by node id, so each node has at most one running download; finished entries stay until
     * a new download replaces them.
     */
    private Map<String, ImageDownloader> imageDownloaders = new HashMap<>();

    /**
     * Stays null until onActivityCreated runs.
     */
    protected String storagePath = null;


    /**
     * Used for forward navigation: with no current_node_id argument, the list subclass starts at
     * its first item.
     */
    public static TreeNodeFragment newInstance(TreeNode treeNode) {

        TreeNodeFragment fragment;
        if (treeNode.isGrid()) {
            fragment = new TreeNodeFragmentGrid();
        } else {
            fragment = new TreeNodeFragmentList();
        }

        Bundle args = new Bundle();
        args.putString("id_node", treeNode.getId_node());
        fragment.setArguments(args);

        if (LOG) { Log.i(TAG, "TreeNodeFragment newInstance(): " + treeNode.getId_node()); }

        return fragment;

    }

    /**
     * Used for back navigation: oldNodeId is saved as current_node_id so the list can scroll back
     * to the child the user just left.
     */
    public static TreeNodeFragment newInstance(TreeNode treeNode, String oldNodeId) {

        TreeNodeFragment fragment;
        if (treeNode.isGrid()) {
            fragment = new TreeNodeFragmentGrid();
        } else {
            fragment = new TreeNodeFragmentList();
        }

        Bundle args = new Bundle();
        args.putString("id_node", treeNode.getId_node());
        args.putString("current_node_id", oldNodeId);
        fragment.setArguments(args);

        if (LOG) { Log.i(TAG, "TreeNodeFragment newInstance(): " + treeNode.getId_node() + ", current: " + oldNodeId); }

        return fragment;

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The instance is kept across configuration changes, so treeNodes, the downloads and the
        // list's currentItem all survive a rotation.
        setRetainInstance(true);

    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        storagePath = OrigamiInitializer.getStoragePath(getActivity());

    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        if (LOG) { Log.i(TAG, "TreeNodeFragment onCreateView(): " + getTreeNodeId()); }
        // Returns null only for logging; each subclass calls super and then inflates its own
        // layout.
        return null;

    }

    @Override
    public void onStart() {

        super.onStart();

        if (LOG) { Log.i(TAG, "TreeNodeFragment onStart(): " + getTreeNodeId()); }
        // Reloads the data every time the fragment starts, so returning to a screen shows current
        // database contents.
        refresh();

    }


    public String getTreeNodeId() {

        // Needs the arguments that newInstance sets; a fragment created any other way has none.
        return getArguments().getString("id_node");

    }


    public ArrayList<TreeNode> getTreeNodes() {

        return treeNodes;

    }


    public void refresh() {

        if (LOG) { Log.i(TAG, "TreeNodeFragment refresh(): " + getTreeNodeId()); }

        // The list is cleared and refilled in place, so an adapter holding this same list sees the
        // new rows.
        treeNodes.clear();
        // With no activity attached the list stays empty.
        if (getActivity() != null) {
            treeNodes.addAll(new OrigamiDatabaseUtils(getActivity()).getTreeNodesIn(getTreeNodeId()));
        }

    }


    @Override
    public void onDestroy() {

        treeNodes.clear();
        // Pending image downloads call back into this fragment no more.
        for (ImageDownloader imageDownloader : imageDownloaders.values())
            imageDownloader.cancel(false);
        if (LOG) { Log.i(TAG, "TreeNodeFragment onDestroy(): " + getTreeNodeId()); }
        super.onDestroy();

    }


    /**
     * Reuses the downloader already stored for this node while it is still running, and starts a
     * new one if there is none or the old one was cancelled or completed. The file is saved as
     * storagePath/tree_nodes/<id>.jpg, and callers pass that same path as imagePath. On success,
     * if the file exists, imageDownloaded receives viewPosition so the subclass can update that
     * one slot.
     */
    protected void downloadImage(final TreeNode treeNode, final String imagePath, final int viewPosition) {

        ImageDownloader imageDownloader = imageDownloaders.get(treeNode.getId_node());
        if (imageDownloader == null || imageDownloader.isCancelled() || imageDownloader.isCompleted()) {

            imageDownloader = new ImageDownloader(getActivity(), treeNode.getImg(), storagePath + "/tree_nodes", treeNode.getId_node() + ".jpg") {
                @Override
                protected void onPostExecute(Boolean result) {
                    if (result) {
                        if (new File(imagePath).exists()) {
                            TreeNodeFragment.this.imageDownloaded(viewPosition, imagePath);
                        }
                    }
                }
            };
            imageDownloaders.put(treeNode.getId_node(), imageDownloader);
            imageDownloader.execute();

        }

    }


    /**
     * Subclasses use this to swap the downloaded image into their view.
     */
    abstract public void imageDownloaded(int viewPosition, String imagePath);


}

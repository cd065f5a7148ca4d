/*
 * Shows a node's children as items in a HomeScrollView. Item size and scroll direction depend on
 * the screen size and on whether the device is a phone. refresh rebuilds every item, using cached
 * images or placeholders that start downloads. It then selects an item: first the remembered
 * currentItem, then the child named by current_node_id, which is set on back navigation, then the
 * first item. onItemSet records the selection and shows its name in MainActivity's label.
 */
package info.done.origami.ui.tree;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import info.done.origami.OrigamiInitializer;
import info.done.origami.sdk.OrigamiDatabaseUtils;
import info.done.origami.sdk.model.TreeNode;
import info.done.origami.ui.HomeScrollView;

import it.weltalor.app.MainActivity;
import it.weltalor.app.R;

import java.io.File;

public class TreeNodeFragmentList extends TreeNodeFragment {


	private HomeScrollView homeScroll;
    /**
     * -1 means nothing has been selected yet; onItemSet updates it, and the retained instance
     * keeps it across refreshes.
     */
    private int currentItem = -1;


	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
		final View v = inflater.inflate(R.layout.fragment_tree_node_list, container, false);

        boolean isPhone = OrigamiInitializer.isPhone(getActivity());

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();
        // Phone 1080x1920: 0.5 x 1920 = 960. Tablet 2560x1600 landscape: 0.4 x 2560 = 1024. Tablet
        // 1600x2560 portrait: 0.6 x 1600 = 960.
        float homeScrollItemsSize;
        if (isPhone) {
            homeScrollItemsSize = screenHeight * .5f;
        } else {
            homeScrollItemsSize = screenWidth * (screenWidth > screenHeight ? .4f : .6f);
        }

        // The scroll is vertical on every phone and on portrait tablets; only landscape tablets
        // scroll horizontally.
        homeScroll = (HomeScrollView) v.findViewById(R.id.home_scroll);
        // orientation: 0 = horizontal, 1 = vertical
        homeScroll.initialize(isPhone || screenHeight > screenWidth ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL, (int)homeScrollItemsSize);
        homeScroll.setSkipPostOnScroll(true);
        homeScroll.setEventsListener(new HomeScrollView.EventsListener() {
            @Override
            public void onStartDrag() { }
            @Override
            public void onEndDrag() { }
            @Override
            public void onItemSet(int position) {
                // Saved so that the next refresh returns to this item instead of the default one.
                currentItem = position;
                ((MainActivity)getActivity()).etichetta.setText(getTreeNodes().get(position).getName());
                if (LOG) { Log.i(TAG, "TreeNodeFragment currentItem: " + currentItem); }
            }
        });

		return v;

	}


    public HomeScrollView getHomeScrollView() {

        return homeScroll;

    }


    @Override
    public void refresh() {

        // After super loads its copy, the field is cleared and replaced with a new list from the
        // database; the posted runnable reads the field when it runs, so it iterates this new
        // list.
        super.refresh();

        treeNodes.clear();
        if (getActivity() != null) {
            treeNodes = new OrigamiDatabaseUtils(getActivity()).getTreeNodesIn(getTreeNodeId());
            // homeScroll is null until onCreateView has run; before that only the data is loaded.
            if (homeScroll != null) {

                // Posting runs the item rebuild on the scroll view's UI queue.
                homeScroll.post(new Runnable() {
                    @Override
                    public void run() {

                        // Clearing first stops repeated refreshes from adding duplicate items.
                        homeScroll.clearItems();
                        for (final TreeNode treeNode : treeNodes) {
                            View view;
                            String imagePath = storagePath + "/tree_nodes/" + treeNode.getId_node() + ".jpg";
                            if (new File(imagePath).exists()) {
                                view = homeScroll.addItem(imagePath);
                            } else {
                                view = homeScroll.addItem(R.drawable.hbplaceholder);
                                // The index of the item just added: for example, if the third node
                                // has no image, the count is 3 and the position is 2.
                                // imageDownloaded later replaces exactly that slot.
                                int viewPosition = homeScroll.getItemsCount() - 1;
                                downloadImage(treeNode, imagePath, viewPosition);
                            }
                            view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (getActivity() instanceof TreeNodeFragmentListener) {
                                        ((TreeNodeFragmentListener)getActivity()).onTreeNodeClick(treeNode);
                                    }
                                }
                            });
                        }

                        // Priority order: the remembered selection, then the child we came back
                        // from, then the first item.
                        if (currentItem > -1) {
                            homeScroll.setCurrentItem(currentItem, false);
                        } else {
                            if (getArguments().containsKey("current_node_id")) {
                                String nodeId = getArguments().getString("current_node_id");
                                int i = 0;
                                for (TreeNode treeNode : treeNodes) {
                                    // Ids are compared ignoring case; if none matches, no item is
                                    // set here.
                                    if (treeNode.getId_node().equalsIgnoreCase(nodeId)) {
                                        homeScroll.setCurrentItem(i);
                                        break;
                                    }
                                    i++;
                                }
                            } else {
                                if (currentItem == -1) {
                                    homeScroll.setCurrentItem(0, false);
                                }
                            }
                        }

                    }

                });

            }
        }

    }


	@Override
	public void onDestroy() {

        super.onDestroy();
        // Runs after super has cancelled the pending downloads.
        homeScroll.clearItems();

	}


    @Override
    public void imageDownloaded(int viewPosition, String imagePath) {

        // Swaps the placeholder at the recorded slot for the downloaded file.
        homeScroll.replaceItem(viewPosition, imagePath);

    }


}

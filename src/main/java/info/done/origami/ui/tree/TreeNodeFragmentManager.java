/*
 * Drives navigation through the tree using a stack that runs from the root to the node on screen,
 * with one TreeNodeFragment in tree_node_container. push adds a node and shows its children with a
 * transition that depends on direction. pop returns to the parent and passes along the child left
 * behind so the list can scroll back to it. refresh either reloads the fragment on screen or, when
 * there is none and the stack is empty, pushes the root. The constructor adopts a fragment already
 * in the container, such as a retained one, so that refresh reloads it instead of pushing the root
 * again.
 */
package info.done.origami.ui.tree;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.LinearLayout;

import info.done.origami.sdk.OrigamiDatabaseUtils;
import info.done.origami.sdk.model.TreeNode;

import it.weltalor.app.R;

import java.util.Stack;

public class TreeNodeFragmentManager {


    private FragmentActivity activity;
    /**
     * The bottom entry is the root and the top is the node on screen; passing in an existing stack
     * restores a navigation position.
     */
    private Stack<TreeNode> nodeStack;
    private TreeNodeFragment fragment = null;


    public TreeNodeFragmentManager(FragmentActivity activity) {

        this(activity, new Stack<TreeNode>());

    }


    public TreeNodeFragmentManager(FragmentActivity activity, Stack<TreeNode> nodeStack) {

        this.activity = activity;
        this.nodeStack = nodeStack;

        Fragment existingFragment = activity.getSupportFragmentManager().findFragmentById(R.id.tree_node_container);
        if (existingFragment != null) {
            if (existingFragment instanceof  TreeNodeFragment) {
                fragment = (TreeNodeFragment)existingFragment;
            }
        }

    }


    public void push(TreeNode node) {

        // The tapped node's index in the current list; -1 when there is no fragment or the node is
        // not in the list.
        int nodePosition = (fragment == null ? -1 : fragment.getTreeNodes().indexOf(node));
        int enter = R.anim.tree_node_in_zoom_in;
        int exit = R.anim.tree_node_out_zoom_in;
        // With current item 3 in a horizontal list, tapping node 1 uses the from_left animations
        // and node 5 the from_right ones. In a vertical list these become from_top and
        // from_bottom. An equal index or a grid fragment keeps the plain zoom-in.
        if (nodePosition >= 0 && fragment instanceof TreeNodeFragmentList) {
            int currentItem = ((TreeNodeFragmentList)fragment).getHomeScrollView().getCurrentItem();
            // orientation 0 is horizontal scrolling
            if (nodePosition < currentItem) {
                if (((TreeNodeFragmentList)fragment).getHomeScrollView().getScrollOrientation() == LinearLayout.HORIZONTAL) {
                    enter = R.anim.tree_node_in_zoom_in_from_left;
                    exit = R.anim.tree_node_out_zoom_in_from_left;
                } else {
                    enter = R.anim.tree_node_in_zoom_in_from_top;
                    exit = R.anim.tree_node_out_zoom_in_from_top;
                }
            } else if (nodePosition > currentItem) {
                if (((TreeNodeFragmentList)fragment).getHomeScrollView().getScrollOrientation() == LinearLayout.HORIZONTAL) {
                    enter = R.anim.tree_node_in_zoom_in_from_right;
                    exit = R.anim.tree_node_out_zoom_in_from_right;
                } else {
                    enter = R.anim.tree_node_in_zoom_in_from_bottom;
                    exit = R.anim.tree_node_out_zoom_in_from_bottom;
                }
            }
        }

        nodeStack.push(node);
        fragment = TreeNodeFragment.newInstance(node);

        treeNodeReplaceFragment(enter, exit);

    }


    public void pop() {

        // The root is never popped; with one entry, pop does nothing.
        if (nodeStack.size() > 1) {
            TreeNode oldNode = nodeStack.pop();
            TreeNode node = nodeStack.peek();
            fragment = TreeNodeFragment.newInstance(node, oldNode.getId_node());
            treeNodeReplaceFragment(R.anim.tree_node_in_zoom_out, R.anim.tree_node_out_zoom_out);
        }

    }


    public void gotoRoot() {

        nodeStack.clear();
        fragment = null;
        // With no fragment and an empty stack, refresh pushes the root node fetched from the
        // database.
        refresh();

    }


    public void refresh() {

        if (fragment != null) {
            fragment.refresh();
        } else {
            // If the stack holds nodes but there is no fragment, nothing is shown or changed.
            if (nodeStack.isEmpty()) {
                OrigamiDatabaseUtils dbUtils = new OrigamiDatabaseUtils(activity);
                push(dbUtils.getTreeNodeRoot());
            }
        }

    }


    public boolean isOnRoot() {

        // Also true when the stack is empty.
        return nodeStack.size() <= 1;

    }


    public Stack<TreeNode> getNodeStack() {

        return nodeStack;

    }

    private void treeNodeReplaceFragment(int enter, int exit) {

        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
        // enter animates the new fragment and exit the one being replaced.
        fragmentTransaction.setCustomAnimations(enter, exit);
        // No back stack entry is added, so the system back action does not undo this; going back
        // relies on pop().
        fragmentTransaction.replace(R.id.tree_node_container, fragment);
        fragmentTransaction.commit();

    }


}

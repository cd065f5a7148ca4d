/*
 * Callback the hosting activity implements to receive taps on tree node items.
 */
package info.done.origami.ui.tree;

import info.done.origami.sdk.model.TreeNode;

public interface TreeNodeFragmentListener {


    public void onTreeNodeClick(TreeNode treeNode);


}

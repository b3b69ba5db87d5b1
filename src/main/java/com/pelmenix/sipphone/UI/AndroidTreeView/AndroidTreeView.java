/*
 * Builds nested vertical LinearLayouts from a TreeNode tree and keeps two maps from each node: to
 * the container that holds its child rows, and to the wrapper that holds its own row. getView must
 * run first, because it registers the root's container; addNode draws a new row only when the
 * parent already has a container in the map. A click flips the node's expanded flag, shows or
 * hides its child container and tells the holder through toggle.
 */
package com.pelmenix.sipphone.UI.AndroidTreeView;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows a TreeNode tree as nested rows: a click on a row tells the click listener and opens or
 * closes the node's children.
 */
public class AndroidTreeView {
	private final Context mContext;
	private final TreeNode mRoot;
	/**
	 * Filled by getView and addRow. A node missing here, because it is not drawn yet or has been
	 * removed, gets no new rows from addNode and no visibility change from toggleNode.
	 */
	private final Map<TreeNode, LinearLayout> mChildContainers = new HashMap<TreeNode, LinearLayout>();
	private final Map<TreeNode, View> mRows = new HashMap<TreeNode, View>();
	private int mContainerStyle;
	private TreeNode.TreeNodeClickListener mClickListener;

	public AndroidTreeView(Context context, TreeNode root) {
		mContext = context;
		mRoot = root;
	}

	public void setDefaultContainerStyle(int style) {
		mContainerStyle = style;
	}

	/** Every node here is given its own holder, so no default holder is made. */
	public void setDefaultViewHolder(Class<? extends TreeNode.BaseNodeViewHolder> holderClass) {
	}

	public void setDefaultNodeClickListener(TreeNode.TreeNodeClickListener listener) {
		mClickListener = listener;
	}

	public View getView() {
		ScrollView scroll = new ScrollView(mContext);
		LinearLayout box = newContainer(mContext);
		scroll.addView(box);
		mChildContainers.put(mRoot, box);
		for (TreeNode child : mRoot.getChildren()) {
			addRow(box, child);
		}
		return scroll;
	}

	private LinearLayout newContainer(Context context) {
		LinearLayout box = new LinearLayout(context);
		box.setOrientation(LinearLayout.VERTICAL);
		return box;
	}

	private void addRow(LinearLayout parentBox, final TreeNode node) {
		// A holder's own non-zero style wins over the default. When neither is set, the plain
		// context is used and no theme wrapper is made.
		int style = node.getViewHolder().getContainerStyle() != 0 ? node.getViewHolder().getContainerStyle() : mContainerStyle;
		Context ctx = style != 0 ? new ContextThemeWrapper(mContext, style) : mContext;
		LinearLayout wrapper = newContainer(ctx);
		View row = node.getViewHolder().getView();
		// The holder caches its view, so on a redraw the same view may still sit in an old wrapper
		// and has to be detached before it can be added again.
		if (row.getParent() != null) {
			((ViewGroup) row.getParent()).removeView(row);
		}
		wrapper.addView(row);
		LinearLayout children = newContainer(ctx);
		// The indent grows with depth: the children of a level-2 node are padded 40 pixels, on top
		// of the padding of every outer container.
		children.setPadding(node.getLevel() * 20, 0, 0, 0);
		children.setVisibility(node.isExpanded() ? View.VISIBLE : View.GONE);
		wrapper.addView(children);
		parentBox.addView(wrapper);
		mRows.put(node, wrapper);
		mChildContainers.put(node, children);
		// Child rows are built at once, even while hidden, so opening a node only changes
		// visibility.
		for (TreeNode child : node.getChildren()) {
			addRow(children, child);
		}
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mClickListener != null) {
					mClickListener.onClick(node, node.getValue());
				}
				toggleNode(node);
			}
		});
	}

	private void toggleNode(TreeNode node) {
		node.setExpanded(!node.isExpanded());
		LinearLayout children = mChildContainers.get(node);
		if (children != null) {
			children.setVisibility(node.isExpanded() ? View.VISIBLE : View.GONE);
		}
		node.getViewHolder().toggle(node.isExpanded());
	}

	public void addNode(TreeNode parent, TreeNode child) {
		parent.addChild(child);
		LinearLayout box = mChildContainers.get(parent);
		if (box != null) {
			addRow(box, child);
		}
	}

	/**
	 * The node leaves its parent's child list first; then its wrapper, which holds both its row
	 * and its child container, is taken off the screen.
	 */
	public void removeNode(TreeNode node) {
		if (node.getParent() != null) {
			node.getParent().removeChild(node);
		}
		View row = mRows.remove(node);
		if (row != null && row.getParent() != null) {
			((ViewGroup) row.getParent()).removeView(row);
		}
		mChildContainers.remove(node);
	}

	/** Opens every node and asks each holder for its row again. */
	public void expandAll() {
		expand(mRoot);
	}

	/**
	 * Walks the tree depth first. Nodes that are already open are not toggled again, so their
	 * holders get no toggle call.
	 */
	private void expand(TreeNode node) {
		for (TreeNode child : node.getChildren()) {
			child.getViewHolder().getView();
			if (!child.isExpanded()) {
				toggleNode(child);
			}
			expand(child);
		}
	}
}

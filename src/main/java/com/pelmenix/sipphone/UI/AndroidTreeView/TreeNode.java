/*
 * Holds a tree of values with parent links, expanded flags and one view holder per node. addChild
 * and removeChild keep the parent link and the child list in step, and they are package-private,
 * so outside changes go through AndroidTreeView. setViewHolder links the holder back to its node,
 * which the holder needs before getView can build a view.
 */
package com.pelmenix.sipphone.UI.AndroidTreeView;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** A node of an AndroidTreeView: a value, its children and the holder that draws its row. */
public class TreeNode {
	private final Object mValue;
	private final List<TreeNode> mChildren = new ArrayList<TreeNode>();
	private TreeNode mParent;
	private BaseNodeViewHolder mViewHolder;
	private boolean mExpanded;

	public interface TreeNodeClickListener {
		void onClick(TreeNode node, Object value);
	}

	public TreeNode(Object value) {
		mValue = value;
	}

	public static TreeNode root() {
		TreeNode root = new TreeNode(null);
		// Only the root starts expanded; every other node starts closed.
		root.mExpanded = true;
		return root;
	}

	void addChild(TreeNode child) {
		child.mParent = this;
		mChildren.add(child);
	}

	void removeChild(TreeNode child) {
		mChildren.remove(child);
		child.mParent = null;
	}

	public TreeNode getParent() {
		return mParent;
	}

	public TreeNode setViewHolder(BaseNodeViewHolder holder) {
		mViewHolder = holder;
		holder.mNode = this;
		return this;
	}

	public BaseNodeViewHolder getViewHolder() {
		return mViewHolder;
	}

	public Object getValue() {
		return mValue;
	}

	public List<TreeNode> getChildren() {
		return mChildren;
	}

	public int size() {
		return mChildren.size();
	}

	/** The root is level 0, its children level 1. */
	public int getLevel() {
		// Walks the whole parent chain on each call, so the cost grows with depth.
		return mParent == null ? 0 : mParent.getLevel() + 1;
	}

	public boolean isExpanded() {
		return mExpanded;
	}

	void setExpanded(boolean expanded) {
		mExpanded = expanded;
	}

	/** Makes and keeps the row view of one node. */
	public static abstract class BaseNodeViewHolder<E> {
		protected Context context;
		TreeNode mNode;
		private View mView;

		public BaseNodeViewHolder(Context context) {
			this.context = context;
		}

		public abstract View createNodeView(TreeNode node, E value);

		@SuppressWarnings("unchecked")
		public View getView() {
			// Built on the first request and then kept, so later calls return the same view.
			// setViewHolder must come before the first call, or mNode is still null here.
			if (mView == null) {
				mView = createNodeView(mNode, (E) mNode.getValue());
			}
			return mView;
		}

		/** Called when the node opens (true) or closes. */
		public void toggle(boolean active) {
		}

		public int getContainerStyle() {
			// Zero means the holder has no style of its own, which leaves AndroidTreeView's
			// default in force.
			return 0;
		}
	}
}

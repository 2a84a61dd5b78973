/*
 * Extends ViewFlipper with a back stack of its own child views, so screens can be shown in order
 * and then revisited backwards. Display methods push the target and switch the flipper to it.
 * displayPreviousView pops one entry, and displayPriorView pops back to a given view. Only views
 * that are children of this flipper are accepted as targets.
 */
package com.dorberen.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ViewFlipper;

import java.util.Iterator;
import java.util.Stack;

public class ViewStack extends ViewFlipper
{
	/**
	 * Each ViewStack keeps its own history, which goes with it (and its activity) when it is
	 * discarded.
	 */
	private Stack<View> mViewStack = new Stack<View>();
	
	public ViewStack(Context context)
	{
		super(context);
	}

	public ViewStack(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public void clearViewStack()
	{
		mViewStack.clear();
	}
	
	public boolean displayView(View view)
	{
		return displayViewWithSkip(view, null);
	}

	/**
	 * Adds the view to history without changing what is shown; a view that is not a child is
	 * refused and false is returned.
	 */
	public boolean pushView(View view)
	{
		int indexOfChild = indexOfChild(view);
		if (indexOfChild == -1)
		{
			return false;
		}
		mViewStack.push(view);
		return true;
	}
	
	private void printViewStack()
	{
		int count = 0;
		Iterator<View> itr = mViewStack.iterator();
		System.out.println("View stack: " + mViewStack.size());
		while (itr.hasNext())
		{
			View tempView = itr.next();
			count++;
			int index = indexOfChild(tempView);
			System.out.println("View " + count + ":" + index);
		}
	}
	
	public boolean displayViewWithSkip(View view, View skippedView)
	{
		return displayViewWithSkips(view, skippedView, null);
	}

	/**
	 * On the first call the view already showing is pushed first, so back navigation can return to
	 * it. Skipped views are pushed beneath the target with otherSkippedView first, so going back
	 * from view shows skippedView, then otherSkippedView, then the earlier history.
	 */
	public boolean displayViewWithSkips(View view, View skippedView, View otherSkippedView)
	{
		int indexOfChild = indexOfChild(view);
		if (indexOfChild == -1)
		{
			return false;
		}
		if (mViewStack.size() == 0)
		{
			View currentView = super.getCurrentView();
			if (currentView == null)
			{
				System.err.println("Pushing current view: null");
			}
			pushView(currentView);
		}
		if (otherSkippedView != null)
		{
			System.out.println("Pushing skipped view onto stack");
			pushView(otherSkippedView);
		}
		if (skippedView != null)
		{
			System.out.println("Pushing skipped view onto stack");
			pushView(skippedView);
		}
		mViewStack.push(view);
		setDisplayedChild(indexOfChild);
		return true;
	}
	
	public boolean displayPreviousView()
	{
		// The top entry is the view on screen, so at least two entries are needed to have
		// somewhere to go back to. If the new top is not a child, child 0 is shown instead.
		if (mViewStack.size() <= 1)
		{
			System.err.println("Display previous view called with no views left on stack");
			return false;
		}
		mViewStack.pop();
		View view = mViewStack.peek();
		if (view == null)
		{
			System.err.println("Previous view: null");						
		}
		int indexOfChild = indexOfChild(view);
		setDisplayedChild(indexOfChild < 0 ? 0 : indexOfChild);
		return true;
	}

	public boolean displayPriorView(View priorView)
	{
		int indexOfChild = indexOfChild(priorView);
		if (indexOfChild == -1)
		{
			return false;
		}
		//Does it exist on the stack?
		boolean priorViewFound = false;
		// This presence check ensures the popping loop below stops at priorView before the stack
		// runs empty. Matching is by identity, and the topmost occurrence is the one kept.
		Iterator<View> itr = mViewStack.iterator();
		while (itr.hasNext())
		{
			View tempView = itr.next();
			if (priorView == tempView)
			{
				priorViewFound = true;
				break;
			}
		}
		if (!priorViewFound)
		{
			return false;
		}
		while (true)
		{
			View temporaryView = mViewStack.peek();
			if (priorView == temporaryView)
			{
				break;
			}
			mViewStack.pop();
		}
		setDisplayedChild(indexOfChild);
		return true;
	}
	
}

package com.dorberen.util;

public class Sort {

	/**
	 * Sorts the values in-place from low to high with the quicksort algorithm;
	 * the optional correspondences array is a parallel array to be sorted with values.
	 * @param values The array to sort
	 * @param correspondences The array to sort parallel to values (or null)
	 */
	public static void quicksort(int[] values, int[] correspondences) {
		quicksort(values, correspondences, 0, values.length-1);
	}
	
	/**
	 * Sorts the values in-place from low to high with the quicksort algorithm.
	 * @param dirArray_CHANGED The array to sort
	 */
	public static void quicksort(int[] dirArray_CHANGED) {
		quicksort(dirArray_CHANGED, null, 0, dirArray_CHANGED.length-1);
	}
	
	/**
	 * Partitions around the middle element with two indices moving inward, then recurses on each
	 * side. Equal values stop both scans, so runs of duplicates still split.
	 */
	private static void quicksort(int[] dirArray_CHANGED, int[] dirArray_ORIGINAL, int left, int right){
		// Nothing to sort (e.g. an empty array)
		if (right <= left)
			return;
		int partitionElement;
        int i=left, j=right;
        // Written as offset from left so left + right cannot overflow.
        partitionElement = dirArray_CHANGED[(right - left)/2 + left];
        while (i<=j){
			while (dirArray_CHANGED[i] < partitionElement)
				++i;
			while (dirArray_CHANGED[j] > partitionElement)
				--j;
			if (i<=j) {
				exchange(dirArray_CHANGED,dirArray_ORIGINAL,i,j);
				++i;
				--j;
			}
		}
        if (left<j)
			quicksort(dirArray_CHANGED, dirArray_ORIGINAL,left,j);
        if (i<right)
			quicksort(dirArray_CHANGED, dirArray_ORIGINAL,i,right);
	}
		
	/**
	 * Sorts the values in-place from high to low with the quicksort algorithm;
	 * the optional correspondences array is a parallel array to be sorted with values.
	 * @param values The array to sort
	 * @param correspondences The array to sort parallel to values (or null)
	 */
	public static void quicksortHighToLow(int[] values, int[] correspondences) {
		quicksortHighToLow(values, correspondences, 0, values.length-1);
	}
	
	/**
	 * Sorts the values in-place from high to low with the quicksort algorithm.
	 * @param dirArray_CHANGED The array to sort
	 */
	public static void quicksortHighToLow(int[] dirArray_CHANGED) {
		quicksortHighToLow(dirArray_CHANGED, null, 0, dirArray_CHANGED.length-1);
	}
	
	/**
	 * Runs the ascending algorithm on mirrored indices: logical k maps to physical length-1-k.
	 * Ascending in logical order is descending physically; with length 5, logical 0 is physical 4.
	 */
	private static void quicksortHighToLow(int[] dirArray_CHANGED, int[] dirArray_ORIGINAL, int left, int right){
		// Nothing to sort (e.g. an empty array)
		if (right <= left)
			return;
		int partitionElement;
        int i=left, j=right;
        partitionElement = dirArray_CHANGED[dirArray_CHANGED.length-((right - left)/2 + left)-1];
        while (i<=j){
			while (dirArray_CHANGED[dirArray_CHANGED.length-i-1] < partitionElement)
				++i;
			while (dirArray_CHANGED[dirArray_CHANGED.length-j-1] > partitionElement)
				--j;
			if (i<=j) {
				exchange(dirArray_CHANGED,dirArray_ORIGINAL,dirArray_CHANGED.length-i-1,dirArray_CHANGED.length-j-1);
				++i;
				--j;
			}
		}
        if (left<j)
			quicksortHighToLow(dirArray_CHANGED, dirArray_ORIGINAL,left,j);
        if (i<right)
			quicksortHighToLow(dirArray_CHANGED, dirArray_ORIGINAL,i,right);
	}
	
	/**
	 * Swaps the same positions in both arrays so value/correspondence pairs stay aligned. The
	 * parallel array may be null but otherwise needs at least the same length.
	 */
	private static void exchange(int[] dirArray2, int[] dirArray1,int i,int j){
		int intermediateStorage;
		intermediateStorage = dirArray2[i];
		dirArray2[i] = dirArray2[j];
		dirArray2[j] = intermediateStorage;
		
		if (dirArray1 != null) {
			intermediateStorage = dirArray1[i];
			dirArray1[i] = dirArray1[j];
			dirArray1[j] = intermediateStorage;
		}
	}

}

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
	 * @param values The array to sort
	 */
	public static void quicksort(int[] values) {
		quicksort(values, null, 0, values.length-1);
	}
	
	/**
	 * Partitions around the middle element with two indices moving inward, then recurses on each
	 * side. Equal values stop both scans, so runs of duplicates still split.
	 */
	private static void quicksort(int[] values, int[] correspondences, int left, int right){
		// Nothing to sort (e.g. an empty array)
		if (right <= left)
			return;
		int partitionElement;
        int i=left, j=right;
        // Written as offset from left so left + right cannot overflow.
        partitionElement = values[(right - left)/2 + left];
        while (i<=j){
			while (values[i] < partitionElement)
				++i;
			while (values[j] > partitionElement)
				--j;
			if (i<=j) {
				exchange(values,correspondences,i,j);
				++i;
				--j;
			}
		}
        if (left<j)
			quicksort(values, correspondences,left,j);
        if (i<right)
			quicksort(values, correspondences,i,right);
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
	 * @param values The array to sort
	 */
	public static void quicksortHighToLow(int[] values) {
		quicksortHighToLow(values, null, 0, values.length-1);
	}
	
	/**
	 * Runs the ascending algorithm on mirrored indices: logical k maps to physical length-1-k.
	 * Ascending in logical order is descending physically; with length 5, logical 0 is physical 4.
	 */
	private static void quicksortHighToLow(int[] values, int[] correspondences, int left, int right){
		// Nothing to sort (e.g. an empty array)
		if (right <= left)
			return;
		int partitionElement;
        int i=left, j=right;
        partitionElement = values[values.length-((right - left)/2 + left)-1];
        while (i<=j){
			while (values[values.length-i-1] < partitionElement)
				++i;
			while (values[values.length-j-1] > partitionElement)
				--j;
			if (i<=j) {
				exchange(values,correspondences,values.length-i-1,values.length-j-1);
				++i;
				--j;
			}
		}
        if (left<j)
			quicksortHighToLow(values, correspondences,left,j);
        if (i<right)
			quicksortHighToLow(values, correspondences,i,right);
	}
	
	/**
	 * Swaps the same positions in both arrays so value/correspondence pairs stay aligned. The
	 * parallel array may be null but otherwise needs at least the same length.
	 */
	private static void exchange(int[] values, int[] correspondences,int i,int j){
		int intermediateStorage;
		intermediateStorage = values[i];
		values[i] = values[j];
		values[j] = intermediateStorage;
		
		if (correspondences != null) {
			intermediateStorage = correspondences[i];
			correspondences[i] = correspondences[j];
			correspondences[j] = intermediateStorage;
		}
	}

}

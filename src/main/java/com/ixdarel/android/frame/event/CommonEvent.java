/*
 * Fixed string tags for car loading, input, update, selection and filter actions. Every value
 * differs from the others, so a tag compared by its text matches exactly one action.
 */
package com.ixdarel.android.frame.event;

public class CommonEvent {

	public static final String LOAD_CAR_FIRST = "firstload";
	public static final String LOAD_CAR_MORE  = "loadMoreCar";

	public static final String LOAD_All_Car = "allcar";
	public static final String INPUT = "input";
	public static final String UPDATE = "to update";
	public static final String SELECT_ID = "selectid";
	public static final String SELFILTER = "selfilter";
	public static final String UPDATECAR = "updatecar";
	public static final String SELECT_CAR_ID = "selectcarid";
	public static final String UPDATESINGLE = "updatesingle";
	public static final String EVOLLEY= "evolley";
}

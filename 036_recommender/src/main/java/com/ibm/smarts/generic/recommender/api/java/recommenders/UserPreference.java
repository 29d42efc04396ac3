package com.ibm.smarts.generic.recommender.api.java.recommenders;

/**
 * Expose user's reaction to an item, can be explicit (like / dislike) or
 * implicit (use / don't use -> take this as like/dislike)
 */

public enum UserPreference {
	/**
	 * Explicit feedback weighs ten times more than implicit use; DISLIKE has weight 0, so it is
	 * weaker than UNUSE's -0.1.
	 */
	LIKE(1),
	DISLIKE(0),
	USE(0.1),
	UNUSE(-0.1);
	
	private double weight;
	
	private UserPreference(double weight) {
		this.weight = weight;
	}
	
	public double getWieght() {
		return this.weight;
	}
	
	/**
	 * Pairs LIKE with DISLIKE and USE with UNUSE; a null pref throws NullPointerException at the
	 * switch.
	 */
	public static UserPreference getOpposite(UserPreference pref) {
		switch (pref) {
		case LIKE:
			return DISLIKE;
		case DISLIKE:
			return LIKE;
		case UNUSE:
			return USE;
		case USE:
		default:
			return UNUSE;
		}
	}
}

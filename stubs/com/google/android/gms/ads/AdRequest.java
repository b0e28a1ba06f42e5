/*
 * Stand-in for the AdMob ad request, which this build cannot have: it only carries the
 * child-directed flag, and nothing sends it anywhere.
 */
package com.google.android.gms.ads;

public class AdRequest {
	private boolean childDirected;

	private AdRequest(boolean childDirected) {
		this.childDirected = childDirected;
	}

	public static class Builder {
		private boolean childDirected;

		public Builder tagForChildDirectedTreatment(boolean childDirected) {
			this.childDirected = childDirected;
			return this;
		}

		public AdRequest build() {
			return new AdRequest(childDirected);
		}
	}
}

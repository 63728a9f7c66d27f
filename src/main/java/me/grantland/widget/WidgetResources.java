/*
 * Holds fixed attribute indexes and an id array, where each index constant selects the id at that
 * array position.
 */
package me.grantland.widget;

/**
 * Styleable attribute ids and indexes for AutofitTextView.
 */
public final class WidgetResources {

	public static final class AutofitTextViewStyleable {

		public static final int AutofitTextView_minTextSize = 0;
		public static final int AutofitTextView_precision = 1;
		public static final int AutofitTextView_sizeToFit = 2;

		/**
		 * Order here must match the three index constants above.
		 */
		public static final int[] AutofitTextView =
				new int[]{2130968917, 2130968941,
						2130968976};
	}
}

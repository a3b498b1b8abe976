/*
 * Base for the privacy list adapters: wraps SimpleCursorTreeAdapter without a cursor and offers a
 * helper that shows a rating badge. The constructor uses the same layouts for collapsed and
 * expanded groups and for last and other children. setFlawIndicator maps ratings 1 to 3 to a
 * tinted drawable.
 */
package com.telteno.ms.ui;

import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleCursorTreeAdapter;

import com.telteno.ms.telteno_pc.R;

public abstract class ApplicationPrivacyListAdapter extends SimpleCursorTreeAdapter {
		protected final BaseFullScreenActivity activity;

		public ApplicationPrivacyListAdapter(BaseFullScreenActivity activity, String[] groupFrom, int[] groupTo, String[] childFrom, int[] childTo, int groupView, int childView) {
			// No cursor for now, we don't have that yet.
			super(activity, null, groupView, groupView, groupFrom, groupTo, childView, childView, childFrom, childTo);
			this.activity = activity;
		}

		public static void setFlawIndicator(ImageView ratingIndicator, int rating) {
			switch(rating) {
				case 1: {
					ratingIndicator.setBackgroundResource(R.drawable.icon_privacy_flaw_indicator_1);
					// mutate() keeps the color filter from affecting other views that share the
					// same drawable.
					ratingIndicator.getBackground().mutate().setColorFilter(0xffffab00, PorterDuff.Mode.MULTIPLY); // FFFFAB00
					ratingIndicator.setVisibility(View.VISIBLE);
					break;
				}
				case 2: {
					ratingIndicator.setBackgroundResource(R.drawable.icon_privacy_flaw_indicator_2);
					ratingIndicator.getBackground().mutate().setColorFilter(0xfffc7b09, PorterDuff.Mode.MULTIPLY); // FFFC7B09
					ratingIndicator.setVisibility(View.VISIBLE);
					break;
				}
				case 3: {
					ratingIndicator.setBackgroundResource(R.drawable.icon_privacy_flaw_indicator_3);
					ratingIndicator.getBackground().mutate().setColorFilter(0xfffb3636, PorterDuff.Mode.MULTIPLY); // FFFB3636
					ratingIndicator.setVisibility(View.VISIBLE);
					break;
				}
					
				default: {
					// Any rating other than 1, 2 or 3, such as 0 or 4, hides the badge with GONE,
					// so it takes no layout space.
					ratingIndicator.setVisibility(View.GONE);
				}
			}
		}
	}

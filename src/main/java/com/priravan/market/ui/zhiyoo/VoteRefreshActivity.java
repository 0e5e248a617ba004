/*
 * Routes activity results to a vote adapter supplied by subclasses. Request 3841 with data
 * forwards "TID" and "choiceID" (both defaulting to -1) to onItemAction, request 5 calls onReset,
 * and both run only on RESULT_OK and when an adapter exists.
 */
package com.priravan.market.ui.zhiyoo;

import android.content.Intent;

import com.priravan.market.ui.ActionBarActivity;

import unnamed.ItemActionCallback;

public abstract class VoteRefreshActivity extends ActionBarActivity {
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if(requestCode == 3841 && data != null) {
				if(obtainVoteAdapter() != null) {
					obtainVoteAdapter().onItemAction(data.getLongExtra("TID", -1l),
							data.getIntExtra("choiceID", -1), null);
				}
			} else if(requestCode == 5) {
				if(obtainVoteAdapter() != null) {
					obtainVoteAdapter().onReset();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public abstract ItemActionCallback obtainVoteAdapter();

	public static interface VoteAdapterProvider {
		public ItemActionCallback getVoteAdapter();
	}
}

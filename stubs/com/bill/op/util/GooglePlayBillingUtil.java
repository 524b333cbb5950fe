// Stand-in for the billing SDK's helper: nothing is bought, so it handles no activity result.
package com.bill.op.util;

import android.content.Intent;

public class GooglePlayBillingUtil {
	private static final GooglePlayBillingUtil INSTANCE = new GooglePlayBillingUtil();

	public static GooglePlayBillingUtil getInstance() { return INSTANCE; }

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) { return false; }
}

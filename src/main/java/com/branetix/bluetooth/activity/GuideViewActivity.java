/*
 * Inflates activity_guide and wires its guide_start view to hand control to DevicesMainActivity.
 */
package com.branetix.bluetooth.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.branetix.vrvedioyule.R;

/**
 * First-run guide: one page whose button opens the home screen.
 */
public class GuideViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		findViewById(R.id.guide_start).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(GuideViewActivity.this, DevicesMainActivity.class));
				// Finishing removes the guide from the back stack, so pressing Back on the next
				// screen does not return here.
				finish();
			}
		});
	}
}

/*
 * Shows the message passed in the "full_message" extra in a window with no title. A close button
 * finishes the activity; LinkDialog starts this screen when its fuller entry is picked.
 */
package com.almevex.app.action.livewallpaper.maid;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

/**
 * 通知の全文表示
 */
public class FullView extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.full_view);

		TextView viewer = (TextView) findViewById(R.id.viewer);
		viewer.setText(getIntent().getStringExtra("full_message"));

		Button close = (Button) findViewById(R.id.close);
		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}

package com.almevex.app.action.livewallpaper.maid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LinkTest {

	@Test
	public void fullViewShowsTheMessageAndCloses() {
		Intent intent = new Intent().putExtra("full_message", "ぜんぶの文");
		ActivityController<FullView> c = Robolectric.buildActivity(FullView.class, intent).setup();
		FullView a = c.get();
		assertEquals("ぜんぶの文", ((TextView) a.findViewById(R.id.viewer)).getText().toString());
		a.findViewById(R.id.close).performClick();
		assertTrue(a.isFinishing());
	}
}

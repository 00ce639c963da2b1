/*
 * Robolectric tests of the two link screens. FullView shows its full_message extra and finishes on
 * close. LinkDialog lists the links from its size and nameN extras, opens FullView for the fuller
 * entry and an ACTION_VIEW intent for a URI, and finishes after the pick.
 */
package com.almevex.app.action.livewallpaper.maid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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

	@Test
	public void linkDialogListsTheLinksAndOpensThePickedOne() {
		String fuller = RuntimeEnvironment.getApplication().getString(R.string.fuller);
		// name1 equals the localized fuller string, so row 1 takes the full-view branch.
		Intent intent = new Intent().putExtra("size", 2).putExtra("format", 0)
				.putExtra("name0", "https://example.com/a").putExtra("name1", fuller).putExtra("full_message", "全文");
		LinkDialog dialog = Robolectric.buildActivity(LinkDialog.class, intent).setup().get();
		ListView list = (ListView) dialog.findViewById(R.id.plugin_output_blocco_livewallpaper_app_list_view);
		assertEquals(2, list.getAdapter().getCount());

		// Row 1 should start FullView with the passed full_message and finish the dialog.
		list.performItemClick(null, 1, 1);
		Intent full = shadowOf(dialog).getNextStartedActivity();
		assertEquals(FullView.class.getName(), full.getComponent().getClassName());
		assertEquals("全文", full.getStringExtra("full_message"));
		assertTrue(dialog.isFinishing());

		// A fresh dialog is built because the first one has already finished.
		LinkDialog again = Robolectric.buildActivity(LinkDialog.class, intent).setup().get();
		((ListView) again.findViewById(R.id.plugin_output_blocco_livewallpaper_app_list_view)).performItemClick(null, 0, 0);
		// The link contains a colon, so sendIntent is expected to build ACTION_VIEW with the link
		// as its data.
		Intent web = shadowOf(again).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("https://example.com/a", web.getDataString());
	}
}

/*
 * Lists the links handed in as the extras "size" and "name0" to "nameN-1", each with an icon, and
 * acts on the one that is tapped. The entry equal to the fuller string opens FullView with the
 * passed full message. Any other entry goes through LiveWallpaperUtil.sendIntent as a URI or a
 * package name. Either way the dialog finishes after one pick.
 */
package com.almevex.app.action.livewallpaper.maid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.almevex.app.action.livewallpaper.anime.AnimeAdapter;
import com.almevex.app.action.livewallpaper.util.BitmapUtil;
import com.almevex.app.action.livewallpaper.util.LiveWallpaperUtil;

/**
 * 通知のリンク一覧 (選んだリンクを開く)
 */
public class LinkDialog extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.link_dialog);
		setContentView(R.layout.icon_dialog);

		final Intent intent = getIntent();
		// A missing "size" extra gives zero, which leaves the list empty.
		final String[] links = new String[intent.getIntExtra("size", 0)];
		AnimeAdapter adapter = new AnimeAdapter(this, R.layout.plugin_output_blocco_livewallpaper_setting_add_app_list_item);
		for (int i = 0; i < links.length; i++) {
			links[i] = intent.getStringExtra("name" + i);
			adapter.addImage(links[i], BitmapUtil.getIcon(this, links[i]), -1);
		}

		ListView list = (ListView) findViewById(R.id.plugin_output_blocco_livewallpaper_app_list_view);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// The position indexes links directly because the adapter was filled in the same
			// order.
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (getString(R.string.fuller).equals(links[position])) {
					Intent full = new Intent(LinkDialog.this, FullView.class);
					full.putExtra("full_message", intent.getStringExtra("full_message"));
					startActivity(full);
				} else {
					LiveWallpaperUtil.sendIntent(LinkDialog.this, links[position]);
				}
				// This runs after either branch, so the dialog closes once its target has been
				// started.
				finish();
			}
		});
	}
}

package com.brametra.chat;

import static org.junit.Assert.assertEquals;


import org.json.JSONArray;

import android.content.Intent;
import android.widget.ListView;

import com.brametra.AppCase;
import com.brametra.app.R;
import com.brametra.app.ui.activity.ConversationActivity;
import com.brametra.tools.XListView;

/** What the chat tab's tests share. */
public abstract class ChatCase extends AppCase {

	/** Opens the chat that the intent starts (the manifest routes it) and returns the title it shows. */
	protected static String chatTitle(Intent chat) {
		assertEquals(ConversationActivity.class.getName(),
				app().getPackageManager().resolveActivity(chat, 0).activityInfo.name);
		return text(start(ConversationActivity.class, chat).findViewById(R.id.radio_text));
	}

	/** a asks b to be friends and b agrees, on the backend. */
	protected static void friends(String a, String b) throws Exception {
		post("/person/addfriends.do", "username", a, "tousername", b);
		post("/person/agreefriends.do", "username", b, "tousername", a, "type", "0");
	}

	/** A group of the owner at (lat, 20) on the backend; returns its id. */
	protected static String group(String owner, String name, String lat) throws Exception {
		post("/person/saveGroup.do", "username", owner, "name", name, "tag", "运动", "produce", "", "lat", lat,
				"lng", "20", "province", "四川省", "city", "成都市", "area", "武侯区", "street", "天府大道",
				"communityname", "锦绣花园");
		JSONArray mine = post("/person/searchMyGroup.do", "username", owner).getJSONArray("datasource");
		return mine.getJSONObject(mine.length() - 1).getString("id");
	}

	/** Taps the XListView's footer ("查看更多"). */
	protected static void loadMore(ListView list) {
		item(list, list.getCount() - 1).performClick();
	}

	/** Lays the list out anew where it stands, as when the keyboard closes, with no new measure. */
	protected static void relayout(ListView list) {
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom() - 1);
	}
}

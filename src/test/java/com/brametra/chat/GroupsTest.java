/*
 * Tests the group features: creating a group with a photo, the rules on that photo, finding a
 * group by name, my groups, and nearby groups with joining, members and chat. It also covers the
 * info button for each role, dialogs closing after failures, nearby paging, and refreshing after
 * an unreadable reply. Groups are seeded through ChatCase's `group` and the backend's `post`.
 * Tests that change a `Connection` URL or the `qiniu.host` property put it back afterwards,
 * because both are shared by the whole run.
 */
package com.brametra.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.brametra.app.R;
import com.brametra.app.chat.AddGroupActivity;
import com.brametra.app.chat.CreateGroupActivity;
import com.brametra.app.chat.GroupInfosActivity;
import com.brametra.app.chat.LookUpGroupMember;
import com.brametra.app.chat.MyGroupActivity;
import com.brametra.app.chat.NeiInfosActivity;
import com.brametra.app.chat.SurroundGroupActivity;
import com.brametra.tools.Connection;

public class GroupsTest extends ChatCase {

	/** GroupInfosActivity for the group, once loaded. */
	private static GroupInfosActivity groupInfo(Intent intent) throws Exception {
		final GroupInfosActivity info = start(GroupInfosActivity.class, intent);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(info.findViewById(R.id.group_name)).length() > 0;
			}
		});
		return info;
	}

	private static GroupInfosActivity groupInfo(String id) throws Exception {
		return groupInfo(new Intent(app(), GroupInfosActivity.class).putExtra("groupid", id));
	}

	/**
	 * Waits until the group button's label equals `label`.
	 */
	private static void waitButton(final GroupInfosActivity info, final String label) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return label.equals(text(info.findViewById(R.id.groupBtn)));
			}
		});
	}

	// Create a group: CreateGroupActivity with a photo (Qiniu) via CREATEGROUP
	@Test
	public void createGroupWithPhoto() throws Exception {
		String me = account("secret1", "群主");
		login(me, "secret1");
		// These address parts are set before the screen opens. The screen joins city, area, street
		// and community into `group_addr`.
		app().setCity("成都市");
		app().setArea("武侯区");
		app().setStreet("天府大道");
		app().setCommunityName("锦绣花园");
		final CreateGroupActivity create = start(CreateGroupActivity.class);
		settle();
		assertEquals("成都市武侯区天府大道锦绣花园", text(create.findViewById(R.id.group_addr)));
		type(create, R.id.group_name, "跑步群");
		type(create, R.id.group_label, "运动");
		type(create, R.id.group_produce, "每天五公里");
		click(create, R.id.createGroup_icon);
		takePhoto(create);
		click(create, R.id.createGroupBtn);
		waitToast("创建成功!");
		assertTrue(create.isFinishing());
		// A fresh owner has only this group, so the group is at index 0.
		final JSONObject group = post("/person/searchMyGroup.do", "username", me).getJSONArray("datasource")
				.getJSONObject(0);
		assertEquals("跑步群", group.getString("name"));
		assertEquals("运动", group.getString("tag"));
		assertEquals("锦绣花园", group.getString("communityname"));
		// The group's portrait URL must come to be served, which shows the photo really was
		// stored.
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return served(group.getString("portrait"));
			}
		});
	}

	/** A gallery whose items have no row. */
	public static class NoRows extends MediaScanner {
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return new MatrixCursor(projection);
		}
	}

	// A group's photo counts only once stored: not with no upload token yet, nor when the upload fails,
	// nor from a gallery item with no row
	@Test
	public void createGroupPhotoCountsOnceStored() throws Exception {
		String me = account("secret1", "群主");
		login(me, "secret1");
		app().setCity("成都市");
		app().setArea("武侯区");
		app().setStreet("天府大道");
		app().setCommunityName("锦绣花园");
		String upload = Connection.UPLOAD;
		// UPLOAD is broken only while the screen starts, so the screen has no upload token when
		// the first photo is taken.
		Connection.UPLOAD = SERVER + "/nothing.do?";
		CreateGroupActivity create;
		try {
			create = start(CreateGroupActivity.class);
			settle();
		} finally {
			Connection.UPLOAD = upload;
		}
		type(create, R.id.group_name, "跑步群");
		type(create, R.id.group_label, "运动");
		String host = System.getProperty("qiniu.host");
		// The first pass has no token. On the second pass the token is present, but `qiniu.host`
		// points at SERVER and the upload fails. Both passes must refuse to create the group.
		for (int i = 0; i < 2; i++) {
			click(create, R.id.createGroup_icon);
			takePhoto(create);
			settle();
			click(create, R.id.createGroupBtn);
			settle();
			assertEquals("头像，名称，标签，地址不能为空！", ShadowToast.getTextOfLatestToast());
			// the token is there now; the upload goes to a host that refuses it
			System.setProperty("qiniu.host", SERVER);
		}
		System.setProperty("qiniu.host", host);
		// Neither attempt may have created a group on the backend.
		assertEquals(0, post("/person/searchMyGroup.do", "username", me).getJSONArray("datasource").length());
		// a gallery item with no row gives no photo
		Robolectric.setupContentProvider(NoRows.class, "norows");
		// Delivers a gallery result with request code 2 for a `NoRows` URI. Because the URI has no
		// row, the screen must toast that it cannot read the image.
		shadowOf(create).callOnActivityResult(2, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://norows/1")));
		assertEquals("无法读取该图片，请重新选择！", ShadowToast.getTextOfLatestToast());
	}

	// Find a group by name: AddGroupActivity via SEARCHGROUP opens GroupInfosActivity
	@Test
	public void findGroupByName() throws Exception {
		String owner = account("secret1", "群主");
		String name = "书友" + owner;
		// A second group with a different name checks that the search returns only the match.
		String id = group(owner, name, "1");
		group(owner, "棋友" + owner, "1");
		login(account("secret1", "我"), "secret1");
		AddGroupActivity add = start(AddGroupActivity.class);
		type(add, R.id.search_content, name);
		click(add, R.id.search_group);
		final ListView list = (ListView) add.findViewById(R.id.addgroup_listview);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getCount() == 1;
			}
		});
		assertEquals(name, text(item(list, 0).findViewById(R.id.mygroup_name)));
		assertTrue(list.performItemClick(null, 0, 0));
		Intent intent = next(add);
		assertEquals(id, intent.getStringExtra("groupid"));
		assertEquals(name, text(groupInfo(intent).findViewById(R.id.group_name)));
	}

	// My groups: MyGroupActivity via MYGROUP opens the group chat
	@Test
	public void myGroupOpensGroupChat() throws Exception {
		String me = account("secret1", "我");
		String name = "家长群" + me;
		group(me, name, "1");
		login(me, "secret1");
		MyGroupActivity mine = start(MyGroupActivity.class);
		ListView list = (ListView) mine.findViewById(R.id.mygroup_listview);
		waitRows(list, 1);
		assertEquals(name, text(item(list, 1).findViewById(R.id.mygroup_name)));
		assertTrue(list.performItemClick(null, 1, 1));
		assertEquals(name, chatTitle(next(mine)));
	}

	// Nearby groups: SurroundGroupActivity, GroupInfosActivity join, LookUpGroupMember, group chat
	@Test
	public void nearbyGroupJoinMembersAndChat() throws Exception {
		String owner = account("secret1", "群主");
		// a spot of its own, so that this group is the nearest
		String lat = "-" + Integer.parseInt(owner.substring(7)) / 200.0;
		String name = "附近" + owner;
		String id = group(owner, name, lat);
		login(account("secret1", "新人"), "secret1");
		app().setLat(lat);
		app().setLng("20");
		SurroundGroupActivity near = start(SurroundGroupActivity.class);
		final ListView list = (ListView) near.findViewById(R.id.mygroup_listview);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// More than two rows means at least one group is shown beyond the two rows that
				// are not groups.
				return list.getCount() > 2;
			}
		});
		// The nearest group is expected at position 1, the first data row.
		assertEquals(name, text(item(list, 1).findViewById(R.id.mygroup_name)));
		assertTrue(list.performItemClick(null, 1, 1));
		Intent intent = next(near);
		assertEquals(id, intent.getStringExtra("groupid"));
		GroupInfosActivity info = groupInfo(intent);
		assertEquals("四川省成都市武侯区天府大道锦绣花园", text(info.findViewById(R.id.group_addr)));
		assertEquals("暂时没有群签名", text(info.findViewById(R.id.group_produces)));
		assertEquals("加入该群", text(info.findViewById(R.id.groupBtn)));
		click(info, R.id.groupBtn);
		waitToast("添加群成功！");
		waitButton(info, "退出该群");
		click(info, R.id.group_member);
		LookUpGroupMember members = start(LookUpGroupMember.class, next(info));
		ListView memberList = (ListView) members.findViewById(R.id.lookup_listview);
		// Two members: the owner at position 1 and the newcomer at position 2.
		waitRows(memberList, 2);
		assertEquals("新人", text(item(memberList, 2).findViewById(R.id.member_nick)));
		assertTrue(memberList.performItemClick(null, 1, 1));
		Intent profile = next(members);
		assertEquals(NeiInfosActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(owner, profile.getStringExtra("username"));
		// a refresh empties the list while it loads; a layout meanwhile is fine
		pull(memberList).onRefresh();
		relayout(memberList);
		waitRows(memberList, 2);
		click(info, R.id.groupChatBtn);
		assertEquals(name, chatTitle(next(info)));
	}

	// GroupInfosActivity closes its dialog when joining or quitting fails with a body that is not JSON
	@Test
	public void groupJoinOrQuitFailureClosesTheDialog() throws Exception {
		String id = group(account("secret1", "群主"), "车友群", "1");
		login(account("secret1", "我"), "secret1");
		String join = Connection.JOINGROUP;
		String quit = Connection.QUITEGROUP;
		try {
			GroupInfosActivity info = groupInfo(id);
			// Join fails first; then a real join succeeds, so the quit failure that follows is
			// tested from a member's screen.
			Connection.JOINGROUP = SERVER + "/nothing.do?";
			click(info, R.id.groupBtn);
			settle();
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			Connection.JOINGROUP = join;
			click(info, R.id.groupBtn);
			waitButton(info, "退出该群");
			Connection.QUITEGROUP = SERVER + "/nothing.do?";
			click(info, R.id.groupBtn);
			settle();
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			Connection.JOINGROUP = join;
			Connection.QUITEGROUP = quit;
		}
	}

	// GroupInfosActivity's button follows the type: owner dismisses, member quits, other joins
	@Test
	public void groupButtonFollowsTheType() throws Exception {
		String owner = account("secret1", "群主");
		String member = account("secret1", "成员");
		String other = account("secret1", "外人");
		String id = group(owner, "楼友群", "1");
		post("/person/joinGroup.do", "username", member, "groupid", id);
		login(other, "secret1");
		GroupInfosActivity info = groupInfo(id);
		assertEquals("加入该群", text(info.findViewById(R.id.groupBtn)));
		assertEquals(View.GONE, info.findViewById(R.id.groupChatBtn).getVisibility());
		login(member, "secret1");
		info = groupInfo(id);
		assertEquals("退出该群", text(info.findViewById(R.id.groupBtn)));
		assertEquals(View.VISIBLE, info.findViewById(R.id.groupChatBtn).getVisibility());
		click(info, R.id.groupBtn);
		waitToast("已退出群！");
		assertTrue(info.isFinishing());
		// After the member quits, only the owner remains.
		assertEquals(1, post("/person/searchGroupUser.do", "groupid", id).getJSONArray("datasource").length());
		login(owner, "secret1");
		info = groupInfo(id);
		assertEquals("解散该群", text(info.findViewById(R.id.groupBtn)));
		assertEquals(View.VISIBLE, info.findViewById(R.id.groupChatBtn).getVisibility());
		click(info, R.id.groupBtn);
		waitToast("群组已解散");
		assertTrue(info.isFinishing());
		// After dismissal, the group lookup answers with message "1".
		assertEquals("1", post("/person/searchGroupInfo.do", "groupid", id).getString("message"));
	}

	// SurroundGroupActivity pages by ten; its last page keeps load-more off
	@Test
	public void nearbyGroupsLastPageKeepsLoadMoreOff() throws Exception {
		String owner = account("secret1", "群主");
		int total = 0;
		// Counts the nearby groups that already exist, page by page, until a page holds fewer than
		// ten.
		for (int page = 1, n = 10; n == 10; page++) {
			n = post("/person/surGroup.do", "page", page + "").getJSONArray("datasource").length();
			total += n;
		}
		// at least two pages, the last one not full
		for (; total < 15 || total % 10 != 5; total++) {
			group(owner, "球友" + total, "2");
		}
		SurroundGroupActivity near = start(SurroundGroupActivity.class);
		final ListView list = (ListView) near.findViewById(R.id.mygroup_listview);
		waitRows(list, 10);
		// The list has two rows that are not groups, so load-more keeps going until every group is
		// shown.
		while (list.getCount() - 2 < total) {
			final int shown = list.getCount();
			loadMore(list);
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return list.getCount() > shown;
				}
			});
		}
		assertEquals(total + 2, list.getCount());
		View footer = item(list, list.getCount() - 1);
		// After the last, partial page, the footer's load-more content is gone.
		assertEquals(View.GONE, footer.findViewById(R.id.xlistview_footer_content).getVisibility());
	}

	// SurroundGroupActivity refreshes after a reply it cannot read
	@Test
	public void nearbyGroupsRefreshAfterUnreadableReply() throws Exception {
		group(account("secret1", "群主"), "羽毛球群", "3");
		String url = Connection.SURGROUP;
		// The URL is swapped only for the first load, whose reply the screen cannot read. It is
		// restored before the pull-to-refresh, which must then show groups.
		Connection.SURGROUP = SERVER + "/member/upLoad.do?";
		final ListView list;
		try {
			list = (ListView) start(SurroundGroupActivity.class).findViewById(R.id.mygroup_listview);
			settle();
		} finally {
			Connection.SURGROUP = url;
		}
		pull(list).onRefresh();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getCount() > 2;
			}
		});
	}
}

/*
 * Robolectric tests of the posts features: the city hot list in Hot_yi, likes, the picture viewer,
 * comments, posting from Fatie with picture uploads, search, and the user's own post list. Data is
 * seeded through post() calls to the test server, and pictures are put in its storage with
 * store(). The tests then drive the screens and read the results back from the server. Several
 * tests swap a static URL in Connection or the qiniu.host system property to make one request
 * fail, and restore it in a finally block because later tests share it. Fatie keeps its pictures
 * in static lists, so the helpers clear those before and after use.
 */
package com.brametra.quanmin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.brametra.AppCase;
import com.brametra.app.MainActivity;
import com.brametra.app.R;
import com.brametra.myperson.Property_person_Aboutme;
import com.brametra.tools.Connection;
import com.brametra.tools.XListView;

public class PostsTest extends AppCase {

	/** 本测试独用的城市，作为应用当前的城市（AdressActivity 选小区后存的那样） */
	private static String city() {
		// Hot_yi lists posts of the app's current city, so this value decides what the hot list
		// shows; the newPhone() suffix keeps each test's posts apart.
		String city = "城" + newPhone();
		app().setCity(city);
		return city;
	}

	private static void newPost(String phone, String city, String content, String pictures) throws Exception {
		// Type "0" with an empty pictures string makes a plain text post; a comma-separated list
		// of storage keys attaches pictures, as in postPictures.
		post("/bbs/fakeBssMessage.do", "username", phone, "content", content, "pictureUrl", pictures, "type", "0",
				"articlcontry", city);
	}

	/** 城市第一页的帖子，新帖在前 */
	private static JSONArray posts(String city) throws Exception {
		// Index 0 of the returned array is the newest post, which the tests use to read ids and
		// counts.
		return post("/bbs/getArticlByContry.do", "contry", city, "page", "1").getJSONArray("datasource");
	}

	/** 放一张图片到七牛存储（服务器替身）的 key 下 */
	private static void upload(String key) throws Exception {
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// A blank 20 by 20 bitmap compressed as JPEG at quality 90 gives real image bytes that the
		// list and viewer can decode.
		Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		store(key, jpeg.toByteArray());
	}

	private static XListView hotList(Hot_yi hot) {
		// The fragment must be hosted before getView() returns its layout.
		host(hot);
		return (XListView) hot.getView().findViewById(R.id.list);
	}

	private static void waitZan(final String id) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Tests wait on the app's zan record before clicking the same post again, because
				// the second click is judged against it.
				return app().getZan().contains(id);
			}
		});
	}

	// 同城热帖：Hot_yi 经 COUNTRYTIE 分页；不足 10 条的一页是最后一页，"查看更多"关闭
	@Test
	public void hotPostsOfTheCityPageByPage() throws Exception {
		String phone = account("secret1", "热帖");
		String city = city();
		// With a page size of ten, page 1 holds 热帖10 down to 热帖1 and page 2 only the oldest, 热帖0.
		for (int i = 0; i < 11; i++) {
			newPost(phone, city, "热帖" + i, "");
		}
		XListView list = hotList(new Hot_yi());
		waitRows(list, 10);
		assertEquals("热帖10", text(item(list, 1).findViewById(R.id.zhengzhix)));
		// Item 11 is the footer after ten rows; its content is visible while more pages may follow
		// and goes GONE once the one-row second page comes back with fewer than ten.
		View footer = item(list, 11);
		assertEquals(View.VISIBLE, footer.findViewById(R.id.xlistview_footer_content).getVisibility());
		assertTrue(footer.performClick());
		waitRows(list, 11);
		assertEquals("热帖0", text(item(list, 11).findViewById(R.id.zhengzhix)));
		assertEquals(View.GONE, footer.findViewById(R.id.xlistview_footer_content).getVisibility());
	}

	// 翻页：请求未回时的加载更多、下拉刷新不丢页、不串页；视图重建后列表不重复
	@Test
	public void hotPostsKeepTheirPagesWhileLoading() throws Exception {
		String phone = account("secret1", "翻页");
		String city = city();
		for (int i = 0; i < 11; i++) {
			newPost(phone, city, "热帖" + i, "");
		}
		Hot_yi hot = new Hot_yi();
		XListView list = hotList(hot);
		waitRows(list, 10);
		// After the second pair of calls all eleven rows are present, and the newest post stays
		// first.
		pull(list).onRefresh();
		pull(list).onLoadMore();
		waitRows(list, 10);
		pull(list).onLoadMore();
		pull(list).onRefresh();
		waitRows(list, 11);
		assertEquals("热帖10", text(item(list, 1).findViewById(R.id.zhengzhix)));
		// The rebuilt view must load page 1 once, keeping ten rows with the newest on top.
		remake(hot);
		waitRows(list, 10);
		settle();
		assertEquals(10, list.getAdapter().getCount() - 2);
		assertEquals("热帖10", text(item(list, 1).findViewById(R.id.zhengzhix)));
	}

	// 点赞：DIANZAN，数字当即加一；赞过的帖子不能再赞
	@Test
	public void likeAPost() throws Exception {
		String phone = account("secret1", "点赞");
		String city = city();
		newPost(phone, city, "来赞我", "");
		String id = posts(city).getJSONObject(0).getString("id");
		XListView list = hotList(new Hot_yi());
		waitRows(list, 1);
		// The count shows "1" right after the click; the second click, made once the like is
		// recorded, changes neither the shown count nor the server's zancount.
		assertTrue(item(list, 1).findViewById(R.id.praise_layout_1).performClick());
		assertEquals("1", text(item(list, 1).findViewById(R.id.shuliang)));
		waitZan(id);
		assertTrue(item(list, 1).findViewById(R.id.praise_layout_1).performClick());
		settle();
		assertEquals("1", text(item(list, 1).findViewById(R.id.shuliang)));
		assertEquals("1", posts(city).getJSONObject(0).getString("zancount"));
	}

	// 点赞记录：赞了帖子 "1"+a（如 12），帖子 a（如 1）仍算没赞过，还能赞
	@Test
	public void likesRecordMatchesWholeIds() throws Exception {
		String phone = account("secret1", "记录");
		final String city = city();
		newPost(phone, city, "短号", "");
		final String a = posts(city).getJSONObject(0).getString("id");
		// 服务器依次发放 id：在别的城市发帖，直到下一个 id 是 "1"+a
		for (int n = Integer.parseInt(a) + 1; n < Integer.parseInt("1" + a); n++) {
			newPost(phone, city + "外", "填充", "");
		}
		newPost(phone, city, "长号", "");
		String b = posts(city).getJSONObject(0).getString("id");
		assertEquals("1" + a, b);
		XListView list = hotList(new Hot_yi());
		waitRows(list, 2);
		// Row 1 is the newer post b; once it is liked, post a in row 2 must still accept a like,
		// so a's id appearing inside b's id must not count as liked.
		assertTrue(item(list, 1).findViewById(R.id.praise_layout_1).performClick());
		waitZan(b);
		assertEquals("短号", text(item(list, 2).findViewById(R.id.zhengzhix)));
		assertTrue(item(list, 2).findViewById(R.id.praise_layout_1).performClick());
		assertEquals("1", text(item(list, 2).findViewById(R.id.shuliang)));
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// Element 1 of the server list is post a, the older of the two.
				return "1".equals(posts(city).getJSONObject(1).getString("zancount"));
			}
		});
	}

	// 帖子图片：点大图打开 HotYiPhotoShow，每张图一页
	@Test
	public void postPictures() throws Exception {
		String phone = account("secret1", "多图");
		String city = city();
		upload(phone + "a.JPEG");
		upload(phone + "b.JPEG");
		// Both keys joined by a comma make the row report a picture count of 2.
		newPost(phone, city, "两张图", phone + "a.JPEG," + phone + "b.JPEG");
		Hot_yi hot = new Hot_yi();
		XListView list = hotList(hot);
		waitRows(list, 1);
		View row = item(list, 1);
		assertEquals("2", text(row.findViewById(R.id.pic_count)));
		assertTrue(row.findViewById(R.id.meilide).performClick());
		HotYiPhotoShow show = start(HotYiPhotoShow.class, next(hot.getActivity()));
		assertEquals("1", text(show.findViewById(R.id.now_page)));
		assertEquals("2", text(show.findViewById(R.id.all_page)));
		final ViewPager pager = (ViewPager) show.findViewById(R.id.viewpager);
		// The pager creates its pages and loads their images asynchronously, so the test waits
		// until both ImageViews have drawables.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return pager.getChildCount() == 2 && ((ImageView) pager.getChildAt(0)).getDrawable() != null
						&& ((ImageView) pager.getChildAt(1)).getDrawable() != null;
			}
		});
		// now_page counts from one, so pager item 1 shows "2".
		pager.setCurrentItem(1);
		assertEquals("2", text(show.findViewById(R.id.now_page)));
	}

	// 评论：行的评论区打开 CommentActivity，经 GETCOMMENT 列出评论，经 COMMENTBBS 发表
	@Test
	public void commentOnAPost() throws Exception {
		String phone = account("secret1", "评论人");
		String other = account("secret1", "老王");
		String city = city();
		newPost(other, city, "求评论", "");
		String id = posts(city).getJSONObject(0).getString("id");
		// Seeds one comment by the post's author before the commenter logs in, so the comment list
		// opens with exactly one row.
		post("/commentbbs/toCommentBbs.do", "tousername", other, "commentcontent", "沙发", "artcleid", id);
		login(phone, "secret1");
		Hot_yi hot = new Hot_yi();
		XListView list = hotList(hot);
		waitRows(list, 1);
		assertTrue(item(list, 1).findViewById(R.id.comment_layout).performClick());
		final CommentActivity comment = start(CommentActivity.class, next(hot.getActivity()));
		XListView comments = (XListView) comment.findViewById(R.id.xlistview);
		waitRows(comments, 1);
		assertEquals("老王", text(item(comments, 1).findViewById(R.id.comment_nick)));
		assertEquals("沙发", text(item(comments, 1).findViewById(R.id.comment_content)));
		type(comment, R.id.commentEdit, "好帖");
		click(comment, R.id.commentButton);
		// The edit box is cleared once the comment is accepted, which marks the send as finished.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(comment.findViewById(R.id.commentEdit)).isEmpty();
			}
		});
		// Element 1 is the new comment, behind the seeded one; its tousername holds the
		// commenter's phone.
		JSONObject mine = post("/commentbbs/getToCommentBbs.do", "artcleid", id).getJSONArray("datasource")
				.getJSONObject(1);
		assertEquals("好帖", mine.getString("commentcontent"));
		assertEquals(phone, mine.getString("tousername"));
	}

	// 发帖：全民页的发帖按钮打开 Fatie，拍照（PhotoQuan 查看），七牛上传，经 FATIE 发出
	@Test
	public void newPostWithAPicture() throws Exception {
		String phone = account("secret1", "发帖人");
		login(phone, "secret1");
		String city = city();
		MainActivity main = start(MainActivity.class);
		click(main, R.id.send);
		final Fatie fatie = start(Fatie.class, next(main));
		settle();
		GridView grid = (GridView) fatie.findViewById(R.id.Scrollgridview);
		// A fresh grid holds one cell at position 0, which opens the camera; after takePhoto the
		// photo is at 0 and the grid has two cells.
		assertTrue(grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0));
		takePhoto(fatie);
		assertEquals(2, grid.getAdapter().getCount());
		assertTrue(grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0));
		PhotoQuan photo = start(PhotoQuan.class, next(fatie));
		assertEquals("1/1", text(photo.findViewById(R.id.radio_text)));
		((EditText) fatie.findViewById(R.id.fatie_text)).setText("今天天气好");
		click(fatie, R.id.butt_fatie);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return fatie.isFinishing();
			}
		});
		JSONObject post = posts(city).getJSONObject(0);
		assertEquals("今天天气好", post.getString("content"));
		final String picture = post.getString("pictures");
		// The picture is checked by polling served(), which lets the upload finish after Fatie has
		// closed.
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return served(picture);
			}
		});
	}

	/** 新开的 Fatie，拍了 n 张照片，写好了内容 */
	private static Fatie fatie(int photos) throws Exception {
		// bitmaps and addrs are static, so pictures left by an earlier Fatie would otherwise go
		// into this one.
		Fatie.bitmaps.clear();
		Fatie.addrs.clear();
		Fatie fatie = start(Fatie.class);
		settle();
		GridView grid = (GridView) fatie.findViewById(R.id.Scrollgridview);
		for (int i = 0; i < photos; i++) {
			// Each photo moves the adding cell one place right, so after i photos it sits at
			// position i; for two photos the clicks hit positions 0 and then 1.
			assertTrue(grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, 0));
			takePhoto(fatie);
		}
		type(fatie, R.id.fatie_text, "有图");
		return fatie;
	}

	/** 点发帖，等 Fatie 发完关掉，返回新帖的图片地址 */
	private static String[] send(final Fatie fatie, String city) throws Exception {
		click(fatie, R.id.butt_fatie);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return fatie.isFinishing();
			}
		});
		// Every key in the comma-separated pictures field must be readable from storage before the
		// post counts as sent.
		String[] pictures = posts(city).getJSONObject(0).getString("pictures").split(",");
		for (String picture : pictures) {
			assertTrue(picture, served(picture));
		}
		return pictures;
	}

	// 发帖图片：上传凭证没取到时先去取；图片都传上去了才发帖，传不上去就说一声、不发
	@Test
	public void aPostWaitsForItsPictures() throws Exception {
		String phone = account("secret1", "等图");
		login(phone, "secret1");
		String city = city();
		String upload = Connection.UPLOAD, host = System.getProperty("qiniu.host");
		try {
			// With the token URL failing while Fatie opens, the form starts without an upload
			// token.
			Connection.UPLOAD = SERVER + "/nothing.do?";
			final Fatie fatie = fatie(1);
			Connection.UPLOAD = upload;
			// The token URL works again, but picture uploads now go to a host that does not store
			// them, so the next upload fails.
			System.setProperty("qiniu.host", SERVER + "/nothing");
			click(fatie, R.id.butt_fatie);
			// 等再要的上传凭证回来
			final Field token = Fatie.class.getDeclaredField("token");
			token.setAccessible(true);
			waitFor(new Callable<Boolean>() {
				public Boolean call() throws Exception {
					return !"".equals(token.get(fatie));
				}
			});
			click(fatie, R.id.butt_fatie);
			// The failed upload must stop the post: the toast shows, the server has no post in
			// this city, and the dialog is closed.
			waitToast("图片上传失败！");
			settle();
			assertEquals(0, posts(city).length());
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			System.setProperty("qiniu.host", host);
			// With the storage host restored, the same form sends one post carrying its one
			// picture.
			assertEquals(1, send(fatie, city).length);
		} finally {
			Connection.UPLOAD = upload;
			System.setProperty("qiniu.host", host);
			Fatie.bitmaps.clear();
			Fatie.addrs.clear();
		}
	}

	// 发帖：服务器不收时关掉等待框、提示失败；再发一次只带这次的图片，两张图各有各的 key
	@Test
	public void aRefusedPostCanBeSentAgain() throws Exception {
		String phone = account("secret1", "重发");
		login(phone, "secret1");
		String city = city();
		Fatie fatie = fatie(2);
		// A username of "0" plus the phone was never registered by this test, so the server
		// refuses the post.
		app().setUsername("0" + phone);
		click(fatie, R.id.butt_fatie);
		waitToast("发布失败");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		app().setUsername(phone);
		// The retry must carry exactly the two pictures taken, not a repeat of the first attempt's
		// list, and each picture must have its own key.
		String[] pictures = send(fatie, city);
		assertEquals(2, pictures.length);
		assertFalse(pictures[0].equals(pictures[1]));
	}

	// 搜索帖子：Property_sousuo 经 SEARCHBBS；新的搜索替换旧结果，从第 1 页重新翻到最后一页
	@Test
	public void searchPostsNewSearchReplacesOldRows() throws Exception {
		String phone = account("secret1", "搜索");
		String a = "甲" + phone, b = "乙" + phone;
		for (int i = 0; i < 11; i++) {
			// Each search term matches its eleven posts, one more than a page.
			newPost(phone, "某市", a + " " + i, "");
			newPost(phone, "某市", b + " " + i, "");
		}
		Property_sousuo search = start(Property_sousuo.class);
		XListView list = (XListView) search.findViewById(R.id.listView);
		type(search, R.id.radio_text, a);
		click(search, R.id.sosuo);
		waitRows(list, 10);
		assertTrue(item(list, 11).performClick());
		waitRows(list, 11);
		// Item 12 is the footer after eleven rows; its content is hidden because page 2 was short.
		assertEquals(View.GONE, item(list, 12).findViewById(R.id.xlistview_footer_content).getVisibility());
		type(search, R.id.radio_text, b);
		click(search, R.id.sosuo);
		waitRows(list, 10);
		// A new search starts again at page 1: ten rows of b with the newest first, none of a
		// left, and its footer then loads b's oldest post.
		assertEquals(b + " 10", text(item(list, 1).findViewById(R.id.zhengzhix)));
		assertTrue(item(list, 11).performClick());
		waitRows(list, 11);
		assertEquals(b + " 0", text(item(list, 11).findViewById(R.id.zhengzhix)));
	}

	// 评论：服务器出错时关掉等待框，提示连接失败；帖子已没了时提示评论失败，留下写的评论
	@Test
	public void aFailedCommentClosesTheDialog() throws Exception {
		String phone = account("secret1", "评论失败");
		login(phone, "secret1");
		// The article id "没了" names no post, so the real comment endpoint refuses it later in the
		// test.
		CommentActivity comment = start(CommentActivity.class,
				new Intent(app(), CommentActivity.class).putExtra("articleId", "没了"));
		String url = Connection.COMMENTBBS;
		try {
			// Removes "/inface" from SERVER and targets /upload, which makes the comment request
			// fail on the connection-failure path.
			Connection.COMMENTBBS = SERVER.replace("/inface", "") + "/upload?";
			type(comment, R.id.commentEdit, "好帖");
			click(comment, R.id.commentButton);
			waitToast("连接服务器失败！");
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			Connection.COMMENTBBS = url;
		}
		// Back on the real URL, the missing article gives the comment-failed toast, and the typed
		// text stays so it can be sent again.
		click(comment, R.id.commentButton);
		waitToast("评论失败！");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("好帖", text(comment.findViewById(R.id.commentEdit)));
	}

	// 我的帖子：Property_person_Aboutme 经 MYARTICLLIST 只列本人的帖子
	@Test
	public void myPosts() throws Exception {
		String phone = account("secret1", "我");
		String other = account("secret1", "他");
		// The other user's post sits between the two own posts on the server but must not appear
		// in this list.
		newPost(phone, "某市", "我的第一帖", "");
		newPost(other, "某市", "别人的帖", "");
		newPost(phone, "某市", "我的第二帖", "");
		login(phone, "secret1");
		Property_person_Aboutme mine = start(Property_person_Aboutme.class);
		XListView list = (XListView) mine.findViewById(R.id.list);
		waitRows(list, 2);
		assertEquals("我的第二帖", text(item(list, 1).findViewById(R.id.zhengzhix)));
		assertEquals("我的第一帖", text(item(list, 2).findViewById(R.id.zhengzhix)));
	}

	// 我的帖子分页：请求未回时再加载更多或刷新，不丢页也不清空
	@Test
	public void myPostsPageByPage() throws Exception {
		String phone = account("secret1", "多帖");
		// Twenty-one posts fill two full pages and put one post on a third.
		for (int k = 0; k < 21; k++) {
			newPost(phone, "某市", "帖" + k, "");
		}
		login(phone, "secret1");
		XListView list = (XListView) start(Property_person_Aboutme.class).findViewById(R.id.list);
		waitRows(list, 10);
		XListView.IXListViewListener listener = pull(list);
		// Two load-mores and a refresh sent while the first is still pending must end with exactly
		// pages 1 and 2: twenty rows, not thirty and not ten.
		listener.onLoadMore();
		listener.onLoadMore();
		listener.onRefresh();
		waitRows(list, 20);
		listener.onLoadMore();
		// One more load-more brings the oldest post in as row 21.
		waitRows(list, 21);
		assertEquals("帖0", text(item(list, 21).findViewById(R.id.zhengzhix)));
	}
}

/*
 * Stand-in for RongCloud IMKit's RongIM (the IM SDK cannot be had here). An in-process IM
 * service: connect answers from the token alone, user infos are cached in a map, and starting a
 * chat records the conversation for the connected token (for ConversationListFragment) and opens
 * rong://<package>/conversation/<type>?targetId=..&title=.. (routed to ConversationActivity by
 * the manifest). Members as the app calls them.
 */
package io.rong.imkit;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RongIM {

	/** 用户信息提供者 */
	public interface UserInfoProvider {
		UserInfo getUserInfo(String userId);
	}

	private static final RongIM INSTANCE = new RongIM();
	private static UserInfoProvider userInfoProvider;
	private static List<IContainerItemProvider.MessageProvider> templates = new ArrayList<IContainerItemProvider.MessageProvider>();

	private Map<String, UserInfo> userInfoCache = new HashMap<String, UserInfo>();
	/** connect 接受的 token，即当前用户 */
	private String token;
	/** 每个 token 打开过的会话，最近的在前 */
	private Map<String, List<Conversation>> conversations = new HashMap<String, List<Conversation>>();

	public static void init(Context context) {
		RongContext.init(context);
	}

	public static RongIM getInstance() {
		return INSTANCE;
	}

	public static void registerMessageTemplate(IContainerItemProvider.MessageProvider provider) {
		templates.add(provider);
	}

	public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
		userInfoProvider = provider;
	}

	/** No token service here: an empty token is refused, any other is accepted as the user id. */
	public static void connect(final String token, final RongIMClient.ConnectCallback callback) {
		if (token != null && token.length() > 0) {
			// 先于回调切换，会话列表排版时已是此用户的
			INSTANCE.token = token;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (token == null || token.length() == 0) {
					callback.onTokenIncorrect();
				} else {
					callback.onSuccess(token);
				}
			}
		});
	}

	public void refreshUserInfoCache(UserInfo userInfo) {
		userInfoCache.put(userInfo.getUserId(), userInfo);
	}

	public List<Conversation> getConversationList() {
		if (!conversations.containsKey(token)) {
			conversations.put(token, new ArrayList<Conversation>());
		}
		return conversations.get(token);
	}

	public void startPrivateChat(Context context, String targetUserId, String title) {
		startConversation(context, Conversation.ConversationType.PRIVATE, targetUserId, title);
	}

	public void startGroupChat(Context context, String targetGroupId, String title) {
		startConversation(context, Conversation.ConversationType.GROUP, targetGroupId, title);
	}

	public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
		List<Conversation> conversations = getConversationList();
		for (int i = 0; i < conversations.size(); i++) {
			Conversation c = conversations.get(i);
			if (c.getConversationType() == type && c.getTargetId().equals(targetId)) {
				conversations.remove(i);
				break;
			}
		}
		conversations.add(0, new Conversation(type, targetId, title));
		Uri uri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
				.appendPath("conversation").appendPath(type.getName().toLowerCase())
				.appendQueryParameter("targetId", targetId).appendQueryParameter("title", title).build();
		context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}
}

package com.brametra.app.ui.activity;

import android.app.Activity;

/**
 * 会话列表界面
 */
public class ConversationListActivity extends Activity {
}

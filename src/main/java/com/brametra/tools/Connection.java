/*
 * Holds the server endpoint URLs the app calls, each a public static String formed by appending a
 * .do path to the base address in MAIN_AADR. Every URL except UPLOAD ends with '?', so callers can
 * append query parameters straight after it. Java runs static initialisers in declaration order,
 * so MAIN_AADR is resolved first and each later field copies the combined string once, when the
 * class is first loaded. None of the fields are final, so any code can reassign them at runtime.
 * Reassigning one field does not change the others.
 */
package com.brametra.tools;

/**
 * 接口
 * 
 */
public class Connection {
	/**
	 * Taken from the brametra.server system property, or the built-in server base when that
	 * property is unset. Set the property before this class is first touched: every other URL is
	 * built from this value during class initialisation, and changing MAIN_AADR afterwards leaves
	 * them unchanged. For example, with the property set to a test base B, LOGIN becomes B
	 * followed by /member/login.do?.
	 */
	public static String MAIN_AADR = System.getProperty("brametra.server", "http://203.0.113.10:8080/inface");
	// 获取注册
	public static String REGIST = MAIN_AADR + "/member/register.do?";
	// 获取登录
	public static String LOGIN = MAIN_AADR + "/member/login.do?";
	// 增加社区
	public static String ADDCOMMUNITY = MAIN_AADR + "/communtiy/communit.do?";
	// 返回相同社区
	public static String RETUNCOMMUNITY = MAIN_AADR + "/communtiy/searchcommunint.do?";
	// 上传用户头像
	public static String UPDATEPORTRAIT = MAIN_AADR + "/member/updateportrait.do?";
	// 修改用户昵称
	public static String UPDATENICK = MAIN_AADR + "/member/updatenick.do?";
	// 修改用户信息
	public static String UPDATESEX = MAIN_AADR + "/member/updatesex.do?";
	// 修改用户技能
	public static String UPDATESKILLS = MAIN_AADR + "/member/updateskills.do?";
	// 修改用户密码
	public static String UPDATEPASS = MAIN_AADR + "/member/updatePass.do?";
	// 修改用户出厂信息
	public static String UPDATEPRODUCE = MAIN_AADR + "/member/updateproduce.do?";
	// 修改用户地址
	public static String UPDATEADDRESS = MAIN_AADR + "/member/updateaddress.do?";
	// 上传图片
	public static String UPLOAD = MAIN_AADR + "/member/upLoad.do";
	// 获取相同社区用户
	public static String COMMUNITYPERSON = MAIN_AADR + "/person/searchCommitPerson.do?";
	// 申请好友
	public static String ADDFRIENDS = MAIN_AADR + "/person/addfriends.do?";
	// 获取通知信息
	public static String GETNOTIFY = MAIN_AADR + "/person/getnotify.do?";
	// 同意或者拒绝好友添加申请
	public static String AGREENFRIENDS = MAIN_AADR + "/person/agreefriends.do?";
	// 搜索用户接口
	public static String SEARCH_USER = MAIN_AADR + "/member/getuserinfo.do?";
	// 搜索环信Id接口
	public static String CHAT_USER = MAIN_AADR + "/member/getchatinfo.do?";
	// 提交消息通知接口
	public static String PUSHNEWS = MAIN_AADR + "/property/submitnews.do?";
	// 获取消息通知接口
	public static String HUOQUNEWS = MAIN_AADR + "/property/gainnews.do?";
	// 获取公告
	public static String HUOQUGONGGAO = MAIN_AADR + "/property/gainotice.do?";
	// 获取好联系人接口
	public static String MY_FRIENDS = MAIN_AADR + "/person/searchPerson.do?";
	// 获取聊天记录接口
	public static String CHATROOM = MAIN_AADR + "/person/searchCreateTOChatroom.do?";
	// 创建群接口
	public static String CREATEGROUP = MAIN_AADR + "/person/saveGroup.do?";
	// 搜索登陆用户创建的群
	public static String MYGROUP = MAIN_AADR + "/person/searchMyGroup.do?";
	// 根据群名获取群
	public static String SEARCHGROUP = MAIN_AADR + "/person/searchGroupByName.do?";
	// 关注群
	public static String SURGROUP = MAIN_AADR + "/person/surGroup.do?";
	// 获取群信息
	public static String GROUPINFOS = MAIN_AADR + "/person/searchGroupInfo.do?";
	// 解散群
	public static String DISSMISSGROUP = MAIN_AADR + "/person/dismissGroup.do?";
	// 加入群
	public static String JOINGROUP = MAIN_AADR + "/person/joinGroup.do?";
	// 退出群
	public static String QUITEGROUP = MAIN_AADR + "/person/quitGroup.do?";
	// 查找群成员
	public static String LOOKUPGROUP = MAIN_AADR + "/person/searchGroupUser.do?";
	// 发帖
	public static String FATIE = MAIN_AADR + "/bbs/fakeBssMessage.do?";
	// 获取社区主页信息接口
	public static String COUNTRYTIE = MAIN_AADR + "/bbs/getArticlByContry.do?";
	// 获取主贴详情以及评论信息
	public static String ARTICLEDETAILS = MAIN_AADR + "/bbs/getDetailsById.do?";
	// 获取个人所发文记录接口
	public static String MYARTICLLIST = MAIN_AADR + "/bbs/myArticlList.do?";
	// 点赞接口
	public static String DIANZAN = MAIN_AADR + "/bbs/chickZan.do?";
	// 获取社区主贴评论接口
	public static String GETCOMMENT = MAIN_AADR + "/commentbbs/getToCommentBbs.do?";
	// 评论社区主贴
	public static String COMMENTBBS = MAIN_AADR + "/commentbbs/toCommentBbs.do?";
	// 发布活动接口
	public static String SENDACTIVITY = MAIN_AADR + "/actitve/sendActitve.do?";
	// 获取活动
	public static String ACTIVITYBYCITY = MAIN_AADR + "/actitve/getActivityByCity.do?";
	// 获取活动详情
	public static String ACTIVITYDETAIL = MAIN_AADR + "/actitve/getActitveMessage.do?";
	//参加活动
	public static String JOINACTIVITY =MAIN_AADR + "/actitve/joinActitve.do?";
	//获取我的活动
	public static String MYACTIVITY =MAIN_AADR + "/actitve/joinActitveToType.do?";
	//发帖互助
	public static String SENDHELP =MAIN_AADR + "/help/sendHelp.do?";
	//获取个人互帮列表
	public static String MYHELP =MAIN_AADR + "/help/getMyHelp.do?";
	//获取周边互助
	public static String SURROUNDHELP =MAIN_AADR + "/help/getHelpByLag.do?";
	//获取互帮详情
	public static String HELPDETAIL =MAIN_AADR + "/help/getHelpById.do?";
	//搜索帖子
	public static String SEARCHBBS =MAIN_AADR + "/bbs/getContenrBykey.do?";
	//提交意见建议
	public static String SENDADVICE =MAIN_AADR +"/advice/saveAdvice.do?";
	//检查更新
	public static String CHECKVERSION =MAIN_AADR +"/member/version.do?";
	//忘记密码接口
	public static String FORGETPASS =MAIN_AADR + "/member/updatepassword.do?";
}

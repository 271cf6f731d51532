/*
 * Endpoint strings that callers turn into request URLs by plain string concatenation. Most end in
 * "?user_token=", so the token is appended directly and any further parameter must begin with "&".
 * A few stop at the path and leave the "?" to the caller, and a few start their query with another
 * parameter. Many names hold identical strings, so the value alone does not tell those operations
 * apart, and editing one constant never updates its twins.
 */
package com.garrotec.admin.kuibu.qkbb.url;

public class Url{

	/**
	 * Uses plain http, as do the page constants GETSHARE and ROADHTML, while the API endpoints use
	 * https; the trailing slash makes it a base for a page path.
	 */
	public static final String HTMLSHOW="http://app.stepgame.example/activepage/";
	public static final String HEAD="app";
	/**
	 * 登录请求的路径
	 */
	public static final String POSTLOGIN="https://app.stepgame.example/v1/users/login/thirdparty?user_token=";
	/**
	 * Built with GETGAMES2 and GETGAMES3: GETGAMES + t + GETGAMES2 + "2" + GETGAMES3 + c yields
	 * user_token=t, page=2 and gamecategory=c, in that order.
	 */
	public static final String GETGAMES="https://app.stepgame.example/v1/games/category?user_token=";
	//游戏查询
	public static final String GETGAMES1=" https://app.stepgame.example/v1/games?user_token=";
	//好友信息
	public static final String GETFRIENDINFORMATION="https://app.stepgame.example/v1/users/friendinfo?user_token=";

	public static final String POSTACCCEPTFRIEND=" https://app.stepgame.example/v1/users/invitation?user_token=";

	/**
	 * Identical to POSTCOMMENT and GETPRAISE.
	 */
	public static final String PUTPRAISE="https://app.stepgame.example/v1/users/road/group/bbs/like?user_token=";//点赞
	public static final String PUTFRIENDTAG="https://app.stepgame.example/v1/users/friend/tag?user_token=";//修改好友标签
	public static final String PUTFRIENDREMARKS="https://app.stepgame.example/v1/users/friend/nickname?user_token=";//修改好友备注
	public static final String GETGAMEFRIENDS="https://app.stepgame.example/v1/users/roadfriends?user_token=";//获取公开游戏或参加的游戏好友状态
	public static final String ROADME="https://app.stepgame.example/v1/map/road/me?user_token=";//个人地图：得到自己的瞬间
	/**
	 * Identical to GETROADINFO.
	 */
	public static final String MAPROAD="https://app.stepgame.example/v1/map/road?user_token=";//地图好友道路
	/**
	 * Identical to GETSEARCHFRIEND and POSTADDFRIEND.
	 */
	public static final String DELETEfRIEND="https://app.stepgame.example/v1/users/friend?user_token=";//将好友从列表里删除
	public static final String GETROADINFO="https://app.stepgame.example/v1/map/road?user_token=";
	public static final String GETGROUP="https://app.stepgame.example/v1/users/group?user_token=";//获得车队
	public static final String GETGROUPFRIEND="https://app.stepgame.example/v1/users/group/friend?user_token=";//得到车队好友列表
	/**
	 * Has no query string, so a caller adds "?" before its first parameter, e.g. RANKING +
	 * "?user_token=" + t. GETREPLY, GETREPLYME, GETLIKES, GETLIKEME, DELETECONTENT and GETCONTENT
	 * are built the same way.
	 */
	public static final String RANKING="https://app.stepgame.example/v1/users/road/group/ranking";//群组用户排名
	/**
	 * Identical to PRAISEFRIEND.
	 */
	public static final String RANKINGLIKE="https://app.stepgame.example/v1/users/road/group/ranking/like?user_token=";//对车友的排名执行点赞
	public static final String MAPCONTENT="https://app.stepgame.example/v1/map/content?user_token=";//道路地图瞬间
	public static final String SEARCHGROUP="https://app.stepgame.example/v1/users/road/group?user_token=";//	搜索游戏区域 teamname
	/**
	 * Identical to PUTJOIN.
	 */
	public static final String JOINGAME="https://app.stepgame.example/v1/users/join?user_token=";//参加所选某游戏
	public static final String PUTJOIN="https://app.stepgame.example/v1/users/join?user_token=";//根据认证信息来修改车队成员状态与游戏草稿箱中成员的当前状态
	public static final String PUTEXITGAME="https://app.stepgame.example/v1/users/exit?user_token=";//退出游戏
	public static final String GETSEARCHFRIEND="https://app.stepgame.example/v1/users/friend?user_token=";//搜索好友
	public static final String POSTADDFRIEND="https://app.stepgame.example/v1/users/friend?user_token=";//加好友
	public static final String PUTNICKNAME="https://app.stepgame.example/v1/users/nickname?user_token=";//修改昵称
	public static final String PUTSIGNATURE="https://app.stepgame.example/v1/users/signature?user_token=";
	public static final String PUTBIRTHDAY="https://app.stepgame.example/v1/users/birthday?user_token=";//修改生日
	public static final String PUTAGE="https://app.stepgame.example/v1/users/age?user_token=";//修改年龄
	public static final String PUTHEIGHT="https://app.stepgame.example/v1/users/height?user_token=";//修改身高
	public static final String PUTWEIGHT="https://app.stepgame.example/v1/users/weight?user_token=";//修改体重
	public static final String PUTSEX="https://app.stepgame.example/v1/users/gender?user_token=";//修改性别
	public static final String PUTCITYCODE="https://app.stepgame.example/v1/users/cityid?user_token=";//修改市代码ID
	public static final String PUTPHOTO="https://app.stepgame.example/v1/users/photo?user_token=";//修改头像地址
	public static final String GETRECOMMEND="https://app.stepgame.example/v1/games/recommend?user_token=";
	/**
	 * Fragments, not URLs: each begins with "&", so it fits only after a string that already
	 * carries a query, and its value is appended right after the "=".
	 */
	public static final String GETGAMES2="&page=";
	public static final String GETGAMES3="&gamecategory=";
	public static final String GETGAMESEARCH="https://app.stepgame.example/v1/games/search?user_token=";//游戏搜索
	public static final String QUERYINFORMATION="https://app.stepgame.example/v1/users?user_token=";//	查询自己信息(用户刚进入APP或游戏时都需要查询用户信息) GET
	/**
	 * Identical to GETROAD.
	 */
	public static final String GETISPUBLIC="https://app.stepgame.example/v1/users/road?user_token=";//	会员路线是否公开
	/**
	 * Identical to DELETEINVITATION.
	 */
	public static final String GETINVITE="https://app.stepgame.example/v1/users/invitation?user_token=";//被当前用户邀请信息
	public static final String POSTINVITE="https://app.stepgame.example/v1/users/road/invite?user_token=";//邀请好友
	public static final String DELETEINVITATION="https://app.stepgame.example/v1/users/invitation?user_token=";//删除邀请信息
	public static final String POSTBBS="https://app.stepgame.example/v1/users/road/group/bbs?user_token=";
	public static final String POSTCOMMENT="https://app.stepgame.example/v1/users/road/group/bbs/like?user_token=";//对留言点赞
	public static final String GETCANDIDTATES=" https://app.stepgame.example/v1/users/road/candidates?user_token=";//可以邀请人数清单GET
	/**
	 * Paired with GETPOINT2: GETPOINT1 + t + GETPOINT2 + r yields user_token=t and roadid=r.
	 */
	public static final String GETPOINT1="https://app.stepgame.example/v1/games/roadgis?user_token=";
	public static final String GETPOINT2="&roadid=";
	public static final String GETDISCUSSION="https://app.stepgame.example/v1/users/road/group/discussion?user_token=";
	public static final String GETNOTREADLIKE="https://app.stepgame.example/v1/map/content/like/notreadnum?user_token=";//获取未读点赞数
	public static final String POSTFEEDBACK="https://app.stepgame.example/v1/users/complain?user_token=";//意见反馈
	public static final String GETALLGRAFFITI="https://app.stepgame.example/v1/map/content/world?user_token=";//获取世界广角瞬间
	public static final String POSTUPDATESTEPS="https://app.stepgame.example/v1/users/steps?user_token=";
	public static final String GETNOTREADREPLY="https://app.stepgame.example/v1/map/content/reply/notreadnum?user_token=";
	/**
	 * Identical to GETCONTENTOTHER and CONTENTOTHER.
	 */
	public static final String GETOTHERGRAFFITI="https://app.stepgame.example/v1/map/content/other?user_token=";
	public static final String GETREPLY="https://app.stepgame.example/v1/map/content/reply";
	public static final String POST_POISHARE="https://app.stepgame.example/v1/users/road/group/poishare?user_token=";
	public static final String GETREPLYME="https://app.stepgame.example/v1/map/content/reply/me";
	public static final String GETAPPSETING="https://app.stepgame.example/v1/appsettings?user_token=";
	/**
	 * Takes the content id as its only parameter, appended directly; this page address includes no
	 * token.
	 */
	public static final String GETSHARE="http://app.stepgame.example/pagemodel/map/content/content.html?contentid=";
	public static final String GETUSERPHOTO="https://app.stepgame.example/v1/users/mget?user_token=";
	public static final String GETLIKES="https://app.stepgame.example/v1/map/content/like";
	public static final String PUTALBUMLIKE="https://app.stepgame.example/v1/album/like?user_token=";
	/**
	 * Ends in a bare "?", so the first parameter is appended without "&", and this constant
	 * includes no user_token.
	 */
	public static final String GETILLUSTRATION="https://app.stepgame.example/v1/appsettings/illustration?";
	public static final String ALBUMREPLY="https://app.stepgame.example/v1/album/reply?user_token=";
	public static final String GETLIKEME="https://app.stepgame.example/v1/map/content/like/me";
	public static final String ALBUNCONTENT="https://app.stepgame.example/v1/album/content?user_token=";
	public static final String GETRANKINME="https://app.stepgame.example/v1/users/road/group/ranking/me?user_token=";
	public static final String GETNEALIKE="https://app.stepgame.example/v1/users/likelist?user_token=";
	public static final String PRAISEFRIEND="https://app.stepgame.example/v1/users/road/group/ranking/like?user_token=";
	public static final String GETALLGRAFF="https://app.stepgame.example/v1/map/content/coord?user_token=";
	/**
	 * Identical to CONTENTME.
	 */
	public static final String GETCONTENTME="https://app.stepgame.example/v1/map/content/me?user_token=";
	public static final String CONTENTME="https://app.stepgame.example/v1/map/content/me?user_token=";
	public static final String ALBUM="https://app.stepgame.example/v1/album?user_token=";//进入相册请求
	public static final String GETCONTENTOTHER="https://app.stepgame.example/v1/map/content/other?user_token=";
	public static final String HOMEPAGE="https://app.stepgame.example/v1/map/content/homepage?user_token=";//得到主页瞬间
	public static final String GETFRIEND="https://app.stepgame.example/v1/users/friendlist?user_token=";
	public static final String USERSREPLYLIST="https://app.stepgame.example/v1/users/replylist?user_token=";
	public static final String GETROAD="https://app.stepgame.example/v1/users/road?user_token=";
	public static final String CONTENTFRIEND="https://app.stepgame.example/v1/map/content/friend?user_token=";
	public static final String CONTENTOTHER="https://app.stepgame.example/v1/map/content/other?user_token=";
	/**
	 * Identical to DELETECOMMENT.
	 */
	public static final String GETCOMMENT="https://app.stepgame.example/v1/users/road/group/bbs/reply?user_token=";//回复留言板	(隐藏的 发表评论）
	public static final String DELETECOMMENT="https://app.stepgame.example/v1/users/road/group/bbs/reply?user_token=";//	删除回复	(隐藏的 发表评论)
	public static final String GETROADCONTENT="https://app.stepgame.example/v1/map/road/content?user_token=";//获取个人地图单条瞬间
	/**
	 * Like GETSHARE, a plain-http page address whose single parameter, here the road id, is
	 * appended directly.
	 */
	public static final String ROADHTML="http://app.stepgame.example/pagemodel/map/road/road.html?roadid=";
	public static final String GETPRAISE="https://app.stepgame.example/v1/users/road/group/bbs/like?user_token=";
	public static final String GETSERVERTIME="https://app.stepgame.example/v1/appsettings/servertime?user_token=";
	public static final String CONTENTNEAR="https://app.stepgame.example/v1/map/content/near?user_token=";//得到附近瞬间接口
	/**
	 * Identical to GETGRAFFITICIRCLE.
	 */
	public static final String GETCONTENTCIRCLE="https://app.stepgame.example/v1/map/content/circle?user_token=";//获得圈子内涂鸦
	public static final String GETGRAFFITICIRCLE="https://app.stepgame.example/v1/map/content/circle?user_token=";//获得圈子内涂鸦
	public static final String GETCONTENTFIX="https://app.stepgame.example/v1/map/content/fix?user_token=";
	public static final String DELETECONTENT="https://app.stepgame.example/v1/map/content";
	public static final String GETALBUMTOTAL="https://app.stepgame.example/v1/users/total?user_token=";
	public static final String GETCONTENT="https://app.stepgame.example/v1/map/content";
	public static final String GETIM_TOKEN="https://app.stepgame.example/v1/users/login/im?user_token=";//获取IM登陆token
	/**
	 * Starts its query with deviceid instead of user_token, so the device id is what gets appended
	 * to this constant.
	 */
	public static final String REGISTER="https://app.stepgame.example/v1/users/login/anonymous?deviceid=";
}

package com.garrotec.admin.kuibu.qkbb.eventbus;

/**
 * 当在专辑编辑模式里删除相片后通知相关界面刷新界面
 */

public class DeleteGraffForAlbum {
}

/*
 * Builds fixed paths for local image folders under external storage, with one compressed-image
 * folder and one original-image folder for each image kind, plus the storage endpoint. All values
 * are computed once when the class first loads.
 */
package com.telmelio.zanzuba.cache;

import android.os.Environment;

/***
 * @Description 类描述：常量（图片目录、OSS地址）
 * The _BAK folders end with "/" because callers append file names to them.
 */
public class Constant {

	/**
	 * Environment is read at class initialization, so the storage location is fixed for the
	 * process lifetime.
	 */
	private static final String ROOT = Environment.getExternalStorageDirectory().getAbsolutePath() + "/zanzhuba/image/";

	/** 用户头像：压缩后目录、原图目录 */
	public static final String IMAGE_USER_HEAD_PHOTO = ROOT + "userHeadPhoto";
	/**
	 * The folder without _BAK has no trailing slash, so a file name must be joined to it with a
	 * separator. The _BAK folder only needs the name appended.
	 */
	public static final String IMAGE_USER_HEAD_PHOTO_BAK = ROOT + "userHeadPhotoBak/";

	/** 社团头像 */
	public static final String IMAGE_GROUP_HEAD_PHOTO = ROOT + "groupHeadPhoto";
	/**
	 * Same pairing as the user head folders: no slash on the first path, a slash on the _BAK one.
	 */
	public static final String IMAGE_GROUP_HEAD_PHOTO_BAK = ROOT + "groupHeadPhotoBak/";

	/** 动态图片 */
	public static final String IMAGE_DYNAMIC_PATH = ROOT + "dynamic";
	/**
	 * Same pairing as the user head folders.
	 */
	public static final String IMAGE_DYNAMIC_PATH_BAK = ROOT + "dynamicBak/";

	/** 活动图片 */
	public static final String IMAGE_ACTIVITY_IMAGES = ROOT + "activityImages";
	/**
	 * Same pairing as the user head folders.
	 */
	public static final String IMAGE_ACTIVITY_IMAGES_BAK = ROOT + "activityImagesBak/";

	/** OSS 地址（自定义域名） */
	public static final String OSS_ENDPOINT = "http://oss.example";
}

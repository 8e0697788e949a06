package com.telmelio.zanzuba.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import id.zelory.compressor.Compressor;
import id.zelory.compressor.FileUtil;

import java.io.File;
import java.io.IOException;

/**
 * 图像工具类
 */
public class ImageUtil {

	/**
	 * Quality values compared by getImagePath; any other string is treated the same as the middle
	 * value.
	 */
	public static final String IMAGE_QUALITY_HIGH = "high";
	public static final String IMAGE_QUALITY_MIDDLE = "middle";
	
	/**
	 * 获取图片地址
	 * @param path 阿里云接口地址
	 * @param imagePath 图片文件名称
	 * @return
	 */
	public static final String getImagePath(String path, String imagePath, String imageQuality) {
		String imageHttpPath = "";
		if (TextUtils.isEmpty(imagePath)) {
			imageHttpPath = "";
		} else {
			if (imagePath.startsWith("http://")) { // 已是完整网址，不转换
				imageHttpPath = imagePath;
			} else { // 阿里云文件，需要转换
				if (imageQuality.equals(IMAGE_QUALITY_HIGH)) {
					imageHttpPath = path + imagePath + "@!100p"; // 高质量图片
				} else if (imageQuality.equals(IMAGE_QUALITY_MIDDLE)) {
					imageHttpPath = path + imagePath + "@!50p"; // 中质量图片
				} else {
					imageHttpPath  = path + imagePath + "@!50p"; // 低质量图片
				}
			}
		}
		return imageHttpPath;
	}
	
	/**
	 * 获取群头像网址
	 * @param imagePath 图片文件名称
	 * @return
	 */
	public static final String getGroupImagePath(String imagePath, String imageQuality) {
		return getImagePath("http://images.example/groupHeadPhoto/", imagePath, imageQuality);
	}
	
	/**
	 * 获取群头像网址
	 * @param imagePath 图片文件名称
	 * @return
	 */
	public static final String getGroupImagePath(String imagePath) {
		return getImagePath("http://images.example/groupHeadPhoto/", imagePath, IMAGE_QUALITY_HIGH);
	}
	
	/**
	 * 获取用户头像网址
	 * @param imagePath 图片文件名称
	 * @return
	 */
	public static final String getUserImagePath(String imagePath, String imageQuality) {
		return getImagePath("http://images.example/userHeadPhoto/", imagePath, imageQuality);
	}
	
	/**
	 * 获取用户头像网址
	 * @param imagePath 图片文件名称
	 * @return
	 */
	public static final String getUserImagePath(String imagePath) {
		return getImagePath("http://images.example/userHeadPhoto/", imagePath, IMAGE_QUALITY_HIGH);
	}
	
	/**
	 * 获取动态图片路径
	 * @param imagePath 图片文件名称
	 * @return
	 */
	public static final String getDynamicImagePath(String imagePath) {
		return getImagePath("http://images.example/dynamic/", imagePath, IMAGE_QUALITY_HIGH);
	}
	
	/**
	 * 获取动态图片路径
	 * @param imagePath 图片文件名称
	 * @return
	 */
	public static final String getDynamicImagePath(String imagePath, String imageQuality) {
		return getImagePath("http://images.example/dynamic/", imagePath, imageQuality);
	}
	
	/**
	 * 获取学校Logo网址
	 * @param imagePath 图片文件名称
	 * @return
	 */
	public static final String getCollegeImagePath(String imagePath) {
		return getImagePath("http://images.example/college/logo/", imagePath, IMAGE_QUALITY_HIGH);
	}
	
	/**
	 * 获取学校Logo网址
	 * @param imagePath 图片文件名称
	 * @return
	 */
	public static final String getCollegeImagePath(String imagePath, String imageQuality) {
		return getImagePath("http://images.example/college/logo/", imagePath, imageQuality);
	}

	/**
	 * 获取活动图片的路径
	 * @param imagePath 图片文件名称
	 * @return
	 */
	public static final String getActivityImagePath(String imagePath) {
		// Activity images default to middle quality, unlike the high default of the group, user,
		// dynamic and college overloads.
		return getImagePath("http://images.example/activityImages/", imagePath, IMAGE_QUALITY_MIDDLE);
	}
	
	/**
	 * 获取应用程序logo的路径
	 * @param imagePath 图片文件名称
	 * @return
	 */
	public static final String getAppLogoImagePath(String imagePath) {
		return "http://images.example/appmarket/logo/" + imagePath;
	}
	
	/**
	 * 获取应用程序logo的路径
	 * @param imagePath 图片文件名称
	 * @return
	 */
	public static final String getAppLogoImagePath(String imagePath, String imageQuality) {
		return getImagePath("http://images.example/appmarket/logo/", imagePath, imageQuality);
	}
	
	/**
	 * 获取应用程序屏幕截图的路径
	 * @param imagePath 图片文件名称
	 * @return
	 */
	public static final String getAppScreenImagePath(String imagePath) {
		// Screenshots default to middle quality.
		return getImagePath("http://images.example/appmarket/screenimage/", imagePath, IMAGE_QUALITY_MIDDLE);
	}

	/**
	 * 获取应用程序屏幕截图的路径
	 * @param imagePath 图片文件名称
	 * @return
	 */
	public static final String getAppScreenImagePath(String imagePath, String imageQuality) {
		return getImagePath("http://images.example/appmarket/screenimage/", imagePath, imageQuality);
	}
	
	/**
	 * 压缩图片
	 * @param context
	 * @param path 图片路径
	 * @return
	 */
	public static String compressImage(Context context, String path, String saveDir) {
		// The input path is returned unchanged when the name matches neither branch or an
		// IOException occurs.
		String returnPath = path;
		File actualImage;
		try {
			actualImage = FileUtil.from(context, Uri.parse("file://" + path));
			// The checks are case-sensitive suffix tests: names ending in .jpg or jpeg take the
			// JPEG branch, names ending in png take the PNG branch, and anything else, such as
			// .JPG, is left uncompressed.
			if(path.endsWith(".jpg") || path.endsWith("jpeg")) {
				// Quality 75 is used for both formats; the compressed file is written under
				// saveDir and its absolute path replaces the input path.
				File compressedImage = new Compressor.Builder(context)
						.setQuality(75)
						.setCompressFormat(Bitmap.CompressFormat.JPEG)
						.setDestinationDirectoryPath(saveDir)
						.build()
						.compressToFile(actualImage);
				returnPath = compressedImage.getAbsolutePath();
			} else if(path.endsWith("png")) {
				File compressedImage = new Compressor.Builder(context)
						.setQuality(75)
						.setCompressFormat(Bitmap.CompressFormat.PNG)
						.setDestinationDirectoryPath(saveDir)
						.build()
						.compressToFile(actualImage);
				returnPath = compressedImage.getAbsolutePath();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return returnPath;
	}
}

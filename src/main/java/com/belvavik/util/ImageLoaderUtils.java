/*
 * Builds the Universal Image Loader setup in two static methods. One returns the global
 * configuration with memory, disk and threading limits, built on the application context rather
 * than the one passed in. The other returns display options for list images and has no dependency
 * on the first.
 */
package com.belvavik.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.belvavik.application.R;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.io.IOException;

/**
 * 初始化ImageLoader参数的工具类
 *
 */
public class ImageLoaderUtils {


   /** 初始化ImageLoader
    * @param context
    * @return
    */
    public static ImageLoaderConfiguration imageLoaderConfiguration(Context context) {

        // Cache files go in the app's internal cache directory, which Android may clear when
        // storage runs low.
        File cacheDir = context.getApplicationContext().getCacheDir();
        // The cache in that dir keeps to the size and file-count limits below; if it can't be
        // opened, the builder makes its default one with the same limits.
        DiskCache diskCache = null;
        try {
            // The size cap is 50 * 1024 * 1024 = 52,428,800 bytes and the file cap is 100. Files
            // are named by the hash code of their key.
            diskCache = new LruDiscCache(cacheDir, null, new HashCodeFileNameGenerator(), 50 * 1024 * 1024, 100);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // memoryCacheExtraOptions(480, 800) limits the width and height of bitmaps kept in memory.
        // Three threads load images at priority NORM_PRIORITY - 2 = 3, below normal.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context.getApplicationContext())
                .memoryCacheExtraOptions(480, 800)
                .threadPoolSize(3)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheSize(50 * 1024 * 1024) // 50 Mb
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .diskCacheFileCount(100)
                .diskCache(diskCache) // 缓存路径
                .writeDebugLogs() // 输出调试日志
                .build();
        return config;

    }
    /** 初始化图片显示参数
     * @return
     */
    public static DisplayImageOptions getListOptions() {

        // Empty URIs and failed loads both show the same default drawable. RGB_565 uses two bytes
        // per pixel instead of four for ARGB_8888, halving memory per bitmap.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_imageview_bg_default) // resource or drawable
                .showImageOnFail(R.drawable.ic_imageview_bg_default) // resource or drawable
                .cacheInMemory(true)  //加载的图片缓存到内存 ,默认为false
                .cacheOnDisc(false) // 默认为false  不缓存到硬盘
                .considerExifParams(true)  //是否考虑JPEG图形文件的可互换图形文件的参数
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED) //图片在ImageView中的缩放方式
                .bitmapConfig(Bitmap.Config.RGB_565) //设置图片解码的配置, 图片质量, 这里设置为RGB_565
                .considerExifParams(true)
                .resetViewBeforeLoading(true) //在加载图片之前，重置图片视图为默认 ,默认为false
                .build();

        return options;
    }

}

package com.ixvetor.ktvplantform;

/**
 * 生成文件
 *
 */
public final class BuildConfig {
    public final static boolean DEBUG = false;
}

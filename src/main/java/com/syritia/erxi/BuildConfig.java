package com.syritia.erxi;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.syritia.erxi";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "market360";
  public static final String CHANEL_NAME = "market360";
  public static final int CHANEL_ID = 2161;
  public static final int VERSION_CODE = 65537;
  public static final String VERSION_NAME = "1.0.1";
  public static final String UI_MD5 = "dc038d0a47f3cc577391de241d851b63";
  public static final String LAST_COMMIT = "commit 14a28c78c7deb1284093a04825a58d3c8a125bd4\nAuthor:     devname <devname@mail.example>\nAuthorDate: Fri Mar 11 13:59:22 2016 +0800\nCommit:     devname <devname@mail.example>\nCommitDate: Fri Mar 11 13:59:22 2016 +0800\n\n    添加pp助手渠道\n";
  public static final long BUILD_TIME = Long.valueOf(1457682817483L);
}

package com.brisatro.teamo;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int eds_ic_launcher_background = 0x7f05006d;
  }

  public static final class drawable {
    private drawable() {}

    public static int ic_launcher_background = 0x7f0700ca;
    public static int ic_launcher_foreground = 0x7f0700cb;
    public static int ic_stat_teamo = 0x7f0700d4;
    public static int launch_splash = 0x7f0700da;
    public static int splash = 0x7f070128;
    public static int teamo_square_logo_72 = 0x7f0701d8;
  }

  public static final class layout {
    private layout() {}

    public static int activity_main = 0x7f0b001c;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int eds_ic_launcher = 0x7f0e0000;
    public static int eds_ic_launcher_foreground = 0x7f0e0001;
    public static int eds_ic_launcher_round = 0x7f0e0002;
  }

  public static final class raw {
    private raw() {}

    public static int silence1sec = 0x7f100001;
  }

  public static final class string {
    private string() {}

    public static int accessibility_service_description = 0x7f11001b;
    public static int accessibility_service_label = 0x7f11001c;
    public static int admob_app_id = 0x7f110023;
    public static int app_name = 0x7f110025;
    public static int com_google_firebase_crashlytics_mapping_file_id = 0x7f11003e;
    public static int custom_url_scheme = 0x7f110056;
    public static int default_web_client_id = 0x7f11005a;
    public static int facebook_app_id = 0x7f110063;
    public static int facebook_client_token = 0x7f110064;
    public static int firebase_database_url = 0x7f110069;
    public static int gcm_defaultSenderId = 0x7f11006a;
    public static int google_api_key = 0x7f11006c;
    public static int google_app_id = 0x7f11006d;
    public static int google_crash_reporting_api_key = 0x7f11006e;
    public static int google_storage_bucket = 0x7f11006f;
    public static int package_name = 0x7f1100e0;
    public static int project_id = 0x7f1100e6;
    public static int server_client_id = 0x7f1100ef;
    public static int teamo_notification_channel_id = 0x7f110255;
    public static int title_activity_main = 0x7f110257;
  }

  public static final class style {
    private style() {}

    public static int AppTheme = 0x7f12000b;
    public static int AppTheme_NoActionBar = 0x7f12000c;
    public static int AppTheme_NoActionBarLaunch = 0x7f12000d;
  }

  public static final class xml {
    private xml() {}

    public static int accessibilityservice = 0x7f140000;
    public static int config = 0x7f140001;
    public static int file_paths = 0x7f140002;
  }
}

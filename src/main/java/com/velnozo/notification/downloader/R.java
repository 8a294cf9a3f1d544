package com.velnozo.notification.downloader;

public final class R {
	public static final class drawable {
		public static final int ic_launcher = 0x7f0200ee;
	}

	public static final class layout {
		public static final int dlg_custom = 0x7f040044;

		public static final int tv_dlg = 0x7f040055;
	}

	public static final class string {
		public static final int app_name = 0x7f070017;
	}

	public static final class id {
		public static final int tv_dlg_custom_title = 0x7f0d00e6;
		public static final int tv_dlg_custom_content = 0x7f0d00ef;
		public static final int btn_dlg_custom_ok = 0x7f0d00f1;
		public static final int btn_dlg_custom_cancel = 0x7f0d00f0;
	}

}

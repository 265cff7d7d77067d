package com.google.android.gms.tagmanager.impl;

public final class R {
	private R() {
	}

	public static final class string {
		public static final int tagmanager_preview_dialog_button = 2131886977;
		public static final int tagmanager_preview_dialog_message = 2131886978;
		public static final int tagmanager_preview_dialog_title = 2131886979;

		private string() {
		}
	}
}

package com.evnovio.gudariwallet;

public final class R {
    private R() {}
    public static final class drawable {
        public static int ic_launcher_background = 2131230816;
        public static int ic_launcher_foreground = 2131230817;
        public static int ic_notification = 2131230818;
        private drawable() {}
    }
    public static final class mipmap {
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_round = 2131558401;
        private mipmap() {}
    }
    public static final class color {
        public static int black = 2131099682;
        public static int purple_200 = 2131099725;
        public static int purple_500 = 2131099726;
        public static int purple_700 = 2131099727;
        public static int teal_200 = 2131099740;
        public static int teal_700 = 2131099741;
        public static int white = 2131099746;
        private color() {}
    }
    public static final class string {
        public static int app_name = 2131689502;
        public static int nfc_hce_description = 2131689614;
        public static int notif_channel_payments_desc = 2131689616;
        public static int notif_channel_payments_name = 2131689617;
        public static int notif_channel_service_desc = 2131689618;
        public static int notif_channel_service_name = 2131689619;
        public static int notif_channel_sync_desc = 2131689620;
        public static int notif_channel_sync_name = 2131689621;
        public static int notif_payment_received_no_memo = 2131689622;
        public static int notif_payment_received_summary = 2131689623;
        public static int notif_payment_received_title = 2131689624;
        public static int notif_payment_sent_text = 2131689625;
        public static int notif_payment_sent_title = 2131689626;
        public static int notif_service_text = 2131689627;
        public static int notif_service_title = 2131689628;
        public static int notif_sync_complete_text = 2131689629;
        public static int notif_sync_complete_title = 2131689630;
        private string() {}
    }
    public static final class style {
        public static int Theme_GudariWallet = 2131755278;
        private style() {}
    }
    public static final class xml {
        public static int apduservice = 2131886080;
        public static int backup_rules = 2131886081;
        public static int data_extraction_rules = 2131886082;
        public static int network_security_config = 2131886083;
        private xml() {}
    }
}

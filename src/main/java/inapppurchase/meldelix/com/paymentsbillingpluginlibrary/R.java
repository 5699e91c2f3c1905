package inapppurchase.meldelix.com.paymentsbillingpluginlibrary;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static final int additional_text_color = 2131099675;
        public static final int bottomsheet_background_color = 2131099711;
        public static final int button_background_active = 2131099722;
        public static final int button_background_inactive = 2131099723;
        public static final int button_state_colors = 2131099726;
        public static final int button_text_active = 2131099727;
        public static final int button_text_inactive = 2131099728;
        public static final int button_text_state_colors = 2131099729;
        public static final int chevron_tint = 2131099734;
        public static final int delete_button_background = 2131099763;
        public static final int divider_background = 2131099806;
        public static final int error_text = 2131099810;
        public static final int fragment_shadow_background = 2131099821;
        public static final int important_text_color = 2131099849;
        public static final int info_view_background = 2131099850;
        public static final int transparent = 2131100713;
    }

    public static final class dimen {
        private dimen() {}

        public static final int list_item_spacing = 2131165451;
        public static final int list_item_spacing_half = 2131165452;
        public static final int product_description_text = 2131166111;
        public static final int product_name_text = 2131166112;
        public static final int product_price_text = 2131166113;
    }

    public static final class drawable {
        private drawable() {}

        public static final int baseline_chevron_right_24 = 2131230931;
        public static final int outline_close_24 = 2131231406;
        public static final int terms_border = 2131231596;
    }

    public static final class id {
        private id() {}

        public static final int cancel_button = 2131361973;
        public static final int card_brand_image = 2131361974;
        public static final int card_final_digits_text = 2131361976;
        public static final int checkout_layout = 2131361995;
        public static final int checkout_product_view = 2131361996;
        public static final int checkout_scrollview = 2131361997;
        public static final int checkout_view = 2131361998;
        public static final int currently_selected_card = 2131362052;
        public static final int default_card_text = 2131362074;
        public static final int end_chevron_button = 2131362122;
        public static final int loading_indicator = 2131362352;
        public static final int pay_now_button = 2131362688;
        public static final int product_description_view = 2131362714;
        public static final int product_image_view = 2131362715;
        public static final int product_name_view = 2131362716;
        public static final int product_price_view = 2131362717;
        public static final int product_tax_description = 2131362718;
        public static final int product_view = 2131362719;
        public static final int receipt_email_field = 2131362726;
        public static final int terms_consent_text_field = 2131362856;
        public static final int tos_privacy_acknowledgement_text_view = 2131362904;
        public static final int touch_outside = 2131362905;
    }

    public static final class layout {
        private layout() {}

        public static final int card_item_view = 2131558445;
        public static final int product_view = 2131558665;
        public static final int stripe_billing_activity = 2131558682;
    }

    public static final class string {
        private string() {}

        public static final int add_payment_method = 2131951666;
        public static final int checkout = 2131951696;
        public static final int default_card_number = 2131951750;
        public static final int default_price = 2131951753;
        public static final int email = 2131951775;
        public static final int email_invalid = 2131951776;
        public static final int email_required = 2131951777;
        public static final int example_product_description = 2131951785;
        public static final int example_product_text = 2131951786;
        public static final int example_tax_description = 2131951787;
        public static final int pay_now = 2131952068;
        public static final int preferred_card_text = 2131952072;
        public static final int privacy_policy_link = 2131952073;
        public static final int refund_policy_link = 2131952081;
        public static final int terms_and_conditions_text = 2131952502;
        public static final int terms_of_service_link = 2131952503;
        public static final int terms_text = 2131952504;
    }

    public static final class style {
        private style() {}

        public static final int MeldelixStripeBillingTheme = 2132018436;
    }
}

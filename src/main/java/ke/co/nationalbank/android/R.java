package ke.co.nationalbank.android;

public final class R {

    public static final class anim {
        public static int disappear = 2130771996;
        public static int fade_in = 2130771997;
        public static int fade_out = 2130771998;
        public static int fadein = 2130771999;
        public static int fadeout = 2130772000;
        public static int grow_from_bottom = 2130772002;
        public static int grow_from_bottomleft_to_topright = 2130772003;
        public static int grow_from_bottomright_to_topleft = 2130772004;
        public static int grow_from_top = 2130772005;
        public static int grow_from_topleft_to_bottomright = 2130772006;
        public static int grow_from_topright_to_bottomleft = 2130772007;
        public static int left_slide_in = 2130772008;
        public static int left_slide_out = 2130772009;
        public static int pump_bottom = 2130772025;
        public static int pump_top = 2130772026;
        public static int rail = 2130772027;
        public static int right_slide_in = 2130772028;
        public static int right_slide_out = 2130772029;
        public static int shrink_from_bottom = 2130772030;
        public static int shrink_from_bottomleft_to_topright = 2130772031;
        public static int shrink_from_bottomright_to_topleft = 2130772032;
        public static int shrink_from_top = 2130772033;
        public static int shrink_from_topleft_to_bottomright = 2130772034;
        public static int shrink_from_topright_to_bottomleft = 2130772035;
        public static int slide_in_up = 2130772036;
        public static int slide_out_up = 2130772037;
        public static int slide_up_left = 2130772038;
        public static int slide_up_right = 2130772039;

        private anim() {
        }
    }

    public static final class array {
        public static int comment_options = 2130903040;
        public static int comment_options_profile = 2130903041;
        public static int jazzy_effects = 2130903042;
        public static int links_array = 2130903043;
        public static int merchants = 2130903044;
        public static int mnos = 2130903045;
        public static int products = 2130903046;
        public static int saved_event_options = 2130903047;

        private array() {
        }
    }

    public static final class attr {
        public static int actionBarInsetStart = 2130968579;
        public static int actionBarOverlayTopOffset = 2130968581;
        public static int borderDrawable = 2130968696;
        public static int button1emphasis = 2130968717;
        public static int button1tag = 2130968718;
        public static int button1text = 2130968719;
        public static int button2emphasis = 2130968720;
        public static int button2tag = 2130968721;
        public static int button2text = 2130968722;
        public static int childSize = 2130968773;
        public static int desaturateOnPress = 2130968954;
        public static int emphasisColor = 2130968996;
        public static int fadeEnabled = 2130969047;
        public static int foreground = 2130969102;
        public static int fromDegrees = 2130969105;
        public static int isFloatingWindow = 2130969154;
        public static int leftHolderWidth = 2130969269;
        public static int maskDrawable = 2130969304;
        public static int messageText = 2130969366;
        public static int messageTitle = 2130969367;
        public static int outlineColor = 2130969436;
        public static int outlineEnabled = 2130969437;
        public static int photoItemForeground = 2130969464;
        public static int popupItemBackground = 2130969470;
        public static int shadowDrawable = 2130969514;
        public static int shadowVisible = 2130969515;
        public static int spinnerBarInsetStart = 2130969557;
        public static int style = 2130969586;
        public static int toDegrees = 2130969743;

        private attr() {
        }
    }

    private R() {
    }
}

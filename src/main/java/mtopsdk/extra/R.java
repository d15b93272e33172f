package mtopsdk.extra;

public final class R {
    public static final class color {
        public static final int mtopsdk_checkcode_backgroud_Color = 2131296314;
        public static final int mtopsdk_checkcode_button_text_Color = 2131296315;
        public static final int mtopsdk_checkcode_edit_text_Color = 2131296316;
    }
    
    public static final class drawable {
        public static final int ic_launcher = 2130837671;
        public static final int mtopsdk_checkcode_button_normal = 2130837823;
        public static final int mtopsdk_checkcode_logo = 2130837824;
    }
    
    public static final class id {
        public static final int mtopsdk_change_checkcode_btn = 2131493289;
        public static final int mtopsdk_checkcode_imageview = 2131493288;
        public static final int mtopsdk_checkcode_input_edittxt = 2131493290;
        public static final int mtopsdk_checkcode_logo_imageview = 2131493287;
        public static final int mtopsdk_confirm_checkcode_btn = 2131493291;
    }
    
    public static final class layout {
        public static final int mtopsdk_checkcode_validate = 2130968664;
    }
    
    public static final class string {
        public static final int mtopsdkChangeCheckCode = 2131427729;
        public static final int mtopsdkCheckCodeInputContentBlank = 2131427730;
        public static final int mtopsdkCheckCodeValidateFail = 2131427731;
        public static final int mtopsdkCheckCodeValidateSuccess = 2131427732;
        public static final int mtopsdkConfirmCheckCode = 2131427733;
    }
    
    public static final class style {
        public static final int mtopsdk_checkcode_bg = 2131165244;
        public static final int mtopsdk_checkcode_button_style = 2131165245;
        public static final int mtopsdk_checkcode_mainButtonStyle = 2131165246;
    }
}

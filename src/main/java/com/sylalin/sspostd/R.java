package com.sylalin.sspostd;

public final class R {

    private R() {
    }

    public static final class array {

        public static final int bauds = 2130903040;
        public static final int numbers = 2130903041;
        public static final int printer_paper_widths = 2130903042;
        public static final int printer_types = 2130903043;

        private array() {
        }
    }

    public static final class color {

        public static final int black = 2131099681;
        public static final int color_purple = 2131099695;
        public static final int color_red = 2131099696;
        public static final int darkOrange = 2131099697;
        public static final int darkRed = 2131099698;
        public static final int gray = 2131099745;
        public static final int lightBlue = 2131099748;
        public static final int lightOrange = 2131099749;
        public static final int lightRed = 2131099750;
        public static final int purple_200 = 2131100228;
        public static final int purple_500 = 2131100229;
        public static final int purple_700 = 2131100230;
        public static final int sylalinBlue = 2131100238;
        public static final int sylalinBlueDark = 2131100239;
        public static final int teal_200 = 2131100246;
        public static final int teal_700 = 2131100247;
        public static final int white = 2131100253;
        public static final int wxGreenDark = 2131100254;
        public static final int wxGreenDisable = 2131100255;
        public static final int wxGreenLight = 2131100256;

        private color() {
        }
    }

    public static final class dimen {

        public static final int header_height = 2131165333;
        public static final int margin_normal = 2131165500;
        public static final int number_key_height = 2131165748;
        public static final int padding_normal = 2131165749;
        public static final int setting_row_height = 2131165755;

        private dimen() {
        }
    }

    public static final class drawable {

        public static final int ic_launcher_background = 2131230823;
        public static final int selector_add_button = 2131230875;
        public static final int selector_bd_light_gray_primary_zero_corner = 2131230876;
        public static final int selector_bd_payment = 2131230877;
        public static final int selector_bk_white_lightgray_zero_corner = 2131230878;
        public static final int selector_dec_button = 2131230879;

        private drawable() {
        }
    }

    public static final class id {

        public static final int adBanner = 2131296326;
        public static final int agreeCheckBox = 2131296328;
        public static final int amtTextView = 2131296334;
        public static final int autoDownloadSwitch = 2131296346;
        public static final int beginTimeEditText = 2131296350;
        public static final int beginTimeLayout = 2131296351;
        public static final int billAmtTextView = 2131296354;
        public static final int billDetailTextView = 2131296355;
        public static final int billNoEditText = 2131296356;
        public static final int billNoLayout = 2131296357;
        public static final int billNoTextView = 2131296358;
        public static final int billRecyclerView = 2131296359;
        public static final int btn0 = 2131296366;
        public static final int btn1 = 2131296367;
        public static final int btn2 = 2131296368;
        public static final int btn3 = 2131296369;
        public static final int btn4 = 2131296370;
        public static final int btn5 = 2131296371;
        public static final int btn6 = 2131296372;
        public static final int btn7 = 2131296373;
        public static final int btn8 = 2131296374;
        public static final int btn9 = 2131296375;
        public static final int btnBS = 2131296376;
        public static final int btnOK = 2131296377;
        public static final int businessAgreementTextView = 2131296378;
        public static final int cancelTextView = 2131296382;
        public static final int cashierReportLayout = 2131296385;
        public static final int cashierReportTextView = 2131296386;
        public static final int closeButton = 2131296406;
        public static final int confirmButton = 2131296410;
        public static final int container = 2131296413;
        public static final int contentView = 2131296416;
        public static final int datePicker = 2131296426;
        public static final int deleteButton = 2131296432;
        public static final int displaySettingLayout = 2131296448;
        public static final int downloadButton = 2131296449;
        public static final int downloadTimerLayout = 2131296450;
        public static final int downloadTimerTextView = 2131296451;
        public static final int endTimeEditText = 2131296468;
        public static final int endTimeLayout = 2131296469;
        public static final int exitAppLayout = 2131296473;
        public static final int exitImageView = 2131296474;
        public static final int faceTypeAliCb = 2131296478;
        public static final int faceTypeWxCb = 2131296479;
        public static final int handOverTextView = 2131296502;
        public static final int hideLoginSwitch = 2131296504;
        public static final int hourPicker = 2131296511;
        public static final int imageView = 2131296519;
        public static final int infoTextView = 2131296523;
        public static final int inputBarcodeButton = 2131296524;
        public static final int inputEditText = 2131296525;
        public static final int inputLayout = 2131296526;
        public static final int invoicingButton = 2131296528;
        public static final int itemRecyclerView = 2131296535;
        public static final int layoutSerialParam = 2131296541;
        public static final int layoutUsbDevices = 2131296542;
        public static final int loadingLayout = 2131296551;
        public static final int loadingTextView = 2131296552;
        public static final int localQuerySwitch = 2131296559;
        public static final int loginButton = 2131296560;
        public static final int loginProgressBar = 2131296561;
        public static final int main = 2131296562;
        public static final int messageTextView = 2131296586;
        public static final int minutePicker = 2131296589;
        public static final int numberKeyboard = 2131296639;
        public static final int passwordEditText = 2131296652;
        public static final int passwordInputLayout = 2131296653;
        public static final int payButton = 2131296657;
        public static final int payLogoLayout = 2131296658;
        public static final int payTypeAliRb = 2131296659;
        public static final int payTypeUnionRb = 2131296660;
        public static final int payTypeWxRb = 2131296661;
        public static final int paymentRecyclerView = 2131296662;
        public static final int playVoiceSwitch = 2131296666;
        public static final int printButton = 2131296669;
        public static final int printLayout = 2131296670;
        public static final int printTextView = 2131296671;
        public static final int printerLayout = 2131296672;
        public static final int privacyAgreementTextView = 2131296673;
        public static final int progressBar = 2131296674;
        public static final int promotionAmtTextView = 2131296677;
        public static final int promotionLayout = 2131296678;
        public static final int queryButton = 2131296679;
        public static final int queryOnlineSwitch = 2131296680;
        public static final int remotePromotionAmtTextView = 2131296685;
        public static final int remotePromotionLayout = 2131296686;
        public static final int returnMaskImageView = 2131296687;
        public static final int saleFlowRecyclerView = 2131296695;
        public static final int saleManButton = 2131296696;
        public static final int salesmanEditText = 2131296697;
        public static final int salesmanInputLayout = 2131296698;
        public static final int scanImageView = 2131296703;
        public static final int secondsPicker = 2131296720;
        public static final int selectItemButton = 2131296723;
        public static final int sendDataLayout = 2131296727;
        public static final int sendLogLayout = 2131296728;
        public static final int settingImageButton = 2131296729;
        public static final int shopLogoImageView = 2131296732;
        public static final int showNavSwitch = 2131296736;
        public static final int spBauds = 2131296747;
        public static final int spComs = 2131296748;
        public static final int spPaperWidth = 2131296749;
        public static final int spPrinterType = 2131296750;
        public static final int spTailEmptyRow = 2131296751;
        public static final int spUsbDevices = 2131296752;
        public static final int statusTextView = 2131296772;
        public static final int successImageView = 2131296777;
        public static final int successLayout = 2131296778;
        public static final int swNumberAlignLeft = 2131296780;
        public static final int swPrintBarcode = 2131296781;
        public static final int swPrintItemCode = 2131296782;
        public static final int swPrintSalePrice = 2131296783;
        public static final int swPrintSalesman = 2131296784;
        public static final int swPrintSrcPrice = 2131296785;
        public static final int swPrintVipName = 2131296786;
        public static final int tenantCodeEditText = 2131296802;
        public static final int tenantCodeInputLayout = 2131296803;
        public static final int testPrintButton = 2131296804;
        public static final int textView = 2131296816;
        public static final int textViewAppName = 2131296817;
        public static final int textViewBeiAn = 2131296818;
        public static final int textViewCopyright = 2131296819;
        public static final int textViewScanMessage = 2131296820;
        public static final int textViewVersion = 2131296821;
        public static final int theAddButton = 2131296831;
        public static final int theAmtTextView = 2131296832;
        public static final int theAppInfoTextView = 2131296833;
        public static final int theCancelButton = 2131296834;
        public static final int theConfirmButton = 2131296835;
        public static final int theConfirmButtonEx = 2131296836;
        public static final int theContentView = 2131296837;
        public static final int theDecButton = 2131296838;
        public static final int theDeleteImageButton = 2131296839;
        public static final int theItemNameTextView = 2131296840;
        public static final int theMessageTextView = 2131296841;
        public static final int thePriceTextView = 2131296842;
        public static final int theQtyTextView = 2131296843;
        public static final int theRowNoTextView = 2131296844;
        public static final int theSeparatorView = 2131296845;
        public static final int theSeparatorViewEx = 2131296846;
        public static final int theSrcPriceTextView = 2131296847;
        public static final int theTimeCardImageView = 2131296848;
        public static final int theTitleTextView = 2131296849;
        public static final int tipTextView = 2131296851;
        public static final int titleTextView = 2131296854;
        public static final int totalAmtTextView = 2131296859;
        public static final int totalQtyTextView = 2131296860;
        public static final int transactionQueryLayout = 2131296862;
        public static final int uploadButton = 2131296875;
        public static final int userEditText = 2131296877;
        public static final int userInputLayout = 2131296878;
        public static final int vipButton = 2131296886;
        public static final int vipEditText = 2131296887;
        public static final int vipInputLayout = 2131296888;
        public static final int welcomeTextView = 2131296891;

        private id() {
        }
    }

    public static final class layout {

        public static final int activity_main = 2131492892;
        public static final int activity_manage = 2131492893;
        public static final int adapter_payment = 2131492894;
        public static final int adapter_sale_flow = 2131492895;
        public static final int adapter_shopping_bag_item = 2131492896;
        public static final int adapter_transaction_query = 2131492897;
        public static final int dialog_fragment_datetime_picker = 2131492914;
        public static final int dialog_fragment_input_item_code = 2131492915;
        public static final int dialog_fragment_salesman = 2131492916;
        public static final int dialog_fragment_shopping_bag = 2131492917;
        public static final int dialog_fragment_sylalin_alert = 2131492918;
        public static final int dialog_fragment_vip = 2131492919;
        public static final int fragment_cashier_report = 2131492921;
        public static final int fragment_client_cq_crd_pay = 2131492922;
        public static final int fragment_login = 2131492923;
        public static final int fragment_main = 2131492924;
        public static final int fragment_mobile_pay = 2131492925;
        public static final int fragment_mobile_pay_verify = 2131492926;
        public static final int fragment_pay_result = 2131492927;
        public static final int fragment_payment = 2131492928;
        public static final int fragment_printer_setting = 2131492929;
        public static final int fragment_sale = 2131492930;
        public static final int fragment_setting = 2131492931;
        public static final int fragment_transaction_query = 2131492932;
        public static final int layout_number_keyboard = 2131492934;
        public static final int simple_spinner_dropdown_item_right = 2131493006;

        private layout() {
        }
    }

    public static final class mipmap {

        public static final int abc_banner = 2131623936;
        public static final int abc_crd_pay = 2131623937;
        public static final int abc_face_pay = 2131623938;
        public static final int abc_sale_scan = 2131623939;
        public static final int abc_scan = 2131623940;
        public static final int abc_scan_code = 2131623941;
        public static final int abc_shop_logo = 2131623942;
        public static final int abc_wx_face_pay = 2131623943;
        public static final int ali_logo = 2131623944;
        public static final int banner_logo = 2131623945;
        public static final int cika = 2131623946;
        public static final int ic_add_normal = 2131623947;
        public static final int ic_add_press = 2131623948;
        public static final int ic_dec_normal = 2131623949;
        public static final int ic_dec_press = 2131623950;
        public static final int ic_delete = 2131623951;
        public static final int ic_direct_return = 2131623952;
        public static final int ic_launcher = 2131623953;
        public static final int ic_launcher_round = 2131623954;
        public static final int ic_pay_failure = 2131623955;
        public static final int ic_pay_success = 2131623956;
        public static final int ic_right_arrow = 2131623957;
        public static final int ic_setting = 2131623958;
        public static final int union_pay_logo = 2131623959;
        public static final int wx_logo = 2131623960;

        private mipmap() {
        }
    }

    public static final class string {

        public static final int app_name = 2131755036;
        public static final int hello_blank_fragment = 2131755053;

        private string() {
        }
    }

    public static final class style {

        public static final int Theme_SSPOSTD = 2131821149;

        private style() {
        }
    }

    public static final class xml {

        public static final int backup_rules = 2131951616;
        public static final int data_extraction_rules = 2131951617;
        public static final int file_paths = 2131951618;
        public static final int network_security_config = 2131951619;
        public static final int nfc_tech_filter = 2131951620;

        private xml() {
        }
    }
}

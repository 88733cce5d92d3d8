package com.zalnetor.pan;

public final class R {
    private R() {}

    public static final class id {
        private id() {}
        public static int accHead = 2131296277;
        public static int accountBox = 2131296312;
        public static int accountBtn = 2131296313;
        public static int accountInput = 2131296314;
        public static int actionBtn = 2131296315;
        public static int activityBtn = 2131296337;
        public static int adBody = 2131296339;
        public static int adBtns = 2131296340;
        public static int adCancel = 2131296341;
        public static int adList = 2131296342;
        public static int adSlot = 2131296343;
        public static int adTip = 2131296344;
        public static int adTitle = 2131296345;
        public static int aliImage = 2131296348;
        public static int aliLabel = 2131296349;
        public static int aliSaveBtn = 2131296350;
        public static int allBtn = 2131296353;
        public static int amountEdit = 2131296356;
        public static int backBtn = 2131296386;
        public static int balanceRechargeChk = 2131296387;
        public static int balanceText = 2131296388;
        public static int balanceValue = 2131296389;
        public static int bar = 2131296390;
        public static int bottomNav = 2131296398;
        public static int cancelBtn = 2131296407;
        public static int checkUpdateBtn = 2131296418;
        public static int clearBtn = 2131296424;
        public static int codeArea = 2131296430;
        public static int codeBox = 2131296431;
        public static int codeInput = 2131296432;
        public static int codeRow = 2131296433;
        public static int containerHost = 2131296439;
        public static int contentBox = 2131296441;
        public static int deleteBtn = 2131296460;
        public static int descEdit = 2131296463;
        public static int descText = 2131296464;
        public static int dlgBody = 2131296478;
        public static int dlgLinkAgreement = 2131296479;
        public static int dlgLinkPrivacy = 2131296480;
        public static int dlgLinkStatement = 2131296481;
        public static int donateBtn = 2131296482;
        public static int donateList = 2131296483;
        public static int donateTip = 2131296484;
        public static int emptyText = 2131296503;
        public static int fileName = 2131296512;
        public static int forgotBtn = 2131296526;
        public static int forgotRow = 2131296527;
        public static int fragmentHost = 2131296528;
        public static int freezeBtn = 2131296530;
        public static int fusionBtn = 2131296768;
        public static int icon = 2131296594;
        public static int inviteBox = 2131296605;
        public static int inviteInput = 2131296606;
        public static int joinGroupBtn = 2131296611;
        public static int list = 2131296623;
        public static int loading = 2131296626;
        public static int loginBtn = 2131296627;
        public static int logoutBtn = 2131296628;
        public static int mailAction = 2131296630;
        public static int mailRow = 2131296631;
        public static int mailValue = 2131296632;
        public static int messageBtn = 2131296659;
        public static int modeGroup = 2131296662;
        public static int more = 2131296669;
        public static int mySharesBtn = 2131296695;
        public static int name = 2131296696;
        public static int nav_direct = 2131296697;
        public static int nav_files = 2131296698;
        public static int nav_mine = 2131296699;
        public static int nav_transfer = 2131296700;
        public static int newFolderBtn = 2131296711;
        public static int nextBtn = 2131296712;
        public static int nickBox = 2131296713;
        public static int nickInput = 2131296714;
        public static int nickRow = 2131296715;
        public static int nickValue = 2131296716;
        public static int noteText = 2131296722;
        public static int orderText = 2131296747;
        public static int packBtn = 2131296751;
        public static int packText = 2131296752;
        public static int packsBox = 2131296754;
        public static int packsText = 2131296755;
        public static int pathText = 2131296764;
        public static int payAli = 2131296765;
        public static int payGroup = 2131296766;
        public static int payWx = 2131296767;
        public static int phoneBox = 2131296771;
        public static int phoneInput = 2131296772;
        public static int phoneRow = 2131296773;
        public static int phoneText = 2131296774;
        public static int phoneValue = 2131296775;
        public static int policyCheck = 2131296783;
        public static int policyLinkAgreement = 2131296784;
        public static int policyLinkPrivacy = 2131296785;
        public static int policyLinkStatement = 2131296786;
        public static int punishValue = 2131296793;
        public static int purge = 2131296794;
        public static int pwd2Box = 2131296795;
        public static int pwd2Input = 2131296796;
        public static int pwdArea = 2131296797;
        public static int pwdBox = 2131296798;
        public static int pwdInput = 2131296799;
        public static int pwdRow = 2131296800;
        public static int pwdValue = 2131296801;
        public static int qqBtn = 2131296802;
        public static int quotaText = 2131296803;
        public static int rbCode = 2131296811;
        public static int rbDark = 2131296812;
        public static int rbFollow = 2131296813;
        public static int rbLight = 2131296814;
        public static int rbMail = 2131296815;
        public static int rbPhone = 2131296816;
        public static int rbPwd = 2131296817;
        public static int reasonGroup = 2131296818;
        public static int recentBtn = 2131296819;
        public static int rechargeBtn = 2131296820;
        public static int recycleBtn = 2131296822;
        public static int refresh = 2131296823;
        public static int refreshBtn = 2131296824;
        public static int regBtn = 2131296825;
        public static int reportBtn = 2131296826;
        public static int resetBtn = 2131296828;
        public static int restore = 2131296829;
        public static int resultText = 2131296830;
        public static int rewardBtn = 2131296832;
        public static int rFraud = 2131296804;
        public static int rIllegal = 2131296805;
        public static int rMalware = 2131296806;
        public static int rOther = 2131296807;
        public static int rPorn = 2131296808;
        public static int saveBtn = 2131296839;
        public static int searchBtn = 2131296850;
        public static int searchInput = 2131296851;
        public static int securityBtn = 2131296862;
        public static int sendBtn = 2131296866;
        public static int sendCodeBtn = 2131296867;
        public static int settingsBtn = 2131296868;
        public static int siteBtn = 2131296876;
        public static int sortBtn = 2131296884;
        public static int starBtn = 2131296898;
        public static int state = 2131296903;
        public static int sub = 2131296908;
        public static int subText = 2131296909;
        public static int submitBtn = 2131296911;
        public static int sysIdRow = 2131296914;
        public static int sysIdValue = 2131296915;
        public static int sysText = 2131296916;
        public static int tabLive = 2131296917;
        public static int tabOld = 2131296919;
        public static int themeGroup = 2131296971;
        public static int themeTip = 2131296972;
        public static int timeEdit = 2131296974;
        public static int tip = 2131296975;
        public static int tipText = 2131296976;
        public static int titleText = 2131296979;
        public static int uploadBtn = 2131296999;
        public static int useBalanceChk = 2131297003;
        public static int usageBar = 2131297000;
        public static int usageBox = 2131297001;
        public static int usageText = 2131297002;
        public static int userBox = 2131297005;
        public static int userInput = 2131297006;
        public static int verText = 2131297007;
        public static int vipBtn = 2131297015;
        public static int vipValue = 2131297016;
        public static int wayGroup = 2131297019;
        public static int welfareBtn = 2131297020;
        public static int wxImage = 2131297028;
        public static int wxLabel = 2131297029;
        public static int wxSaveBtn = 2131297030;
    }

    public static final class string {
        private string() {}
        public static int app_name = 2131886108;
        public static int cancel = 2131886124;
        public static int code_hint = 2131886129;
        public static int delete = 2131886130;
        public static int empty_files = 2131886131;
        public static int empty_transfer = 2131886132;
        public static int folder_name = 2131886138;
        public static int login = 2131886148;
        public static int login_sub = 2131886149;
        public static int login_title = 2131886150;
        public static int logout = 2131886151;
        public static int nav_direct = 2131886252;
        public static int nav_files = 2131886253;
        public static int nav_mine = 2131886254;
        public static int nav_share = 2131886255;
        public static int nav_transfer = 2131886256;
        public static int new_folder = 2131886257;
        public static int ok = 2131886258;
        public static int one_key_login = 2131886259;
        public static int phone_hint = 2131886265;
        public static int send_code = 2131886270;
        public static int sort = 2131886273;
        public static int upload = 2131886275;
    }

    public static final class color {
        private color() {}
        public static int danger = 2131099698;
        public static int page_bg = 2131100402;
        public static int surface = 2131100421;
        public static int sky = 2131100418;
        public static int sky_dark = 2131100419;
        public static int sky_light = 2131100420;
        public static int line = 2131099748;
        public static int text_main = 2131100428;
        public static int text_sub = 2131100429;
        public static int white = 2131100432;
    }

    public static final class drawable {
        private drawable() {}
        public static int qr_alipay = 2131230970;
        public static int qr_wx_pay = 2131230971;
        public static int qr_wx_reward = 2131230972;
    }

    public static final class layout {
        private layout() {}
        public static int activity_donate_list = 2131492895;
        public static int activity_account = 2131492892;
        public static int activity_ad_list = 2131492893;
        public static int activity_forgot = 2131492896;
        public static int activity_login = 2131492900;
        public static int activity_main = 2131492901;
        public static int activity_pay = 2131492902;
        public static int activity_recycle = 2131492903;
        public static int activity_register = 2131492904;
        public static int activity_report = 2131492905;
        public static int activity_settings = 2131492906;
        public static int activity_welfare = 2131492910;
        public static int activity_container = 2131492894;
        public static int ad_dialog = 2131492911;
        public static int dialog_consent = 2131492930;
        public static int dialog_file_report = 2131492931;
        public static int fragment_files = 2131492932;
        public static int fragment_mine = 2131492933;
        public static int fragment_share = 2131492934;
        public static int fragment_transfer = 2131492935;
        public static int item_file = 2131492947;
        public static int item_transfer = 2131492948;
        public static int item_trash = 2131492949;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 2131689472;
    }

    public static final class xml {
        private xml() {}
        public static int file_paths = 2132082688;
    }

    public static final class menu {
        private menu() {}
        public static int bottom_nav = 2131623936;
    }

    public static final class style {
        private style() {}
        public static int Body1 = 2131951903;
        public static int InputBox = 2131951907;
        public static int InputText = 2131951908;
        public static int PrimaryButton = 2131951944;
        public static int SoftButton = 2131952024;
        public static int Sub1 = 2131952025;
        public static int Theme_ZalnetorPan = 2131952248;
        public static int Title1 = 2131952363;
    }
}

package com.example.ninzetfunactivityapp;

public final class R {
    private R() {
    }

    public static final class anim {
        public static final int dialog_load_animation = 2130771996;
        public static final int pop_enter_anim = 2130772001;
        public static final int pop_exit_anim = 2130772002;

        private anim() {
        }
    }

    public static final class array {
        public static final int spinner_density = 2130903040;
        public static final int spinner_pyl = 2130903041;
        public static final int spinner_speed = 2130903042;

        private array() {
        }
    }

    public static final class color {
        public static final int black = 2131099681;
        public static final int floralwhite = 2131099750;
        public static final int ivory = 2131099755;
        public static final int lemonchiffon = 2131099756;
        public static final int purple_200 = 2131099852;
        public static final int purple_500 = 2131099853;
        public static final int purple_700 = 2131099854;
        public static final int teal_200 = 2131099868;
        public static final int teal_700 = 2131099869;
        public static final int white = 2131099874;

        private color() {
        }
    }

    public static final class drawable {
        public static final int appicon = 2131230806;
        public static final int density = 2131230836;
        public static final int dialog_load_bg = 2131230842;
        public static final int dmp = 2131230843;
        public static final int downlo = 2131230844;
        public static final int download = 2131230845;
        public static final int edit_bg = 2131230846;
        public static final int exit = 2131230847;
        public static final int exitapp = 2131230848;
        public static final int home = 2131230851;
        public static final int ic_baseline_arrow_downward_24 = 2131230852;
        public static final int ic_baseline_exit_to_app_24 = 2131230853;
        public static final int ic_baseline_home_24 = 2131230854;
        public static final int ic_baseline_info_24 = 2131230855;
        public static final int ic_baseline_pending_actions_24 = 2131230856;
        public static final int ic_baseline_print_24 = 2131230857;
        public static final int ic_baseline_query_builder_24 = 2131230858;
        public static final int ic_baseline_rotate_right_24 = 2131230859;
        public static final int ic_baseline_settings_backup_restore_24 = 2131230860;
        public static final int ic_baseline_toggle_on_24 = 2131230861;
        public static final int ic_baseline_video_label_24 = 2131230862;
        public static final int ic_dashboard_black_24dp = 2131230864;
        public static final int ic_home_black_24dp = 2131230865;
        public static final int ic_launcher_background = 2131230867;
        public static final int ic_launcher_foreground = 2131230868;
        public static final int ic_notifications_black_24dp = 2131230873;
        public static final int lable = 2131230874;
        public static final int lable1 = 2131230875;
        public static final int mainaddtext = 2131230876;
        public static final int mainadtext = 2131230877;
        public static final int mainback = 2131230878;
        public static final int mainpage = 2131230879;
        public static final int nappicon = 2131230900;
        public static final int offset = 2131230914;
        public static final int oldappicon = 2131230915;
        public static final int pos = 2131230916;
        public static final int pos1 = 2131230917;
        public static final int print0 = 2131230918;
        public static final int printer = 2131230919;
        public static final int printera = 2131230920;
        public static final int printerb = 2131230921;
        public static final int printerc = 2131230922;
        public static final int prntest = 2131230923;
        public static final int progress_blue = 2131230924;
        public static final int prtdown = 2131230925;
        public static final int prtlabel = 2131230926;
        public static final int prtsetup = 2131230927;
        public static final int set = 2131230928;
        public static final int setup = 2131230929;
        public static final int setup0 = 2131230930;
        public static final int speed = 2131230931;
        public static final int test = 2131230932;
        public static final int tool = 2131230934;
        public static final int wifi = 2131230937;

        private drawable() {
        }
    }

    public static final class id {
        public static final int DensityNum = 2131296260;
        public static final int ModelVER = 2131296263;
        public static final int PStandard = 2131296265;
        public static final int PrintSelf = 2131296266;
        public static final int ReadLesson = 2131296267;
        public static final int SpeedNum = 2131296273;
        public static final int WalkNum = 2131296276;
        public static final int XINXI_textView = 2131296277;
        public static final int bt_UpdataAPK = 2131296354;
        public static final int bt_appupdata = 2131296355;
        public static final int bt_autoupdate = 2131296356;
        public static final int bt_changautopage = 2131296357;
        public static final int bt_changemanpage = 2131296358;
        public static final int bt_closeapp1 = 2131296359;
        public static final int bt_closeapp2 = 2131296360;
        public static final int bt_closeapp3 = 2131296361;
        public static final int bt_closeapp4 = 2131296362;
        public static final int bt_connect = 2131296363;
        public static final int bt_dbackh3 = 2131296364;
        public static final int bt_dbackh4 = 2131296365;
        public static final int bt_doConnectUp = 2131296366;
        public static final int bt_pbackh1 = 2131296367;
        public static final int bt_pbackh2 = 2131296368;
        public static final int bt_pickuplesson = 2131296369;
        public static final int bt_print = 2131296370;
        public static final int bt_print2 = 2131296371;
        public static final int bt_print3 = 2131296372;
        public static final int bt_printwinclose = 2131296373;
        public static final int bt_selectFile = 2131296374;
        public static final int bt_sheet = 2131296375;
        public static final int bt_todownload = 2131296376;
        public static final int bt_toexitapp = 2131296377;
        public static final int bt_toprint = 2131296378;
        public static final int bt_tosetup = 2131296379;
        public static final int bt_upgrade = 2131296380;
        public static final int checkfile = 2131296392;
        public static final int dialog_view = 2131296430;
        public static final int et_phone = 2131296453;
        public static final int img = 2131296492;
        public static final int iv_src = 2131296498;
        public static final int kouLing2 = 2131296501;
        public static final int linearLayout2 = 2131296510;
        public static final int navigation_ExitApp = 2131296567;
        public static final int navigation_GoHome = 2131296568;
        public static final int navigation_LableLesson = 2131296569;
        public static final int navigation_PickUpOffset = 2131296570;
        public static final int navigation_ResetDefault = 2131296571;
        public static final int navigation_SelfTestPrint = 2131296572;
        public static final int navigation_printDeny = 2131296578;
        public static final int navigation_printSpeed = 2131296579;
        public static final int navigation_printerInfo = 2131296580;
        public static final int no = 2131296582;
        public static final int pg_upgrade = 2131296604;
        public static final int printerinfo = 2131296608;
        public static final int printlabe = 2131296609;
        public static final int radioAuto = 2131296613;
        public static final int radioGroupLable = 2131296614;
        public static final int radioGroupPickUp = 2131296615;
        public static final int radioMan = 2131296616;
        public static final int radioPickUpOFF = 2131296617;
        public static final int radioPickUpON = 2131296618;
        public static final int setNV = 2131296651;
        public static final int textView = 2131296709;
        public static final int textView2 = 2131296710;
        public static final int textViewDn = 2131296711;
        public static final int textViewSp = 2131296712;
        public static final int textViewWalk = 2131296713;
        public static final int text_Ver = 2131296714;
        public static final int tip = 2131296725;
        public static final int title = 2131296726;
        public static final int txt_connectflag = 2131296741;
        public static final int txt_download = 2131296742;
        public static final int txt_labmode = 2131296743;
        public static final int txt_log = 2131296744;
        public static final int txt_pickupturn = 2131296745;
        public static final int txt_prompt_end = 2131296746;
        public static final int txt_prompt_password = 2131296747;
        public static final int txt_prompt_ps = 2131296748;
        public static final int txt_prompt_updata = 2131296749;
        public static final int txt_selectStatus = 2131296750;
        public static final int txt_size = 2131296751;
        public static final int yes = 2131296768;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_main = 2131492892;
        public static final int lable_download_secondary = 2131492909;
        public static final int lable_download_third = 2131492910;
        public static final int lable_print_secondary = 2131492911;
        public static final int lable_setup_editdialog = 2131492912;
        public static final int lable_setup_secondary = 2131492913;
        public static final int layout_menu = 2131492914;
        public static final int loading_dialog = 2131492915;

        private layout() {
        }
    }

    public static final class menu {
        public static final int bottom_nav_menu = 2131558400;

        private menu() {
        }
    }

    public static final class mipmap {
        public static final int ic_launcher = 2131623936;
        public static final int ic_launcher_foreground = 2131623937;
        public static final int ic_launcher_round = 2131623938;

        private mipmap() {
        }
    }

    public static final class raw {
        public static final int y2181 = 2131755008;
        public static final int y2193 = 2131755009;

        private raw() {
        }
    }

    public static final class string {
        public static final int app_name = 2131820571;
        public static final int btToDownLoad = 2131820576;
        public static final int btToPrintSetup = 2131820577;
        public static final int btToPrintTest = 2131820578;
        public static final int bt_autoupdate = 2131820579;
        public static final int bt_connect = 2131820580;
        public static final int bt_doConnectUp = 2131820581;
        public static final int bt_selectFile = 2131820582;
        public static final int bt_todownload = 2131820583;
        public static final int bt_toexitapp = 2131820584;
        public static final int bt_toprint = 2131820585;
        public static final int bt_tosetup = 2131820586;
        public static final int bt_upgrade = 2131820587;
        public static final int btdownback = 2131820588;
        public static final int checkfile = 2131820592;
        public static final int navigation_drawer_close = 2131820685;
        public static final int navigation_drawer_open = 2131820686;
        public static final int open1 = 2131820687;
        public static final int pic1 = 2131820693;
        public static final int pic2 = 2131820694;
        public static final int pic3 = 2131820695;
        public static final int txt_connectStatus = 2131820698;
        public static final int txt_download = 2131820699;
        public static final int txt_info = 2131820700;
        public static final int txt_prompt_end = 2131820701;
        public static final int txt_prompt_password = 2131820702;
        public static final int txt_prompt_ps = 2131820703;
        public static final int txt_prompt_updata = 2131820704;
        public static final int txt_selectStatus = 2131820705;
        public static final int txtjrfzdsjts = 2131820706;
        public static final int txtzdsjts = 2131820707;

        private string() {
        }
    }

    public static final class style {
        public static final int Dialog_Msg = 2131886311;
        public static final int MenuTabText = 2131886323;
        public static final int Theme_CynorixFunActivityApp = 2131886548;

        private style() {
        }
    }

    public static final class xml {
        public static final int backup_rules = 2132017152;
        public static final int data_extraction_rules = 2132017153;
        public static final int file_paths = 2132017154;

        private xml() {
        }
    }
}

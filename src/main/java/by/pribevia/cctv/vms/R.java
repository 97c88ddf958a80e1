package by.pribevia.cctv.vms;

public final class R {

    private R() {
    }

    public static final class color {

        private color() {
        }

        public static int accent_dark = 2131034137;
        public static int accent_light = 2131034138;
        public static int bg_black = 2131034147;
        public static int bg_notification = 2131034148;
        public static int black = 2131034149;
        public static int camera_gray_dark = 2131034164;
        public static int camera_gray_light = 2131034165;
        public static int notification_message = 2131034903;
        public static int separator_gray_dark = 2131034919;
        public static int separator_gray_light = 2131034920;
        public static int text_black = 2131034927;
        public static int text_gray_dark = 2131034928;
        public static int text_gray_light = 2131034929;
        public static int text_white = 2131034930;
        public static int white = 2131034961;
    }

    public static final class drawable {

        private drawable() {
        }

        public static int android12splash = 2131165303;
        public static int background = 2131165306;
        public static int bg_notification_main = 2131165307;
        public static int bg_widget_dark = 2131165308;
        public static int bg_widget_light = 2131165309;
        public static int camera_status_dark = 2131165318;
        public static int camera_status_light = 2131165319;
        public static int ic_no_lock = 2131165378;
        public static int icon_widget_round = 2131165380;
        public static int intercom_lock = 2131165382;
        public static int launch_background = 2131165383;
        public static int no_camera = 2131165443;
        public static int no_intercom = 2131165444;
        public static int no_internet = 2131165445;
        public static int notification_icon = 2131165453;
        public static int round_intercom_camera_dark_10dp = 2131165468;
        public static int round_intercom_camera_dark_12dp = 2131165469;
        public static int round_intercom_camera_light_10dp = 2131165470;
        public static int round_intercom_camera_light_12dp = 2131165471;
        public static int round_intercom_lock_dark = 2131165472;
        public static int round_intercom_lock_light = 2131165473;
        public static int splash = 2131165474;
        public static int widget_camera_12_preview = 2131165501;
        public static int widget_camera_1_preview = 2131165502;
        public static int widget_camera_4_preview = 2131165503;
        public static int widget_intercom_0_preview = 2131165504;
        public static int widget_intercom_1_preview = 2131165505;
        public static int widget_intercom_2_preview = 2131165506;
        public static int widget_key_0_preview = 2131165507;
        public static int widget_key_1_preview = 2131165508;
        public static int widget_key_2_preview = 2131165509;
    }

    public static final class id {

        private id() {
        }

        public static int intercomAccept = 2131230961;
        public static int intercomCancel = 2131230962;
        public static int intercomImage = 2131230963;
        public static int intercomMessage = 2131230964;
        public static int intercomTitle = 2131230965;
        public static int lnrNotification = 2131230986;
        public static int widgetCamera1 = 2131231265;
        public static int widgetCamera12 = 2131231266;
        public static int widgetCamera12Divider = 2131231267;
        public static int widgetCamera12Empty = 2131231268;
        public static int widgetCamera12EmptyImage = 2131231269;
        public static int widgetCamera12EmptyText = 2131231270;
        public static int widgetCamera12Frame1 = 2131231271;
        public static int widgetCamera12Frame10 = 2131231272;
        public static int widgetCamera12Frame11 = 2131231273;
        public static int widgetCamera12Frame12 = 2131231274;
        public static int widgetCamera12Frame2 = 2131231275;
        public static int widgetCamera12Frame3 = 2131231276;
        public static int widgetCamera12Frame4 = 2131231277;
        public static int widgetCamera12Frame5 = 2131231278;
        public static int widgetCamera12Frame6 = 2131231279;
        public static int widgetCamera12Frame7 = 2131231280;
        public static int widgetCamera12Frame8 = 2131231281;
        public static int widgetCamera12Frame9 = 2131231282;
        public static int widgetCamera12FrameImage1 = 2131231283;
        public static int widgetCamera12FrameImage10 = 2131231284;
        public static int widgetCamera12FrameImage11 = 2131231285;
        public static int widgetCamera12FrameImage12 = 2131231286;
        public static int widgetCamera12FrameImage2 = 2131231287;
        public static int widgetCamera12FrameImage3 = 2131231288;
        public static int widgetCamera12FrameImage4 = 2131231289;
        public static int widgetCamera12FrameImage5 = 2131231290;
        public static int widgetCamera12FrameImage6 = 2131231291;
        public static int widgetCamera12FrameImage7 = 2131231292;
        public static int widgetCamera12FrameImage8 = 2131231293;
        public static int widgetCamera12FrameImage9 = 2131231294;
        public static int widgetCamera12Image1 = 2131231295;
        public static int widgetCamera12Image10 = 2131231296;
        public static int widgetCamera12Image11 = 2131231297;
        public static int widgetCamera12Image12 = 2131231298;
        public static int widgetCamera12Image2 = 2131231299;
        public static int widgetCamera12Image3 = 2131231300;
        public static int widgetCamera12Image4 = 2131231301;
        public static int widgetCamera12Image5 = 2131231302;
        public static int widgetCamera12Image6 = 2131231303;
        public static int widgetCamera12Image7 = 2131231304;
        public static int widgetCamera12Image8 = 2131231305;
        public static int widgetCamera12Image9 = 2131231306;
        public static int widgetCamera12Layout1 = 2131231307;
        public static int widgetCamera12Layout10 = 2131231308;
        public static int widgetCamera12Layout11 = 2131231309;
        public static int widgetCamera12Layout12 = 2131231310;
        public static int widgetCamera12Layout2 = 2131231311;
        public static int widgetCamera12Layout3 = 2131231312;
        public static int widgetCamera12Layout4 = 2131231313;
        public static int widgetCamera12Layout5 = 2131231314;
        public static int widgetCamera12Layout6 = 2131231315;
        public static int widgetCamera12Layout7 = 2131231316;
        public static int widgetCamera12Layout8 = 2131231317;
        public static int widgetCamera12Layout9 = 2131231318;
        public static int widgetCamera12Name = 2131231319;
        public static int widgetCamera12Row1 = 2131231320;
        public static int widgetCamera12Row2 = 2131231321;
        public static int widgetCamera12Row3 = 2131231322;
        public static int widgetCamera12Title1 = 2131231323;
        public static int widgetCamera12Title10 = 2131231324;
        public static int widgetCamera12Title11 = 2131231325;
        public static int widgetCamera12Title12 = 2131231326;
        public static int widgetCamera12Title2 = 2131231327;
        public static int widgetCamera12Title3 = 2131231328;
        public static int widgetCamera12Title4 = 2131231329;
        public static int widgetCamera12Title5 = 2131231330;
        public static int widgetCamera12Title6 = 2131231331;
        public static int widgetCamera12Title7 = 2131231332;
        public static int widgetCamera12Title8 = 2131231333;
        public static int widgetCamera12Title9 = 2131231334;
        public static int widgetCamera1Empty = 2131231335;
        public static int widgetCamera1EmptyImage = 2131231336;
        public static int widgetCamera1EmptyText = 2131231337;
        public static int widgetCamera1Frame = 2131231338;
        public static int widgetCamera1Image = 2131231339;
        public static int widgetCamera1Image1 = 2131231340;
        public static int widgetCamera1Title = 2131231341;
        public static int widgetCamera4 = 2131231342;
        public static int widgetCamera4Divider = 2131231343;
        public static int widgetCamera4Empty = 2131231344;
        public static int widgetCamera4EmptyImage = 2131231345;
        public static int widgetCamera4EmptyText = 2131231346;
        public static int widgetCamera4Frame1 = 2131231347;
        public static int widgetCamera4Frame2 = 2131231348;
        public static int widgetCamera4Frame3 = 2131231349;
        public static int widgetCamera4Frame4 = 2131231350;
        public static int widgetCamera4FrameImage1 = 2131231351;
        public static int widgetCamera4FrameImage2 = 2131231352;
        public static int widgetCamera4FrameImage3 = 2131231353;
        public static int widgetCamera4FrameImage4 = 2131231354;
        public static int widgetCamera4Image1 = 2131231355;
        public static int widgetCamera4Image2 = 2131231356;
        public static int widgetCamera4Image3 = 2131231357;
        public static int widgetCamera4Image4 = 2131231358;
        public static int widgetCamera4Layout1 = 2131231359;
        public static int widgetCamera4Layout2 = 2131231360;
        public static int widgetCamera4Layout3 = 2131231361;
        public static int widgetCamera4Layout4 = 2131231362;
        public static int widgetCamera4Name = 2131231363;
        public static int widgetCamera4Row1 = 2131231364;
        public static int widgetCamera4Title1 = 2131231365;
        public static int widgetCamera4Title2 = 2131231366;
        public static int widgetCamera4Title3 = 2131231367;
        public static int widgetCamera4Title4 = 2131231368;
        public static int widgetCameraSpace1 = 2131231369;
        public static int widgetCameraSpace2 = 2131231370;
        public static int widgetIntercom0 = 2131231371;
        public static int widgetIntercom0Empty = 2131231372;
        public static int widgetIntercom0EmptyImage = 2131231373;
        public static int widgetIntercom0EmptyText = 2131231374;
        public static int widgetIntercom0Title = 2131231375;
        public static int widgetIntercom1 = 2131231376;
        public static int widgetIntercom1Address = 2131231377;
        public static int widgetIntercom1Empty = 2131231378;
        public static int widgetIntercom1EmptyImage = 2131231379;
        public static int widgetIntercom1EmptyText = 2131231380;
        public static int widgetIntercom1Name = 2131231381;
        public static int widgetIntercom1Title = 2131231382;
        public static int widgetIntercom2 = 2131231383;
        public static int widgetIntercom21 = 2131231384;
        public static int widgetIntercom21Address = 2131231385;
        public static int widgetIntercom21Camera = 2131231386;
        public static int widgetIntercom21CameraImage = 2131231387;
        public static int widgetIntercom21Open = 2131231388;
        public static int widgetIntercom21Title = 2131231389;
        public static int widgetIntercom22 = 2131231390;
        public static int widgetIntercom22Address = 2131231391;
        public static int widgetIntercom22Camera = 2131231392;
        public static int widgetIntercom22CameraImage = 2131231393;
        public static int widgetIntercom22Open = 2131231394;
        public static int widgetIntercom22Title = 2131231395;
        public static int widgetIntercom2Divider = 2131231396;
        public static int widgetIntercom2Empty = 2131231397;
        public static int widgetIntercom2EmptyImage = 2131231398;
        public static int widgetIntercom2EmptyText = 2131231399;
        public static int widgetIntercom2Name = 2131231400;
        public static int widgetIntercomOpen = 2131231401;
        public static int widgetIntercomSpace = 2131231402;
        public static int widgetKey0 = 2131231403;
        public static int widgetKey0Empty = 2131231404;
        public static int widgetKey0EmptyImage = 2131231405;
        public static int widgetKey0EmptyText = 2131231406;
        public static int widgetKey0Title = 2131231407;
        public static int widgetKey1 = 2131231408;
        public static int widgetKey1Empty = 2131231409;
        public static int widgetKey1EmptyImage = 2131231410;
        public static int widgetKey1EmptyText = 2131231411;
        public static int widgetKey1Name = 2131231412;
        public static int widgetKey1Title = 2131231413;
        public static int widgetKey2 = 2131231414;
        public static int widgetKey21 = 2131231415;
        public static int widgetKey21Open = 2131231416;
        public static int widgetKey21Title = 2131231417;
        public static int widgetKey22 = 2131231418;
        public static int widgetKey22Open = 2131231419;
        public static int widgetKey22Title = 2131231420;
        public static int widgetKey2Divider = 2131231421;
        public static int widgetKey2Empty = 2131231422;
        public static int widgetKey2EmptyImage = 2131231423;
        public static int widgetKey2EmptyText = 2131231424;
        public static int widgetKey2Name = 2131231425;
        public static int widgetKeyOpen = 2131231426;
        public static int widgetKeySpace = 2131231427;
    }

    public static final class layout {

        private layout() {
        }

        public static int view_intercom_notification = 2131427485;
        public static int view_intercom_notification_short = 2131427486;
        public static int widget_camera_1 = 2131427487;
        public static int widget_camera_12 = 2131427488;
        public static int widget_camera_4 = 2131427489;
        public static int widget_intercom_0 = 2131427490;
        public static int widget_intercom_1 = 2131427491;
        public static int widget_intercom_2 = 2131427492;
        public static int widget_key_0 = 2131427493;
        public static int widget_key_1 = 2131427494;
        public static int widget_key_2 = 2131427495;
    }

    public static final class mipmap {

        private mipmap() {
        }

        public static int accept_call = 2131623936;
        public static int cancel_call = 2131623937;
        public static int ic_launcher = 2131623938;
        public static int ic_launcher_foreground = 2131623939;
        public static int notification_logo = 2131623940;
    }

    public static final class string {

        private string() {
        }

        public static int app_folder_name = 2131820573;
        public static int app_name = 2131820574;
        public static int camera_deleted = 2131820594;
        public static int door_opened = 2131820619;
        public static int err_common = 2131820620;
        public static int intercom_deleted = 2131820663;
        public static int key_deleted = 2131820665;
        public static int widget_address = 2131820815;
        public static int widget_camera = 2131820816;
        public static int widget_cameras_blocked = 2131820817;
        public static int widget_favorite_cameras = 2131820818;
        public static int widget_intercom = 2131820819;
        public static int widget_intercom_blocked = 2131820820;
        public static int widget_intercoms = 2131820821;
        public static int widget_key = 2131820822;
        public static int widget_no_login = 2131820823;
        public static int widget_no_network = 2131820824;
        public static int widget_no_permission_intercom = 2131820825;
        public static int widget_no_permission_key = 2131820826;
        public static int widget_not_this_user = 2131820827;
    }

    public static final class style {

        private style() {
        }

        public static int LaunchTheme = 2131886380;
        public static int NormalTheme = 2131886401;
    }

    public static final class xml {

        private xml() {
        }

        public static int widget_camera_1 = 2132017159;
        public static int widget_camera_12 = 2132017160;
        public static int widget_camera_4 = 2132017161;
        public static int widget_intercom_0 = 2132017162;
        public static int widget_intercom_1 = 2132017163;
        public static int widget_intercom_2 = 2132017164;
        public static int widget_key_0 = 2132017165;
        public static int widget_key_1 = 2132017166;
        public static int widget_key_2 = 2132017167;
    }
}

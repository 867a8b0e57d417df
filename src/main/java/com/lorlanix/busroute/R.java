package com.lorlanix.busroute;

public final class R {

    public static final class attr {
        public static int metaButtonBarButtonStyle = 2130903298;
        public static int metaButtonBarStyle = 2130903299;

        private attr() {
        }
    }

    public static final class color {
        public static int black_overlay = 2131034145;

        private color() {
        }
    }

    public static final class dimen {
        public static int activity_horizontal_margin = 2131099729;
        public static int activity_vertical_margin = 2131099730;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int arrow_back = 2131165266;
        public static int bus = 2131165275;
        public static int close = 2131165276;
        public static int down_arrow = 2131165296;
        public static int ic_action_back = 2131165299;
        public static int ic_action_forward = 2131165300;
        public static int ic_action_next_item = 2131165301;
        public static int ic_action_refresh = 2131165302;
        public static int icon = 2131165303;
        public static int menu = 2131165304;
        public static int right_arrow = 2131165319;
        public static int search = 2131165320;

        private drawable() {
        }
    }

    public static final class id {
        public static int HogeTextId = 2131230723;
        public static int PiyoTextId = 2131230725;
        public static int TestTextId = 2131230728;
        public static int action_settings = 2131230778;
        public static int adView = 2131230782;
        public static int ad_id = 2131230783;
        public static int ad_id2 = 2131230784;
        public static int back = 2131230792;
        public static int busteilist = 2131230802;
        public static int company = 2131230810;
        public static int delrosen = 2131230818;
        public static int fLay1 = 2131230827;
        public static int fLay3 = 2131230828;
        public static int fLayTop = 2131230829;
        public static int forward = 2131230832;
        public static int img = 2131230845;
        public static int imgbtn5 = 2131230846;
        public static int latlng = 2131230850;
        public static int lay1 = 2131230851;
        public static int list1 = 2131230857;
        public static int listSearch = 2131230859;
        public static int listView = 2131230860;
        public static int listView1 = 2131230861;
        public static int map = 2131230863;
        public static int refresh = 2131230885;
        public static int rosenlist = 2131230889;
        public static int searchView1 = 2131230895;
        public static int search_menu_search_view = 2131230903;
        public static int searchroute = 2131230907;
        public static int searchrouteold = 2131230908;
        public static int street = 2131230924;
        public static int titleId = 2131230949;
        public static int titlemapId = 2131230951;
        public static int webView = 2131230962;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_bustei = 2131427356;
        public static int activity_list = 2131427357;
        public static int activity_list1 = 2131427358;
        public static int activity_list2 = 2131427359;
        public static int activity_mapaddress = 2131427360;
        public static int activity_maps = 2131427361;
        public static int activity_rosen = 2131427362;
        public static int activity_search = 2131427363;
        public static int activity_streetview = 2131427364;
        public static int activity_web = 2131427365;
        public static int address = 2131427366;
        public static int item = 2131427371;
        public static int item2 = 2131427372;
        public static int item3 = 2131427373;
        public static int item4 = 2131427374;
        public static int search_result_activity = 2131427382;

        private layout() {
        }
    }

    public static final class menu {
        public static int menu_bustei = 2131492864;
        public static int menu_list = 2131492865;
        public static int menu_map = 2131492866;
        public static int menu_rosen = 2131492867;
        public static int menu_search = 2131492868;
        public static int menu_web = 2131492869;

        private menu() {
        }
    }

    public static final class string {
        public static int action_settings = 2131558427;
        public static int app_name = 2131558429;
        public static int dummy_button = 2131558449;
        public static int dummy_content = 2131558450;
        public static int google_maps_key = 2131558454;
        public static int google_maps_key_instructions = 2131558455;
        public static int hello_world = 2131558456;
        public static int title_activity_bustei = 2131558480;
        public static int title_activity_list = 2131558481;
        public static int title_activity_maps = 2131558482;
        public static int title_activity_rosen = 2131558483;
        public static int title_activity_search = 2131558484;
        public static int title_activity_streetview = 2131558485;
        public static int title_activity_web = 2131558486;

        private string() {
        }
    }

    public static final class style {
        public static int AppTheme = 2131623941;
        public static int ButtonBar = 2131624098;
        public static int ButtonBarButton = 2131624099;
        public static int FullscreenActionBarStyle = 2131624100;
        public static int FullscreenTheme = 2131624101;

        private style() {
        }
    }

    public static final class styleable {
        public static int ButtonBarContainerTheme_metaButtonBarButtonStyle;
        public static int ButtonBarContainerTheme_metaButtonBarStyle = 1;
        public static int[] ButtonBarContainerTheme = {2130903298, 2130903299};

        private styleable() {
        }
    }

    private R() {
    }
}

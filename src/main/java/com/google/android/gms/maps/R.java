package com.google.android.gms.maps;

public final class R {
    private R() {
    }

    public static final class attr {
        public static int ambientEnabled = 2130903086;
        public static int backgroundColor = 2130903096;
        public static int cameraBearing = 2130903119;
        public static int cameraMaxZoomPreference = 2130903120;
        public static int cameraMinZoomPreference = 2130903121;
        public static int cameraTargetLat = 2130903122;
        public static int cameraTargetLng = 2130903123;
        public static int cameraTilt = 2130903124;
        public static int cameraZoom = 2130903125;
        public static int latLngBoundsNorthEastLatitude = 2130903218;
        public static int latLngBoundsNorthEastLongitude = 2130903219;
        public static int latLngBoundsSouthWestLatitude = 2130903220;
        public static int latLngBoundsSouthWestLongitude = 2130903221;
        public static int liteMode = 2130903289;
        public static int mapColorScheme = 2130903292;
        public static int mapId = 2130903293;
        public static int mapType = 2130903294;
        public static int uiCompass = 2130903398;
        public static int uiMapToolbar = 2130903399;
        public static int uiRotateGestures = 2130903400;
        public static int uiScrollGestures = 2130903401;
        public static int uiScrollGesturesDuringRotateOrZoom = 2130903402;
        public static int uiTiltGestures = 2130903403;
        public static int uiZoomControls = 2130903404;
        public static int uiZoomGestures = 2130903405;
        public static int useViewLifecycle = 2130903406;
        public static int zOrderOnTop = 2130903419;

        private attr() {
        }
    }

    public static final class id {
        public static int dark = 2131230815;
        public static int follow_system = 2131230830;
        public static int hybrid = 2131230839;
        public static int light = 2131230854;
        public static int none = 2131230868;
        public static int normal = 2131230869;
        public static int satellite = 2131230890;
        public static int terrain = 2131230941;

        private id() {
        }
    }

    public static final class styleable {
        public static int[] MapAttrs = {2130903086, 2130903096, 2130903119, 2130903120, 2130903121, 2130903122,
                2130903123, 2130903124, 2130903125, 2130903218, 2130903219, 2130903220, 2130903221, 2130903289,
                2130903292, 2130903293, 2130903294, 2130903398, 2130903399, 2130903400, 2130903401, 2130903402,
                2130903403, 2130903404, 2130903405, 2130903406, 2130903419};
        public static int MapAttrs_ambientEnabled;
        public static int MapAttrs_backgroundColor = 1;
        public static int MapAttrs_cameraBearing = 2;
        public static int MapAttrs_cameraMaxZoomPreference = 3;
        public static int MapAttrs_cameraMinZoomPreference = 4;
        public static int MapAttrs_cameraTargetLat = 5;
        public static int MapAttrs_cameraTargetLng = 6;
        public static int MapAttrs_cameraTilt = 7;
        public static int MapAttrs_cameraZoom = 8;
        public static int MapAttrs_latLngBoundsNorthEastLatitude = 9;
        public static int MapAttrs_latLngBoundsNorthEastLongitude = 10;
        public static int MapAttrs_latLngBoundsSouthWestLatitude = 11;
        public static int MapAttrs_latLngBoundsSouthWestLongitude = 12;
        public static int MapAttrs_liteMode = 13;
        public static int MapAttrs_mapColorScheme = 14;
        public static int MapAttrs_mapId = 15;
        public static int MapAttrs_mapType = 16;
        public static int MapAttrs_uiCompass = 17;
        public static int MapAttrs_uiMapToolbar = 18;
        public static int MapAttrs_uiRotateGestures = 19;
        public static int MapAttrs_uiScrollGestures = 20;
        public static int MapAttrs_uiScrollGesturesDuringRotateOrZoom = 21;
        public static int MapAttrs_uiTiltGestures = 22;
        public static int MapAttrs_uiZoomControls = 23;
        public static int MapAttrs_uiZoomGestures = 24;
        public static int MapAttrs_useViewLifecycle = 25;
        public static int MapAttrs_zOrderOnTop = 26;

        private styleable() {
        }
    }
}

package com.w.argps2;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Camera;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.graphhopper.GraphHopper;
import com.w.driving.DrivingDirections;
import java.io.File;
import java.util.Iterator;
import java.util.List;

/**
 * Map screen that also receives text-to-speech start-up, button clicks and driving-direction
 * callbacks, so all three listener contracts are met by this one activity.
 */
public class VoiceRecognition extends MapActivity implements TextToSpeech.OnInitListener,  View.OnClickListener, DrivingDirections.IDirectionsListener {


    private String locLan;

    private AlertDialog.Builder alb_SimpleDialog;
    private AlertDialog.Builder alb_SimpleDialog2;
    private AlertDialog.Builder alb_SimpleDialog3;
    private ProgressDialog dialogP;

    /**
     * Dialog ids must stay distinct from each other so each value picks out one dialog.
     */
    private static final int DIALOG1=1;
    private static final int DIALOG2=2;
    private static final int DIALOG3=3;

    /**
     * These strings start empty rather than null, so they can be compared or joined before any
     * value is set.
     */
    private String statusStr = "";
    private String countryCode = "";
    private String countryStr = "";
    private boolean countryCodeOkFlag;

    /**
     * Navigation mode starts as driving until changed.
     */
    private String navMode = "DRIVING";
    private String leftDriveStr = "";
    private String cmdLanStr = "";
    private String voiceCmdLanStr = "";
    private String recQua;
    private int countryCodeChkCnt = 0;

    private boolean waitClick;

    private DrivingDirections.Mode mode;
    private Long startTime;

    private boolean samePointFlag=false;

    private GeoPoint start;
    private GeoPoint startPoint;
    private GeoPoint end;
    public GeoPoint endPoint;
    private String comStr;
    private List<ListItem> inputAddresses;
    private GraphHopper hopper;

    private boolean lastKnownPos = false;

    /**
     * Supported locales as comma-separated language_COUNTRY tags with no spaces; a new entry must
     * follow the same form and separator to be matched as a token.
     */
    private String locLanListStr = "da_DK,de_DE,el_GR,en_CA,en_GB,en_US,es_ES,es_XL,ga_IE,fi_FI,fr_CA,fr_FR,he_IL,hi_IN,hu_HU,id_ID,it_IT,ja_JP,nb_NO,nl_BE,nl_NL,pt_PT,ru_RU,sv_SE,uk_UA,vi_VN,zh_CN,zh_HK,zh_TW";


    //Implements TextToSpeech.OnInitListener
    private TextToSpeech mTts;

    /**
     * Speech language defaults to US.
     */
    private String mTts_lan_str="US";

    /**
     * Request codes below must stay unique among themselves so a returned result can be told apart
     * by its code.
     */
    static final int REQUEST_CODE = 1;

    private TextView mStatus;
    private TextView mTex_Cur_Location;
    private TextView mgpsStatus;
    private ListView mList;

    //Custom DataBase Helper
    private FavAddrDatabaseHelper mDatabase = null;
    /**
     * The cursor and database start null, so each must be checked before use and released when
     * done.
     */
    private Cursor mCursor = null;
    private SQLiteDatabase mDB = null;

    private CamLocDatabaseHelper camDatabase = null;
    /**
     * Same null-start rule as the favourite-address cursor and database, for the camera-location
     * store.
     */
    private Cursor camCursor = null;
    private SQLiteDatabase camDB = null;

    private String camLocLoaded2;

    private static final String TAG = "TextToSpeechDemo";
    private boolean forceNav = true;
    /**
     * Screen mode starts as "V".
     */
    private String screenMode = "V";

    private ImageButton modeButton;
    private ImageButton navButton;
    private ImageButton parkButton;
    private Button localButton;
    private Button remoteButton;
    private Button editButton;
    private Button curFavButton;
    private Button recButton;
    private Button favButton;
    private Spinner localSpinner;
    private Spinner remoteSpinner;

    private ImageButton screenButton;
    private ImageButton setButton;

    /**
     * Each activity request code has its own value; reusing one would send a result to the wrong
     * handler.
     */
    private static final int VOICE_RECOGNITION_REQUEST_CODE = 1234;
    private static final int INPUT_EDIT_REQUEST_CODE = 4567;
    private static final int FAV_ADDR_REQUEST_CODE = 5678;
    private static final int CUR_FAV_ADDR_REQUEST_CODE = 6789;
    private static final int INPUT_BY_MAP_REQUEST_CODE = 1111;
    private static final int LOCATION_REQUEST_CODE = 3333;
    private static final int AROMS2_REQUEST_CODE = 8888;
    private static final int PARK_REQUEST_CODE = 1000;
    private static final int UNPARK_REQUEST_CODE = 1001;

    private String avoidHighway;
    private File mapsFolder;

    private String ntCountryCode = "";

    private String downloadURL;

    private Parking parkM;

    private String navSystem;
    private String navSystemOld;

    protected Iterator<GpsSatellite> Iteratorsate;
    Iterable<GpsSatellite> allSatellites;

    private GpsStatus gpsStatus;

    private String strLocationProvider = "";
    private LocationManager mLocationManager01;
    private Location mLocation01;

    // preferences
    private SharedPreferences SP;
    /**
     * Each preference store is paired with its own editor; writes go through the editor of the
     * same store.
     */
    private SharedPreferences.Editor SPEditor;

    private SharedPreferences SPH;
    private SharedPreferences.Editor SPHEditor;

    private SharedPreferences SPS;
    private SharedPreferences.Editor SPSEditor;
    private InterstitialAd mBAD;
    private Camera.Parameters p;
    private AdView av;
    private Camera mCamera;
    private String AD;
    private String ADH;
    private String routeType;

    private float[] snr;

    private boolean navByGNAV = false;

    private String target_name;
    private String homeStr;

    private String[] AfterSplit;



}

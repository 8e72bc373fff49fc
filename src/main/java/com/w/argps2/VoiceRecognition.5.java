package com.w.argps2;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.w.driving.DrivingDirections;
import com.w.driving.Route;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lets the user choose a destination by voice, typed text, map, favorites or the saved home and
 * company points. The chosen entry is shown as a single row or a list in mList, and the fromMyloc,
 * fromMyFav and fromADH flags record which source produced it.
 */
public class VoiceRecognition extends MapActivity implements TextToSpeech.OnInitListener, View.OnClickListener, DrivingDirections.IDirectionsListener{

    private ListView mList;
    private ImageButton screenButton;
    private GeoPoint startPoint;
    private String target_name;
    private TextView mTex_Cur_Location;
    /**
     * This field is shadowed by local lists of addrListItem in onClick and onActivityResult, which
     * are what reach the adapter.
     */
    private List<ListItem> inputAddresses;
    private String countryCode = "";
    private String screenMode = "V";
    private String ntCountryCode = "";
    private boolean fromMyloc = false;
    /**
     * Microdegree coordinates (degrees times 1E6) of a destination that already has a known point;
     * they are meaningful only while fromMyloc is true.
     */
    private int fromMylocLat = 0;
    private int fromMylocLon = 0;
    private String fromMylocAddr = null;
    private boolean fromADH = false;
    private boolean fromMyFav = false;
    private SharedPreferences SPS;
    private SharedPreferences.Editor SPSEditor;
    private String homeStr;
    private String comStr;
    private Parking parkM;

    private GeoPoint getGeoPointByJason(String strAddress){
        GeoPoint tmpPoint = null;
        try {
            // Geocodes target_name, not the strAddress parameter; the field must be set before
            // calling. Returns null when the request fails, the JSON cannot be parsed, results is
            // empty or status is not "OK", because every exception is swallowed.
            URL url = new URL("http://maps.googleapis.com/maps/api/geocode/json?address="+URLEncoder.encode(target_name)+"&sensor=false&language=en");
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            InputStream inputStream = httpURLConnection.getInputStream();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String s = "";
            while (true) {
                String line = bufferedReader.readLine();
                if (line == null) {
                    break;
                }
                s += line;
            }
            // The whole response body is concatenated line by line, without newlines, before
            // parsing; JSON does not need the line breaks.
            JSONObject jobject = new JSONObject(s);
            JSONArray jarray = jobject.getJSONArray("results");
            if(jarray.length()>0){
                if(jobject.getString("status").equals("OK")){
                    JSONObject tmpJSONObject = jarray.getJSONObject(0).getJSONObject("geometry");
                    JSONObject tmpJSONObject2 = tmpJSONObject.getJSONObject("location");
                    // The first result's location is converted to microdegrees for GeoPoint, e.g.
                    // lat 25.033 becomes 25033000; the int cast truncates toward zero.
                    tmpPoint = new GeoPoint((int)(tmpJSONObject2.getDouble("lat")*1E6), (int)(tmpJSONObject2.getDouble("lng")*1E6));
                }                
            }            
        } catch (JSONException e) {
        } catch (Exception e) {
        }
        return tmpPoint;
    }

    @Override
    public void onDirectionsAvailable(Route route, DrivingDirections.Mode mode) {

    }

    @Override
    public void onDirectionsNotAvailable() {

    }

    /**
     * 觸發click事件 
     */
    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.btn_rec) {
            //影像辨識
            Intent intent = new Intent().setClass(this, videoRec.class);
            startActivity(intent);
        }
        else if(v.getId()==R.id.btn_mode) {
            
        }
        else if(v.getId()==R.id.btn_edit){
            PopupMenu popupMenu = new PopupMenu(this,mTex_Cur_Location);
            popupMenu.getMenuInflater().inflate(R.menu.vr_places_menu, popupMenu.getMenu());
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem Mitem) {
                    switch(Mitem.getItemId())   {
                    
                    case R.id.vr_input_home:
                        // A saved home point is expected as "lat,lon" in degrees. An empty value
                        // sends the user to homeComSetting with fun "home" to set it, and the
                        // result returns under request code 1111.
                        homeStr = SPS.getString("homePos","");
                        if(homeStr.length()>0){
                            fromMyFav = false;
                            fromMyloc = true;
                            fromADH = false;
                            fromMylocAddr = null;
                            List<addrListItem> inputAddresses = new ArrayList<addrListItem>();
                            addrListItem item1 = new addrListItem();
                            String[] items = homeStr.split(",");
                            // Malformed or out-of-range values still add a row, but with no addr
                            // and fromMylocAddr left null, while fromMyloc stays true and the
                            // coordinates keep their previous values.
                            if (items.length == 2 && isDoubleTmp(items[0]) && isDoubleTmp(items[1])) {
                                Double latTmp = Double.parseDouble(items[0]);
                                Double lonTmp = Double.parseDouble(items[1]);
                                // Latitude is limited to plus or minus 90 and longitude to plus or
                                // minus 180, so a valid point scaled by 1E6 always fits in an int.
                                if (Math.abs(latTmp) <= 90.0 && Math.abs(lonTmp) <= 180.0) {
                                    fromMylocLat = (int) (latTmp * 1E6);
                                    fromMylocLon = (int) (lonTmp * 1E6);
                                    item1.addr = "家";
                                    fromMylocAddr = item1.addr;
                                }
                            }
                            inputAddresses.add(item1);
                            addrListItemAdapter adapter = new addrListItemAdapter(VoiceRecognition.this, 0, inputAddresses);
                            mList.setAdapter(adapter);
                        }else{
                            Intent intent = new Intent().setClass(VoiceRecognition.this, homeComSetting.class);
                            if (startPoint != null) {
                                intent.putExtra("startPointLat", Integer.toString(startPoint.getLatitudeE6()));
                                intent.putExtra("startPointLon", Integer.toString(startPoint.getLongitudeE6()));
                            } else {
                                // A single space, not an empty string, marks that there is no
                                // current position; the receiving screens get the same marker
                                // whenever startPoint is null.
                                intent.putExtra("startPointLat", " ");
                                intent.putExtra("startPointLon", " ");
                            }
                            intent.putExtra("fun", "home");
                            startActivityForResult(intent, 1111);
                        }
                        break;
                    case R.id.vr_input_company:
                        // Same flow as the home case, using the "comPos" key and fun "com".
                        comStr = SPS.getString("comPos","");
                        if(comStr.length()>0){
                            fromMyFav = false;
                            fromMyloc = true;
                            fromADH = false;
                            fromMylocAddr = null;
                            List<addrListItem> inputAddresses = new ArrayList<addrListItem>();
                            addrListItem item1 = new addrListItem();
                            String[] items = comStr.split(",");
                            if (items.length == 2 && isDoubleTmp(items[0]) && isDoubleTmp(items[1])) {
                                Double latTmp = Double.parseDouble(items[0]);
                                Double lonTmp = Double.parseDouble(items[1]);
                                if (Math.abs(latTmp) <= 90.0 && Math.abs(lonTmp) <= 180.0) {
                                    fromMylocLat = (int) (latTmp * 1E6);
                                    fromMylocLon = (int) (lonTmp * 1E6);
                                    item1.addr = "公司";
                                    fromMylocAddr = item1.addr;
                                }
                            }
                            inputAddresses.add(item1);
                            addrListItemAdapter adapter = new addrListItemAdapter(VoiceRecognition.this, 0, inputAddresses);
                            mList.setAdapter(adapter);
                        }else{
                            Intent intent = new Intent().setClass(VoiceRecognition.this, homeComSetting.class);
                            if (startPoint != null) {
                                intent.putExtra("startPointLat", Integer.toString(startPoint.getLatitudeE6()));
                                intent.putExtra("startPointLon", Integer.toString(startPoint.getLongitudeE6()));
                            } else {
                                intent.putExtra("startPointLat", " ");
                                intent.putExtra("startPointLon", " ");
                            }
                            intent.putExtra("fun", "com");
                            startActivityForResult(intent, 1111);
                        }
                        
                        break;
                    case R.id.vr_input_favorite:
                        Intent intent = new Intent().setClass(VoiceRecognition.this, MyFavorite.class);
                        startActivityForResult(intent,5678);
                        break;
                    case R.id.vr_input_by_map:
                        intent = new Intent().setClass(VoiceRecognition.this, InputByMap.class);
                        if (startPoint != null) {
                            intent.putExtra("startPointLat", Integer.toString(startPoint.getLatitudeE6()));
                            intent.putExtra("startPointLon", Integer.toString(startPoint.getLongitudeE6()));
                        } else {
                            intent.putExtra("startPointLat", " ");
                            intent.putExtra("startPointLon", " ");
                        }
                        startActivityForResult(intent, 1111);
                        break;
                    case R.id.vr_input_by_voice:                       
                        ConnectivityManager conMgr = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
                        // With no active network, speech recognition cannot run, so the map picker
                        // is opened instead under the same 1111 code the map path uses.
                        if (netInfo == null || !netInfo.isConnected())
                        {
                            logUser("無網路!!");
                            intent = new Intent().setClass(VoiceRecognition.this, InputByMap.class);
                            if (startPoint != null) {
                                intent.putExtra("startPointLat", Integer.toString(startPoint.getLatitudeE6()));
                                intent.putExtra("startPointLon", Integer.toString(startPoint.getLongitudeE6()));
                            } else {
                                intent.putExtra("startPointLat", " ");
                                intent.putExtra("startPointLon", " ");
                            }
                            startActivityForResult(intent, 1111);
                        }else{
                            //語音回傳值
                            intent  = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

                            //設定其model
                            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

                            //提示使用者語音，只是一些敘述文字，Android會在辨識後往你提示，並沒有拿此字串比對的功能
                            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speech recognition demo");
                            startActivityForResult(intent, 1234);
                        }
                        
                        break;
                    case R.id.vr_input_by_write:                        
                        ConnectivityManager conMgr1 = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo netInfo1 = conMgr1.getActiveNetworkInfo();
                        // Offline typed input is only reported to the user and the editor still
                        // opens, because a typed coordinate can be resolved without the network.
                        if (netInfo1 == null || !netInfo1.isConnected())
                        {
                            logUser("無網路!!");
                        }
                        
                        Intent intent2 = new Intent().setClass(VoiceRecognition.this, InputEdit.class);
                        startActivityForResult(intent2,4567);                        
                        break;
                    case R.id.vr_home_com_setting:
                        Intent intent3 = new Intent().setClass(VoiceRecognition.this, homeComSetting.class);
                        if (startPoint != null) {
                            intent3.putExtra("startPointLat", Integer.toString(startPoint.getLatitudeE6()));
                            intent3.putExtra("startPointLon", Integer.toString(startPoint.getLongitudeE6()));
                        } else {
                            intent3.putExtra("startPointLat", " ");
                            intent3.putExtra("startPointLon", " ");
                        }
                        intent3.putExtra("fun", "fix");
                        // Started without a result code, so changes made here come back only
                        // through the saved preferences, not through onActivityResult.
                        startActivity(intent3);  
                        break;
                    }
                    return true;
                }
            });
            popupMenu.show();
            // The showBAD prompt appears once, until the "showedBAD" preference is true.
            if(!SPS.getBoolean("showedBAD", false)) showBAD(null);
        }
        else if(v.getId()==R.id.btn_setting){
            //設定畫面
            SPSEditor.putString("camCountryCode", countryCode);
            SPSEditor.commit();
            Intent intent = new Intent().setClass(this,preferSetting.class);            
            startActivity(intent);  
        }
        else if(v.getId()==R.id.btn_screen){
            //右下畫面切換
            if(screenMode=="V"){                
                screenButton.setImageResource(R.drawable.ic_bot_icon_gnav);               
                screenMode = "GNAV";
            }else if(screenMode=="GNAV"){                
                screenButton.setImageResource(R.drawable.ic_bot_icon_sf);
                screenMode = "F";                
            }else if(screenMode=="F"){                
                screenButton.setImageResource(R.drawable.ic_bot_icon_sfm);
                screenMode = "FM";                
            }else{                
                screenButton.setImageResource(R.drawable.ic_bot_icon_sv);               
                screenMode = "V";
            }            
        }
        else if(v.getId()==R.id.btn_fav) {
            //我的最愛跳轉
            Intent intent = new Intent().setClass(this, MyFavorite.class);
            startActivityForResult(intent, 5678);
        }
        else if(v.getId()==R.id.btn_fav_cur) {
            // 加入我的最愛
            Intent intent = new Intent().setClass(this, MyFavInput.class);
            // An empty address is replaced by a single space, and a found address gets a trailing
            // space, so the favorite editor always receives a non-empty string.
            String tmpStr = getAddressbyGeoPointAddr(startPoint);
            if (!tmpStr.equals(""))
                intent.putExtra("editAddr", tmpStr+" ");
            else
                intent.putExtra("editAddr", " ");
            if (startPoint != null) {
                intent.putExtra("favPointLat", Integer.toString(startPoint.getLatitudeE6()));
                intent.putExtra("favPointLon", Integer.toString(startPoint.getLongitudeE6()));
            } else {
                intent.putExtra("favPointLat", " ");
                intent.putExtra("favPointLon", " ");
            }
            startActivity(intent);
        }
        // This is a separate if, not part of the else-if chain, but it still matches only
        // btn_park. Without a country code from elsewhere, the network country code is used as a
        // fallback.
        if(v.getId()==R.id.btn_park){
            if(parkM.isParked()){
                //UnPark頁面
                if (countryCode.equals(""))
                    countryCode = ntCountryCode;
                Intent intent = new Intent().setClass(this, UnPark.class);
                intent.putExtra("countryCode", countryCode);
                // Code 1001 for unparking and 1000 for parking are not handled in onActivityResult
                // below.
                startActivityForResult(intent, 1001);
            }else{                
                //Park頁面
                if (countryCode.equals(""))
                    countryCode = ntCountryCode;
                Intent intent = new Intent().setClass(this, Park.class);
                intent.putExtra("countryCode", countryCode);
                startActivityForResult(intent, 1000);
            }
        } 
    }

    private void startVoiceRecognitionActivity()
    {
        //語音回傳值
        Intent intent  = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        //設定其model
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        //提示使用者語音，只是一些敘述文字，Android會在辨識後往你提示，並沒有拿此字串比對的功能
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speech recognition demo");        
        startActivityForResult(intent, 1234);
    }

    //判斷是否是double
    public static boolean isDoubleTmp(String string) { 
        try { 
            Double.parseDouble(string); 
        } catch (NumberFormatException e) { 
            return false; 
        } 
        return true; 
    } 

    /*
    說明：處理各輸入畫面回傳的目的地資料
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each branch resets the source flags and rebuilds the list from nothing, so only the
        // latest input is shown. Results that are not RESULT_OK leave the current list unchanged.
        if (requestCode == 1234 && resultCode == RESULT_OK)
        {
            fromMyFav = false;
            fromMyloc = false;
            fromADH =false;
            // The recognizer returns its candidate phrases best first, and each one becomes a
            // selectable row.
            ArrayList matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            List<addrListItem> inputAddresses = new ArrayList<addrListItem>();
            for (int i = 0; i < matches.size(); i++)
            {
                addrListItem item1 = new addrListItem();
                item1.addr = matches.get(i).toString().trim();
                inputAddresses.add(item1);
            }
            
            addrListItemAdapter adapter = new addrListItemAdapter(VoiceRecognition.this, 0, inputAddresses);
            mList.setAdapter(adapter);            
        }
        else if (requestCode == 4567 && resultCode == RESULT_OK) // from edit intent
        {
            fromMyFav = false;
            fromMyloc = false;
            fromADH =false;
            String nameAdressStr;
            String pointStr;
            String roadAStr;
            String roadBStr;
            
            // Each extra must be present, because a missing one returns null and length() then
            // throws.
            if(data.getStringExtra("inputTXT").length() > 0)
                nameAdressStr = data.getStringExtra("inputTXT");
            else
                nameAdressStr = "";
            if(data.getStringExtra("inputPoint").length() > 0)
                pointStr = data.getStringExtra("inputPoint");                
            else
                pointStr = "";
            if(data.getStringExtra("inputRoadA").length() > 0)               
                roadAStr = data.getStringExtra("inputRoadA");
            else
                roadAStr = "";
            if(data.getStringExtra("inputRoadB").length() > 0)
                roadBStr = data.getStringExtra("inputRoadB");
            else
                roadBStr = "";
            
            String editAddrTmp = "";
            // Precedence when the editor returns several inputs: a valid "lat,lon" point first,
            // then the name or address text, then a road pair shown as "roadA roadB". Only the
            // point sets fromMyloc.
            if (!pointStr.equals("")) {
                String items[] = pointStr.split(",");
                if (items.length==2 && isDoubleTmp(items[0]) && isDoubleTmp(items[1])) {
                    Double latTmp = Double.parseDouble(items[0]);
                    Double lonTmp = Double.parseDouble(items[1]);
                    if (Math.abs(latTmp) <= 90.0 && Math.abs(lonTmp) <= 180.0) {
                        fromMyloc = true;
                        fromMylocLat = (int) (latTmp * 1E6);
                        fromMylocLon = (int) (lonTmp * 1E6);
                        // The point is rebuilt from the truncated microdegrees, e.g.
                        // "25.0330001,121.5" becomes "25.033,121.5", so the label matches the
                        // stored coordinates.
                        editAddrTmp = new StringBuilder(String.valueOf(fromMylocLat/1E6)).append(",")
                                .append(fromMylocLon/1E6).toString().trim();       
                        fromMylocAddr = editAddrTmp;
                    }
                }

            }
            
            if(!nameAdressStr.equals("") && editAddrTmp.equals("")){
                editAddrTmp = nameAdressStr;
                fromMyloc = false;
            }
            
            if(!roadAStr.equals("") && !roadBStr.equals("") && editAddrTmp.equals("")){
                editAddrTmp = new StringBuilder(String.valueOf(roadAStr)).append(" ")
                        .append(roadBStr).toString();
                fromMyloc = false;
            }

            List<addrListItem> inputAddresses = new ArrayList<addrListItem>();
            // When nothing usable was entered, the list is cleared and no row is added.
            if(!editAddrTmp.equals("")){
                addrListItem item1 = new addrListItem();
                item1.addr = editAddrTmp.trim();
                inputAddresses.add(item1);
            }
            
            addrListItemAdapter adapter = new addrListItemAdapter(VoiceRecognition.this, 0, inputAddresses);
            mList.setAdapter(adapter);            
        }
        else if (requestCode == 5678 && resultCode == RESULT_OK){ //from myfavorite intent
            fromMyFav = true;
            fromMyloc = false;
            fromADH =false;
            
            List<addrListItem> inputAddresses = new ArrayList<addrListItem>();
            // Favorites pass only the address text; fromMyFav tells later steps that there are no
            // coordinates.
            if(data.getStringExtra("FAV_ADDR").length() > 0){
                addrListItem item1 = new addrListItem();
                item1.addr = data.getStringExtra("FAV_ADDR");
                inputAddresses.add(item1);
            }
            addrListItemAdapter adapter = new addrListItemAdapter(VoiceRecognition.this, 0, inputAddresses);
            mList.setAdapter(adapter); 
            
        }else if (requestCode == 8888 && resultCode == RESULT_OK){
            // A "park_ok" answer on code 8888 goes straight on to the parking screen.
            if(data.getStringExtra("parkTXT")!=null){
                if(data.getStringExtra("parkTXT").equals("park_ok")){
                    //Park頁面                                     
                    if (countryCode.equals(""))
                        countryCode = ntCountryCode;
                    Intent intent = new Intent().setClass(this, Park.class);                    
                    intent.putExtra("countryCode", countryCode);
                    startActivityForResult(intent, 1000);                    
                }
            }                        
            
        }else if (requestCode == 3333 && resultCode == RESULT_OK){
            fromMyFav = false;
            fromMyloc = true;
            fromADH =false;
            fromMylocAddr = null;
            
            List<addrListItem> inputAddresses = new ArrayList<addrListItem>();
            addrListItem item1 = new addrListItem();            
            
            // Only targetLon is checked, but targetLat is parsed as well, so both are expected to
            // be integer microdegree strings. A non-numeric value throws NumberFormatException.
            // With no target, an empty row is added and fromMylocAddr stays null.
            if(data.getStringExtra("targetLon").length() > 0) {
                fromMylocLat = Integer.valueOf(data.getStringExtra("targetLat").trim());
                fromMylocLon = Integer.valueOf(data.getStringExtra("targetLon").trim());
                // A blank address falls back to the "lat,lon" label in degrees, e.g. 25033000
                // becomes "25.033".
                if(data.getStringExtra("targetAddr").trim().length() > 0)
                    item1.addr = data.getStringExtra("targetAddr").trim();
                else
                    item1.addr = new StringBuilder(String.valueOf(fromMylocLat/1E6)).append(",")
                    .append(fromMylocLon/1E6).toString().trim();
                fromMylocAddr = item1.addr;
            }
            inputAddresses.add(item1);            
                       
            addrListItemAdapter adapter = new addrListItemAdapter(VoiceRecognition.this, 0, inputAddresses);
            mList.setAdapter(adapter);            
            
        }else if (requestCode == 1111 && resultCode == RESULT_OK){ // from homeComSetting or InputByMap
            fromMyFav = false;
            fromMyloc = true;
            fromADH =false;
            fromMylocAddr = null;
                        
            List<addrListItem> inputAddresses = new ArrayList<addrListItem>();
            addrListItem item1 = new addrListItem(); 
            
            // The END_POINT_* extras arrive already in microdegrees as integer strings, and the
            // label is always the degree form of the point.
            if(data.getStringExtra("END_POINT_LAT").length() > 0){
                fromMylocLat = Integer.valueOf(data.getStringExtra("END_POINT_LAT").trim());
                fromMylocLon = Integer.valueOf(data.getStringExtra("END_POINT_LON").trim());                    
                item1.addr = new StringBuilder(String.valueOf(fromMylocLat/1E6)).append(",")
                    .append(fromMylocLon/1E6).toString().trim();
                fromMylocAddr = item1.addr;
            }
            inputAddresses.add(item1);            
            
                         
            addrListItemAdapter adapter = new addrListItemAdapter(VoiceRecognition.this, 0, inputAddresses);
            mList.setAdapter(adapter);
        }
        
        // Called after handling on every path, whatever the request code.
        super.onActivityResult(requestCode, resultCode, data);
    }
}

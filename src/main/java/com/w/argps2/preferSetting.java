/*
 * Shows a full-screen landscape settings form, fills its radio buttons and check boxes from the
 * "preSet" shared preferences, and writes the user's choices back as short codes when OK is
 * pressed. onCreate binds every widget, reads each stored value and checks the matching widget,
 * then wires three listeners. The "use default" box forces a fixed set of choices and locks the
 * widgets. OK copies widget state into the editor opened in onCreate, commits it and closes the
 * screen, while Cancel closes without writing. Values are stored as one-character strings, except
 * speechDist, which is an int.
 */
package com.w.argps2;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * One Activity whose state lives entirely in fields, so the anonymous listeners created in
 * onCreate can read and change the same widgets and preference objects.
 */
public class preferSetting extends Activity {
 	private Button okButton,cancelButton;
 	private EditText editText;
	/**
	 * The editor is created once in onCreate and is only committed by the OK handler, so puts made
	 * there stay pending until that commit.
	 */
	private SharedPreferences SPS;
	private SharedPreferences.Editor SPSEditor;
	/**
	 * Cached stored codes; each is the empty string when its key has never been written.
	 */
	private String recQua,recAuto,camAlarm,routeType;
 	private String avoidHighway,avoidToll,navSystem;
 	/**
 	 * Reads as 0 when the key is absent, which matches none of the four distance buttons.
 	 */
 	private int speechDist; 
 	private String speechFreq,staticSpeech; 
 	private RadioGroup radioRecQuaGroup; 
 	/**
 	 * An empty country code is treated the same as "TW" by every camera alarm check below.
 	 */
 	private String countryCode="";
 		
 	private RadioButton radioRecHigh,radioRecLow,radioRouteFastest,radioRouteShortest;
 	private RadioButton radioSpeechDist400,radioSpeechDist300,radioSpeechDist250,radioSpeechDist200;
 	private RadioButton radioSpeechFreqRecycle,radioSpeechFreq2,radioSpeechFreq1,radioStaticSpeechYes,radioStaticSpeechNo;
 	private CheckBox checkBoxRecAuto,checkBoxCamAlarm,checkBoxVoidHighway,checkBoxVoidToll;
 	private RadioButton radioNavSystemHalfAR,radioNavSystemFullMAP,radioNavSystemGM,radioNavSystemRADAR;
 	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
  
        // requestWindowFeature must run before setContentView, or Android throws; the full-screen
        // flag is also set before the content is inflated.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,
        					 WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.preset);//will reference  to  layout/preset.xml 
        
        //btn 
        okButton=(Button)findViewById(R.id.btn_ok);
        cancelButton=(Button)findViewById(R.id.btn_cancel);
        
        radioRecQuaGroup=(RadioGroup)findViewById(R.id.radioRecQuaGroup);
        radioRecHigh=(RadioButton)findViewById(R.id.radioRecHigh);
        radioRecLow=(RadioButton)findViewById(R.id.radioRecLow);
        checkBoxRecAuto=(CheckBox)findViewById(R.id.checkBoxRecAuto);
        checkBoxCamAlarm=(CheckBox)findViewById(R.id.checkBoxCamAlarm);
        radioRouteFastest=(RadioButton)findViewById(R.id.radioRouteFastest);
        radioRouteShortest=(RadioButton)findViewById(R.id.radioRouteShortest);
        
        radioNavSystemHalfAR=(RadioButton)findViewById(R.id.navSystemHalfAR);
        radioNavSystemFullMAP=(RadioButton)findViewById(R.id.navSystemFullMAP);
        radioNavSystemGM=(RadioButton)findViewById(R.id.navSystemGM);
        radioNavSystemRADAR=(RadioButton)findViewById(R.id.navSystemRADAR);    
        
        radioSpeechDist400=(RadioButton)findViewById(R.id.radioSpeechDist400);
        radioSpeechDist300=(RadioButton)findViewById(R.id.radioSpeechDist300);
        radioSpeechDist250=(RadioButton)findViewById(R.id.radioSpeechDist250);
        radioSpeechDist200=(RadioButton)findViewById(R.id.radioSpeechDist200);         
        radioSpeechFreqRecycle=(RadioButton)findViewById(R.id.radioSpeechFreqRecycle);
        radioSpeechFreq2=(RadioButton)findViewById(R.id.radioSpeechFreq2);
        radioSpeechFreq1=(RadioButton)findViewById(R.id.radioSpeechFreq1); 
        radioStaticSpeechYes=(RadioButton)findViewById(R.id.radioStaticSpeechYes);
        radioStaticSpeechNo=(RadioButton)findViewById(R.id.radioStaticSpeechNo); 
        checkBoxVoidHighway=(CheckBox)findViewById(R.id.checkBoxVoidHighway);
        checkBoxVoidToll=(CheckBox)findViewById(R.id.checkBoxVoidToll);
     
            
        // MODE_PRIVATE keeps this preference file readable only by this app; the same SPS object
        // serves both reading here and writing through SPSEditor.
        SPS=getSharedPreferences("preSet",Context.MODE_PRIVATE);
        SPSEditor = SPS.edit();        
        recQua=SPS.getString("recQua", "");
        recAuto=SPS.getString("recAuto", ""); 
        camAlarm=SPS.getString("camAlarm", "");       	       	
        routeType=SPS.getString("routeType", "");
        speechDist=SPS.getInt("speechDist", 0);
        speechFreq=SPS.getString("speechFreq", "");
        staticSpeech=SPS.getString("staticSpeech", "");   
        avoidHighway=SPS.getString("avoidHighway", "");   
        avoidToll=SPS.getString("avoidToll", ""); 
        // The main screen writes the country just before opening this screen.
        countryCode=SPS.getString("camCountryCode", "");
        // A non-empty recQua is the only signal that settings were ever saved, so on a first run
        // none of these widgets are set from storage and they keep their layout defaults, even if
        // some other key happens to exist.
        if(recQua.length()>0){        	
        	if(recQua.equals("H")==true) radioRecHigh.setChecked(true);
        	else if(recQua.equals("L")==true) radioRecLow.setChecked(true); 
        	
        	// Any value other than "Y", including an empty one, leaves the box unchecked.
        	if(recAuto.equals("Y")==true) checkBoxRecAuto.setChecked(true);
        	else checkBoxRecAuto.setChecked(false);
                     
        	// Only an exact stored distance selects a button; for example, a stored 350 or the
        	// default 0 leaves every distance button as the layout set it.
        	if(speechDist==400) radioSpeechDist400.setChecked(true);
        	else if(speechDist==300) radioSpeechDist300.setChecked(true);
        	else if(speechDist==250) radioSpeechDist250.setChecked(true);
        	else if(speechDist==200) radioSpeechDist200.setChecked(true);
        	
        	if(speechFreq.equals("R")==true) radioSpeechFreqRecycle.setChecked(true);
        	else if(speechFreq.equals("2")==true) radioSpeechFreq2.setChecked(true);
        	else if(speechFreq.equals("1")==true) radioSpeechFreq1.setChecked(true);
        	
        	if(staticSpeech.equals("Y")==true) radioStaticSpeechYes.setChecked(true);
        	else if(staticSpeech.equals("N")==true) radioStaticSpeechNo.setChecked(true);
        	
        	// Unlike recAuto, a value that is neither "Y" nor "N" leaves the box in its layout
        	// state.
        	if(avoidHighway.equals("Y")==true) checkBoxVoidHighway.setChecked(true);
        	else if(avoidHighway.equals("N")==true) checkBoxVoidHighway.setChecked(false);
        	
        	if(avoidToll.equals("Y")==true) checkBoxVoidToll.setChecked(true);
        	else if(avoidToll.equals("N")==true) checkBoxVoidToll.setChecked(false);
        }
        
        // Route type is checked separately, outside the recQua gate, so a stored route is shown
        // even when recQua is empty.
        if(routeType.length()>0){        	
        	if(routeType.equals("F")==true) radioRouteFastest.setChecked(true);
        	else if(routeType.equals("S")==true) radioRouteShortest.setChecked(true);                
        }
        // camera alarm is only selectable when the country is TW or unknown
        if(countryCode.equals("TW")==true || countryCode.equals("")){
        	// The stored alarm choice is restored only when the country allows the alarm.
        	if(camAlarm.equals("Y")==true) checkBoxCamAlarm.setChecked(true);
        	else checkBoxCamAlarm.setChecked(false);
        }
        else{
        	// For any other country, such as "JP", the box is cleared and locked, so the OK
        	// handler will then store camAlarm as "N".
        	checkBoxCamAlarm.setChecked(false);
        	checkBoxCamAlarm.setEnabled(false);
        } 
        
        // Navigation mode codes are H, M, G and R; an empty or unknown code leaves the layout's
        // selection.
        navSystem=SPS.getString("navSystem", "");
        if(navSystem.length()>0){        	      	
        	if(navSystem.equals("H")==true) radioNavSystemHalfAR.setChecked(true);
        	else if(navSystem.equals("M")==true) radioNavSystemFullMAP.setChecked(true);                
        	else if(navSystem.equals("G")==true) radioNavSystemGM.setChecked(true);
        	else if(navSystem.equals("R")==true) radioNavSystemRADAR.setChecked(true);
        }
        
        
        // Declared final so the anonymous listener below can read its checked state.
        final CheckBox checkBoxUseDefault=(CheckBox)findViewById(R.id.checkBoxUseDefault);
        checkBoxUseDefault.setOnClickListener(new OnClickListener(){      	
			@Override
			public void onClick(View v) {
				// Checking the box applies fixed defaults: high quality, auto off, distance 400,
				// frequency "R", static speech yes, no avoidance, fastest route and mode "H", with
				// the camera alarm on only for TW or an unknown country.
				if (checkBoxUseDefault.isChecked()) {
					 radioRecHigh.setChecked(true);
					 radioRecLow.setChecked(false);
					 checkBoxRecAuto.setChecked(false);
					 if(countryCode.equals("TW")==true || countryCode.equals("")){
						 checkBoxCamAlarm.setChecked(true);
					 }
					 else{
						 checkBoxCamAlarm.setChecked(false);
					 }					 
					 
					 radioSpeechDist400.setChecked(true);
					 radioSpeechDist300.setChecked(false);
					 radioSpeechDist250.setChecked(false);
					 radioSpeechDist200.setChecked(false);
					 radioSpeechFreqRecycle.setChecked(true);
					 radioSpeechFreq2.setChecked(false);
					 radioSpeechFreq1.setChecked(false); 
					 radioStaticSpeechYes.setChecked(true);
					 radioStaticSpeechNo.setChecked(false);
					 checkBoxVoidHighway.setChecked(false);
					 checkBoxVoidToll.setChecked(false);					 
					 radioRouteFastest.setChecked(true);
					 radioRouteShortest.setChecked(false);
					 					 
					 radioNavSystemHalfAR.setChecked(true);
					 radioNavSystemFullMAP.setChecked(false);            
					 radioNavSystemGM.setChecked(false);
					 radioNavSystemRADAR.setChecked(false);
					 
					 // While the box is checked every option is locked, so OK saves exactly the
					 // defaults above.
					 radioRecHigh.setEnabled(false);
					 radioRecLow.setEnabled(false);
					 checkBoxRecAuto.setEnabled(false);
					 checkBoxCamAlarm.setEnabled(false);					 
					 radioSpeechDist400.setEnabled(false);
					 radioSpeechDist300.setEnabled(false);
					 radioSpeechDist250.setEnabled(false);
					 radioSpeechDist200.setEnabled(false);
					 radioSpeechFreqRecycle.setEnabled(false);
					 radioSpeechFreq2.setEnabled(false);
					 radioSpeechFreq1.setEnabled(false); 
					 radioStaticSpeechYes.setEnabled(false);
					 radioStaticSpeechNo.setEnabled(false);
					 checkBoxVoidHighway.setEnabled(false);
					 checkBoxVoidToll.setEnabled(false);					 
					 radioRouteFastest.setEnabled(false);
					 radioRouteShortest.setEnabled(false);
					 					 
					 radioNavSystemHalfAR.setEnabled(false);
					 radioNavSystemFullMAP.setEnabled(false);            
					 radioNavSystemGM.setEnabled(false);
					 radioNavSystemRADAR.setEnabled(false);										
                        
				} else {
					 // Unchecking only unlocks the widgets; they keep the default values just
					 // applied and do not return to the stored settings.
					 radioRecHigh.setEnabled(true);
					 radioRecLow.setEnabled(true);
					 checkBoxRecAuto.setEnabled(true);					 
					 // Repeats the onCreate country rule, so unchecking the box cannot unlock the
					 // camera alarm outside TW or an unknown country.
					 if(countryCode.equals("TW")==true || countryCode.equals("")){
						 checkBoxCamAlarm.setEnabled(true);
					 }
					 else{
						 checkBoxCamAlarm.setEnabled(false);
					 }
					 radioSpeechDist400.setEnabled(true);
					 radioSpeechDist300.setEnabled(true);
					 radioSpeechDist250.setEnabled(true);
					 radioSpeechDist200.setEnabled(true);
					 radioSpeechFreqRecycle.setEnabled(true);
					 radioSpeechFreq2.setEnabled(true);
					 radioSpeechFreq1.setEnabled(true); 
					 radioStaticSpeechYes.setEnabled(true);
					 radioStaticSpeechNo.setEnabled(true);
					 checkBoxVoidHighway.setEnabled(true);
					 checkBoxVoidToll.setEnabled(true);					 
					 radioRouteFastest.setEnabled(true);
					 radioRouteShortest.setEnabled(true);
					 
					 radioNavSystemHalfAR.setEnabled(true);
					 radioNavSystemFullMAP.setEnabled(true);            
					 radioNavSystemGM.setEnabled(true);					 										
					 radioNavSystemRADAR.setEnabled(true);
				}
				
			}        	
        });
        
        // Turns widget states back into the codes read in onCreate. Radio groups use else-if
        // chains, so when no button in a group is checked nothing is put and the stored value
        // stays as it was; check boxes always write "Y" or "N".
        okButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(radioRecHigh.isChecked()) SPSEditor.putString("recQua", "H");
				else if(radioRecLow.isChecked()) SPSEditor.putString("recQua", "L");
				
				if(checkBoxRecAuto.isChecked()) SPSEditor.putString("recAuto", "Y");
				else SPSEditor.putString("recAuto", "N");				
				if(checkBoxCamAlarm.isChecked()) SPSEditor.putString("camAlarm", "Y");
				else SPSEditor.putString("camAlarm", "N");
				
				// Written with putInt so it matches the getInt read in onCreate; a string here
				// would make that read fail.
				if(radioSpeechDist400.isChecked()) SPSEditor.putInt("speechDist",400);
				else if(radioSpeechDist300.isChecked()) SPSEditor.putInt("speechDist",300);
				else if(radioSpeechDist250.isChecked()) SPSEditor.putInt("speechDist",250);
				else if(radioSpeechDist200.isChecked()) SPSEditor.putInt("speechDist",200);
				
				if(radioSpeechFreqRecycle.isChecked()) SPSEditor.putString("speechFreq", "R");
				else if(radioSpeechFreq2.isChecked()) SPSEditor.putString("speechFreq", "2");
				else if(radioSpeechFreq1.isChecked()) SPSEditor.putString("speechFreq", "1");
				
				if(radioStaticSpeechYes.isChecked()) SPSEditor.putString("staticSpeech", "Y");
				else if(radioStaticSpeechNo.isChecked()) SPSEditor.putString("staticSpeech", "N");
				
				if(checkBoxVoidHighway.isChecked()) SPSEditor.putString("avoidHighway", "Y");
				else SPSEditor.putString("avoidHighway", "N");				
				if(checkBoxVoidToll.isChecked()) SPSEditor.putString("avoidToll", "Y");
				else SPSEditor.putString("avoidToll", "N");
				
				if(radioRouteFastest.isChecked()) SPSEditor.putString("routeType", "F");
				else if(radioRouteShortest.isChecked()) SPSEditor.putString("routeType", "S");	
				
				if(radioNavSystemHalfAR.isChecked()) SPSEditor.putString("navSystem", "H");
				else if(radioNavSystemFullMAP.isChecked()) SPSEditor.putString("navSystem", "M");
				else if(radioNavSystemGM.isChecked()) SPSEditor.putString("navSystem", "G");
				else if(radioNavSystemRADAR.isChecked()) SPSEditor.putString("navSystem", "R");
					
				// commit writes every pending put at once before finish, so the new values are
				// already stored when the previous screen resumes.
				SPSEditor.commit(); 		
				preferSetting.this.finish();
			}
        });
        
        // Cancel only closes the screen; the editor holds no puts at this point because only the
        // OK handler adds them, so nothing stored changes.
        cancelButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				preferSetting.this.finish();
			}
        });  
        
        
	}
}

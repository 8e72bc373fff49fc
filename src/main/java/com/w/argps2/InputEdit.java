/*
 * Collects a destination in one of three forms, a free-text address, a point, or a pair of
 * crossroads, and returns them to the calling activity in the result intent. onCreate sets up a
 * full-screen landscape window. It fills the address field from the launching intent's editAddr
 * extra and loads a banner ad. When no network is active, it disables the address and crossroads
 * fields, so only the point field can be used. The OK handler checks that at least one query is
 * present, then returns all four trimmed strings.
 */
package com.w.argps2;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class InputEdit extends Activity {

	private Button cancelButton, okButton;
	private EditText editText,txtPointEdit, txtCrossroadsEditA, txtCrossroadsEditB;
	private AdView av;
	
	@Override public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
	    		WindowManager.LayoutParams.FLAG_FULLSCREEN); //hide notification
	    // requestWindowFeature has to run before setContentView, or the platform throws.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	    
	    setContentView(R.layout.inputedit);      
	    okButton = (Button) findViewById(R.id.btn_ok);
	    cancelButton = (Button) findViewById(R.id.btn_cancel); 
	    editText = (EditText) findViewById(R.id.txtEdit);
	    txtPointEdit = (EditText) findViewById(R.id.txtPointEdit);
	    txtCrossroadsEditA = (EditText) findViewById(R.id.txtCrossroadsEditA); 
	    txtCrossroadsEditB = (EditText) findViewById(R.id.txtCrossroadsEditB);
	    
        Bundle bul_Extra = this.getIntent().getExtras();
        // 增加userAddr到editText
        if (!(bul_Extra == null)) {
           // getString gives null when editAddr is absent, which leaves the field empty.
           editText.setText(bul_Extra.getString("editAddr"));
        }
        
        // Lookup the AdView as a resource from the layout
        av = (AdView)this.findViewById(R.id.inputEditAdView);
        // Create an ad request. Check logcat output for the hashed device ID to
        // get test ads on a physical device. e.g.
        // "Use AdRequest.Builder.addTestDevice("ABCDEF012345") to get test ads on this device."
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        av.loadAd(adRequest);
        
        // 查行動網路有無連通, 無連通只能批次輸入
        ConnectivityManager connManager = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo ni = connManager.getActiveNetworkInfo();
        // A missing network and one that exists but is not connected both count as offline.
        if ((ni == null) || (!ni.isConnected())){
			// 無連通, 不送出地圖API query
        	editText.setEnabled(false);
        	txtCrossroadsEditA.setEnabled(false);
        	txtCrossroadsEditB.setEnabled(false);
        	txtPointEdit.requestFocus();
        }
 
	    // The input is accepted if the address is non-blank, or the point is non-blank, or both
	    // crossroads are non-blank. For example, entering only road A is rejected, because a
	    // single crossroad does not count.
	    okButton.setOnClickListener( new View.OnClickListener() { 
	                @Override
	                public void onClick(View v) {
	                    // Perform action on click   
		                    Intent intent = new Intent();
		                    //判斷至少一個編輯EditText不為空
		                    if( editText.getText().toString().trim().equals("") && txtPointEdit.getText().toString().trim().equals("")
		                    		&& (txtCrossroadsEditA.getText().toString().trim().equals("") || txtCrossroadsEditB.getText().toString().trim().equals("")) ){
		                	logUser("必須輸入至少1項資料!!");
		                	
		                }else{	
	                
		                    // All four extras are always sent, blank ones as empty strings, so the
		                    // receiver tells which were filled by testing for empty values.
		                    intent.putExtra("inputTXT", editText.getText().toString().trim());
		                    intent.putExtra("inputPoint", txtPointEdit.getText().toString().trim());
		                    intent.putExtra("inputRoadA", txtCrossroadsEditA.getText().toString().trim());
		                    intent.putExtra("inputRoadB", txtCrossroadsEditB.getText().toString().trim()); 
		               
		                    // setResult must come before finish for the caller to receive
		                    // RESULT_OK and these extras.
		                    setResult(RESULT_OK,intent); 
		                    finish();
	                    }
	                }               
	    }); 
	   
	    // Finishing without setResult delivers RESULT_CANCELED to the caller.
	    cancelButton.setOnClickListener( new View.OnClickListener() { 
	                @Override
	                public void onClick(View v) {
	                    // Perform action on click   
	                    finish();	                    
	                }          
	    });               
	}
	private void logUser(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}
}

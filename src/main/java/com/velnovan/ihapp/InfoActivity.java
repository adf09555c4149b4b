/*
 * Shows an info screen with a custom title bar, storage figures and the channel count from
 * CkgData, then overwrites labels with values passed as intent extras. The back button closes the
 * screen and the home button opens StartupActivityLine. The free storage figure depends on
 * dataCount, which is set from DATA_COUNT before DATA_COUNT_USED is read.
 */
package com.velnovan.ihapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.velnovan.ihapp.clocks.CkgData;

/**
 * Klasse zur Implementierung der InfoActivity   
 */
public class InfoActivity extends Activity {
	private TextView titleView;
	private TextView totalStorage;
	private TextView freeStorage;
	private TextView channelCount;
	private Button backBtn;
	private Button homeBtn;
	private TextView tvInfoTyp; 	
	private TextView tvInfoFileName;
	private int dataCount;

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView; Android throws if this order is
        // swapped.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.info_activity);
		// The title layout can only be installed after the content view exists, so this follows
		// setContentView.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_layout);
    	titleView = (TextView) findViewById(R.id.title_left_text);
        totalStorage = (TextView) findViewById(R.id.InfoTotalStorage);
    	freeStorage = (TextView) findViewById(R.id.InfoFreeStorage);
        channelCount = (TextView) findViewById(R.id.InfoChannelsCount);

    	titleView.setText(getString(R.string.app_name));
        // The "?" placeholders stay visible when the matching extras are missing.
        totalStorage.setText(getString(R.string.totalStorage) + " " + "?");
        freeStorage.setText(getString(R.string.freeStorage) + " " + "?");      
        channelCount.setText(getString(R.string.channels)+ " " + CkgData.channelCount());
        
    	backBtn = (Button)findViewById(R.id.btnBackInfo);
    	homeBtn = (Button) findViewById(R.id.buttonHomeInfo);
        backBtn.setOnClickListener(new OnClickListener(){
        	public void onClick(View v){
        		finish();
        	}
        });
        
        homeBtn.setOnClickListener(new OnClickListener(){
        	public void onClick(View v){
        		// No flags and no finish(), so this screen stays on the back stack beneath the new
        		// StartupActivityLine.
        		Intent iHomeBtn = new Intent(InfoActivity.this, StartupActivityLine.class);
        		startActivity(iHomeBtn);
        		}
        	});
        
        
        Intent intent = getIntent();

        if(intent.hasExtra("CLOCK_NAME")){   //falls der Intent KEY vorhanden, dann...
     	   String clockName = intent.getStringExtra("CLOCK_NAME");    
     	   tvInfoTyp = (TextView) findViewById(R.id.tvInfoTyp);
     	   tvInfoTyp.setText(getResources().getString(R.string.infoTextTyp) + ": " + clockName);
        }
        if(intent.hasExtra("PROJECT_FILENAME")){   //falls der Intent KEY vorhanden, dann...
        	String fileName = intent.getStringExtra("PROJECT_FILENAME");    
          	tvInfoFileName = (TextView) findViewById(R.id.tvInfoProject);
          	tvInfoFileName.setText(getResources().getString(R.string.infoTextFilename)+ ": " + fileName);
        }
        
        if(intent.hasExtra("DATA_COUNT")){   //falls der Intent KEY vorhanden, dann...
        	// Kept in a field because the free-storage calculation further down reuses it.
        	dataCount = intent.getIntExtra("DATA_COUNT", 0);    
          	
           totalStorage.setText(getString(R.string.totalStorage) + " " + dataCount);
        }
        
        if(intent.hasExtra("DATA_COUNT_USED")){   //falls der Intent KEY vorhanden, dann...
        	int  dataCountUsed = intent.getIntExtra("DATA_COUNT_USED", 0);  
          	
            // Free is total minus used, e.g. DATA_COUNT 100 and DATA_COUNT_USED 30 shows 70;
            // without DATA_COUNT, dataCount stays 0 and the result is negative.
            freeStorage.setText(getString(R.string.freeStorage) + " " + (dataCount - dataCountUsed));
         }
    }
}

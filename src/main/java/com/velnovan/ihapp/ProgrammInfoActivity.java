/*
 * Shows an info screen with a custom title bar, a back button that closes it, a home button that
 * opens StartupActivityLine, and the clock type and project file name passed in the starting
 * intent.
 */
package com.velnovan.ihapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ProgrammInfoActivity extends Activity{
	
	RelativeLayout titleLayout;
	TextView titleView;
	Button backBtn;
	Button homeBtn;
	TextView tvInfoTyp;
	TextView tvInfoFileName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Custom title must be requested before setContentView, otherwise Android throws
		// AndroidRuntimeException; the title layout is attached after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.info_activity);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_layout);
		
		
		titleLayout = (RelativeLayout)findViewById(R.id.title_layout);
		titleView = (TextView)findViewById(R.id.title_left_text);
		titleView.setText(getString(R.string.app_name));
		backBtn = (Button)findViewById(R.id.btnBackInfo);
		homeBtn = (Button)findViewById(R.id.buttonHomeInfo);
				
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ProgrammInfoActivity.this.finish();
			}
		});
		
		homeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                // Starts the startup screen without finishing this activity or setting intent
                // flags, so this screen stays on the back stack.
                Intent intent = new Intent(ProgrammInfoActivity.this, StartupActivityLine.class);
                startActivity(intent);
				
			}
		});
		
		/**
		 * Received TransferData for ProjectFilename and ClockName
		 */
		Intent startIntent = getIntent();	
		
		// The extra is read whenever the intent has no category of that name. A missing extra
		// gives null, which the concatenation shows as the text "null".
		if (!startIntent.hasCategory("CLOCK_NAME")){
			String clockName = startIntent.getStringExtra("CLOCK_NAME");

			//Set Clockname
			tvInfoTyp = (TextView) findViewById(R.id.tvInfoTyp);
			tvInfoTyp.setText(getResources().getString(R.string.infoTextTyp) + ": " + clockName);
		}
		
		// Same category check and lookup as above, applied to the project file name.
		if (!startIntent.hasCategory("PROJECT_FILENAME")){
			String fileName = startIntent.getStringExtra("PROJECT_FILENAME");
			
			//FileName
			tvInfoFileName = (TextView) findViewById(R.id.tvInfoProject);
			tvInfoFileName.setText(getResources().getString(R.string.infoTextFilename) + ": " + fileName);
		}
		
	}
	
}

/*
 * Shows the startup screen with two buttons that each start StartupActivity_easy_pro, passing the
 * extra "easy" set to "easy" or "pro", and then finish this activity. It also fills a custom title
 * bar, shows the app version with the about text, and scales the button icons to the screen
 * density.
 */
package com.velnovan.ihapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

public class StartupActivityLine extends Activity {
	private static InputMethodManager inputManager;
	private AlertDialog alert;
	// Button on the Startup Activity
	private Button buttonEasyLine;
	private Button buttonProLine;
	private TextView aboutView;
	private TextView titleView;
	private Button buttonBackup;
	private Intent intent;
	private Resources res;
	private Context appContext;
	/**
	 * Refreshed on every onCreate and null until this activity is first created.
	 */
	public static AssetManager assetManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		res = getResources();
		appContext = getApplicationContext();
		assetManager = getAssets();
		// A custom title must be requested before setContentView and its layout set with
		// setFeatureInt afterwards; Android rejects a feature request once content has been added.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.startup_screen_line);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_layout);
		titleView = (TextView) findViewById(R.id.title_left_text);
		titleView.setText(getString(R.string.app_name));
		
		buttonEasyLine = (Button) findViewById(R.id.projectEasy);
		buttonProLine = (Button) findViewById(R.id.projectPro);
		
		DisplayMetrics metrics = appContext.getResources().getDisplayMetrics();
		// Screens of 260 dpi or less get 12 sp button text, since setTextSize with one argument
		// uses sp.
		if(metrics.densityDpi <= 260){
			buttonEasyLine.setTextSize(12);
			buttonProLine.setTextSize(12);
		}
		
		aboutView = (TextView) findViewById(R.id.projectAbout);
		String version = "";
		try {
			version = this.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) { }
		aboutView.setText(getString(R.string.version) + " " + version + "\n" + getString(R.string.about));

		Drawable img = res.getDrawable(R.drawable.easy_nfc);
		Drawable placehoderimage = res.getDrawable(R.drawable.dummy);
		
		// The casts require both drawables to be bitmap resources; any other drawable type throws
		// ClassCastException.
		Bitmap bitmap = ((BitmapDrawable) img).getBitmap();
		Bitmap placholderbitmap = ((BitmapDrawable) placehoderimage).getBitmap();
		//Buttongröße auf dem Startbildschirm
		float scale = getApplicationContext().getResources().getDisplayMetrics().density;
		// Converts 100 dp to pixels with rounding, with the height a third of that: at density 2.0
		// width = (int)200.5 = 200 and height = (int)(200.5 / 3) = 66; at 4.0 they would be 400
		// and 133, capped to 300 and 100.
		int width = (int) ((100 * scale) + 0.5f);
		int height = (int) (((100 * scale) + 0.5f)/3);
		if(width>300) width = 300;
		if(height>100) height = 100;
		Drawable drawable = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bitmap, width, height, true));
		Drawable placeholderdrawable = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(placholderbitmap, width, height, true));
		
		// The placeholder sits on the left and the line icon on the right, both at the scaled
		// size.
		buttonEasyLine.setCompoundDrawablesWithIntrinsicBounds(placeholderdrawable, null, drawable, null);
		buttonEasyLine.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				Intent intent=new Intent(StartupActivityLine.this, StartupActivity_easy_pro.class);
                intent.putExtra("easy", "easy"); 
                startActivity(intent);
                // Finishing removes this screen from the back stack, so Back from the next screen
                // does not return here.
                StartupActivityLine.this.finish();
				
			}
		});
		
		// The pro icon reuses the width and height computed for the easy icon.
		img =  res.getDrawable(R.drawable.pro_bluetooth);
		bitmap = ((BitmapDrawable) img).getBitmap();
		drawable = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bitmap, width, height, true));
		buttonProLine.setCompoundDrawablesWithIntrinsicBounds(placeholderdrawable, null, drawable, null);
		buttonProLine.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				Intent intent=new Intent(StartupActivityLine.this, StartupActivity_easy_pro.class);
                intent.putExtra("easy", "pro"); 
                startActivity(intent);
                StartupActivityLine.this.finish();
				
			}
		});
	}
}

/*
 * Activity whose only work on creation is setting the activity_main layout as its content view.
 */
package com.solviro.widget.pager;

import android.app.Activity;
import android.os.Bundle;

public class MainActivity extends Activity  {

	private boolean next;
	private ReadView readView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
 
		  
	}

   
}

/*
 * Shows a feedback text box with a submit button; the text is only checked for emptiness, answered
 * with a toast, and the screen closes once something was typed.
 */
package com.branetix.bluetooth.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.branetix.vrvedioyule.R;

public class FeedBackActivity extends Activity {

	private EditText feedback_content;
	private Button submit_button;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		
		// Must run before the listener is set, since it assigns submit_button.
		inits();
		
		submit_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String content=feedback_content.getText().toString();
				if(content.isEmpty()){
					// The screen stays open so the user can type.
					Toast.makeText(FeedBackActivity.this, getResources().getString(R.string.comments), Toast.LENGTH_SHORT).show();
				}else{
					// The long toast stays visible after the screen finishes.
					Toast.makeText(FeedBackActivity.this, getResources().getString(R.string.thFeedback), Toast.LENGTH_LONG).show();
					FeedBackActivity.this.finish();
				}
			}
		});

	}

	private void inits(){
		submit_button=(Button) findViewById(R.id.submit_button);
		feedback_content=(EditText) findViewById(R.id.feedback_content_edit);
	}
	
}

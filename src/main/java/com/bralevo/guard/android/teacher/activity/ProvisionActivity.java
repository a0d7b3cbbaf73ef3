/*
 * Shows the registration terms-of-service screen from the activity_register_provision layout, sets
 * its title, and closes when the fanhui_rl view is tapped.
 */
package com.bralevo.guard.android.teacher.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevo.guard.android.teacher.R;
import com.bralevo.guard.android.teacher.ui.UIFragmentActivity;

public class ProvisionActivity extends UIFragmentActivity implements View.OnClickListener {
  
    private TextView title_text;  
   
    @Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);   
        setContentView(R.layout.activity_register_provision);
        title_text=(TextView) findViewById(R.id.title_textView);
        title_text.setText("服务条款");
        RelativeLayout fanhui_rl = (RelativeLayout) findViewById(R.id.fanhui_rl);
   		fanhui_rl.setOnClickListener(this);
    }  
    
    /**
     * Only a click on fanhui_rl has an effect: it finishes the activity, returning to the screen
     * below it on the back stack, while any other view id is ignored.
     */
    public void onClick(View v) {  
		switch (v.getId()) {
		case R.id.fanhui_rl:
			finish();
			break;
		default:
			break;
		}
	}

    
}

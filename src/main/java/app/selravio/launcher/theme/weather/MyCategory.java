/*
 * Preference category header that, after the default binding, gives its bound view 18sp text in a
 * fixed blue colour.
 */
package app.selravio.launcher.theme.weather;

import android.content.Context;
import android.graphics.Color;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class MyCategory extends PreferenceCategory {

	public MyCategory(Context context) {
		super(context);
	}
	
	 public MyCategory(Context context, AttributeSet attrs) {  
	        super(context, attrs);  
	    }  
	 @Override  
	    protected void onBindView(View view) {  
	        super.onBindView(view);  
	  
	        // The restyle applies only when the bound root view is itself a TextView; any other
	        // layout keeps the default look.
	        if (view instanceof TextView) {
	            TextView titleView = (TextView) view;  
	            titleView.setTextSize(18);  
	            titleView.setTextColor(Color.parseColor("#33B5E6"));  
	        }
	    }  

}

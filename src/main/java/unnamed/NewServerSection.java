/*
 * Shows an app's new-server text on the detail page. The constructor inflates the section, and
 * bindServer reveals the row and fills its text only when the app has non-empty new-server info,
 * returning whether it did.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.AppDetailsActivity;
import com.azyx.play.R;

public class NewServerSection {

	private View view;
	
	private View serverLayout = null;
	private TextView serverText = null;

	private AppInfo appInfo = null;
	
	private AppDetailsActivity activity;
	
	public NewServerSection(AppDetailsActivity activity, AppInfo appInfo){
		this.activity = activity;
		this.appInfo = appInfo;
		
		initViews();
	}
	
	private void initViews(){
		view = activity.inflateView(R.layout.app_introduction_new_server);
		serverLayout = view.findViewById(R.id.new_server_layout);
		serverText = (TextView) view.findViewById(R.id.txt_new_server);
	}

	public View getView() {
		return view;
	}
	
	/**
	 * A null argument keeps the old appInfo and returns false. Nothing here hides the row, so a
	 * row already shown stays visible.
	 */
	public boolean bindServer(final AppInfo appinfo) {
	    boolean result = false;  
	    if (appinfo != null)
	      {  
	    	this.appInfo = appinfo;
	        if (this.appInfo != null && !StringUtils2.isEmpty(this.appInfo.getNewServerInfo())) {
	          this.serverLayout.setVisibility(View.VISIBLE);
	          this.serverText.setText(this.appInfo.getNewServerInfo());
	          result = true;
	        } 
	    	  }

		return result;
	}

}

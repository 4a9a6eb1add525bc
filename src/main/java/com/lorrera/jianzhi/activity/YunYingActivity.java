/*
 * Shows a web page whose address comes from the "url" intent extra, with a loading animation until
 * the page has loaded. onCreate reads the extra, then initViews binds every view, sets the title,
 * configures the WebView, switches to the loading state (3) and calls initWebViews, which installs
 * the client and starts the load. The client's onPageFinished switches to the normal state (1),
 * and a load error replaces the content with inline error HTML. showViews and
 * noDataLoadingAnimation both use the layout fields, so initViews must run before either is
 * called.
 */
package com.lorrera.jianzhi.activity;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrera.jianzhi.R;

/**
 * <b> 汇博兼职运营使用WebView加载的界面</b> <p>
 * 类/接口 : com.lorrera.jianzhi.activity.YunYingActivity.java
 * <p>
 * 
 */
public class YunYingActivity extends BaseActivity implements View.OnClickListener{

	private ImageView back_btn;
	private TextView titleName;
	
	private WebView webView;
	private String url = "";
	
    //数据为空的布局相关
    private LinearLayout emptyDataArea;
    private TextView emptyDataText;
    private LinearLayout noDataLoading;
    private ImageView noDataLodingImageView;
    
    
    /**
     * Inline HTML shown inside the same WebView when a load fails, instead of the failed page.
     */
    private String errorHtml="<div style=color:#999893;text-align:center;line-height:300px;font-size:20px>Page not find!</div>";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yunyin);
		
		// Read before initViews, because initWebViews loads this address as its last step.
		url = getIntent().getStringExtra("url");
		initViews();
		
	}
	
	
	private void initViews(){
		back_btn = (ImageView)findViewById(R.id.back_btn);
		titleName = (TextView)findViewById(R.id.title_name);
		
	    emptyDataArea = (LinearLayout)findViewById(R.id.emptyDataArea);
	    emptyDataText = (TextView)findViewById(R.id.emptyText);
	    noDataLoading = (LinearLayout)findViewById(R.id.noDataLoading);
	    noDataLodingImageView = (ImageView)findViewById(R.id.noDataLodingImageView);
		
		back_btn.setOnClickListener(this);
		titleName.setText("汇博兼职");
		webView = (WebView)findViewById(R.id.webView);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		webView.getSettings().setJavaScriptEnabled(true);
	
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		// Runs only after all the findViewById lookups above, since the loading state touches the
		// WebView, both empty-data layouts and the animation image.
		showViews(3);
		initWebViews();
	}
	
	private void initWebViews(){
		// The client is set before loadUrl so that its callbacks already apply to this first load.
		webView.setWebViewClient(new WebViewClient() {
		    @Override
		    public void onPageFinished(WebView view, String url) {
		        super.onPageFinished(view, url);
		        showViews(1);
		    }

		    @Override
		    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		        super.onReceivedError(view, errorCode, description, failingUrl);
		        // Rather than switching to the network-error state (2), the failed content is
		        // replaced in place by errorHtml, loaded as UTF-8 text/html.
		        view.loadData(errorHtml, "text/html", "UTF-8");
		    }
		});
		webView.loadUrl(url);
	}
	
	@Override
	public void onClick(View v) {
		int viewID = v.getId();
		// Only the back button has this listener, so any other id is ignored.
		if(viewID == R.id.back_btn){
			YunYingActivity.this.finish();
		}
	}
	
    /**
     * 各种状态的界面显示：1 正常显示，2 网络错误，3 加载中
     */
    private void showViews(int which) {
        // Each state sets the visibility of all three areas, so exactly one of them is shown; a
        // value other than 1, 2 or 3 changes nothing.
        if (which == 1) {
            webView.setVisibility(View.VISIBLE);
            emptyDataArea.setVisibility(View.GONE);
            noDataLoading.setVisibility(View.GONE);
            noDataLoadingAnimation(false);
        } else if (which == 2) {
            webView.setVisibility(View.GONE);
            emptyDataArea.setVisibility(View.VISIBLE);
            noDataLoading.setVisibility(View.GONE);
            emptyDataText.setText("网络不给力,请稍后重试");
            noDataLoadingAnimation(false);
        } else if (which == 3) {
            // The animation is started before the loading area becomes visible, and states 1 and 2
            // stop it again when they hide that area.
            noDataLoadingAnimation(true);
            emptyDataArea.setVisibility(View.GONE);
            webView.setVisibility(View.GONE);
            noDataLoading.setVisibility(View.VISIBLE);
        }
    }
	
	/**
	 * 控制动画开始和结束
	 */
	public void noDataLoadingAnimation(boolean isStart) {
		
		// The cast requires the image's background to be an AnimationDrawable; both branches act
		// on that same drawable, so stopping an animation that is not running leaves it stopped.
		AnimationDrawable animationDrawable = (AnimationDrawable)noDataLodingImageView.getBackground();  
		if(isStart){
			animationDrawable.start();
		}else{
			animationDrawable.stop();
		}
	}
	
}

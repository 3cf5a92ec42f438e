/*
 * Wraps a non-cancelable, transparent dialog that shows an animated preloader image and an
 * optional text label over an activity. The constructor builds the dialog once, sizes the image
 * from the shared screen width and takes the AnimationDrawable from the image's background. show
 * starts that animation and dismiss stops it. Each does nothing when the dialog is already in the
 * state it asks for.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlatia.tonkpro.R;

public class LoaderDialog {
	private Dialog dialog;
	private Activity activity;
	private ImageView preloaderView;
	private TextView reloadingText;
	private Typeface typeface;
    private AnimationDrawable animation;

    private GameConfig state = GameConfig.getInstance();

	public LoaderDialog(Activity activity) {
		this.activity = activity;
		
		try{
	    	// If the font asset fails to load, typeface stays null, and that null is still passed
	    	// to setTypeface below.
	    	typeface = Typeface.createFromAsset(activity.getAssets(), "font/BebasNeue_Bold.otf");
    	}catch(Exception e){
    		e.printStackTrace();
    	}

		dialog = new Dialog(activity, R.style.Theme_Transparent);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.loader);
		
		preloaderView = (ImageView)dialog.findViewById(R.id.preloader);
		reloadingText = (TextView)dialog.findViewById(R.id.reloading_text);
		
		reloadingText.setTypeface(typeface);
		reloadingText.setVisibility(View.GONE);
		
		dialog.setCancelable(false);
		
		// The width is 488/1280 of the screen width, and the height keeps a 488:247 ratio, all in
		// integer math. For a 1920-pixel screen, 1920*488/1280 = 732 and 732*247/488 = 370.
		int preloaderWidth = (state.screenWidth * 488) / 1280;
	    int preloaderYHeight = (preloaderWidth * 247) / 488;	
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				preloaderWidth, preloaderYHeight, Gravity.CENTER);
		preloaderView.setLayoutParams(layoutParams);
		
		
		layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		reloadingText.setLayoutParams(layoutParams);
		
		preloaderView.setBackgroundResource(R.drawable.preloader_animation);
        animation = (AnimationDrawable) preloaderView.getBackground();
	}
	
	/**
	 * Stops the animation before dismissing and logs the call stack. It does nothing when the
	 * dialog is not showing.
	 */
	public void dismiss(){
		if (dialog != null && dialog.isShowing()){
			try{
				if(animation != null) {
					animation.stop();
				}

                StackTraceElement[] elements = Thread.currentThread().getStackTrace();
                for(int i=0; i< elements.length; i++){
                    GameConfig.log("wwwwww DISSSSSSSMISSSSS:::::: " + i + " : " + elements[i].toString());
                }

				dialog.dismiss();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * text must not be null, or length() throws, the catch swallows it and nothing is shown. An
	 * empty text leaves the label's text and visibility as they were.
	 */
	public void show(String text){
		try{
			if (dialog != null ){
                if (!dialog.isShowing()) {
                    if (text.length() > 0) {
                        reloadingText.setText(text);
                        reloadingText.setVisibility(View.VISIBLE);
                    }
                    // The window is made non-focusable before show, and the flag is cleared only
                    // after the activity's system UI visibility has been copied. This keeps the
                    // dialog from taking focus and changing the system bars before the copied
                    // flags apply.
                    dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    dialog.show();
                    // copy the activity's fullscreen flags onto the dialog
                    dialog.getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
                    dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

                    StackTraceElement[] elements = Thread.currentThread().getStackTrace();
                    for (int i = 0; i < elements.length; i++) {
                        GameConfig.log("wwwwww SHHHHHHHOWWWWWWWWW:::::: " + i + " : " + elements[i].toString());
                    }
                    // Fetches the background drawable again if the constructor got none.
                    if (animation == null) {
                        animation = (AnimationDrawable) preloaderView.getBackground();
                    }
                    animation.start();
                }else {
                    GameConfig.log("wwwwww SHHHHHHHOWWWWWWWWW is showing");
                }
			}else {
                GameConfig.log("wwwwww SHHHHHHHOWWWWWWWWW null");
            }
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}

/*
 * Activity that runs the game full screen inside a stackView and shows a dialog with the rules
 * when it is created. Touches go to the view's touch method, and key presses go to the view's
 * thread. The back key sets the thread's exit flag and closes the activity. Pausing and resuming
 * the activity turn the thread's running flag off and on.
 */
package com.valdaRa;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

public class StackUp extends Activity 
{
	stackView game;
	boolean initiated = false;
	private View.OnTouchListener touchListener = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent e) {
			game.touch(e);
			// Returning true consumes the touch, so the view handles nothing further for this
			// event.
			return true;
		}
	};
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
    	// The title bar can only be turned off before content is set, which happens at the end of
    	// onCreate.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	game = new stackView(this);
    	game.setOnTouchListener(touchListener);
    	
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("The point of Stack Up is to stack the blocks to the top.\n\nTap on the screen or press the space bar to place the block!")
		       .setCancelable(true)
		       .setPositiveButton("Ok", null);
		AlertDialog alert = builder.create();

		alert.show();
    	
    	setContentView(game);
   }
    @Override
    public boolean onKeyDown(int key, KeyEvent e)
    {
        // Every key, including back, is passed to the game thread first.
        game.thread.keyDown(key, e);
        
        if( key == KeyEvent.KEYCODE_BACK )
        {
            // The thread is told to stop before finish closes the activity.
            game.thread.exit = true;
            finish();
        }
        return super.onKeyDown(key, e);
    }
    @Override
    protected void onPause() {
            super.onPause();
            game.thread.running = false;
    }

    @Override
    protected void onResume() {
            super.onResume();
            game.thread.running = true;
    }

    @Override
    protected void onDestroy() {
            super.onDestroy();
    }
    public void alert( String s )
    {
    	 // The application context is used for the toast, so the message does not depend on this
    	 // activity's window.
    	 Toast toast = Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT);	    
	    toast.show();
    }
}

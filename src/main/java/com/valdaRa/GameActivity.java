/*
 * Hosts the driving game full screen: a GameView fills the frame layout, and a bottom-centred
 * purchase button sits over it, hidden until the view's thread shows it. Each touch goes to the
 * view's own handling first. A press is then hit-tested here against the Post and High Scores
 * bitmaps, at the positions the game thread's fields give, and opens the name-entry or score-table
 * dialog. Posting sets the name, calls postScore and moves to state 3 under the surface holder's
 * lock, so the loop sees all three changes together. Every key goes to the thread; Back also sets
 * its exit flag and finishes the activity.
 */
package com.valdaRa;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

public class GameActivity extends Activity 
{
	GameView game;
	Button buyFullNOW;
	private View.OnTouchListener touchListener = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent e) {
			// The game view steers and plays again; the Post and High Scores buttons are handled here.
			game.touch(e);
			if( e.getAction() == MotionEvent.ACTION_DOWN )
				menuButtons(e.getX(), e.getY());
			return true;
		}
	};
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
    	// Window features must be requested before setContentView, which is why this comes first.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.main);
    	game = new GameView(this);
    	// The view is built in code rather than inflated, so the listener is attached here and
    	// every touch on it passes through onTouch above.
    	game.setOnTouchListener(touchListener);
    	
    	// Shown by the game view's handler after a crash.
    	buyFullNOW = new Button(this);
    	buyFullNOW.setText("Buy the full version");
    	buyFullNOW.setVisibility(View.INVISIBLE);
    	buyFullNOW.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			// The store page is looked up by the running package's name, so the link follows
    			// whatever package the app is built as.
    			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
    		}
    	});
    	FrameLayout frame = (FrameLayout) findViewById(R.id.mView);
    	frame.addView(game);
    	frame.addView(buyFullNOW, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
    			ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }
    /**
     * Hit-tests the buttons with the terms GameView.Draw draws them with; the menu rests at menuY 0
     * in states 2 and 3.
     */
    private void menuButtons(float x, float y)
    {
    	GameView.GameThread t = game.thread;
    	// Post is centred six text lines below startDrawY; High Scores is centred with its bottom
    	// startDrawY above the canvas bottom. For example, a 480 wide canvas and a 200 wide bitmap
    	// give a left edge of 140.
    	if( t.gameState == 2 && inside(x, y, (t.mCanvasWidth - t.post.getWidth()) / 2, t.textHeight * 6 + t.startDrawY, t.post) )
    		postDialog();
    	else if( t.gameState == 3 && inside(x, y, (t.mCanvasWidth - t.highScores.getWidth()) / 2, t.mCanvasHeight - t.startDrawY - t.highScores.getHeight(), t.highScores) )
    		scoresDialog();
    }
    private boolean inside(float x, float y, int left, int top, Bitmap b)
    {
    	// The comparisons are strict, so a press exactly on a bitmap's edge misses.
    	return x > left && x < left + b.getWidth() && y > top && y < top + b.getHeight();
    }
    private void postDialog()
    {
    	final Dialog dialog = new Dialog(this);
    	dialog.setContentView(R.layout.dialog);
    	final EditText name = (EditText) dialog.findViewById(R.id.name);
    	// The field starts with the name last stored on the thread.
    	name.setText(game.thread.name);
    	dialog.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			// The game thread updates and draws under the holder's lock.
    			synchronized (game.getHolder()) {
    				game.thread.name = name.getText().toString();
    				game.thread.postScore();
    				game.thread.gameState = 3;
    			}
    			dialog.dismiss();
    		}
    	});
    	dialog.show();
    }
    private void scoresDialog()
    {
    	Dialog dialog = new Dialog(this);
    	dialog.setContentView(R.layout.localscores);
    	ViewGroup content = (ViewGroup) dialog.findViewById(R.id.content);
    	// One card is made per entry in scores, and names is read at the same index, so names must
    	// be at least as long as scores.
    	for( int i = 0; i < game.thread.scores.length; i++ )
    	{
    		View card = getLayoutInflater().inflate(R.layout.scorecard, content, false);
    		((TextView) card.findViewById(R.id.rank)).setText(String.valueOf(i + 1));
    		((TextView) card.findViewById(R.id.namee)).setText(game.thread.names[i]);
    		((TextView) card.findViewById(R.id.score)).setText(String.valueOf(game.thread.scores[i]));
    		content.addView(card);
    	}
    	dialog.show();
    }
    @Override
    public boolean onKeyDown(int key, KeyEvent e)
    {
        // Every key goes to the game thread first; the menu key pauses.
        game.thread.keyDown(key, e);
        
        if( key == KeyEvent.KEYCODE_BACK )
        {
            // The flag is set before finish so the game loop is told to stop as the activity
            // closes.
            game.thread.exit = true;
            finish();
        }
        return super.onKeyDown(key, e);
    }
}

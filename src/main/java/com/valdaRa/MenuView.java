/*
 * Draws the game's start menu on a black background: a logo, three framed labels and a boxed title
 * line along the bottom edge. The first onDraw call reads the view size, scales the bitmaps and
 * sets up the paints, and every later call reuses those results. While loading is false the full
 * menu is painted; otherwise only the text "Loading..." is drawn in the top-left corner. A touch
 * passed in through touch only asks for a redraw.
 */
package com.valdaRa;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;

public class MenuView extends View
{
	/**
	 * Sizes and positions in pixels, filled in from getWidth and getHeight inside onDraw.
	 */
	int wid, hei, exitX, exitY, exitWid, exitHei, scoresX, scoresY, scoresWid, scoresHei, startX, startY, startWid, startHei, sx, sy, ex, ey, px, py, lwid;
	Bitmap logo = BitmapFactory.decodeResource( getResources(), R.drawable.logo );
	Bitmap play = BitmapFactory.decodeResource( getResources(), R.drawable.tplay );
	Bitmap scores = BitmapFactory.decodeResource( getResources(), R.drawable.thigh_scores );
	Bitmap exit = BitmapFactory.decodeResource( getResources(), R.drawable.texit );
	
	Paint button1 = new Paint();
	Paint button2 = new Paint();
	Paint button3 = new Paint();
	Paint loadText = new Paint();
	Paint logoText, green, black;
	boolean loaded = false;
	boolean loading = false;
	
    public MenuView(Context context) 
    {
        super(context);
        
    }
    protected void onSizeChanged() 
    {
    }
    
    @Override
    protected void onDraw(Canvas canvas) 
    {
    	super.onDraw(canvas);
    	//Code that gets run only the first time
    	if(loaded == false)
    	{
	    	hei = getHeight();
	    	wid = getWidth();
	    	int newWid = (int) (0.8 * wid);
	    	// The logo keeps its aspect ratio at 80% of the view width, e.g. a 400x100 logo in a
	    	// 1000 px view becomes 800x200.
	    	int newHei = (int) (1.0 * logo.getHeight() * wid * 0.8 / logo.getWidth());
	    	logo = Bitmap.createScaledBitmap(logo, newWid, newHei, true);
	    	
	    	// One factor makes the scores label 80% of the width, and play and exit reuse it so
	    	// all three keep the same scale, e.g. scores 500 px wide in a 1000 px view gives 1.6,
	    	// so a 300 px play label becomes 480.
	    	double factor = 1.0 * wid * 0.8 / scores.getWidth();
	    	scores = Bitmap.createScaledBitmap(scores, (int) (factor * scores.getWidth()), (int) (factor * scores.getHeight()), true);
	    	play = Bitmap.createScaledBitmap(play, (int) (factor * play.getWidth()), (int) (factor * play.getHeight()), true);
	    	exit = Bitmap.createScaledBitmap(exit, (int) (factor * exit.getWidth()), (int) (factor * exit.getHeight()), true);
	    	
	    	// Each label is centred across the width, and their tops sit at 48%, 60% and 72% of
	    	// the height.
	    	px = (getWidth() - play.getWidth()) / 2;
	    	py = (int) (0.48 * getHeight());
	    	sx = (getWidth() - scores.getWidth()) / 2;
	    	sy = (int) (0.6 * getHeight()); 
	    	ex = (getWidth() - exit.getWidth()) / 2;
	    	ey = (int) ( 0.72 * getHeight());
	    	
	    	button1.setARGB(128, 20, 20, 20);
	    	button2.setARGB(128, 0, 86, 149);
	    	button3.setARGB(100, 0, 0, 0);
	    	loadText.setARGB(255, 0, 0, 255);
	    	
	    	logoText = new Paint();
	    	logoText.setARGB( 255, 0, 255, 0);
	    	logoText.setTextSize(hei / 14);
	    	logoText.setAntiAlias(true);
	    	logoText.setTypeface(Typeface.createFromAsset(getContext().getAssets(),"font.ttf") );
	    	// The title's width is used to centre the text and to size the box drawn behind it.
	    	lwid = (int) logoText.measureText("Stack Up Demo!");
	    	
	    	green = new Paint();
	    	green.setARGB(255, 60, 255, 60);
	    	
	    	black = new Paint();
	    	black.setARGB(255, 0, 0, 0);
    		loaded = true;
    	}
    	if( !loading )
    	{
    		startX =  (int) (0.08 * wid); startY = (int) (0.45 * hei);
           	scoresX = (int) (0.20 * wid); scoresY = (int) (0.60 * hei);
           	exitX = (int) (0.08 * wid); exitY = (int) (0.75 * hei);
    		canvas.drawColor(Color.BLACK);
    		
           	// Because the scaled logo is 80% of the width, an x of 10% of the width centres it;
           	// its y also uses the width.
           	canvas.drawBitmap(logo, (int) (0.1 * wid), (int) (0.1 * wid), null);
           
           	drawButton(canvas, px, py, play.getWidth(), play.getHeight());
           	
           	canvas.drawBitmap(play, px, py, null);
           	drawButton(canvas, sx, sy, scores.getWidth(), scores.getHeight());
           	
           	canvas.drawBitmap(scores, sx, sy, null);
           	drawButton(canvas, ex, ey, exit.getWidth(), exit.getHeight());
           	
           	canvas.drawBitmap(exit, ex, ey, null);
           	
           	//Draw the bordered box behind the title text
           	canvas.drawRect(((wid - lwid) / 2) - 10, hei - (int) (logoText.getTextSize() * 1.7), (((wid + lwid)/2)) + 10, hei, green);
           	// The black rectangle sits 1 px inside the green one, leaving a 1 px green border.
           	canvas.drawRect((((wid - lwid) / 2) - 10) + 1, hei - (int) (logoText.getTextSize() * 1.7) + 1, (((wid + lwid)/2)) + 10 - 1, hei - 1, black);

           	// The box is 1.7 text sizes tall, and the baseline sits 0.6 text sizes above the
           	// bottom edge.
           	canvas.drawText("Stack Up Demo!", ((wid - lwid) / 2), hei - (int) (logoText.getTextSize() * 0.6), logoText);
    	}
    	else
    	{
    		String load = "Loading...";
    		canvas.drawText(load, 0, load.length(), 5, 30, loadText);
    	}
    }
    /**
     * Paints three nested, partly transparent frames around the given area, widest first, so each
     * inner rectangle draws over the one before it. The margins are 35%, 25% and 10% of the scaled
     * exit label's height, whatever area is passed in. The wid and hei parameters hide the fields
     * of the same name.
     */
    private void drawButton(Canvas canvas, int bX, int bY, int wid, int hei)
    {
    
    	int a,b,c;
    	int lx = bX + wid, ly = bY + hei;
    	a = (int) (exit.getHeight() * 0.35);
    	b = (int) (exit.getHeight() * 0.25);
    	c = (int) (exit.getHeight() * 0.10);
    	canvas.drawRect( (bX - a), (bY - a), (lx + a), (ly + a), button1); //gray
    	canvas.drawRect( (bX - b), (bY - b), (lx + b), (ly + b), button2); //blue
    	canvas.drawRect( (bX - c), (bY - c), (lx + c), (ly + c), button3); //black

    }
    /**
     * A touch only triggers a redraw of the menu.
     */
    public void touch(MotionEvent e)
    {
    	invalidate();
    }
}

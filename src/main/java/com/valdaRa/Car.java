package com.valdaRa;

/**
 * The player's car. x, yS and laneChange are in screen pixels; y and height are in game units, in
 * which the road is 750 wide.
 */
public class Car {
	// Frames that one lane change takes.
	private static final int changeFrames = 8;
	
	public double speed = 10;
	public int height = 375, y = 1000;
	public int x, yS, lane, turning, laneChange;
	public double angle;
	
	private int laneWidth, roadX, lanes, frame;
	
	// The layout is not known yet (zeros at first); initialize lays the car out.
	Car(int canvasWidth, int roadX) {
		this.roadX = roadX;
	}
	
	public void initialize(int roadWidth, int roadX, int yS, int lanes) {
		this.roadX = roadX;
		this.yS = yS;
		this.lanes = lanes;
		// Integer division: a 400 wide road in 4 lanes gives 100, and any remainder is left unused
		// at the right edge.
		laneWidth = roadWidth / lanes;
		lane = lanes / 2;
		x = roadX + lane * laneWidth + laneWidth / 2;
	}
	
	public boolean turnLeft() {
		return startChange(-1);
	}
	
	public boolean turnRight() {
		return startChange(1);
	}
	
	// A change cannot start during another one or past the road's edge.
	private boolean startChange(int dir) {
		if(turning != 0 || lane + dir < 0 || lane + dir >= lanes)
			return false;
		turning = dir;
		frame = 0;
		return true;
	}
	
	public void update() {
		if(turning == 0)
			return;
		frame++;
		// Integer maths: with a 100 wide lane, frame 4 of 8 gives -50, and subtracting turning
		// times that moves x 50 toward the next lane.
		laneChange = -laneWidth * frame / changeFrames;
		angle = Math.PI * frame / changeFrames;
		x = roadX + lane * laneWidth + laneWidth / 2 - turning * laneChange;
		// On the last frame x sits on the next lane's centre, so lane takes the step and the
		// change's state goes back to rest.
		if(frame == changeFrames) {
			lane += turning;
			turning = 0;
			laneChange = 0;
			angle = 0;
		}
	}
}

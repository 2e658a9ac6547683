package com.valdaRa;

public class Oncoming {
		/**
		 * Both values are y offsets; a car is placed at start until the game loop moves it.
		 */
		public static final int end = 3000, start = -1500;             		//Where to start oncoming cars and where they will end (based on y offset)
        public int lane, y, type;
        public boolean active;
        
        Oncoming(int laneSet)                   //Constructor
        {
                // The lane is set only here.
                lane = laneSet;                 //Object has a lane that it permanantly stays in
                y = start;                      //And a y value that is changed in the game loop
                active = false;                 //And an active value to set whether or not its on the screen yet
        }
}

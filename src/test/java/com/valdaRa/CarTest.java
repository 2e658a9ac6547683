/*
 * Checks Car's eight-frame slide from lane 2 to lane 3 on a four-lane, 400 wide road, and its
 * refusal to start a change during another one or past the road's edge.
 */
package com.valdaRa;

import static org.junit.Assert.*;

import org.junit.Test;

public class CarTest {
	final Car car = new Car(0, 0);
	{
		// A 400 wide road at x 40 in four lanes; the car starts in lane 2, centred at 290.
		car.initialize(400, 40, 500, 4);
	}

	@Test
	public void aChangeMovesAlongAndEndsOnTheNextLanesCentre() {
		assertEquals(290, car.x);
		assertTrue(car.turnRight());
		for (int frame = 0; frame < 4; frame++)
			car.update();
		// After four of the eight frames, laneChange is -100 * 4 / 8 = -50, and x is 290 - 1 *
		// (-50) = 340.
		assertEquals(340, car.x);
		assertEquals(-50, car.laneChange);
		for (int frame = 0; frame < 4; frame++)
			car.update();
		assertEquals(3, car.lane);
		assertEquals(390, car.x);
		assertEquals(0, car.turning);
		assertEquals(0, car.laneChange);
		assertEquals(0, car.angle, 0);
	}

	@Test
	public void noChangeStartsDuringAnotherOrPastTheRoadsEdge() {
		assertTrue(car.turnLeft());
		car.update();
		assertFalse(car.turnLeft());
		assertFalse(car.turnRight());
		// Twenty rounds are enough to reach lane 0 one change at a time; after that, turnLeft
		// returns false and turning stays 0.
		for (int i = 0; i < 20; i++) {
			car.turnLeft();
			car.update();
		}
		assertEquals(0, car.lane);
		assertFalse(car.turnLeft());
		assertEquals(0, car.turning);
	}
}

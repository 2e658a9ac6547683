package com.valdaRa;

/**
 * Simple random number generator using nested 
 * modulus/pass the remainder algorithm.
 * 
 * Returns values based on last returned value and randomSeed
 * Iterate once to get new value, 2 times for next value, etc..
 * so all the values can be recreated 
 */
public class PseudoRandom {

   private final int multiplier = 372475;
   private final int increment = 654321;
   private final double modulus = 72304951;
   private final double period = 2134.0;
   private int seed;
   public double random;

   PseudoRandom(int randomSeed)
   {
       this.seed = randomSeed; 
       this.random = seed;
   }
 /**
  * This method simply returns a random number scaled from the
  * constructor defined period on a linear scale relative to the argument max
  * @param max - upper bound of the returned number
  * @return the next pseudo random number
  */
 public int next(int max)
   { 
       // Linear congruential step; keeping it in random means each call depends on the previous
       // one, so the same seed gives the same sequence.
       random = (random * multiplier + increment) % modulus;   
       if(Math.abs(random) > 1000000)
       {
           // Values above 1000000 in magnitude are folded back down and made positive.
           random = Math.abs(random) - 1000000;
       }
       // Maps the value into 0..max-1 by splitting the period into max equal bands.
       return (int) (random % period / (period / max));
   }

 public int getSeed()
 {
	 return seed;
 }
}

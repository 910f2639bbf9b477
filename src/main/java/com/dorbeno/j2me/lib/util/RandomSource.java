package com.dorbeno.j2me.lib.util;

import java.util.Random;

/**
 * The game's random number generator.
 */
public class RandomSource extends Random
{
}// class RandomSource

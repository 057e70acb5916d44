/*
 * Supplies MinAndMaxAndSUM with a start of -Double.MAX_VALUE and Math.max as its step.
 */
package com.fr.function;

public class MAX extends MinAndMaxAndSUM
{
	public MAX()
	{
	}

	protected double init()
	{
		return -1.7976931348623157E+308D;
	}

	protected double operation(double a, double v)
	{
		return Math.max(a, v);
	}
}

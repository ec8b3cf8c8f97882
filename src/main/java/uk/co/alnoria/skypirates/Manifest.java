/*
 * Holds the name of the app's C2D_MESSAGE permission as a compile-time constant.
 */
package uk.co.alnoria.skypirates;

public final class Manifest
{
	public static final class permission
	{
		public static final String C2D_MESSAGE = "uk.co.alnoria.skypirates.permission.C2D_MESSAGE";
	}
}

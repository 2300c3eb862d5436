/*
 * Process-wide flags keep these defaults until CarAssistantApplication.onCreate sets them.
 */
package pl.com.evviria.carassistant.flags;

public final class AppFlags {
	
	public static boolean debuggable = false;
	public static float appVersion = 0f;

}

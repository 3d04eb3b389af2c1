package crashreport.handler;

public class CrashExceptionHandler implements Thread.UncaughtExceptionHandler{

	/**
	 * Read once at construction. Create this before installing it as the default, or it will hand
	 * crashes to itself.
	 */
	public Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

	@Override
	public void uncaughtException(Thread thread, Throwable e){
		// record the crash, then hand it on to the previously installed handler
		CrashUtil.logException(e);

		defaultHandler.uncaughtException(thread, e);
	}
}
